/*
 * Callback invoked with the AdInfo2 of an ad the user clicked.
 */
package com.lantazo.adSdk.other;

import com.lantazo.wallet.model.AdInfo2;

public interface AdClickListener {
    void onClickedAd(AdInfo2 adInfo2);
}
