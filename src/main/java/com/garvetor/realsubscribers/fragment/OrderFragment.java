/*
 * Turns a typed link into a row of the order list. onClick trims the text and picks the mode by
 * which pattern the link matches. getMediaDetails then checks the connection and sends the
 * username, link and mode to the server. On api_code 200 it appends a LinkData built from the
 * returned media details. The list and adapter live in the fragment, so the rows vanish when the
 * fragment is replaced. One non-cancelable progress dialog covers each request and is closed on
 * both the answer and the failure.
 */
package com.garvetor.realsubscribers.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.adapter.OrderAdapter;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;
import com.garvetor.realsubscribers.helper.SharedDataUtil;
import com.garvetor.realsubscribers.model.LinkData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The order screen: a channel link gets subscribers (mode 1), a video link gets likes (mode 2)
 */
public class OrderFragment extends Fragment implements View.OnClickListener {

    private ProgressDialog pd;
    private EditText edtLink;
    /**
     * Holds the rows added by getMediaDetails. OrderAdapter reads this same list as its data, and
     * this class only appends to it.
     */
    private List<LinkData> list = new ArrayList<>();
    private OrderAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        edtLink = view.findViewById(R.id.txt_link_order);
        view.findViewById(R.id.btn_add_link).setOnClickListener(this);
        RecyclerView rvOrder = view.findViewById(R.id.rv_order);
        rvOrder.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderAdapter(this, list);
        rvOrder.setAdapter(adapter);
        // Made once per view and set not cancelable, so the back key cannot dismiss it while a
        // request runs.
        pd = new ProgressDialog(getContext());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_add_link) {
            String link = edtLink.getText().toString().trim();
            if (link.isEmpty()) {
                Toast.makeText(getActivity(), "Please Enter Link!", Toast.LENGTH_SHORT).show();
            } else if (link.matches(AppData.SUBSCRIBER_PATTERN)) {
                getMediaDetails(link, 1);
            } else if (link.matches(AppData.LIKE_PATTERN)) {
                getMediaDetails(link, 2);
            } else {
                Toast.makeText(getActivity(), "Enter a YouTube Channel or Video Link!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getMediaDetails(final String link, final int mode) {
        if (!AppData.isInternet()) {
            Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
            return;
        }
        pd.show();
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        DataSecurity.AddToList("username", SharedDataUtil.getString(AppData.Prefs.USERNAME, ""));
        DataSecurity.AddToList("media_url", link);
        // The mode is sent as text, "1" or "2", because AddToList takes only strings.
        DataSecurity.AddToList("type", String.valueOf(mode));
        Call<ResponseBody> call = apiInterface.getMediaDetails(DataSecurity.GetData());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is cancelled before the activity check, so it never stays up after
                // the fragment has left.
                pd.cancel();
                // The answer can arrive after the fragment is detached. getActivity() is then
                // null, and nothing is touched.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject result = new JSONObject((response.isSuccessful() ? response.body() : response.errorBody()).string());
                    if (result.optString("api_code").equals("200")) {
                        JSONObject media = result.getJSONObject("api_data");
                        // mode and link come from the request's final parameters, not from the
                        // answer, so the row keeps what the user typed.
                        list.add(new LinkData(mode, link, media.getString("media_id"),
                                media.getString("title"), media.getString("image")));
                        // Only the new last position is announced, e.g. index 2 when the list
                        // grows to 3, so existing rows are not rebound.
                        adapter.notifyItemInserted(list.size() - 1);
                        // The field is cleared only on success, so a refused link stays there to
                        // be corrected.
                        edtLink.setText("");
                    } else {
                        // Non-200 answers carry an error message, which is shown as sent, e.g.
                        // "Media not found".
                        Toast.makeText(getActivity(), result.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.cancel();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
