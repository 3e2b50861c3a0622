/*
 * Loads the app's version page into a WebView from a URL supplied by ShareHelper, with JavaScript
 * on and zoom off. A cancelable progress dialog shows until the first page-finished callback.
 * Links inside the page load in the same WebView, except the store listing for this app's package
 * name. That link is handed to an external ACTION_VIEW intent instead. Page-start and intercepted
 * URLs are written to the error log.
 */
package com.lantazo.ring.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.BaseToolbarActivity;

public class VersionActivity extends BaseToolbarActivity {
    ProgressDialog progressDialog;
    Toolbar toolbar;
    WebView webView;
    private String TAG = "VersionActivity";
    String versionUrl = "";

    private void initWebView() {
        webView = (WebView) findViewById(R.id.version_view);
    }

    private void loadPage(String url) {
        // Shown before loading begins. The final true lets the user cancel it.
        progressDialog = ProgressDialog.show(VersionActivity.this, "", "Loading...", false, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                ShareHelper.errorLog(TAG, "url in onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Cleared after the first dismiss, so later page finishes do nothing here.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ShareHelper.errorLog(TAG, "url in shouldOverrideUrlLoading:" + url);
                // Matches only the exact store URL for this package, ignoring case. Returning true
                // stops the WebView from loading it, while false lets any other URL load in place.
                if (url.equalsIgnoreCase("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName())) {
                    openPlayStore();
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

    }

    private void openPlayStore() {
        // The URL is built the same way as the one matched in shouldOverrideUrlLoading, so the
        // intercepted page is what gets opened.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ShareHelper.getDynamicPackageName()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        toolbar = setupCustomActionBar(VersionActivity.this, getString(R.string.version_screen), true);
        initWebView();
        VersionActivity.this.versionUrl = ShareHelper.getVersionURL(VersionActivity.this.getApplicationContext());
        ShareHelper.errorLog("VersionActivity", "Version_URL: " + VersionActivity.this.versionUrl);
        loadPage(VersionActivity.this.versionUrl);
    }
}
