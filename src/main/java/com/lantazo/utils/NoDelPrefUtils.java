/*
 * Stores and reads string values in a private SharedPreferences file named "noDelPref", through
 * the application context. putString saves with apply(), which writes to disk asynchronously.
 */
package com.lantazo.utils;

import android.content.Context;

import com.lantazo.ring.App;

public class NoDelPrefUtils {
    public static String getString(String key, String defaultValue) {
        return App.getContext().getSharedPreferences("noDelPref", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        App.getContext().getSharedPreferences("noDelPref", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
