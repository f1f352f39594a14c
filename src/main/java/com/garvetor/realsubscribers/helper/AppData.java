/*
 * Holds app-wide settings and static helpers. Settings are preference key names, credit amounts
 * and server-supplied strings, kept in mutable static fields. Helpers check network state, hide
 * the soft keyboard and look up a banner id in stored preferences. sendNoCount reports a media
 * item to the server. It fills the DataSecurity list with AddToList, then packs it with GetData,
 * so those calls must run in that order.
 */
package com.garvetor.realsubscribers.helper;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import com.garvetor.realsubscribers.SingletonWrapper;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppData {


    /**
     * Keys under which values are read and written through SharedDataUtil; renaming one leaves
     * data saved under the old key unreachable.
     */
    public interface Prefs {
        String BANNER_IDs = "bannerIds";
        String LOGIN_DATA = "login_data";
        String DEVICE_ID = "uuid";
        String FB_TOKEN = "";
        String USERNAME = "username";
        String PASSWORD = "password";
        String CREDIT = "credit";

    }

    /**
     * Non-final statics, so any code may reassign them at runtime and every reader sees the last
     * assigned value.
     */
    public static int LIKES = 10;
    public static int SUBSCRIBER = 40;

    public static int EARN_LIKES = 5;
    public static int EARN_SUBSCRIBER = 20;

    /**
     * All start empty, so readers must cope with an empty string until something assigns a real
     * value.
     */
    public static String SHARE_MESSAGE = "";
    public static String FAQ_URL = "";
    public static String VIEW_IMAGE_URL = "";
    public static String PROMO_URL = "";
    public static String SUBSCRIBER_PATTERN="";
    public static String LIKE_PATTERN="";
    public static String IMG_HOME_LINK="";

    public static int PAYPAL_SHOW =0;
    public static String PAYPAL_LINK ="";

    public static int APP_UPDATE =0;



    /**
     * Uses the SingletonWrapper context rather than an Activity, so it works without a screen. A
     * null network info or any thrown exception gives false.
     */
    public static boolean isInternet() {
        boolean connected = false;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) SingletonWrapper.getInstance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }

    /**
     * When no view has focus, getCurrentFocus returns null, the dereference throws, and the empty
     * catch turns the call into a no-op.
     */
    public static void closeKeyboard(Activity activity) {
        try {

            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }

    }

    /**
     * Parses the stored JSON int array; for example stored [3,7] with bannerId 7 matches on the
     * second element. An empty stored string, or a parse error before a match, returns false.
     */
    public static boolean isBannerIdExists(int bannerId){
        String listIds=SharedDataUtil.getString(AppData.Prefs.BANNER_IDs,"");
        try {
            if (!listIds.isEmpty()) {


                JSONArray ids = new JSONArray(listIds);

                for(int i=0;i<ids.length();i++){
                    int id= ids.getInt(i);
                    if(id==bannerId){
                        return true;
                    }
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    return false;
    }
    /**
     * Fire-and-forget: enqueue runs the request asynchronously and both callbacks ignore the
     * outcome, so the caller never learns whether it succeeded.
     */
    public static void sendNoCount(String mediaId, int type) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        DataSecurity.AddToList("username", SharedDataUtil.getString(Prefs.USERNAME, ""));
        DataSecurity.AddToList("media_id", mediaId);
        DataSecurity.AddToList("type", String.valueOf(type));


        // Must come after every AddToList call, since values added afterwards are not part of this
        // request's parameter string.
        String param = DataSecurity.GetData();

        Call<ResponseBody> call = apiService.sendErrorCount(param);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {



            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {


            }
        });

    }
}
