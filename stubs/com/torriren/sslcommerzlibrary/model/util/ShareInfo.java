// Stand-in for com.torriren.sslcommerzlibrary.model.util.ShareInfo (SSLCommerz SDK), which no registry
// serves: the SDK's toast and network-check helpers.
package com.torriren.sslcommerzlibrary.model.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ShareInfo {
    private static ShareInfo instance;

    private ShareInfo() {
    }

    public static synchronized ShareInfo getInstance() {
        if (instance == null) {
            instance = new ShareInfo();
        }
        return instance;
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
