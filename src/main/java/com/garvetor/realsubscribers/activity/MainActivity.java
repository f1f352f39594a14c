/*
 * Hosts the order and store screens in one container, switches between them from two buttons, and
 * runs the store purchase. buyPoints first completes the in-app billing purchase. It then sends
 * the username and product id, packed by DataSecurity, to the server's addPoints call. The
 * returned point total is stored in preferences and shown in a toast. The static instance, set in
 * onCreate, lets other code reach the live activity and call buyPoints on it.
 */
package com.garvetor.realsubscribers.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import billing.InAppBilling;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.fragment.OrderFragment;
import com.garvetor.realsubscribers.fragment.StoreFragment;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;
import com.garvetor.realsubscribers.helper.SharedDataUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any fragment is shown, so code reached from those fragments already gets this
        // activity from getInstance().
        instance = this;
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_order_main).setOnClickListener(this);
        findViewById(R.id.btn_store_main).setOnClickListener(this);
        // Runs only on first creation. After recreation the fragment manager restores the shown
        // fragment itself, and adding one here would swap it for a fresh order screen.
        if (savedInstanceState == null) {
            showFragment(new OrderFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment held main_content. Each button press builds a new
        // fragment, so the order list starts empty again.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_order_main) {
            showFragment(new OrderFragment());
        } else if (id == R.id.btn_store_main) {
            showFragment(new StoreFragment());
        }
    }

    /**
     * Buys a store item through in-app billing, then has the server add its points
     *
     * @param productId the store item's product id
     */
    public void buyPoints(String productId) {
        // A failed or unfinished purchase stops here, so the server is never asked for points
        // without a purchase.
        if (!InAppBilling.purchase(this, productId)) {
            Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show();
            return;
        }
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // DataSecurity gathers pairs in shared static state until GetData() encodes and clears
        // them. Both pairs must therefore be added right before GetData() is called.
        DataSecurity.AddToList("username", SharedDataUtil.getString(AppData.Prefs.USERNAME, ""));
        DataSecurity.AddToList("product_id", productId);
        Call<ResponseBody> call = apiService.addPoints(DataSecurity.GetData());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Error responses carry the same JSON shape. The error body is parsed too, so
                    // its error text can be shown.
                    JSONObject res = new JSONObject((response.isSuccessful() ? response.body() : response.errorBody()).string());
                    // api_code comes as a string. On 200, api_data holds the new point total, e.g.
                    // 4400, which replaces the stored credit.
                    if (res.optString("api_code").equals("200")) {
                        int credit = res.getInt("api_data");
                        SharedDataUtil.putValue(AppData.Prefs.CREDIT, credit);
                        // putValue only fills the editor; without save() the new credit would
                        // never be written.
                        SharedDataUtil.save();
                        Toast.makeText(MainActivity.this, "Points added! You now have " + credit + " Points", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, res.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(MainActivity.this, "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
