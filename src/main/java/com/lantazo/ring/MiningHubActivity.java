/*
 * Loads a URL passed in the launching intent into a full-screen WebView under a custom toolbar.
 * onCreate sets the layout and toolbar and then calls initViews, which reads the URL and hands it
 * to loadUrl. loadUrl shows a progress dialog, turns on JavaScript, turns off zoom and starts the
 * load. The dialog is closed by whichever comes first: the page finishing loading or the activity
 * being destroyed.
 */
package com.lantazo.ring;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;

public class MiningHubActivity extends BaseToolbarActivity {
    public static String EXTRA_URL_KEY = "EXTRA_MINING_HUB_URL";

    Toolbar toolbar16;
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * Stays empty when the intent has no EXTRA_URL_KEY extra, and the empty string is then what
     * gets loaded.
     */
    String url = "";

    private void initViews() {
        webView = findViewById(R.id.webViewMiningHub);

        if (getIntent().hasExtra(EXTRA_URL_KEY)) {
            url = getIntent().getStringExtra(EXTRA_URL_KEY);
        }

        loadUrl(url);
    }

    private void loadUrl(String url) {
        // The dialog is cancelable, so the user can dismiss it with back before the page finishes.
        progressDialog = ProgressDialog.show(this, "", "Loading...", false, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);

        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once, and onDestroy checks the same field, so
                // nulling it after dismissing keeps the dialog from being dismissed twice.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mining_hub);
        toolbar16 = setupCustomActionBar(this, getString(R.string.mining_hub), true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
