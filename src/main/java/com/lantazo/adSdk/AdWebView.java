/*
 * Renders ad content in a WebView with JavaScript enabled and caching off, and implements the
 * native-to-JS side of the MRAID bridge by running scripts in the loaded page. Page start, finish
 * and error events from its WebViewClient go to a single AdWebViewEventListener. Clicks on links
 * to hosts outside the ad domain open in an external browser instead of loading in place. The
 * JS-to-native bridge object is exposed to page scripts under the name JSToNativeBridge.
 */
package com.lantazo.adSdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.utility.ExternalAppIntentHandler;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class AdWebView extends WebView implements NativeToJSBridge {

    private static String JS_TO_NATIVE_BRIDGE = "JSToNativeBridge";
    private static String TAG = AdWebView.class.getName();
    private AdWebViewEventListener adWebViewEventListener;

    public AdWebView(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setFocusableInTouchMode(false);
        setWebViewClient(new AdWebViewClient());
        WebSettings settings = getSettings();
        // JavaScript must be on for injected scripts and the bridge object to work, and
        // LOAD_NO_CACHE makes each load fetch the ad again.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void dispose() {
        // Clearing the client stops further page callbacks, which would otherwise call into the
        // listener that is nulled on the next line.
        setWebViewClient(null);
        adWebViewEventListener = null;
    }

    @Override
    public void injectJavascript(final String script) {
        // When the context is not an Activity the script is silently skipped; otherwise it runs on
        // the UI thread as WebView requires.
        Context context = getContext();
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // evaluateJavascript exists from KitKat onward; older versions run the script
                    // as a javascript: URL instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        evaluateJavascript(script, null);
                    } else {
                        String js = "javascript:" + script;
                        loadUrl(js);
                    }
                }
            });
        }
    }

    public void loadAdInfo(AdInfo adInfo) {
        // Content containing the exact lowercase tag <html> is loaded as an HTML string; anything
        // else is passed to loadUrl as an address.
        if(adInfo.getContent() != null && adInfo.getContent().indexOf("<html>") != -1 ) {
            loadData(adInfo.getContent(), "text/html", "UTF-8");
        } else {
            loadUrl(adInfo.getContent());
        }
    }

    public void setAdWebViewEventListener(AdWebViewEventListener adWebViewEventListener) {
        this.adWebViewEventListener = adWebViewEventListener;
    }

    @SuppressLint("JavascriptInterface")
    public void setJsToNativeBridge(JSToNativeBridge jsToNativeBridge) {
        addJavascriptInterface(jsToNativeBridge, JS_TO_NATIVE_BRIDGE);
    }

    public interface AdWebViewEventListener {
        boolean webViewShouldOverrideUrlLoading(WebView webView, String url);

        void webViewPageFinished(WebView webView);

        void webViewPageStarted(WebView webView);

        void webViewReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }

    private class AdWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            adWebViewEventListener.webViewPageFinished(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            adWebViewEventListener.webViewPageStarted(view);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            adWebViewEventListener.webViewReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true consumes the navigation so the WebView does not load it. A URL that
            // fails to parse falls through to false and loads in place.
            try {
                URI uri = new URI(url);
                if (!isAdHost(uri.getHost())) {
                    ExternalAppIntentHandler.openUrlInBrowser(view.getContext(), url);
                    return true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Matches the domain itself or any subdomain, ignoring case. Example: Cdn.Ads.Example
         * lowercases to cdn.ads.example, which ends with .ads.example. A null host, as
         * java.net.URI gives for opaque URIs such as mailto:, counts as outside.
         */
        private boolean isAdHost(String host) {
            if (host == null) {
                return false;
            }
            String domain = "ads.example";
            String normalized = host.toLowerCase(Locale.ROOT);
            return normalized.equals(domain) || normalized.endsWith("." + domain);
        }
    }
}
