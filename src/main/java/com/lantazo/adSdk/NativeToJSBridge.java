/*
 * Channel for native code to push script into the ad page; AdWebView implements it.
 */
package com.lantazo.adSdk;

public interface NativeToJSBridge {

    void injectJavascript(String mraidResponse);
}
