/*
 * Shows a troubleshooting web page chosen by the device manufacturer. onCreate sets the layout and
 * toolbar, finds the WebView, then builds the URL and loads it, so initWebView must run before
 * loadPage. A cancelable progress dialog covers the load and is closed by the first page-finished
 * callback.
 */
package com.lantazo.ring.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.HelpUrls;

public class TroubleshootActivity extends BaseToolbarActivity implements View.OnClickListener {
    ProgressDialog progressDialog;
    Toolbar actionBarToolbar;

    WebView webView;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.highLights_view);
    }

    private String buildUrl() {
        String url = "";
        String deviceManufacturer = Build.MANUFACTURER;
        // The manufacturer string is lowered before it is appended to the base URL, so "ABC"
        // becomes "abc".
        url = HelpUrls.troubleshootUrl + deviceManufacturer.toLowerCase();
        return url;
    }

    private void loadPage(String url) {
        // The final true makes the dialog cancelable, so the user can dismiss it before the page
        // finishes.
        progressDialog = ProgressDialog.show(TroubleshootActivity.this, "", "Loading...", false, true);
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
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Setting the field to null makes later finish events, such as after a redirect or
                // a followed link, skip the dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshoot);
        actionBarToolbar = setupCustomActionBar(TroubleshootActivity.this, getString(R.string.troubleshoot_screen), true);
        initWebView();
        String url = buildUrl();
        loadPage(url);
    }

    @Override
    public void onClick(View v) {
    }
}
