/*
 * Stores booleans and ints in the app-private preferences file call_shared_prefs, and can wipe the
 * whole file. Every static method goes through getInstance, which builds the one instance from the
 * application context on first use, so no setup call is needed first. Writes use apply, so they
 * reach disk asynchronously while reads see the new value at once.
 */
package com.lantazo.voicecall.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantazo.ring.App;

public class CallPrefs {

    private static CallPrefs sInstance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    private CallPrefs(Context context) {
        prefs = context.getSharedPreferences("call_shared_prefs", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    public static CallPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new CallPrefs(App.getContext());
        }
        return sInstance;
    }

    public static void putBoolean(String key, boolean value) {
        getInstance().prefsEditor.putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getInstance().prefs.getBoolean(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getInstance().prefsEditor.putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultVal) {
        return getInstance().prefs.getInt(key, defaultVal);
    }

    public static void removeAllData() {
        getInstance().prefsEditor.clear().apply();
    }

}
