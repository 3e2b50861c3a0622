/*
 * Stores wallet string settings in a private SharedPreferences file, opened lazily from the
 * application context on first use and shared by both static accessors.
 */
package com.lantazo.wallet;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantazo.ring.App;

public class WalletPrefs {
    private static WalletPrefs instance;
    private SharedPreferences prefs;
    /**
     * One editor is kept and reused; each put is written asynchronously with apply.
     */
    private SharedPreferences.Editor prefsEditor;

    private WalletPrefs(Context context) {
        this.prefs = context.getSharedPreferences("ringID_Wallet_Prefs", 0);
        this.prefsEditor = this.prefs.edit();
    }

    private static WalletPrefs getInstance() {
        if (instance == null) {
            instance = new WalletPrefs(App.getContext());
        }
        return instance;
    }

    public static String getString(String key, String defaultValue) {
        return WalletPrefs.getInstance().prefs.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        WalletPrefs.getInstance().prefsEditor.putString(key, value).apply();
    }
}
