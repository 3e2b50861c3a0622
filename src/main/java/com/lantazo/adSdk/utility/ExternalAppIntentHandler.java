/*
 * Decodes a percent-encoded URL string as UTF-8 and opens it with a view intent.
 */
package com.lantazo.adSdk.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class contains utility method, regarding external app intent.
 *
 */
public class ExternalAppIntentHandler {
    
    /**
     * The context must be an Activity because it is cast before starting the intent, so any other
     * context throws ClassCastException.
     */
    public static void openUrlInBrowser(Context context, String urlEntry) throws UnsupportedEncodingException {
        String url = URLDecoder.decode(urlEntry, "UTF-8");
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        
        ((Activity) context).startActivity(browser);
    }

}
