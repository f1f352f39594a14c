/*
 * Loads a list of Credit items from the server into a vertical RecyclerView and can also show a
 * PayPal button that opens a web payment page. onViewCreated sets up the views, creates a
 * non-cancelable progress dialog and then starts the request right away. The asynchronous callback
 * parses the JSON reply. It hands a non-empty list to StoreAdapter, and otherwise shows the
 * empty-list label or a toast. The progress dialog must exist before apiCall runs, because apiCall
 * shows it and both callbacks cancel it.
 */
package com.garvetor.realsubscribers.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.activity.WebviewPayPalActivity;
import com.garvetor.realsubscribers.adapter.StoreAdapter;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.model.Credit;
import com.garvetor.realsubscribers.model.CreditResponse;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class  StoreFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = StoreFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it. It is true from any instance's onAttach until the next
     * onDetach, and it is public so other code can read it.
     */
    public static boolean isLoaded = false;
    private ProgressDialog pd;
    private TextView txtEmptyList;
    private Button paypalButton;
    /**
     * Read once when the fragment is constructed, so a later change to AppData.PAYPAL_LINK does
     * not reach an existing instance.
     */
    private String ppLink = AppData.PAYPAL_LINK;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isLoaded = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paypalButton = view.findViewById(R.id.paypal_store);
        paypalButton.setVisibility(View.GONE);
        final RecyclerView rvStore = view.findViewById(R.id.rv_store);
        // Only the exact value 1 reveals the PayPal button. Any other value keeps it GONE and
        // adjusts the list's margins instead.
        final int ppShow = AppData.PAYPAL_SHOW;
        if (ppShow == 1) {
            paypalButton.setVisibility(View.VISIBLE);
        }
        else {
            // With the button hidden, the list's margins are replaced by a 10-pixel top margin and
            // zero on the other sides. The cast needs the RecyclerView's parent to use
            // margin-aware layout params.
            ViewGroup.MarginLayoutParams marginLayoutParams =
                    (ViewGroup.MarginLayoutParams) rvStore.getLayoutParams();
            marginLayoutParams.setMargins(0, 10, 0, 0);
            rvStore.setLayoutParams(marginLayoutParams);
        }
        txtEmptyList = view.findViewById(R.id.txt_empty_list);
        txtEmptyList.setVisibility(View.GONE);
        // The user cannot dismiss this dialog; only the callbacks in apiCall close it.
        pd = new ProgressDialog(getContext());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);
        LinearLayoutManager lm = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        rvStore.setLayoutManager(lm);
        rvStore.addItemDecoration(itemDecoration);
        // Runs after pd and txtEmptyList are assigned, because apiCall and its callbacks use both.
        apiCall(rvStore);

        paypalButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.paypal_store) {
            WebviewPayPalActivity.start(getContext(), ppLink, "PayPal Payment");
        }
    }

    /**
     * Fetches once per view creation. With no connection it only shows a toast, and the list stays
     * blank with no empty-list label and no retry.
     */
    private void apiCall(final RecyclerView rvStore) {
        if(!AppData.isInternet()) {
            Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
        } else{
            pd.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<ResponseBody> call = apiInterface.getInAppList("");
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Cancelled before the activity check so the dialog never stays up, even if
                    // the fragment was detached before the reply arrived.
                    pd.cancel();
                    // A detached fragment has no activity to show toasts on, so the reply is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Error responses are read the same way as successful ones, so a server
                        // error body that carries api_code and error still yields its message. A
                        // null body throws here and ends in the catch toast.
                        String res = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                        JSONObject result = new JSONObject(res);
                        String api_code = result.optString("api_code");
                        // optString does not throw when api_code is missing, so such a reply falls
                        // to the else branch. There, getString("error") throws if that key is also
                        // absent, and the catch shows the exception text.
                        if(api_code.equals("200")) {
                            Gson gson = new Gson();
                            // The parsed object is turned back into text so Gson can map the whole
                            // reply onto CreditResponse.
                            CreditResponse apiData = gson.fromJson(result.toString(), CreditResponse.class);
                            List<Credit> list = apiData.getApiData();
                            // A null or empty list shows the empty-list label and sets no adapter;
                            // for example, a reply with zero credits shows the label.
                            if (list != null && !list.isEmpty()) {
                                rvStore.setAdapter(new StoreAdapter(list));
                            } else {
                                txtEmptyList.setVisibility(View.VISIBLE);
                            }
                        } else {
                            String error_code = result.getString("error");
                            Toast.makeText(getActivity(), error_code, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    // Every transport failure gets the same fixed message, and nothing retries
                    // automatically.
                    Toast.makeText(getActivity(), "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
