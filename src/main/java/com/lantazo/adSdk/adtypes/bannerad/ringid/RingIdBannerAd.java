/*
 * Wraps an AdView as a mediated banner ad. The constructor creates the view and attaches an inner
 * listener that relays each view event to the adEventListener inherited from MediationAd, when one
 * is set. Pause, resume, runAd, setAdRepository and setAdType delegate straight to the view.
 * dispose detaches the listener, disposes the view and drops the reference, so getAdView returns
 * null from then on.
 */
package com.lantazo.adSdk.adtypes.bannerad.ringid;

import android.content.Context;
import android.view.View;

import com.lantazo.adSdk.AdView;
import com.lantazo.adSdk.adtypes.BannerAd;
import com.lantazo.adSdk.adtypes.RingIdAd;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.RingIdAdSource;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepository;

public class RingIdBannerAd extends MediationAd implements BannerAd, RingIdAd {

    private final String TAG = RingIdBannerAd.class.getName();
    private AdView adView;

    public RingIdBannerAd(Context context, RingIdAdSource ringIdAdSource) {
        adView = new AdView(context);
        // The inner listener is the only path by which view events reach this ad's own listener.
        adView.setAdEventListener(new AdEventListener());
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose call a no-op.
        if (adView != null) {
            // Detaching first means no further view events are relayed during or after the view's
            // own disposal.
            adView.setAdEventListener(null);
            adView.dispose();
            adView = null;
        }
    }

    @Override
    public View getAdView() {
        return adView;
    }


    @Override
    public void pause() {
        adView.pause();
    }

    @Override
    public void resume() {
        adView.resume();
    }

    @Override
    public void runAd() {
        adView.runAd();
    }

    @Override
    public void setAdRepository(AdRepository repository) {
        adView.setAdRepository(repository);
    }

    @Override
    public void setAdType(int adType) {
        adView.setAdType(adType);
    }


    /**
     * Named like the SDK interface it implements, so the interface has to be written fully
     * qualified.
     */
    private class AdEventListener implements com.lantazo.adSdk.AdEventListener {

        @Override
        public void onAdClosed() {
            // adEventListener may never have been set, so each relay checks it before calling.
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(AdsException exception) {
            // Failures are logged with the exception's message before being passed on unchanged.
            Logger.log(TAG, exception.getMessage());
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(exception);
            }
        }

        @Override
        public void onAdLoaded() {
            // Load events are logged before being relayed.
            Logger.log(TAG, "RingIdBannerAd ad loaded");
            if (adEventListener != null) {
                adEventListener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            if (adEventListener != null) {
                adEventListener.onAdOpened();
            }
        }

        @Override
        public void onLeavingApplication() {
            if (adEventListener != null) {
                adEventListener.onLeavingApplication();
            }
        }
    }
}
