/*
 * Shows a fixed web page in a WebView below an action bar that has back and more-options buttons.
 * onCreate binds the action bar, then the WebView, then loads PAGE_URL with JavaScript enabled
 * while a cancelable progress dialog is shown. The dialog is dismissed either when the page
 * finishes loading or when the activity is destroyed. loadingDialog is set to null after
 * dismissal, so whichever path comes second does nothing.
 */
package com.lantazo.wallet;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class RingPayMainActivity extends LocalizedActivity implements View.OnClickListener {

    /**
     * Public, static and not final, so other code can replace it before the activity starts;
     * onCreate reads it once.
     */
    public static String PAGE_URL = "https://media.example/index.php?c=pages&appid=8&pagename=wallet";
    private ImageView backButton;
    public TextView titleView ;
    private ImageView moreOptionButton, headerIcon;
    private WebView webView;
    /**
     * Non-null only from the start of loading until the first page finish or until destroy.
     */
    private ProgressDialog loadingDialog;




    private void initViews(){
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        headerIcon = (ImageView) findViewById(R.id.iv_header_icon);
        // The header icon is hidden, while the more-options button is shown and clickable.
        headerIcon.setVisibility(View.GONE);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.ringpay_text);
        moreOptionButton = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionButton.setImageResource(2131232063);
        moreOptionButton.setVisibility(View.VISIBLE);
        moreOptionButton.setOnClickListener(this);
    }

    /**
     * Must run before loadPage, which uses webView.
     */
    private void bindWebView(){
        webView = (WebView)findViewById(R.id.ringpay_webview);
    }

    private void loadPage(String url){
        // The dialog is not indeterminate and is cancelable, so the user can dismiss it while the
        // page is still loading.
        loadingDialog = ProgressDialog.show(RingPayMainActivity.this, "", "Loading...", false, true);
        loadingDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire more than once; after the first call the field is null,
                // so later calls skip the dismissal.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });


    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.walletMoreOptionIV:
                // More options only shows a "coming soon" toast.
                Toast.makeText(App.getContext(),getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_pay_main);
        initViews();
        bindWebView();
        loadPage(PAGE_URL);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the page never finished, so no dialog window outlives the
        // activity.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}
