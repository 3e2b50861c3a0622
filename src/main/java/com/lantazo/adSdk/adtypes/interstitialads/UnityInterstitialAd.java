/*
 * Adapts a Unity Ads placement to the mediation interstitial. load registers this object for its
 * placement on the shared UnityAd helper looked up by game id, and reports loaded at once if the
 * placement is already ready. Unity callbacks become mediation events: ready becomes loaded, start
 * becomes opened, a completed or skipped finish becomes closed, and errors or disabled,
 * unavailable or no-fill states become load failures. Ready, start and finish are matched against
 * this placement id, while errors and state changes are not. dispose removes the registration and
 * then disposes the helper.
 */
package com.lantazo.adSdk.adtypes.interstitialads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.adtypes.UnityAd;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.UnityAdSource;
import com.lantazo.adSdk.model.AdsException;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityInterstitialAd extends InterstitialAd implements IUnityAdsExtendedListener {

    Context context;
    private final String TAG = "UnityInterstitialAd";
    private UnityAdSource adSource;

    public UnityInterstitialAd(Context context, UnityAdSource adSource) {
        this.adSource = adSource;
        this.context = context;
    }

    @Override
    public void dispose() {
        // The listener is removed before the helper is disposed, while the helper for this game id
        // is still registered.
        UnityAd.getsUnityAd(context, adSource.getGameId()).removeUnityListener(adSource.getPlacementId(), this);
        UnityAd.getsUnityAd(context, adSource.getGameId()).dispose();
    }

    @Override
    public String getAdId() {
        return adSource.getPlacementId();
    }


    @Override
    public boolean isLoaded() {
        // Readiness is asked of the Unity SDK directly by placement id, not of the helper.
        return UnityAds.isReady(adSource.getPlacementId());
    }


    @Override
    public void load() {
        UnityAd.getsUnityAd(context, adSource.getGameId()).addUnityListener(adSource.getPlacementId(), this);
        // If the placement was ready before this listener was registered, the ready callback is
        // raised here so the caller still gets onAdLoaded.
        if (isLoaded()) {
            onUnityAdsReady(adSource.getPlacementId());
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        // The error type is not passed on; only the message ends up in the AdsException.
        Log.d(TAG, message);
        AdsException exception = new AdsException();
        exception.setMessage(message);
        if (adEventListener != null) {
            adEventListener.onAdFailedToLoad(exception);
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
        // Only COMPLETED or SKIPPED count as closed; any other finish state for this placement
        // raises no event.
        if (placementId.equals(adSource.getPlacementId()) && (result.equals(UnityAds.FinishState.COMPLETED) || result.equals(UnityAds.FinishState.SKIPPED))) {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String placement, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {

        // Only the three listed states report a failure; any other new state passes through the
        // switch with no event.
        switch (newState) {
            case DISABLED:
            case NOT_AVAILABLE:
            case NO_FILL:
                AdsException exception = new AdsException();
                // The state name becomes the exception message, e.g. NO_FILL.
                exception.setMessage(newState.toString());
                Log.d("UnityInterstitialAd", "Unity failed to load ad with state= " + newState.toString());
                if (adEventListener != null) {
                    adEventListener.onAdFailedToLoad(exception);
                }
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
        Logger.log("UnityInterstitialAd", "unity ad ready,placement id= " + s);
        if (s.equals(adSource.getPlacementId())) {
            if (adEventListener != null) {
                adEventListener.onAdLoaded();
            }
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        if (s.equals(adSource.getPlacementId())) {
            if (adEventListener != null) {
                adEventListener.onAdOpened();
            }
        }
    }

    @Override
    public void show() {
        if (isLoaded()) {
            // Records this object against the placement in the helper before the show call.
            UnityAd.getsUnityAd(context, adSource.getGameId()).setShowPlacementIdUnityAdsListenerMap(adSource.getPlacementId(),this);
            // The stored Context is cast to Activity, so an ad built with a non-Activity context
            // throws ClassCastException here.
            UnityAds.show((Activity)context, adSource.getPlacementId());
        }
    }

    @Override
    public void onUnityAdsClick(String placementId) {

    }
}
