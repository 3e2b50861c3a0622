/*
 * Callbacks a rewarded video ad reports to the app over its life: load success or failure, open,
 * start, close, reward granted or failed, leaving the app, and finished display.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.model.AdsException;

public interface SDKRewardedVideoAdListener {

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailedToLoad(LoadFailState state);

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoAdClosed();

    void onRewarded(AdvertiseSeenReward seenReward, String msg);

    void onRewardedFailed(AdsException err);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdDisplayCompleted();
}
