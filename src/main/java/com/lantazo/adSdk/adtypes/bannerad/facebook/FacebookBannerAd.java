/*
 * Adapts a Facebook Audience Network AdView to the SDK's banner contract. getAdView creates the
 * view lazily from the placement id and the current size. For that reason setAdSize must come
 * before the first getAdView, and runAd does nothing until getAdView has built the view. Library
 * events are forwarded to the mediation event listener.
 */
package com.lantazo.adSdk.adtypes.bannerad.facebook;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lantazo.adSdk.adtypes.bannerad.CustomSizedBannerAd;
import com.lantazo.adSdk.adtypes.bannerad.ringid.RingIdBannerAd;
import com.lantazo.adSdk.mediation.adSource.FacebookAdSource;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.model.AdsException;

public class FacebookBannerAd extends MediationAd implements CustomSizedBannerAd {

    private FacebookAdSource facebookAdSource;
    private AdView adView;
    /**
     * Used when setAdSize is never called.
     */
    private AdSize adSize = AdSize.RECTANGLE_HEIGHT_250;
    private Context context;
    private final String TAG = RingIdBannerAd.class.getName();

    public FacebookBannerAd(Context context, FacebookAdSource facebookAdSource){
        this.facebookAdSource = facebookAdSource;
        this.context = context;

    }

    @Override
    public void dispose() {
        // If no view was ever built, dispose returns here and leaves the context and source in
        // place.
        if(adView == null) return;
        adView.setAdListener(null);
        adView.destroy();
        adView = null;
        context = null;
        facebookAdSource = null;
    }

    @Override
    public View getAdView() {

        // Once built, the same view is returned, and later size changes do not rebuild it.
        if(adView != null){
            return adView;
        }else {
            adView = new AdView(context, facebookAdSource.getPlacementId(), adSize);
            adView.setAdListener(new FacebookAdEventListener());
        }

        return adView;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void runAd() {
        if(adView != null)
            adView.loadAd();
    }

    @Override
    public void setAdSize(com.lantazo.adSdk.AdSize adSize) {
        this.adSize = convertRingIDAdSizeToFacebookAdSize(adSize);
    }

    private AdSize convertRingIDAdSizeToFacebookAdSize(com.lantazo.adSdk.AdSize adSize){
        // Smart banners map to the 50-high banner and medium rectangles to the 250-high rectangle;
        // any other size becomes a fixed width and height, so 320 by 100 gives new AdSize(320,
        // 100).
        if(adSize == com.lantazo.adSdk.AdSize.SMART_BANNER){
            return AdSize.BANNER_HEIGHT_50;
        }else if(adSize == com.lantazo.adSdk.AdSize.MEDIUM_RECTANGLE){
            return AdSize.RECTANGLE_HEIGHT_250;
        }else{
            return new AdSize(adSize.getWidth(), adSize.getHeight());
        }


    }

    private class FacebookAdEventListener implements AdListener{


        @Override
        public void onAdClicked(Ad ad) {

            // A click is reported to the listener as the ad opening.
            if(adEventListener != null) adEventListener.onAdOpened();
        }

        @Override
        public void onAdLoaded(Ad ad) {

            if(adEventListener != null) adEventListener.onAdLoaded();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d(TAG, "Facebook bannerad with Custom Size failed error code: "+adError.getErrorCode()+
                    " message: "+adError.getErrorMessage());
            // The forwarded exception carries both the library's error code and its message.
            if(adEventListener != null){
                AdsException adsException = new AdsException();
                adsException.setReasonCode(adError.getErrorCode());
                adsException.setMessage(adError.getErrorMessage());
                adEventListener.onAdFailedToLoad(adsException);
            }

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    }
}
