/*
 * Reads go straight to the preferences file. Writes gather in one static editor that save()
 * commits and then drops, so values put since the last save are not seen by getString until save
 * runs.
 */
package com.garvetor.realsubscribers.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvetor.realsubscribers.SingletonWrapper;

/**
 * The app's SharedPreferences: putValue() gathers changes, save() writes them.
 */
public class SharedDataUtil {

    private static final String PREFS_NAME = "real_subscribers";
    private static SharedPreferences.Editor editor;

    private static SharedPreferences prefs() {
        return SingletonWrapper.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = prefs().edit();
        }
        return editor;
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putValue(String key, String value) {
        editor().putString(key, value);
    }

    public static void putValue(String key, int value) {
        editor().putInt(key, value);
    }

    public static void save() {
        // commit() writes synchronously on the calling thread.
        editor().commit();
        // Dropped so that the next putValue starts a fresh editor.
        editor = null;
    }
}
