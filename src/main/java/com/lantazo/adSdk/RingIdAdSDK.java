/*
 * Starts the SDK: initialize asks the server for every mediation group, stores them by ad type in
 * AdSdkConfig, and for ad type 11 also preloads rewarded video and fetches reward settings. The
 * context must be an Activity, and each repository created here disposes itself once it reports
 * success or error.
 */
package com.lantazo.adSdk;

import android.app.Activity;
import android.content.Context;

import com.lantazo.adSdk.adtypes.rewardedad.MediationRewardedVideoAd;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.mediation.MediationGroup;
import com.lantazo.adSdk.mediation.adSource.AdSource;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepositoryCallbackAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingIdAdSDK {

    public static void initialize(final Context context) {
        final Map<Integer, MediationGroup> mediationGroupMap = new HashMap<>();
        final AuthServerMediationRepository adRepository = new AuthServerMediationRepository();
        // The cast fails for any context that is not an Activity.
        adRepository.setActivity((Activity) context);
        adRepository.setMediationRepositoryCallback(new MediationRepository.MediationRepositoryCallback() {
            @Override
            public void onMediationGroup(MediationGroup mediationGroup) {

            }

            @Override
            public void onMediationGroupList(List<MediationGroup> mediationGroupList) {
                for (MediationGroup mediationGroup : mediationGroupList) {
                    // A later group with the same ad type overwrites an earlier one.
                    mediationGroupMap.put(mediationGroup.getAdType(), mediationGroup);
                    // Both requests run once for every type-11 group in the list.
                    if(mediationGroup.getAdType() == 11) {
                        preLoadRewardedVideoAd(context, mediationGroup);
                        loadRewardSettings(context);
                    }
                }
                // The map is published only after every group is stored, replacing whatever map
                // was there.
                AdSdkConfig.mediationGroupMap = mediationGroupMap;
                // Disposing here unregisters the packet listener, so this repository serves one
                // list request only.
                adRepository.dispose();
            }

            @Override
            public void onError(AdsException adsException) {
                adRepository.dispose();
            }
        });
        adRepository.loadMediationGroupList();
    }

    private static void preLoadRewardedVideoAd(final Context context, final MediationGroup mediationGroup) {
        for (AdSource adSource : mediationGroup.getAdSources()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MediationRewardedVideoAd ad = MediationRewardedVideoAd.getMediationRewardedVideoAdInstance(context);
                    ad.setRewardedVideoType(11);
                    ad.preLoadVideo();
                }
            });
        }
    }

    private static void loadRewardSettings(Context context) {
        final AdAuthServerRepository adAuthServerRepository = new AdAuthServerRepository(1091);
        adAuthServerRepository.setActivity((Activity) context);
        adAuthServerRepository.setAdRepositoryCallback(new AdRepositoryCallbackAdapter() {
            @Override
            public void onError(AdsException adsException) {
                // Disposed on both outcomes, so each repository serves a single reward-setting
                // request.
                adAuthServerRepository.dispose();
            }

            @Override
            public void onRewardSetting(RewardSetting rewardSetting) {
                // Stored globally for later reads through AdSdkConfig.
                AdSdkConfig.rewardSetting = rewardSetting;
                adAuthServerRepository.dispose();
            }
        });
        adAuthServerRepository.getRewardSetting();
    }
}
