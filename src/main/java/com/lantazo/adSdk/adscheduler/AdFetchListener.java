/*
 * Callback contract through which a fetched list of ads, or a fetch failure, reaches the caller.
 */
package com.lantazo.adSdk.adscheduler;

import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;

import java.util.List;

public interface AdFetchListener {
    void onAdFetched(List<AdInfo> adInfoList);
    void onError(AdsException adsException);
}
