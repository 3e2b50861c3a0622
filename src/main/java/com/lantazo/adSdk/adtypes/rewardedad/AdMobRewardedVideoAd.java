/*
 * Adapts the Google Mobile Ads rewarded video instance to the SDK's RewardedVideoAd base. The
 * constructor initializes MobileAds with the source's app id, gets the instance and registers
 * itself as its listener. Load and show calls go to that instance with the source's ad unit id.
 * The library's callbacks are passed on to mRewardedVideoAdListener when one is set, with numeric
 * load errors turned into LoadFailState. onDestroy, also reached through dispose, detaches the
 * listener, destroys the instance and clears it and the context.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.mediation.adSource.AdMobAdSource;

public class AdMobRewardedVideoAd extends RewardedVideoAd implements RewardedVideoAdListener {

    private static final String TEST_AD_UNIT_ID="ca-app-pub-3940256099942544/5224354917";
    private final String TAG = AdMobRewardedVideoAd.class.getName();
    private com.google.android.gms.ads.reward.RewardedVideoAd rewardedVideoAd;
    private AdMobAdSource adMobAdSource;

    public AdMobRewardedVideoAd(final Context context, AdMobAdSource adMobAdSource) {
        super(context);
        this.adMobAdSource = adMobAdSource;
        MobileAds.initialize(context, adMobAdSource.getAppId());
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    /**
     * Codes 0, 1 and 2 all become ERROR_OCCURED and 3 becomes NO_FILL. Any other value, for
     * example 7, falls through to DISABLED.
     */
    private LoadFailState errorToFailState(int errorCode) {
        switch (errorCode) {
            case 0:
            case 1:
            case 2:
                return LoadFailState.ERROR_OCCURED;
            case 3:
                return LoadFailState.NO_FILL;
            default:
                return LoadFailState.DISABLED;
        }
    }

    @Override
    public void dispose() {
        onDestroy();
    }

    @Override
    public String getAdId() {
        return adMobAdSource.getAdUnitId();
    }

    @Override
    public String getAdTitle() {
        return adMobAdSource.getAdNetworkId();
    }

    @Override
    public boolean isLoaded() {
        return rewardedVideoAd.isLoaded();
    }

    @Override
    public void loadRewardedVideoAd() {

        // After onDestroy the instance is null, so a load request does nothing.
        if (rewardedVideoAd == null)
            return;

        // An ad that is already loaded is reported to the listener at once instead of being
        // requested again, so the caller gets onRewardedVideoAdLoaded either way. Otherwise the
        // result arrives later through onRewardedVideoAdLoaded or onRewardedVideoAdFailedToLoad.
        if (rewardedVideoAd.isLoaded()) {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdLoaded();
            }
        } else {
            rewardedVideoAd.loadAd(adMobAdSource.getAdUnitId(), new AdRequest.Builder().build());
        }
    }

    public void onDestroy() {
        if (rewardedVideoAd != null) {
            // Detaching the listener before destroy means this adapter is no longer the instance's
            // callback target once it is torn down.
            rewardedVideoAd.setRewardedVideoAdListener(null);
            rewardedVideoAd.destroy(context);
            rewardedVideoAd = null;
        }
        context = null;
    }

    @Override
    public void onPause() {
        rewardedVideoAd.pause(context);
    }

    @Override
    public void onResume() {
        rewardedVideoAd.resume(context);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // A granted reward is reported to the SDK listener as display completion. The RewardItem's
        // type and amount are not passed on.
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdDisplayCompleted();
        }
    }

    @Override
    public void onRewardedVideoAdClosed() {
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdClosed();
        }
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d(TAG, "AdMobRewardedVideo ad failed with errorCode: " + i);
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(errorToFailState(i));
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdLeftApplication();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdLoaded();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoAdOpened();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoStarted() {
        if (mRewardedVideoAdListener != null) {
            mRewardedVideoAdListener.onRewardedVideoStarted();
        }
    }

    @Override
    public void showRewardedVideo() {
        // Nothing is shown when no ad is loaded, so callers should wait for the loaded callback
        // first.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public String getSecretKey() {
        return "";
    }
}
