/*
 * Shows either the app version or one help web page in the same screen, chosen by the integer
 * "fromabout" extra, plus Facebook and Twitter share buttons. Value 1 shows the version layout,
 * values 2 to 5 hide it and load a URL from HelpUrls into the WebView, and any other value,
 * including a missing extra, sets no content and leaves the title empty. loadPage opens a loading
 * dialog that the WebView client closes when the page finishes, and onDestroy closes it too if it
 * is still open.
 */
package com.lantazo.ring.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.HelpUrls;

public class RingidVersionActivity extends BaseToolbarActivity implements View.OnClickListener, ShareMarker {

    Toolbar actionBar;
    WebView infoWebView;
    LinearLayout versionLayout;
    ImageButton facebookButton, twitterButton;
    int sourceType;
    RingidVersionActivity activity;
    ProgressDialog loadingDialog;
    String title = "";
    TextView versionText;

    /**
     * The reference is cleared only when the dialog was showing; a dialog the user cancelled keeps
     * its reference, and later calls then do nothing.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
    }


    private void bindViews() {
        infoWebView = findViewById(R.id.info_webview);
        versionLayout = findViewById(R.id.version_layout);
        versionText = findViewById(R.id.ringVersion);
    }

    private void loadPage(final String forPage) {
        // The final true makes the dialog cancelable, so the user can dismiss it before the page
        // loads.
        loadingDialog = ProgressDialog.show(this, "", "Loading...", false, true);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        WebSettings as = infoWebView.getSettings();
        as.setJavaScriptEnabled(true);
        as.setTextSize(WebSettings.TextSize.SMALLER);
        as.setSupportZoom(false);
        as.setBuiltInZoomControls(false);
        infoWebView.loadUrl(forPage);
        infoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once for one load; after the first dismissal
                // loadingDialog is null, so later calls do nothing. The finishing check avoids
                // touching the dialog once the activity is closing.
                if (!RingidVersionActivity.this.isFinishing()) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_fb) {
            // Both buttons pass this activity, once through the activity field and once directly;
            // only the share target constant differs.
            ShareHelper.SHAREONMEDIA(activity, this, ShareHelper.SHARE_FACEBOOK, ShareHelper.GENERIC_CHANNEL);
        } else if (id == R.id.icon_twt) {
            ShareHelper.SHAREONMEDIA(this, this, ShareHelper.SHARE_TWITTER, ShareHelper.GENERIC_CHANNEL);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringidversion);
        activity = this;
        facebookButton = findViewById(R.id.icon_fb);
        twitterButton = findViewById(R.id.icon_twt);
        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle gives 0, which matches no branch below, so the screen gets an
        // empty title and no content is set.
        sourceType = extras != null ? extras.getInt("fromabout") : 0;
        // Views are bound here, before the branches below use the WebView, version layout and
        // version text.
        bindViews();
        if (sourceType == 1) {
            title = getString(R.string.version_screen);
            infoWebView.setVisibility(View.GONE);
            versionLayout.setVisibility(View.VISIBLE);
            versionText.setText("Version " + AppUtils.getRingVersionName(getApplicationContext()));
        } else if (sourceType == 2) {
            title = getString(R.string.info_text);
            infoWebView.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            loadPage(HelpUrls.infoMobileUrl);
        } else if (sourceType == 3) {
            title = getString(R.string.copyright_privacy_policy);
            infoWebView.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            loadPage(HelpUrls.privacyPageUrl);
        } else if (sourceType == 4) {
            title = getString(R.string.coin_info);
            infoWebView.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            loadPage(HelpUrls.walletPrivacyUrl);
        } else if (sourceType == 5) {
            // This page is shown with an empty toolbar title.
            title = "";
            infoWebView.setVisibility(View.VISIBLE);
            versionLayout.setVisibility(View.GONE);
            loadPage(HelpUrls.coinExchangeUrl);
        }
        actionBar = setupCustomActionBar(this, title, true);
    }

    @Override
    protected void onDestroy() {
        // Closes a still-showing loading dialog before the activity is destroyed, so the dialog is
        // not left attached to a window that is going away.
        dismissLoadingDialog();
        super.onDestroy();
    }
}
