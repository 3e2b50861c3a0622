/*
 * Abstract base for mediated interstitial ads: each network subclass supplies loading, a readiness
 * check, showing and an ad id.
 */
package com.lantazo.adSdk.adtypes.interstitialads;

import com.lantazo.adSdk.mediation.mediatonad.MediationAd;

public abstract class InterstitialAd extends MediationAd {

    public abstract String getAdId();

    public abstract boolean isLoaded();

    public abstract void load();

    public abstract void show();

}
