/*
 * Requests one app install ad from the repository when run, then, on the UI thread, wires up a web
 * view, a view, an MRAID controller and an AppInstallAd presenter and hands the ad to the
 * listener. The constructor registers this object as the repository callback, so results arrive in
 * onGetAd or onError. dispose clears the context and listener under the object lock, which makes
 * any later results do nothing. The expected order is: construct, run, then one callback from the
 * repository.
 */
package com.lantazo.adSdk.adtypes.appinstallad;

import android.app.Activity;
import android.content.Context;

import com.lantazo.adSdk.AdWebView;
import com.lantazo.adSdk.JSToNativeBridge;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.mraid.MraidController;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.adSdk.repository.AdRepositoryCallbackAdapter;

public class GetAppInstallAd extends AdRepositoryCallbackAdapter implements Runnable {

    AdRepository adRepository;
    AppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener;
    int pageSize = 1;
    int offset = 0;
    Context context;

    public GetAppInstallAd(Context context, AdRepository adRepository, AppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener){
        this.onAppInstallAdLoadedListener = onAppInstallAdLoadedListener;
        this.context = context;
        this.adRepository = adRepository;
        adRepository.setAdRepositoryCallback(this);
    }

    private void init(AdInfo adInfo){
        synchronized (this) {
            // After dispose, nothing is built and the listener is not called.
            if(context  == null || onAppInstallAdLoadedListener == null)return;
            AdWebView adWebView = new AdWebView(context);
            AppInstallAdView appInstallAdView = new AppInstallAdView(context);
            MraidController mraidController = new MraidController();
            AppInstallAd appInstallAd = new AppInstallAd(appInstallAdView, adInfo, mraidController);
            appInstallAdView.setAdWebView(adWebView);
            appInstallAdView.setPresenter(appInstallAd);
            // JavaScript calls reach the controller through the bridge, and the controller calls
            // back into JavaScript through the web view, so both directions need wiring before
            // loading.
            adWebView.setJsToNativeBridge(new JSToNativeBridge(mraidController));
            adWebView.setAdWebViewEventListener(appInstallAd);
            mraidController.setMraidAd(appInstallAd);
            mraidController.setNativeToJSBridge(adWebView);
            // Loading starts before the listener gets the ad, so the ad is already wired and
            // loading when the listener receives it.
            appInstallAdView.loadAd(adInfo);
            onAppInstallAdLoadedListener.onAppInstallAdLoaded(appInstallAd);
        }
    }

    private void sendError(AdsException e){
        synchronized (this) {
            if(onAppInstallAdLoadedListener!= null)
                onAppInstallAdLoadedListener.onError(e);
        }

    }

    public void dispose(){
        synchronized (this){
            context = null;
            onAppInstallAdLoadedListener = null;
        }
    }

    @Override
    public void onError(final AdsException e) {
        sendError(e);
    }

    @Override
    public void onGetAd(final AdInfo adInfo) {
        final Context currentContext;
        // The context is read under the lock but used outside it, so the posted runnable runs
        // without holding the lock; init checks again in case dispose runs in between.
        synchronized (this) {
            currentContext = context;
        }
        if(currentContext == null)return;
        ((Activity)currentContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init(adInfo);
            }
        });

    }

    /**
     * Only sends the request; the result comes back later through this object's callbacks.
     */
    @Override
    public void run() {
        // 8 is the app install ad type
        adRepository.getAd(8);
    }
}
