/*
 * Presents one app-install ad by turning the ad WebView's page events and MRAID requests into
 * MraidController state changes and view actions. A page start moves MRAID to Loading. A page
 * finish marks the ad ready, sends the ready event and moves the state to Default, and showAd
 * reapplies Default only after that finish. Close, the back key and a successful open each end in
 * the view's closeAd.
 */
package com.lantazo.adSdk.adtypes.appinstallad;

import android.webkit.WebView;

import com.lantazo.adSdk.AdWebView;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.model.AppInfo;
import com.lantazo.adSdk.mraid.MraidConstants;
import com.lantazo.adSdk.mraid.MraidController;
import com.lantazo.adSdk.utility.ExternalAppIntentHandler;

import java.io.UnsupportedEncodingException;

public class AppInstallAd implements AppInstallAdContract.Presenter, MraidController.MraidAd, AdWebView.AdWebViewEventListener{


    public interface OnAppInstallAdLoadedListener{
        void onAppInstallAdLoaded(AppInstallAd appInstallAd);
        void onError(AdsException adsException);
    }


    MraidController mraidController;
    AppInstallAdContract.View appInstallAdView;
    AdInfo adInfo;
    /**
     * Set once the page has finished loading and never reset, so every later showAd reapplies
     * Default.
     */
    boolean isMraidReady = false;



    public AppInstallAd(AppInstallAdContract.View appInstallAdView, AdInfo adInfo, MraidController mraidController){
        this.appInstallAdView = appInstallAdView;
        this.mraidController = mraidController;
        this.adInfo = adInfo;
    }

    @Override
    public void close(MraidController mraidController) {
        appInstallAdView.closeAd();
    }

    public AppInfo getAppInfo(){
        return adInfo.getAppInfo();
    }

    @Override
    public void onBackKeyPressed() {
        // Hidden is set before dismissing so the MRAID state matches the closed dialog.
        mraidController.setState(MraidConstants.State.Hidden);
        appInstallAdView.closeAd();
    }

    @Override
    public void open(MraidController mraidController, String url) {
        // If the URL cannot be encoded, the exception is only printed and the ad stays open.
        try {
            ExternalAppIntentHandler.openUrlInBrowser(appInstallAdView.getContext(), url);
            appInstallAdView.closeAd();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    @Override
    public void webViewPageFinished(WebView view) {
        isMraidReady = true;
        mraidController.sendReady();
        mraidController.setState(MraidConstants.State.Default);
    }

    @Override
    public void webViewPageStarted(WebView view) {
        mraidController.setState(MraidConstants.State.Loading);
    }
    @Override
    public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself.
        return false;
    }

    @Override
    public void webViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    public void showAd(){
        appInstallAdView.showAd();
        if(isMraidReady)
        mraidController.setState(MraidConstants.State.Default);
    }
}
