/*
 * Contract for an ad that is fed by an AdRepository for a given ad type.
 */
package com.lantazo.adSdk.adtypes;

import com.lantazo.adSdk.repository.AdRepository;

public interface RingIdAd {
    void setAdRepository(AdRepository adRepository);
    void setAdType(int adType);
}
