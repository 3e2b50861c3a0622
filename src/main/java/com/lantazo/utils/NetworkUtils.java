/*
 * Answers whether the device is online in two ways: by an active check through InternetChecker, or
 * by asking ConnectivityManager about the active network.
 */
package com.lantazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lantazo.imsdk.InternetChecker;
import com.lantazo.ring.App;

import app.chat.ChatUtils;

public class NetworkUtils {

    public static boolean internetCheckWithPing() {
        try {
            // The checker is initialized on every call with the ChatUtils path; any exception
            // during init or the check is reported as offline.
            InternetChecker.init(ChatUtils.getImSdkPath());
            return InternetChecker.getInstance().checkInternetConnection();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isConnectedToInternet(Context finalContext) {
        ConnectivityManager connection = null;
        try {
            connection = (ConnectivityManager) finalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Online requires an active network that is both available and connected.
            if (connection.getActiveNetworkInfo() != null && connection.getActiveNetworkInfo().isAvailable()
                    && connection.getActiveNetworkInfo().isConnected())
                return true;
            else
                return false;
        } catch (Exception e) {
            // A null context fails above with an exception; this retry falls back to
            // App.getContext() and reuses the manager if one was already obtained. Exceptions
            // thrown inside this block propagate to the caller.
            if (finalContext == null) {
                finalContext = App.getContext();
            }
            if (connection == null) {
                connection = (ConnectivityManager) finalContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (finalContext != null && connection != null)
                return connection.getActiveNetworkInfo() != null && connection.getActiveNetworkInfo().isAvailable()
                        && connection.getActiveNetworkInfo().isConnected() ? true : false;
        }
        return false;
    }
}
