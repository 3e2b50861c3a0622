/*
 * Placeholder rewarded ad used when the mediation scheduler picks nothing: every string is empty,
 * it never reports as loaded, and none of its actions do anything.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.content.Context;

public class NullRewardedVideoMediationAd extends RewardedVideoAd {

    public NullRewardedVideoMediationAd(Context context) {
        super(context);
    }

    @Override
    public String getAdId() {
        return "";
    }

    @Override
    public String getAdTitle() {
        return "";
    }

    @Override
    public String getSecretKey() {
        return "";
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void loadRewardedVideoAd() {

    }

    @Override
    public void showRewardedVideo() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void dispose() {

    }
}
