/*
 * Abstract ad-loading contract: subclasses fetch ads or reward data and deliver each result, or an
 * AdsException, through the AdRepositoryCallback stored by setAdRepositoryCallback. The Activity
 * given to setActivity is kept for subclasses to use.
 */
package com.lantazo.adSdk.repository;

import android.app.Activity;

import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;

import java.util.List;

public abstract class AdRepository {
    protected Activity activity;
    /**
     * AdRepositoryImpl calls this without a null check, so it must be set before any fetch method
     * runs.
     */
    protected AdRepositoryCallback adRepositoryCallback;


    public abstract void getAds(int adType, int pageSize, int offset);

    public abstract void getAd(int adType);
    public abstract void getRewardSetting();
    public abstract void sendAdvertiseSeen(int adType, String adId, int adPercentage,String adResponseKey);

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setAdRepositoryCallback(AdRepositoryCallback adRepositoryCallback) {
        this.adRepositoryCallback = adRepositoryCallback;
    }


    public abstract void dispose();


    public interface AdRepositoryCallback {
        void onGetAds(List<AdInfo> adInfoList);

        void onGetAd(AdInfo adInfoList);

        void onError(AdsException exception);

        void onRewardSetting(RewardSetting rewardSetting);
        void onAdvertiseSeen(AdvertiseSeenReward advertiseSeen, String requestAdId);

    }
}
