/*
 * Declares the backend's endpoints for Retrofit. Every call is a form-encoded POST carrying a
 * single post_data field and returns the raw ResponseBody, so callers parse the JSON themselves.
 * CreditAdapter, for example, reads api_code, api_data and error. The paths are relative, so they
 * resolve against the base URL of the Retrofit instance from ApiClient.getClient.
 */
package com.garvetor.realsubscribers.apicalls;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("addPoints/")
    Call<ResponseBody> addPoints(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("bannerClick/")
    Call<ResponseBody> bannerClick(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("getBanner/")
    Call<ResponseBody> getBanner(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("getAppUser/")
    Call<ResponseBody> getAppUser(@Field("post_data") String postData);

    /**
     * The method name differs from its path: getEarnPointWebUrl posts to getCampaignMedia/.
     */
    @FormUrlEncoded
    @POST("getCampaignMedia/")
    Call<ResponseBody> getEarnPointWebUrl(@Field("post_data") String postData);

    /**
     * The method name differs from its path: getInAppList posts to getPointPrice/.
     */
    @FormUrlEncoded
    @POST("getPointPrice/")
    Call<ResponseBody> getInAppList(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("getMediaDetail/")
    Call<ResponseBody> getMediaDetails(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("getUserPoints/")
    Call<ResponseBody> getUserPoints(@Field("post_data") String postData);

    /**
     * CreditAdapter places subscriber and like orders through this endpoint and expects the new
     * balance back in api_data.
     */
    @FormUrlEncoded
    @POST("addYTCampaign/")
    Call<ResponseBody> orderYTCampaign(@Field("post_data") String postData);

    /**
     * The method name differs from its path: promoCode posts to redeemPromocodeReward/.
     */
    @FormUrlEncoded
    @POST("redeemPromocodeReward/")
    Call<ResponseBody> promoCode(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("recoverPassword/")
    Call<ResponseBody> recoverPassword(@Field("post_data") String postData);

    /**
     * The method name differs from its path: sendAction posts to setAction/.
     */
    @FormUrlEncoded
    @POST("setAction/")
    Call<ResponseBody> sendAction(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("errorCount/")
    Call<ResponseBody> sendErrorCount(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("sendNotificationReceived/")
    Call<ResponseBody> sendNotificationReceived(@Field("post_data") String postData);

    @FormUrlEncoded
    @POST("updatePassword/")
    Call<ResponseBody> updatePassword(@Field("post_data") String postData);
}
