/*
 * Empty implementation of every AdRepositoryCallback method, so a listener can subclass it and
 * override only the events it needs. Any event that is not overridden is silently dropped.
 */
package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;

import java.util.List;

public class AdRepositoryCallbackAdapter implements AdRepository.AdRepositoryCallback {

    @Override
    public void onGetAds(List<AdInfo> adInfoList) {

    }


    @Override
    public void onGetAd(AdInfo adInfoList) {

    }

    @Override
    public void onError(AdsException exception) {

    }

    @Override
    public void onRewardSetting(RewardSetting rewardSetting) {

    }

    @Override
    public void onAdvertiseSeen(AdvertiseSeenReward advertiseSeen, String requestAdId) {

    }
}
