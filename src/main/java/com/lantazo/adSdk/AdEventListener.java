/*
 * Callbacks for an ad loading, failing, opening, closing, or leaving the app.
 */
package com.lantazo.adSdk;

import com.lantazo.adSdk.model.AdsException;

public interface AdEventListener {

    void onAdLoaded();

    void onAdFailedToLoad(AdsException exception);

    void onAdOpened();

    void onAdClosed();

    void onLeavingApplication();
}
