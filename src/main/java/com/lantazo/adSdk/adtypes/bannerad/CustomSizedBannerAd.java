/*
 * A banner ad whose display size the caller can set.
 */
package com.lantazo.adSdk.adtypes.bannerad;

import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.adtypes.BannerAd;

public interface CustomSizedBannerAd extends BannerAd {
    void setAdSize(AdSize adSize);
}
