/*
 * Loads and shows an interstitial ad from one of several ad networks chosen through mediation.
 * load() looks up the mediation group for adType in AdSdkConfig.mediationGroupMap. If none is
 * cached, it asks the repository, whose callback caches the group and posts startRunnable to run
 * load() again. Once a group exists, the network ads are built through MediationAdFactory, handed
 * to the scheduler, and the ad the scheduler picks is loaded. Network events reach
 * AdEventListenerImp, which forwards them to the caller's listener and posts another load after a
 * close or a failure. Call setAdType and setMediationRepository before load(), and call dispose()
 * last.
 */
package com.lantazo.adSdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSdkConfig;
import com.lantazo.adSdk.adtypes.interstitialads.InterstitialAd;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.mediation.mediatonad.MediationAdFactory;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.mediation.repository.MediationRepositoryCallbackAdapter;
import com.lantazo.adSdk.mediation.scheduler.MediationScheduler;
import com.lantazo.adSdk.mediation.scheduler.RandomNumberGeneratorImpl;
import com.lantazo.adSdk.mediation.scheduler.TimerTaskScheduler;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.newsfeed.timer.TickObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around {@link InterstitialAd} that picks an ad network through mediation
 * and takes care of loading and displaying the ad.
 */
public class MediationInterstitialAd {

    /**
     * Read by startTimeChange and stopTimeChange as the observer registered with TickScheduler.
     */
    InterstitialTimeChangeListenerImp timeChangeListenerImp;
    private AdEventListener adEventListener;
    private Context context;
    private int adType;
    private MediationScheduler mediationScheduler;
    private AdEventListenerImp adEventListenerImp;
    private List<MediationAd> mediationAds = new ArrayList<>();
    private InterstitialAd interstitialAd;
    private MediationRepository mediationRepository;
    private final MediationRepositoryCallbackImp mediationRepositoryCallbackImp;
    /**
     * Only a logging tag; the log calls in load() pass their own literal tag instead.
     */
    private final String TAG = MediationAdPresenter.class.getName();
    private Handler uiHandler;
    /**
     * One shared instance is posted by every reload path, so dispose() can cancel all pending
     * loads with a single removeCallbacks.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };
    /**
     * Reset to zero after each failure.
     */
    private int numberOfTimesTried = 0;
    /**
     * Counts the retries posted after load failures.
     */
    private int numberOfNetworkFailedTimesTried = 0;

    /**
     * Creates new MediationInterstitialAd instance.
     *
     * @param context the context.
     */
    public MediationInterstitialAd(Context context) {
        // Posting to the main looper makes reloads triggered from callbacks run on the UI thread;
        // setUiHandler can replace this handler.
        uiHandler = new Handler(Looper.getMainLooper());
        adEventListenerImp = new AdEventListenerImp();
        this.context = context;
        mediationRepositoryCallbackImp = new MediationRepositoryCallbackImp();
        // Default scheduler, replaceable through setMediationScheduler before the first load.
        mediationScheduler = new MediationScheduler(new TimerTaskScheduler(), new RandomNumberGeneratorImpl(100));
    }

    /**
     * Clears all resources associated with the this MediationInterstitialAd instance
     */
    public void dispose() {
        if (mediationRepository != null) {
            // Detaching the callback first stops a late repository result from posting to
            // uiHandler, which is nulled below.
            mediationRepository.setMediationRepositoryCallback(null);
            mediationRepository.dispose();
            mediationRepository = null;
        }
        if (startRunnable != null) {
            uiHandler.removeCallbacks(startRunnable);
        }
        for(MediationAd inAd: mediationAds){
            // Each network ad's listener is cleared before disposal so that no events reach this
            // object afterwards.
            inAd.setAdEventListener(null);
            inAd.dispose();
        }
        if (interstitialAd != null) {
            interstitialAd.dispose();
        }
        mediationAds = null;
        adEventListener = null;
        interstitialAd = null;
        uiHandler = null;
    }

    public String getAdId() {
        if (interstitialAd != null) {
            return interstitialAd.getAdId();
        }
        // Returns an empty string when no network ad has been selected yet.
        return "";
    }

    /**
     * Checks if interstitial ad is loaded.
     * @return true if interstitial ad is loaded.
     */
    public boolean isLoaded() {
        if (interstitialAd != null) {
            return interstitialAd.isLoaded();
        }
        return false;
    }

    public void load() {
        if (AdSdkConfig.mediationGroupMap.get(adType) != null) {
            MediationGroup mediationGroup = AdSdkConfig.mediationGroupMap.get(adType);
            // The factory runs only while the list is empty, so the network ads are built once and
            // reused on later loads. An empty result makes the next load() build them again.
            if (mediationAds.isEmpty()) {
                mediationAds = MediationAdFactory.createMediationAds(context, adType, mediationGroup.getAdSources(), adEventListenerImp);
                mediationScheduler.setMediationAds(mediationAds);
            }
            // The scheduler may return null. A non-null result must be an InterstitialAd,
            // otherwise the cast throws ClassCastException.
            interstitialAd = (InterstitialAd) mediationScheduler.getMediationAd();
            if (interstitialAd != null) {
                Log.d("MediationInterstitialAd", "Selected Interstitial ad= " + interstitialAd.toString());
                interstitialAd.load();
            } else {
                Log.d("MediationInterstitialAd", "no implementation for selected adnetwork");
            }
        } else {
            // No mediation group cached yet; the repository callback triggers load() again
            mediationRepository.loadMediationGroupByAdType(adType);
        }
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setMediationRepository(MediationRepository mediationRepository) {
        this.mediationRepository = mediationRepository;
        this.mediationRepository.setMediationRepositoryCallback(mediationRepositoryCallbackImp);
        // The constructor's context must be an Activity, otherwise this cast throws
        // ClassCastException.
        this.mediationRepository.setActivity((Activity) context);

    }

    public void setMediationScheduler(MediationScheduler mediationScheduler) {
        this.mediationScheduler = mediationScheduler;
    }

    /**
     * Sets the handler used to post load requests.
     */
    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    /**
     * Shows an interstitial ad. You need to call isLoaded() to check if ad is loaded.
     */
    public void show() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    private void startTimeChange() {
        TickScheduler.start(timeChangeListenerImp);
    }

    private void stopTimeChange() {
        TickScheduler.removeObserver(timeChangeListenerImp);
    }

    private class AdEventListenerImp implements AdEventListener {

        @Override
        public void onAdClosed() {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
            // Queues a new load once the ad is closed, so a fresh ad is ready for the next show().
            uiHandler.post(startRunnable);
        }

        @Override
        public void onAdFailedToLoad(AdsException e) {
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(e);
            }
            // Retry loading a limited number of times
            if (numberOfNetworkFailedTimesTried < 6) {
                uiHandler.post(startRunnable);
                numberOfNetworkFailedTimesTried++;
            }
            numberOfTimesTried = 0;
        }

        @Override
        public void onAdLoaded() {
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

    private class InterstitialTimeChangeListenerImp implements TickObserver {
        @Override
        public void onTick() {
            // Runs the work on the main looper. stopTimeChange then unregisters the observer, so
            // each startTimeChange yields one reload.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stopTimeChange();
                    if (interstitialAd != null) {
                        interstitialAd.load();
                    }
                }
            });
        }

        @Override
        public long getInterval() {
            // Returns 20,000 (20 × 1000) as the interval TickScheduler uses for this observer.
            return 20 * 1000;
        }
    }

    private class MediationRepositoryCallbackImp extends MediationRepositoryCallbackAdapter {
        @Override
        public void onError(AdsException e) {
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(e);
            }
        }

        @Override
        public void onMediationGroup(MediationGroup mediationGroup) {
            // The map is static and keyed by the group's own ad type. It serves every instance,
            // and later load() calls for that type skip the repository.
            AdSdkConfig.mediationGroupMap.put(mediationGroup.getAdType(), mediationGroup);
            uiHandler.post(startRunnable);
        }
    }
}
