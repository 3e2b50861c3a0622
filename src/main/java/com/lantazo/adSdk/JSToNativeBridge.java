/*
 * Receives calls from page JavaScript through the object registered on AdWebView and routes
 * messages whose scheme is mraid to the MRAID controller; null, empty and other schemes are
 * ignored.
 */
package com.lantazo.adSdk;

import android.webkit.JavascriptInterface;

import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mraid.MraidController;

public class JSToNativeBridge {

    private MraidController mraidController;

    public JSToNativeBridge(MraidController bridge) {
        this.mraidController = bridge;
    }

    @JavascriptInterface
    public void nativeInvoke(String url) {
        if(url == null || url.isEmpty())
            return;
        Logger.log(JSToNativeBridge.class.getName(), url);
        String protocol = getProtocol(url);
        switch (protocol) {
            case "mraid": {
                mraidController.handleMessage(url);
                break;
            }
        }
    }

    /**
     * The scheme is the text before the first colon; input without a colon yields the whole
     * string.
     */
    private String getProtocol(String url) {
        String[] tokens = url.split(":");
        return tokens[0];
    }
}
