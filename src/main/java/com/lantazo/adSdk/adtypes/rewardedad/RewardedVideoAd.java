/*
 * Base class for rewarded video ads in mediation. It holds the context and one listener, while
 * subclasses load, show and follow the host's pause and resume and report progress through that
 * listener.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.content.Context;

import com.lantazo.adSdk.mediation.mediatonad.MediationAd;

public abstract class RewardedVideoAd extends MediationAd {

    protected Context context;
    protected SDKRewardedVideoAdListener mRewardedVideoAdListener;


    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public abstract String getAdId();

    public abstract String getAdTitle();

    public abstract String getSecretKey();

    public abstract boolean isLoaded();

    public abstract void loadRewardedVideoAd();

    public abstract void showRewardedVideo();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Replaces any earlier listener; the mediation wrapper passes null to detach an ad before
     * switching to another.
     */
    public void setRewardedVideoAdListener(SDKRewardedVideoAdListener sdkRewardedVideoAdListener) {
        this.mRewardedVideoAdListener = sdkRewardedVideoAdListener;
    }

}
