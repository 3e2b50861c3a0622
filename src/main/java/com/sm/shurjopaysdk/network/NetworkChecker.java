/*
 * Reports whether the device has an active network that is connected, and returns false when the
 * connectivity service or the active network is missing.
 */
package com.sm.shurjopaysdk.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    public static boolean IsInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A network that is present but not connected still counts as no internet.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
