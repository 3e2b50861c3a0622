/*
 * Shows a web page in a WebView under a custom action bar, taking the URL, the title and optional
 * POST data from intent extras written by the two static starters. When POST data is present, the
 * page is loaded with an HTTP POST and the back arrow gives way to a close icon. The system back
 * press is also ignored, so only that icon leaves the screen. tel: links go to the dialer. File
 * inputs open a system chooser through FileChooserChromeClient, whose pending callback waits in
 * fileCallbackArray until onActivityResult hands it the picked files. A progress dialog shown on
 * load is dismissed when the page finishes or the activity is destroyed.
 */
package com.lantazo.ring.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class LoadUrlActivityNormal extends LocalizedActivity {

    private ImageView backButton;
    private ImageView moreOptionButton;
    private TextView titleView;
    WebView webView;
    ProgressDialog progressDialog;
    String url = "";
    String activityTitle = "";
    String postData = "";
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending callback of the page's file input; it is answered once, either with the result or
     * with null, and then cleared so a later chooser starts clean.
     */
    public ValueCallback<Uri[]> fileCallbackArray;

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.actionbar_title);
        if (!TextUtils.isEmpty(activityTitle))
            titleView.setText(activityTitle);

        moreOptionButton = findViewById(R.id.walletMoreOptionIV);
        // POST mode hides the back arrow and shows a close icon that finishes the activity, which
        // matches onBackPressed ignoring the back key in that mode.
        if (!TextUtils.isEmpty(postData)) {
            backButton.setVisibility(View.INVISIBLE);
            moreOptionButton.setImageResource(R.drawable.menu_cross);
            moreOptionButton.setVisibility(View.VISIBLE);
            moreOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            backButton.setVisibility(View.VISIBLE);
            moreOptionButton.setVisibility(View.INVISIBLE);
        }
    }

    private void initWebView() {
        webView = findViewById(R.id.loadUrl_web_view);
    }

    private void loadPage(String url) {
        // The last argument makes the dialog cancelable by the user, so loading can be hidden
        // before onPageFinished fires.
        progressDialog = ProgressDialog.show(this, "", "Loading...", false, true);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with ACTION_DIAL and return true so the WebView does
                // not try to load them. Every other URL returns false and loads inside the
                // WebView.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                } else {
                    return false;
                }
                return true;
            }
        });

        webView.setWebChromeClient(new FileChooserChromeClient());

        if (!TextUtils.isEmpty(postData)) {
            // The body is sent as the bytes of postData in the platform default charset.
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Checking for null and clearing the field lets this run from both onPageFinished and
     * onDestroy without dismissing twice.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_url);

        // getStringExtra yields null when an extra is absent, so url and title are null if the
        // caller used neither starter.
        url = getIntent().getStringExtra("extUrl");
        activityTitle = getIntent().getStringExtra("extActivityTitle");

        // postData is replaced only when the extra exists, so it stays "" and normal GET mode
        // applies otherwise.
        if (getIntent().hasExtra("extPostData")) {
            postData = getIntent().getStringExtra("extPostData");
            ShareHelper.debugLog(LoadUrlActivityNormal.class.getSimpleName(), "post data " + postData);
        }

        ShareHelper.debugLog(LoadUrlActivityNormal.class.getSimpleName(), "activity_title "
                + activityTitle + " | url " + url);

        setupActionBar();
        initWebView();
        loadPage(url);
    }

    @Override
    protected void onDestroy() {
        dismissProgress();
        super.onDestroy();
    }

    public static void startActivity(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, LoadUrlActivityNormal.class);
        intent.putExtra("extActivityTitle", title);
        intent.putExtra("extUrl", url);
        activity.startActivity(intent);
        // Both starters play the same slide-in transition right after launching.
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    public static void startActivityWithPostData(Activity activity, String title, String url, String postData) {
        Intent intent = new Intent(activity, LoadUrlActivityNormal.class);
        intent.putExtra("extActivityTitle", title);
        intent.putExtra("extUrl", url);
        intent.putExtra("extPostData", postData);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    public class FileChooserChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // If an earlier chooser is still pending, it is answered with null before the new
            // callback takes its place.
            if (fileCallbackArray != null) {
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
            }
            fileCallbackArray = filePathCallback;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Without read permission the request is fired and false is returned with the
                // callback dropped, so the user must trigger the file input again after granting.
                if (!checkPermissionForReadExtertalStorage()) {
                    requestPermissionForReadExtertalStorage();
                    fileCallbackArray = null;
                    return false;
                }
                Intent intent = fileChooserParams.createIntent();
                try {
                    // Request code 100 is the one onActivityResult checks before passing the
                    // result to the page.
                    startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                    fileCallbackArray = null;
                    Toast.makeText(App.getContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            return false;
        }
    }

    public boolean checkPermissionForReadExtertalStorage() {
        // Before Android M, permissions are granted at install time, so the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public void requestPermissionForReadExtertalStorage() {
        try {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1209);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On API 21 and above, only request code 100 is handled, and parseResult turns a cancelled
        // pick into null so the page is still answered.
        if (Build.VERSION.SDK_INT >= 21) {
            if (requestCode != 100) {
                return;
            }
            if (null == this.fileCallbackArray) {
                return;
            }
            this.fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            this.fileCallbackArray = null;
        } else if (requestCode == 1) {
            if (null == this.fileCallback) {
                return;
            }
            Uri result = (intent == null || resultCode != RESULT_OK ? null : intent.getData());
            this.fileCallback.onReceiveValue(result);
            this.fileCallback = null;
        } else {
            // Below API 21, any other request code only shows a failure toast.
            Toast.makeText(App.getContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // In POST mode the back key does nothing, and the close icon is the only way out.
        if (TextUtils.isEmpty(postData)) {
            super.onBackPressed();
        }
    }
}
