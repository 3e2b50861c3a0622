/*
 * Wraps one Unity Ads placement as a RewardedVideoAd. It registers itself with the UnityAd helper
 * for the source's game id and turns Unity callbacks into SDK listener calls. Readiness is always
 * asked of UnityAds.isReady and never cached here. loadRewardedVideoAd registers the listener and
 * reports loaded at once if the placement is already ready. showRewardedVideo registers the
 * listener for the show and calls UnityAds.show, and dispose unregisters it and disposes the
 * helper.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lantazo.adSdk.adtypes.UnityAd;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.UnityAdSource;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityRewardedVideoMediationAd extends RewardedVideoAd implements IUnityAdsExtendedListener {

    String TAG = UnityRewardedVideoMediationAd.class.getName();

    /***Unity related Data***/

    private UnityAdSource adSource;

    public UnityRewardedVideoMediationAd(Context context, UnityAdSource source) {
        super(context);

        adSource = source;

        this.context = context;
    }

    @Override
    public String getAdId() {
        return adSource.getPlacementId();
    }

    @Override
    public String getSecretKey() {
        // Unity ads carry no secret key, so callers get an empty string, and getAdTitle returns
        // null, which callers must handle.
        return "";
    }

    @Override
    public String getAdTitle() {
        return null;
    }

    @Override
    public boolean isLoaded() {
        return UnityAds.isReady(adSource.getPlacementId());
    }

    @Override
    public void dispose() {

        // Uses context, so it must run before context is cleared. It disposes the helper obtained
        // for the game id, not just this listener's registration.
        UnityAd.getsUnityAd(context, adSource.getGameId()).removeUnityListener(adSource.getPlacementId(), this);
        UnityAd.getsUnityAd(context, adSource.getGameId()).dispose();
        context = null;
    }

    @Override
    public void loadRewardedVideoAd() {
        // No UnityAds load call is made here; loaded is reported when Unity signals readiness
        // through onUnityAdsReady.
        UnityAd.getsUnityAd(context, adSource.getGameId()).addUnityListener(adSource.getPlacementId(), this);

        // if the video ad is already ready call onUnityAdsReady manually
        if (isLoaded()) {
            onUnityAdsReady(adSource.getPlacementId());
        }
    }

    @Override
    public void showRewardedVideo() {
        // Showing requires the context to be an Activity because of the cast below; if the
        // placement is not ready, nothing happens.
        if (isLoaded()) {
            // register this listener for the placement on every showRewardedVideo call
            UnityAd.getsUnityAd(context, adSource.getGameId()).setShowPlacementIdUnityAdsListenerMap(adSource.getPlacementId(), this);
            UnityAds.show((Activity) context, adSource.getPlacementId());
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


    //Unity listener start

    @Override
    public void onUnityAdsReady(String placementId) {

        // Unlike onUnityAdsStart, the placement id is not compared here, so any ready signal
        // delivered to this listener reports loaded.
        Logger.log(TAG, "unity ad ready,placement id= " + placementId);

        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        if (placementId.equals(adSource.getPlacementId())) {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoStarted();
            }
        }
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        if (mRewardedVideoAdListener != null) {
            // Only a COMPLETED finish is reported; skipped or failed finishes produce no callback.
            if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                mRewardedVideoAdListener.onRewardedVideoAdDisplayCompleted();
            }
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String msg) {

        Log.d(TAG, msg);
        if (mRewardedVideoAdListener != null) {
            // Every Unity error is reported as a load failure, with its state chosen by
            // unityErrorToLoadFailState.
            mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(unityErrorToLoadFailState(unityAdsError));
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState oldPlacementState, UnityAds.PlacementState newPlacementState) {

        // Only these three states are reported as failures; any other new state is ignored, and
        // the placement id s is not checked.
        switch (newPlacementState) {
            case NO_FILL:
                Log.d(TAG, "Unity ad load failed for NO_FILL");
                if (mRewardedVideoAdListener != null) {
                    mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(LoadFailState.NO_FILL);
                }
                break;

            case DISABLED:
                Log.d(TAG, "Unity ad load failed for DISABLED");
                if (mRewardedVideoAdListener != null) {
                    mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(LoadFailState.DISABLED);
                }
                break;

            case NOT_AVAILABLE:
                Log.d(TAG, "Unity ad load failed for NOT_AVAILABLE");
                if (mRewardedVideoAdListener != null) {
                    mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(LoadFailState.NOT_AVAILABLE);
                }
                break;
        }
    }

    @Override
    public void onUnityAdsClick(String s) {

    }

    //Unity listener end

    // mediated error to sdk's error converter start

    private LoadFailState unityErrorToLoadFailState(UnityAds.UnityAdsError unityAdsError) {

        // The listed errors map to ERROR_OCCURED; for example FILE_IO_ERROR gives ERROR_OCCURED.
        // Any constant not listed falls through to DISABLED.
        switch (unityAdsError) {
            case INTERNAL_ERROR:
            case SHOW_ERROR:
            case FILE_IO_ERROR:
            case DEVICE_ID_ERROR:
            case NOT_INITIALIZED:
            case INVALID_ARGUMENT:
            case INITIALIZE_FAILED:
            case VIDEO_PLAYER_ERROR:
            case INIT_SANITY_CHECK_FAIL:
                return LoadFailState.ERROR_OCCURED;

        }

        return LoadFailState.DISABLED;
    }

    // mediated error to sdk's error converter end
}
