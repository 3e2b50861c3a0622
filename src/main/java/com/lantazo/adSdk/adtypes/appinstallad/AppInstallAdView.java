/*
 * Shows an ad's web view full screen inside a dialog and passes back-key presses to the presenter.
 * The context must be an Activity, because closing is posted to its UI thread. setAdWebView must
 * be called before loadAd or showAd, since both use the web view directly. The dialog is built on
 * the first showAd and reused after that.
 */
package com.lantazo.adSdk.adtypes.appinstallad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lantazo.adSdk.AdWebView;
import com.lantazo.adSdk.FullScreenDialog;
import com.lantazo.adSdk.model.AdInfo;

public class AppInstallAdView implements AppInstallAdContract.View, FullScreenDialog.BackKeyPressedListener {

    AdWebView adWebView;
    FullScreenDialog fullScreenDialog;
    Context context;
    AppInstallAdContract.Presenter appInstallAdPresenter;

    public AppInstallAdView(Context context){
        this.context = context;
    }

    @Override
    public void closeAd() {
        ((Activity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the dismiss when the ad was never shown or is already closed.
                if(fullScreenDialog != null && fullScreenDialog.isShowing())
                fullScreenDialog.dismiss();
            }
        });
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void loadAd(AdInfo adInfo) {
        adWebView.loadAdInfo(adInfo);
    }

    @Override
    public void onBackKeyPressed() {
        appInstallAdPresenter.onBackKeyPressed();
    }


    public void setAdWebView(AdWebView adWebView){
        this.adWebView = adWebView;
    }

    @Override
    public void setPresenter(AppInstallAdContract.Presenter presenter) {
        appInstallAdPresenter = presenter;
    }

    @Override
    public void showAd() {

        // Creating the dialog only once keeps a single dialog and a single back-key listener
        // across repeated calls.
        if (fullScreenDialog == null) {
            fullScreenDialog = new FullScreenDialog(context);
            fullScreenDialog.setBackKeyPressListener(this);

        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A view can have only one parent, so the web view is detached from any earlier parent
        // first; otherwise addContentView would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) adWebView.getParent();
        if (parent != null) parent.removeView(adWebView);
        fullScreenDialog.addContentView(adWebView, layoutParams);
        fullScreenDialog.show();
    }
}
