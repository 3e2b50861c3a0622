/*
 * Adapts a Google Mobile Ads AdView to the SDK's banner ad contract. The constructor initializes
 * the Mobile Ads library with the source's app id and builds the view, placed bottom-centre in a
 * RelativeLayout. setAdSize should come before runAd, because the library needs a size before it
 * loads. Library events are translated into the mediation event listener's callbacks.
 */
package com.lantazo.adSdk.adtypes.bannerad.admob;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.lantazo.adSdk.adtypes.bannerad.CustomSizedBannerAd;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.AdMobAdSource;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.ring.ShareHelper;

public class AdmobBannerAd extends MediationAd implements CustomSizedBannerAd {

    private AdView adView;
    /**
     * One request object is built up front and reused by every runAd call.
     */
    private AdRequest adRequest = new AdRequest.Builder().build();
    private final String TAG = AdmobBannerAd.class.getName();


    public AdmobBannerAd(Context context, AdMobAdSource admobAdSource){
        MobileAds.initialize(context, admobAdSource.getAppId());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // These rules take effect only when the view's parent is a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        adView = new AdView(context);
        adView.setAdUnitId(admobAdSource.getAdUnitId());
        adView.setAdListener(new AdListenerImp());
        adView.setLayoutParams(layoutParams);

    }

    @Override
    public void dispose() {
        adView.setAdListener(null);
        adView.destroy();
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void runAd() {
        // Any exception from loading is logged and swallowed, so in that case no failure callback
        // reaches the listener.
        try {
            adView.loadAd(adRequest);
        }catch (Exception e){
            ShareHelper.printStackTrace(TAG, e);
        }

    }

    @Override
    public void setAdSize(com.lantazo.adSdk.AdSize adSize) {

        adView.setAdSize(convertRingIDAdSizeToAdMobAdSize(adSize));

    }

    private AdSize convertRingIDAdSizeToAdMobAdSize(com.lantazo.adSdk.AdSize adSize){
        // The two standard sizes map to the library's own constants, and any other size becomes a
        // fixed size; for example, width 300 and height 100 give new AdSize(300, 100).
        if(adSize == com.lantazo.adSdk.AdSize.SMART_BANNER){
            return AdSize.SMART_BANNER;
        }else if(adSize == com.lantazo.adSdk.AdSize.MEDIUM_RECTANGLE){
            return AdSize.MEDIUM_RECTANGLE;
        }else{
            return new AdSize(adSize.getWidth(), adSize.getHeight());
        }


    }

    private class AdListenerImp extends AdListener{

        @Override
        public void onAdClosed() {
            // Each callback checks the listener for null, since none may be registered.
            if(adEventListener != null) adEventListener.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            Log.d(TAG, "AdMob in bannerad with Custom Size failed error code: "+i );
            AdsException adsException = new AdsException();
            // The library's integer error code becomes the reason code of the forwarded
            // AdsException.
            adsException.setReasonCode(i);
            if(adEventListener != null) adEventListener.onAdFailedToLoad(adsException);
        }

        @Override
        public void onAdLeftApplication() {
            if(adEventListener != null) adEventListener.onLeavingApplication();
        }

        @Override
        public void onAdOpened() {
            if(adEventListener != null) adEventListener.onAdOpened();
        }

        @Override
        public void onAdLoaded() {
            Logger.log(TAG, "AdMob in bannerad with Custom Size Loaded");
            if(adEventListener != null) adEventListener.onAdLoaded();

        }

    }

}
