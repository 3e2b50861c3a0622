/*
 * Runs ad mediation for one ad type. If a mediation group for that type is already cached in
 * AdSdkConfig.mediationGroupMap, start builds the ads at once; if not, it asks the
 * MediationRepository to load the group, and the repository callback caches it and posts start
 * back onto the UI handler. Building creates one MediationAd per ad source with a positive fill
 * rate, in descending fill-rate order, gives each a contiguous range of fill-rate points, and
 * passes the list to the MediationScheduler. The scheduler calls onSchedule with its chosen ad,
 * and the other ads are queued as fallbacks for when the current ad fails to load. The view,
 * handler, scheduler and repositories must all be set before start, and the view must be set
 * before setAdRepository and setMediationRepository.
 */
package com.lantazo.adSdk.mediation;

import android.app.Activity;
import android.os.Handler;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSdkConfig;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.adtypes.BannerAd;
import com.lantazo.adSdk.adtypes.RingIdAd;
import com.lantazo.adSdk.adtypes.bannerad.CustomSizedBannerAd;
import com.lantazo.adSdk.mediation.adSource.AdSource;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.mediation.mediatonad.MediationAdFactory;
import com.lantazo.adSdk.mediation.mediatonad.Range;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.mediation.repository.MediationRepositoryCallbackAdapter;
import com.lantazo.adSdk.mediation.scheduler.MediationScheduler;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.ring.ShareHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;

public class MediationAdPresenter implements MediationAdContract.Presenter, MediationScheduler.MediationScheduleListener {
    /**
     * Holds the most recently posted banner swap so that a newer schedule, or dispose, can remove
     * it before it runs.
     */
    private Runnable bannerAdUpdateRunnable;
    private MediationScheduler mediationScheduler;
    private MediationAdContract.View mediationAdView;
    private MediationRepository mediationRepository;
    private AdRepository adRepository;
    private Handler uiHandler;
    private List<MediationAd> mediationAds = new ArrayList<>();
    private MediationAd currentMediationAd;
    private AdEventListener adEventListener;
    private int adType;
    private int width;
    private int height;
    private final String TAG = MediationAdPresenter.class.getName();
    private AdSize adSize;
    /**
     * Stops start from running twice. It is cleared when every fallback has failed or on dispose.
     */
    private boolean isStarted = false;
    /**
     * A single shared instance, so that dispose can remove a start that the repository callback
     * posted but that has not run yet.
     */
    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };
    private MediationAdEventListener mediationAdEventListener = new MediationAdEventListener();
    /**
     * Fallback ads for the current schedule. The queue is rebuilt on every onSchedule and polled
     * one ad per load failure.
     */
    private Queue<MediationAd> standByAds = new ArrayDeque<>();
    private MediationRepositoryCallbackImp mediationRepositoryCallbackImp = new MediationRepositoryCallbackImp();

    /**
     * Sorts by descending fill rate, for example 70, 20, 10. Equal rates compare as 0, and
     * Collections.sort is stable, so sources with the same rate keep their original order.
     */
    private class AdSourceComparator implements Comparator<AdSource> {

        @Override
        public int compare(AdSource adSource1, AdSource adSource2) {
            if (adSource1.getFillRate() > adSource2.getFillRate()) {
                return -1;
            } else if (adSource1.getFillRate() == adSource2.getFillRate()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    public MediationAdPresenter() {
    }

    /**
     * A repeat of the current ad is ignored so a banner is not attached again. Ads that are not
     * banners only become current and are not run here.
     */
    private void runCurrentlyScheduledAd(MediationAd mediationAd) {
        if (currentMediationAd != null && currentMediationAd == mediationAd) {
            return;
        }
        if (mediationAd instanceof BannerAd) {
            try {
                final BannerAd bannerAd = (BannerAd) mediationAd;
                // Removing the pending swap means that when two schedules arrive before the
                // handler runs, only the newest banner is attached.
                if (bannerAdUpdateRunnable != null) {
                    uiHandler.removeCallbacks(bannerAdUpdateRunnable);
                }
                bannerAdUpdateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mediationAdView.setAdView(bannerAd.getAdView());
                        bannerAd.runAd();
                    }
                };
                uiHandler.post(bannerAdUpdateRunnable);
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
        currentMediationAd = mediationAd;
    }

    @Override
    public void dispose() {
        if (adRepository != null) {
            adRepository.dispose();
            adRepository = null;
        }
        if (mediationRepository != null) {
            mediationRepository.dispose();
            // The callback is cleared so that a group load finishing after dispose cannot reach
            // this presenter.
            mediationRepository.setMediationRepositoryCallback(null);
            mediationRepository = null;
        }
        if (bannerAdUpdateRunnable != null) {
            uiHandler.removeCallbacks(bannerAdUpdateRunnable);
        }
        if (startRunnable != null) {
            uiHandler.removeCallbacks(startRunnable);
        }
        // Each listener is detached before its ad is disposed, so events raised during disposal
        // are not forwarded to the client.
        for (MediationAd mediationAd : mediationAds) {
            mediationAd.setAdEventListener(null);
            mediationAd.dispose();
        }
        // From here on getMediationAdList returns null.
        mediationAds = null;
        currentMediationAd = null;
        adEventListener = null;
        mediationAdView = null;
        isStarted = false;
    }

    public List<MediationAd> getMediationAdList() {
        return mediationAds;
    }

    private class MediationRepositoryCallbackImp extends MediationRepositoryCallbackAdapter {

        @Override
        public void onError(AdsException exception) {
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(exception);
            }
        }

        @Override
        public void onMediationGroup(MediationGroup mediationGroup) {
            // The group is cached globally by ad type, so later presenters for the same type skip
            // the load. Posting runs start on the UI thread.
            AdSdkConfig.mediationGroupMap.put(mediationGroup.getAdType(), mediationGroup);
            uiHandler.post(startRunnable);
        }
    }

    private class MediationAdEventListener implements AdEventListener {
        @Override
        public void onAdClosed() {
            if (adEventListener != null) {
                adEventListener.onAdClosed();
            }
        }

        /**
         * Any ad's failure is treated as a failure of the current ad, which is disposed and
         * removed from the list for good. The next fallback is then run. When the queue is empty,
         * isStarted is reset so start can run again and the client is notified, but only if a
         * listener is set; otherwise isStarted stays true.
         */
        @Override
        public void onAdFailedToLoad(AdsException exception) {
            if (currentMediationAd != null) {
                currentMediationAd.setAdEventListener(null);
                currentMediationAd.dispose();
                mediationAds.remove(currentMediationAd);
                currentMediationAd = null;
            }
            if (!standByAds.isEmpty()) {
                runCurrentlyScheduledAd(standByAds.poll());
            } else {
                if (adEventListener != null) {
                    isStarted = false;
                    adEventListener.onAdFailedToLoad(exception);
                }
            }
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

    @Override
    public void onSchedule(MediationAd mediationAd) {
        // Every other ad whose range has both bounds nonzero becomes a fallback, in list order,
        // which is descending fill rate.
        standByAds.clear();
        for (MediationAd ad : mediationAds) {
            if (ad == mediationAd) {
                continue;
            }
            if (ad.getRange().getMax() != 0 && ad.getRange().getMin() != 0) {
                standByAds.add(ad);
            }
        }
        runCurrentlyScheduledAd(mediationAd);
    }

    @Override
    public void pause() {
        if (currentMediationAd != null && currentMediationAd instanceof BannerAd) {
            BannerAd bannerAd = (BannerAd) currentMediationAd;
            bannerAd.pause();
        }
    }

    /**
     * Fill rates 50, 30, 0 and 20 give the ranges [1,50], [51,80] and [81,100]. The zero-rate
     * source is skipped, and so is a source the factory returns null for, without using up any
     * range. Ads are appended to mediationAds, which is never cleared here.
     */
    public void populateMediationList() throws AdsException {
        MediationGroup mediationGroup = AdSdkConfig.mediationGroupMap.get(adType);
        if (mediationGroup != null) {
            // The view is checked only after a group is found, so a missing group is reported
            // first.
            if (mediationAdView == null) {
                AdsException exception = new AdsException();
                exception.setMessage("MediationView is already disposed.");
                throw exception;
            }
            List<AdSource> adSourceList = mediationGroup.getAdSources();
            Collections.sort(adSourceList, new AdSourceComparator());
            int currentRange = 0;
            for (AdSource adSource : adSourceList) {
                if (adSource.getFillRate() <= 0) {
                    continue;
                }
                MediationAd mediationAd = MediationAdFactory.createMediationAd(mediationAdView.getViewContext(), adType, adSource);
                if (mediationAd != null) {
                    // Ranges are computed before the ad is added, so currentRange always holds the
                    // highest point assigned so far.
                    mediationAd.setRange(new Range(currentRange + 1, currentRange + adSource.getFillRate()));
                    mediationAds.add(mediationAd);
                    currentRange += adSource.getFillRate();
                    mediationAd.setAdEventListener(mediationAdEventListener);
                    // Only RingIdAd instances get the ad type and the shared AdRepository.
                    if (mediationAd instanceof RingIdAd) {
                        RingIdAd ringIdAd = (RingIdAd) mediationAd;
                        ringIdAd.setAdType(adType);
                        ringIdAd.setAdRepository(adRepository);
                    }
                    if (mediationAd instanceof CustomSizedBannerAd) {
                        CustomSizedBannerAd customSizedBannerAd = (CustomSizedBannerAd) mediationAd;
                        // The size is chosen in this order: explicit width and height when both
                        // are nonzero, then the AdSize object, then MEDIUM_RECTANGLE.
                        if (width != 0 && height != 0) {
                            customSizedBannerAd.setAdSize(new AdSize(width, height));
                        } else if (adSize != null) {
                            customSizedBannerAd.setAdSize(adSize);
                        } else {
                            customSizedBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        }
                    }
                }
            }
            // The scheduler receives the same list object that onSchedule and the failure handler
            // iterate and modify.
            mediationScheduler.setMediationAds(mediationAds);
        } else {
            AdsException exception = new AdsException();
            exception.setMessage("No mediation group found for adType: " + adType);
            throw exception;
        }
    }

    @Override
    public void resume() {
        // Only banner ads react to resume and pause. Other ad types ignore the lifecycle.
        if (currentMediationAd != null && currentMediationAd instanceof BannerAd) {
            BannerAd bannerAd = (BannerAd) currentMediationAd;
            bannerAd.resume();
        }
    }

    @Override
    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public void setAdRepository(AdRepository adRepository) {
        this.adRepository = adRepository;
        // Needs the view to be set already, and its context must be an Activity, or the cast
        // fails.
        adRepository.setActivity((Activity) mediationAdView.getViewContext());
    }

    @Override
    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public void setMediationRepository(MediationRepository mediationRepository) {
        this.mediationRepository = mediationRepository;
        // The callback is registered before the activity is passed on, so the repository has
        // somewhere to report results once it starts work.
        mediationRepository.setMediationRepositoryCallback(mediationRepositoryCallbackImp);
        this.mediationRepository.setActivity((Activity) mediationAdView.getViewContext());
    }

    public void setMediationScheduler(MediationScheduler mediationScheduler) {
        this.mediationScheduler = mediationScheduler;
    }

    @Override
    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void setView(MediationAdContract.View mediationAdView) {
        this.mediationAdView = mediationAdView;
    }

    /**
     * Failures from building the list go to the listener and leave isStarted false, so start can
     * be tried again. When no group is cached, only a load is requested, and the repository
     * callback posts start again once the group arrives.
     */
    @Override
    public void start() {
        if (isStarted) {
            return;
        }
        MediationGroup mediationGroup = AdSdkConfig.mediationGroupMap.get(adType);
        if (mediationGroup != null) {
            try {
                populateMediationList();
            } catch (AdsException e) {
                if (adEventListener != null) {
                    adEventListener.onAdFailedToLoad(e);
                }
                return;
            }
            // Set only after the list was built successfully, just before the scheduler starts
            // calling onSchedule.
            isStarted = true;
            mediationScheduler.startScheduler();
        } else {
            mediationRepository.loadMediationGroupByAdType(adType);
        }
    }

    @Override
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }


}
