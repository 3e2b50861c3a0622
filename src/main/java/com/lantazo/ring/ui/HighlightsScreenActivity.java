/*
 * Loads the highlights page from HelpUrls.highlightsUrl into a WebView under a toolbar titled with
 * the highlights_screen string, and shows a loading dialog meanwhile. onCreate sets the layout and
 * toolbar, binds the WebView, then starts the load. Whichever comes first, page finish or
 * onDestroy, dismisses the dialog and clears the field.
 */
package com.lantazo.ring.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.HelpUrls;

public class HighlightsScreenActivity extends BaseToolbarActivity implements View.OnClickListener {

    Toolbar toolbar35;
    WebView webView;
    ProgressDialog progressDialog;

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlights_screen);
        toolbar35 = setupCustomActionBar(this,getString(R.string.highlights_screen), true);
        bindViews();
        setupWebView(HelpUrls.highlightsUrl);
    }


    @Override
    protected void onDestroy() {
        // Dismissing here covers leaving before the page finishes, so an open dialog closes with
        // the activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    private void bindViews() {
        webView = (WebView) findViewById(R.id.highLights_view);
    }

    private void setupWebView(String url) {
        // The dialog is cancelable by back; cancelling only hides it, and the page keeps loading.
        progressDialog = ProgressDialog.show(this, "", "Loading...", false, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Every page finish reaches here, including later navigations inside the WebView;
                // the null check lets only the first one dismiss the dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });

    }
}
