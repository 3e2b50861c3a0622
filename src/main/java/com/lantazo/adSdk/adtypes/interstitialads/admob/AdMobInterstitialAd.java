/*
 * Adapts a Google Mobile Ads interstitial to the mediation interstitial. The constructor
 * initializes MobileAds with the source's app id, creates the interstitial for the source's ad
 * unit and attaches an inner listener that relays SDK events to adEventListener. A numeric load
 * error is carried to that listener as the AdsException reason code. After dispose the
 * interstitial reference is null, so getAdId returns an empty string, isLoaded returns false, and
 * load and show do nothing.
 */
package com.lantazo.adSdk.adtypes.interstitialads.admob;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.lantazo.adSdk.adtypes.interstitialads.InterstitialAd;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.AdMobAdSource;
import com.lantazo.adSdk.model.AdsException;

public class AdMobInterstitialAd extends InterstitialAd {

    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * One request is built per instance and reused by every load call.
     */
    private AdRequest adRequest = new AdRequest.Builder().build();
    private final String TAG=AdMobInterstitialAd.class.getName();

    public AdMobInterstitialAd(Context context, AdMobAdSource adSource) {
        MobileAds.initialize(context, adSource.getAppId());
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(adSource.getAdUnitId());
        interstitialAd.setAdListener(new AdListenerImp());
    }


    @Override
    public void dispose() {
        // The null check lets dispose run more than once; the listener is detached so the SDK
        // object no longer calls into this ad.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public String getAdId() {
        // Reads the unit id back from the SDK object rather than from the ad source.
        if (interstitialAd != null)
            return interstitialAd.getAdUnitId();
        else
            return "";
    }

    @Override
    public boolean isLoaded() {
        // A disposed ad always reports not loaded.
        if (interstitialAd != null)
            return interstitialAd.isLoaded();
        else
            return false;
    }

    @Override
    public void load() {
        // Loads with the shared request built at construction.
        if (interstitialAd != null)
            interstitialAd.loadAd(adRequest);
    }


    @Override
    public void show() {
        if (interstitialAd != null)
            interstitialAd.show();
    }

    private class AdListenerImp extends AdListener {
        @Override
        public void onAdLoaded() {
            Logger.log(TAG,"AdMobInterstitialAd is Loaded");
            if (adEventListener != null) {
                adEventListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // The error code is kept as the reason code, and no message is set on the exception.
            Log.d(TAG, "AdMobInterstitialAd load failed error code: " + errorCode);
            AdsException exception = new AdsException();
            exception.setReasonCode(errorCode);
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(exception);
            }
        }

        @Override
        public void onAdOpened() {
            if (adEventListener != null) {
                adEventListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (adEventListener != null) {
                adEventListener.onLeavingApplication();
            }
        }
    }
}
