/*
 * Signs the user in, either automatically from credentials saved in preferences or through the
 * login and register fragments it swaps into one container, and then routes them on.
 * performApiCall passes the username, password, referral, device id, messaging token and signup
 * mode to DataSecurity, which combines them into one request parameter. A reply with api_code 200
 * stores the account data in preferences and fills AppData's shared settings. It then either shows
 * a blocking upgrade notice or calls bannerCall. bannerCall fetches the current banner and opens
 * UserBannerActivity or MainActivity, finishing this activity in every case.
 */
package com.garvetor.realsubscribers.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.fragment.OffInternetFragment;
import com.garvetor.realsubscribers.fragment.UserLoginFragment;
import com.garvetor.realsubscribers.fragment.UserRegisterFragment;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;
import com.garvetor.realsubscribers.helper.SharedDataUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = UserLoginActivity.class.getSimpleName();
    /**
     * Spinner shown while either network call runs; it starts hidden.
     */
    private ProgressBar pb;
    /**
     * Sent with the login request. directLogin fills it from preferences, while a first login
     * takes the platform's ANDROID_ID. A successful login saves whichever value was used.
     */
    private String device_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_login);
        pb = findViewById(R.id.loader_login);
        pb.setVisibility(View.GONE);

        // When saved credentials exist, directLogin has already started the request or shown the
        // offline fragment. The login form and a fresh device id are set up only when there are
        // none.
        if (!directLogin()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content_login, new UserLoginFragment()).commit();
            device_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    // Logs in with the stored credentials; returns false when none are saved
    private boolean directLogin() {
        // A stored username alone decides the path. The password and device id are read from
        // preferences, and the call passes an empty referral with mode "0". The method returns
        // true even when offline, because the offline fragment has then taken the container.
        String username = SharedDataUtil.getString(AppData.Prefs.USERNAME, "");
        if (!username.isEmpty()) {
            String password = SharedDataUtil.getString(AppData.Prefs.PASSWORD, "");
            device_id = SharedDataUtil.getString(AppData.Prefs.DEVICE_ID, "");
            if (AppData.isInternet()) {
                performApiCall(username, password, "", "0");
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_content_login, new OffInternetFragment()).commit();
            }
            return true;
        }
        return false;
    }

    /**
     * Swaps in the login form with a slide animation. It is used by the back-to-login button and
     * when an automatic login is rejected.
     */
    public void loginFragment() {

        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.left_in, R.anim.right_hide)
                .replace(R.id.main_content_login, new UserLoginFragment()).commit();
    }

    /**
     * Swaps in the registration form using the opposite animation pair to loginFragment.
     */
    public void registerFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.right_in, R.anim.left_hide)
                .replace(R.id.main_content_login, new UserRegisterFragment()).commit();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.btn_click_back_to_login) {
            loginFragment();
        } else if (id == R.id.btn_user_signup) {
            registerFragment();
        } else if (id == R.id.btn_try_again) {
            // An empty Fragment clears the offline message before directLogin retries. The retry
            // shows the offline fragment again if the connection is still down.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content_login, new Fragment()).commit();
            directLogin();
        }

    }

    public void performApiCall(final String username, final String password, final String refUser, final String mode) {

        // When this check finds no stored token, the messaging token is fetched and saved here.
        // The stored value is what the request sends below.
        if (SharedDataUtil.getString(AppData.Prefs.FB_TOKEN, "") == "") {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            SharedDataUtil.putValue(AppData.Prefs.FB_TOKEN, refreshedToken);
            SharedDataUtil.save();
        }

        // Subscribes this device to the REAL_SUB1 topic on every login attempt.
        FirebaseMessaging.getInstance().subscribeToTopic("REAL_SUB1");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // All six entries are added before GetData runs, and the resulting string is the only
        // argument of getAppUser. When the call comes from directLogin, the referral is empty and
        // the mode is "0".
        DataSecurity.AddToList("username",username);
        DataSecurity.AddToList("password",password);
        DataSecurity.AddToList("referral",refUser);
        DataSecurity.AddToList("device_id",device_id);
        DataSecurity.AddToList("firebase_token",SharedDataUtil.getString(AppData.Prefs.FB_TOKEN, ""));
        DataSecurity.AddToList("signup",mode);
        final String param = DataSecurity.GetData();
        // When offline, a toast is shown and no request is sent, even though the parameter string
        // has already been built.
        if (!AppData.isInternet()) {
            Toast.makeText(UserLoginActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();

        } else {
            pb.setVisibility(View.VISIBLE);
            Call<ResponseBody> call = apiService.getAppUser(param);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pb.setVisibility(View.GONE);
                    try {
                        // The error body is read for non-2xx replies as well, so a JSON error
                        // reply still reaches the api_code check below.
                        String op = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                        JSONObject res = new JSONObject(op);
                        // Any api_code other than "200" takes the error branch. That includes a
                        // missing one, for which optString gives an empty string.
                        if (res.optString("api_code").equals("200")) {
                            int yt_credit = res.getJSONObject("api_data").getInt("yt_credits");
                            // Account data is saved before the remaining keys are read. If a later
                            // get call throws on a missing key, the credentials stay stored, the
                            // catch shows a toast and no next screen opens.
                            SharedDataUtil.putValue(AppData.Prefs.LOGIN_DATA, res.getJSONObject("api_data").toString());
                            SharedDataUtil.putValue(AppData.Prefs.USERNAME, username);
                            SharedDataUtil.putValue(AppData.Prefs.PASSWORD, password);
                            SharedDataUtil.putValue(AppData.Prefs.CREDIT, yt_credit);
                            SharedDataUtil.putValue(AppData.Prefs.DEVICE_ID, device_id);
                            SharedDataUtil.save();

                            // These AppData fields are set from api_data on each successful login.
                            // Every key here is required, because each get call throws
                            // JSONException when the key is absent.
                            AppData.FAQ_URL = res.getJSONObject("api_data").getString("faq_url");
                            AppData.VIEW_IMAGE_URL = res.getJSONObject("api_data").getString("view_image_url");
                            AppData.PROMO_URL = res.getJSONObject("api_data").getString("help_link");

                            AppData.LIKES = res.getJSONObject("api_data").getJSONObject("campaign_credits").getInt("like");
                            AppData.SUBSCRIBER = res.getJSONObject("api_data").getJSONObject("campaign_credits").getInt("sub");

                            AppData.EARN_LIKES = res.getJSONObject("api_data").getJSONObject("activity_credits").getInt("like");
                            AppData.EARN_SUBSCRIBER = res.getJSONObject("api_data").getJSONObject("activity_credits").getInt("sub");

                            AppData.SUBSCRIBER_PATTERN = res.getJSONObject("api_data").getJSONObject("exp").getJSONObject("sub").getString("pattern");
                            AppData.LIKE_PATTERN = res.getJSONObject("api_data").getJSONObject("exp").getJSONObject("like").getString("pattern");
                            AppData.IMG_HOME_LINK = res.getJSONObject("api_data").getString("view_image_link");
                            AppData.PAYPAL_SHOW = res.getJSONObject("api_data").getInt("pp_show");
                            AppData.PAYPAL_LINK = res.getJSONObject("api_data").getString("pp_link");
                            AppData.APP_UPDATE = res.getJSONObject("api_data").getInt("upgrade");
                            AppData.SHARE_MESSAGE = res.getJSONObject("api_data").getString("share_message");

                            // With upgrade set to 1, the dialog replaces navigation: bannerCall is
                            // not reached and the dialog cannot be dismissed. OK opens the upgrade
                            // link in another activity.
                            if (AppData.APP_UPDATE == 1) {
                                final String upgrade_url = res.getJSONObject("api_data").getString("upgrade_link");
                                String upgrade_notice = res.getJSONObject("api_data").getString("upgrade_notice");
                                AlertDialog alertDialog = new AlertDialog.Builder(UserLoginActivity.this).create();
                                alertDialog.setTitle("Notice");
                                alertDialog.setMessage(upgrade_notice);
                                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(upgrade_url));
                                                UserLoginActivity.this.startActivity(viewIntent);
                                            }
                                        });
                                alertDialog.setCancelable(false);
                                alertDialog.show();


                            } else {
                                UserLoginActivity.this.bannerCall(username);
                            }
                        } else {
                            // A rejected automatic login (mode "0") brings back the login form if
                            // it is not already showing, so the user can enter credentials. The
                            // message shown comes from the reply's error field.
                            if (mode == "0" && UserLoginFragment.isLoaded == false)
                                loginFragment();
                            String error = res.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse failures and missing keys end here, and the exception message is
                        // shown to the user.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure hides the spinner and shows a toast. Nothing is retried
                    // and the current fragment stays.
                    pb.setVisibility(View.GONE);

                    Toast.makeText(UserLoginActivity.this, "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Called after a successful login without a pending upgrade. Every outcome finishes this
     * activity, so Back from the next screen does not return to login.
     */
    public void bannerCall(final String username) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Only the username is sent to fetch the banner.
        DataSecurity.AddToList("username", username);
        final String param = DataSecurity.GetData();

        pb.setVisibility(View.VISIBLE);
        Call<ResponseBody> call = apiService.getBanner(param);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pb.setVisibility(View.GONE);
                try {
                    // Unlike the login call, only the success body is read here. A non-2xx reply
                    // has a null body, which throws and lands in the catch that opens
                    // MainActivity.
                    String op = response.body().string();
                    JSONObject res = new JSONObject(op);
                    if (res.optString("api_code").equals("200")) {
                        String imageUrl = res.getJSONObject("api_data").getString("image_path");
                        String bannerUrl = res.getJSONObject("api_data").getString("banner_url");
                        int bannerId = res.getJSONObject("api_data").getInt("banner_id");
                        // UserBannerActivity opens only for an id that isBannerIdExists does not
                        // report. Otherwise, and for any non-200 reply, MainActivity opens
                        // instead.
                        if (!AppData.isBannerIdExists(bannerId)) {
                            UserBannerActivity.start(UserLoginActivity.this, bannerId, bannerUrl, imageUrl);
                        } else {
                            UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
                        }
                    } else {
                        UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
                    }
                    // Finishing after either start keeps this activity off the back stack.
                    UserLoginActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
                    UserLoginActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure to load the banner still proceeds to MainActivity, so banner problems
                // do not block entry.
                pb.setVisibility(View.GONE);
                UserLoginActivity.this.startActivity(new Intent(UserLoginActivity.this, MainActivity.class));
                UserLoginActivity.this.finish();
            }
        });
    }

}
