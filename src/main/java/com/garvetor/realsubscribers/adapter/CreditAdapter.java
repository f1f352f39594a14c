/*
 * Shows a fixed set of order sizes for a subscriber or like campaign, each with its point cost,
 * and places the order when a row's button is tapped. The constructor reads the mode from the
 * LinkData once to pick the per-unit cost multiplier, and binding multiplies each size by it. A
 * tap in ViewHolder passes that row's size to orderPoints. orderPoints builds the request through
 * DataSecurity, sends it with Retrofit, and stores the returned balance. It then closes the
 * OrderDialogFragment with a summary built by createMessage. The context field is filled only when
 * a ViewHolder is created, which any tappable row has already done.
 */
package com.garvetor.realsubscribers.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.fragment.OrderDialogFragment;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;
import com.garvetor.realsubscribers.helper.SharedDataUtil;
import com.garvetor.realsubscribers.model.LinkData;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.ViewHolder> {

    private static final String TAG = CreditAdapter.class.getSimpleName();
    private Context context;
    /**
     * Order sizes offered, one row each; getItemCount returns this length, so adding a size adds a
     * row.
     */
    private int[] pointList = {20, 50, 100, 300, 500};
    private OrderDialogFragment orderDialog;
    private LinkData data;
    /**
     * A mode of 1 means subscribers and any other value means likes, the same split createMessage
     * uses for its wording.
     */
    private int mode=0;
    /**
     * Points charged per unit ordered; an order of 50 costs 50 * mul points, both on the row label
     * and in the success message.
     */
    private int mul=1;

    public CreditAdapter(LinkData data, OrderDialogFragment orderDialog) {
        this.orderDialog = orderDialog;
        this.data = data;
        mode = data.getMode();
        // The multiplier is fixed here, so the LinkData's mode must already be set when the
        // adapter is built.
        mul=(mode==1)?AppData.SUBSCRIBER:AppData.LIKES;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvCount.setText(String.valueOf(pointList[position]));
        // The label shows the total cost, not the unit cost; if mul were 10, the 100 row would
        // read "1000 Points".
        String tmp = (mul * (pointList[position])) + " Points";
        holder.tvPoints.setText(tmp);
    }

    @Override
    public int getItemCount() {
        return pointList.length;
    }


    /**
     * this method handle that process when user order for subscribers or likes
     *
     * @param counts denotes how many subscribers or likes user wanted to get
     */
    private void orderPoints(final int counts) {

        // The dialog is only built here and is shown after the connectivity check passes, so an
        // offline tap just shows a toast.
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(context.getString(R.string.loading));
        pd.setCancelable(false);

        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The five fields are queued with DataSecurity, and GetData then returns them as the
        // single string sent as post_data to addYTCampaign/.
        DataSecurity.AddToList("username", SharedDataUtil.getString(AppData.Prefs.USERNAME,""));
        DataSecurity.AddToList("wanted", String.valueOf(counts));
        DataSecurity.AddToList("media_url", data.getUrl());
        DataSecurity.AddToList("media_id", data.getLinkId());
        DataSecurity.AddToList("type",String.valueOf(mode));

        String param = DataSecurity.GetData();
        if (!AppData.isInternet()) {
            Toast.makeText(context, R.string.check_internet, Toast.LENGTH_SHORT).show();

        } else {
            pd.show();
            Call<ResponseBody> call = apiInterface.orderYTCampaign(param);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.cancel();
                    try {
                        // Error responses are read the same way as successful ones, so a non-2xx
                        // reply with a JSON body still reaches the api_code check.
                        String op = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                        JSONObject res = new JSONObject(op);

                        // optString gives an empty string when api_code is absent, so a missing
                        // code is handled like a failure.
                        if(res.optString("api_code").equals("200")){
                            // api_data is treated as the account's remaining balance: it is saved
                            // under CREDIT and reported as "Remaining" in the message.
                            int points = res.getInt("api_data");

                            SharedDataUtil.putValue(AppData.Prefs.CREDIT,points);
                            SharedDataUtil.save();

                            // The charged amount is computed locally as counts*mul, not read from
                            // the response.
                            String msg = createMessage(counts*mul,points);
                            orderDialog.closeDialog(msg);

                        }else{
                            // getString throws if there is no error field, which sends control to
                            // the catch block and its generic toast.
                            String error = res.getString("error");
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // Reached on any read or JSON failure; the progress dialog was already
                        // cancelled at the top of onResponse.
                        e.printStackTrace();

                        Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a transport failure only the spinner is dismissed and a toast shown; the
                    // stored balance is left unchanged.
                    pd.cancel();
                    Toast.makeText(context, "Unable to connect server, retry in few seconds",
                            Toast.LENGTH_SHORT).show();

                }
            });
        }
    }


    /**
     * this method create Information message that will shown to user when point order be placed
     * @param chargedPoints points charged for the order
     * @param remainPoints points left in the account
     * @return the message text
     */
    private String createMessage(int chargedPoints, int remainPoints) {
        // Mode 1 gives "Subscribers" and "Channel"; any other mode gives "Likes" and "Video".
        String forStr = (data.getMode()==1)?"Subscribers":"Likes";
        String s=(data.getMode()==1)?"Channel":"Video";
        String name = SharedDataUtil.getString(AppData.Prefs.USERNAME,"");
        String msg = "Hello "+name+",\nYour Order Placed Successfully for get " + forStr +" on this Youtube "+s+" \"" + data.getTitle()
                + "\".\nCharged " + chargedPoints+ " Points and \nRemaining " + remainPoints + " Points in your Account.";
        return msg;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvCount, tvPoints;
        Button btnOrder;

        public ViewHolder(View itemView) {
            super(itemView);
            // The context comes from the inflated row, so the constructor needs none; every holder
            // overwrites the same shared field.
            context = itemView.getContext();
            tvCount = itemView.findViewById(R.id.txt_count_item);
            tvPoints = itemView.findViewById(R.id.txt_point_item);
            btnOrder = itemView.findViewById(R.id.btn_orderPlace_item);
            btnOrder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_orderPlace_item) {
                // The row's index points straight into pointList, so the size ordered is the one
                // bound on that row.
                int index = getAdapterPosition();
                orderPoints(pointList[index]);

            }
        }
    }
}
