// Stand-in for com.torriren.sslcommerzlibrary.network.listener.DownloadCallback (SSLCommerz SDK), which
// no registry serves: how an ImageDownloader reports.
package com.torriren.sslcommerzlibrary.network.listener;

import android.graphics.Bitmap;

public interface DownloadCallback {
    void downloadSuccess(Bitmap bitmap);

    void downloadFailed(String msg);
}
