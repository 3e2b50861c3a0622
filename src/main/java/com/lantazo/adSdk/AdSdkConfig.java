/*
 * Holds process-wide mutable SDK state; RingIdAdSDK fills the ad-type-to-mediation-group map and
 * the reward setting once the server replies.
 */
package com.lantazo.adSdk;

import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.mediation.MediationGroup;

import java.util.HashMap;
import java.util.Map;

public class AdSdkConfig {

    public static Map<Integer, MediationGroup> mediationGroupMap = new HashMap<>();
    public static long USER_TABLE_ID;
    public static String BASE_URL = "";
    public static RewardSetting rewardSetting;

}
