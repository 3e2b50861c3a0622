/*
 * Ends a signed-in session. stopProcess deletes the local database, clears the chat manager and
 * the cached feed state, blanks the stored session id and sets the logged-in flag to false. It
 * then wipes the default shared preferences through clearPreferences.
 */
package com.lantazo.ringme;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.chat.ChatManager;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.PrefsManager;

public class LogoutUtils {
    public static void stopProcess(Context context, Application application) {
        try {
            context.deleteDatabase("ringid_local_db");
        } catch (Exception e) {
            ShareHelper.debugLog("LogoutActivity", "Logout problem");
        } finally {
            try {
                ChatManager.isInstanceNullandClear();
            } catch (Exception ignored) {
            }

            if (SettingsState.feedCacheByKey != null) {
                SettingsState.feedCacheByKey.clear();
                SettingsState.feedCacheByKey = null;
            }
            SettingsState.newsFeedHolder = null;
            PrefsManager.putString("sessionid", "");
            PrefsManager.putBoolean("pref_is_loggedin", false);
            clearPreferences(context);
        }
    }
    public static void clearPreferences(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // apply() writes the cleared preferences asynchronously, so the call returns before
            // the change reaches disk.
            preferences.edit().clear().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
