/*
 * AddToList gathers pairs into one static JSON object. GetData encodes that object and then starts
 * a fresh one, so each request gets only the pairs added since the previous GetData.
 */
package com.garvetor.realsubscribers.helper;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the one post_data field of every API call: the gathered pairs as a JSON object, Base64-encoded.
 */
public class DataSecurity {

    private static JSONObject list = new JSONObject();

    public static void AddToList(String key, String value) {
        try {
            list.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String GetData() {
        String data = Base64.encodeToString(list.toString().getBytes(), Base64.NO_WRAP);
        list = new JSONObject();
        return data;
    }
}
