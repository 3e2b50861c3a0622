// Stand-in for com.torriren.sslcommerzlibrary.model.util.ImageDownloader (SSLCommerz SDK), which no
// registry serves: a working replacement that fetches the image at the URL on a background thread and
// reports the decoded bitmap, or why it failed, to the callback on the main thread.
package com.torriren.sslcommerzlibrary.model.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.torriren.sslcommerzlibrary.network.listener.DownloadCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloader {

    public ImageDownloader(Context context, ImageView imageView, final String url, final DownloadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    if (bitmap == null) {
                        error = "Not an image: " + url;
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.downloadSuccess(result);
                        } else {
                            callback.downloadFailed(message);
                        }
                    }
                });
            }
        }, "ImageDownloader").start();
    }
}
