/*
 * Static access to the app's default SharedPreferences: one boolean read and one full wipe.
 */
package com.lantazo.ring.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Helper with static methods for the default shared preferences
 */

public class PreferenceHelper {


    /**
     * defaultValue is unboxed for getBoolean, so it must not be null.
     */
    public static Boolean getPreferenceValueBoolean(Context context, String key, Boolean defaultValue) {
        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return localSharedPreferences.getBoolean(key, defaultValue);
    }

    public static void removeAllData(Context context) {
        // apply clears the values in memory at once and writes the change to disk in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
    }
}
