/*
 * Shows a banner image after login and then sends the user on to MainActivity, whichever way they
 * leave. start packs the banner id, target link and image link into the Intent, and onCreate reads
 * them back into fields that the click handler uses. Tapping the banner reports the click to the
 * server, opens the link in an external viewer and moves on once that viewer returns under request
 * code 101. The forgot button instead appends the id to a JSON list kept in preferences, while the
 * hide button and Back simply move on.
 */
package com.garvetor.realsubscribers.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;
import com.garvetor.realsubscribers.helper.SharedDataUtil;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserBannerActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = UserBannerActivity.class.getSimpleName();
    /**
     * Extra keys written by start and read in onCreate. They must match on both sides, or bannerId
     * falls back to 0 and the links come back null.
     */
    private static String EXTRA_BANNER_ID = "bannerId",
        EXTRA_BANNER_URL = "bannerUrl",
        EXTRA_IMAGE_URL = "imageUrl";

    /**
     * Kept from the launching Intent so that onClick can use them after onCreate returns.
     */
    private int bannerId;
    private String bannerUrl;

    public static void start(Context context, int bannerId, String bannerUrl, String imageUrl) {
        Intent starter = new Intent(context, UserBannerActivity.class);
        starter.putExtra(EXTRA_BANNER_ID, bannerId);
        starter.putExtra(EXTRA_BANNER_URL, bannerUrl);
        starter.putExtra(EXTRA_IMAGE_URL, imageUrl);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_banner);

        findViewById(R.id.btn_hide_banner).setOnClickListener(this);
        findViewById(R.id.btn_click_banner).setOnClickListener(this);
        findViewById(R.id.btn_forgot_banner).setOnClickListener(this);
        // 0 is used when the Intent carries no id.
        bannerId = getIntent().getIntExtra(EXTRA_BANNER_ID, 0);
        bannerUrl = getIntent().getStringExtra(EXTRA_BANNER_URL);
        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        ImageView imageBanner = findViewById(R.id.img_user_banner);
        // An empty image link skips loading and leaves the ImageView as the layout defines it.
        if (!imageUrl.isEmpty()) {
            Picasso.get().load(imageUrl).into(imageBanner);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; it always opens MainActivity and closes
        // this one.
        startActivity(new Intent(UserBannerActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_hide_banner) {
            startActivity(new Intent(UserBannerActivity.this, MainActivity.class));
            finish();
        } else if (id == R.id.btn_click_banner) {
            // The click report is enqueued and returns at once, so the link opens without waiting
            // for the server.
            bannerClickCall();
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerUrl));
            // The link is started for a result so that onActivityResult can route to MainActivity
            // when the user comes back. The code 101 must match the check there.
            startActivityForResult(browserIntent, 101);

        } else if (id == R.id.btn_forgot_banner) {
            saveBannerId(bannerId);
            startActivity(new Intent(UserBannerActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            startActivity(new Intent(UserBannerActivity.this, MainActivity.class));
            finish();
        }
    }

    // Remembers the banner id so the same banner is not shown again
    private void saveBannerId(int bannerId) {
        // The list is stored as a JSON array string, and an empty stored value starts a new array.
        // For a stored "[3,7]" and id 9, the saved value becomes "[3,7,9]". The id is appended
        // even if it is already present.
        String idList = SharedDataUtil.getString(AppData.Prefs.BANNER_IDs, "");
        try {
            JSONArray array;
            if (!idList.isEmpty()) {
                array = new JSONArray(idList);
            } else {
                array = new JSONArray();
            }
            array.put(bannerId);
            SharedDataUtil.putValue(AppData.Prefs.BANNER_IDs, array.toString());
            SharedDataUtil.save();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void bannerClickCall() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The banner id is added before GetData is called, and GetData's result is the only
        // argument of the request.
        DataSecurity.AddToList("banner_id", String.valueOf(bannerId));
        final String param = DataSecurity.GetData();
        Call<ResponseBody> call = apiService.bannerClick(param);
        call.enqueue(new Callback<ResponseBody>() {
            // Neither callback changes the screen. The reply body is read and parsed, a parse or
            // read error is only printed, and onFailure has no body.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String op = response.body().string();
                    JSONObject res = new JSONObject(op);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
