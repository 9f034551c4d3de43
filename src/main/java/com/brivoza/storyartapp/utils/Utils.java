/*
 * Thin wrappers over one private SharedPreferences file, plus converting milliseconds to whole
 * minutes and turning a null string into an empty one. Writes use apply, so they return before the
 * data reaches disk, but a read right afterwards in the same process already sees the new value.
 */
package com.brivoza.storyartapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's preferences, and small conversions.
 */
public class Utils {
    private static final String PREF_NAME = "storyart_pref";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPref(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static long getPref(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static void setPref(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void setPref(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void setPref(Context context, String key, boolean value) {
        // SharedPreferences keeps the stored type, so reading this key through the String or long
        // getPref throws ClassCastException.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Whole minutes in a time given in milliseconds.
     */
    public static long convertMillToMinutes(long millis) {
        // Integer division drops the remainder: 119999 ms gives 1 minute, not 2.
        return millis / 60000;
    }

    /**
     * Returns the empty string for null and the value unchanged otherwise.
     */
    public static String nullSafe(String value) {
        return value == null ? "" : value;
    }
}
