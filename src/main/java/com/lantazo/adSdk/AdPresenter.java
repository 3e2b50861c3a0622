/*
 * Drives one ad slot: an ad scheduler fetches ads, the fetch listener posts a UI update that
 * resizes the view and shows the first ad, and WebView page events move the MRAID controller
 * through Loading, Default and ready states. Once the loaded ad is reported visible, one
 * impression is logged on a thread pool, tracked by a small state machine that the log callbacks
 * complete or reset. Clicks are logged when MRAID opens a URL in the browser. The view, handler,
 * scheduler, MRAID controller and log repository must all be set before use, and dispose detaches
 * and releases them.
 */
package com.lantazo.adSdk;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lantazo.adSdk.adscheduler.AdFetchListener;
import com.lantazo.adSdk.adscheduler.AdScheduler;
import com.lantazo.adSdk.executor.ThreadExecutorImpViaThreadPool;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.mraid.MraidConstants;
import com.lantazo.adSdk.mraid.MraidController;
import com.lantazo.adSdk.repository.AdLogRepository;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.adSdk.utility.ExternalAppIntentHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

class AdPresenter implements AdContract.Presenter, AdWebView.AdWebViewEventListener {
    private AdContract.View view;
    private Handler uiHandler;
    private Runnable adViewUpdateRunnable;
    private AdEventListener adEventListener;
    private AdInfo adInfo;
    private AdScheduler adScheduler;
    private MraidController mraidController;
    private ThreadExecutorImpViaThreadPool threadExecutorImpViaThreadPool;
    private AdLogRepository adLogRepository;
    private boolean isClickEventSent = false;
    /**
     * NONE allows an impression send, SEND_TO_SERVER blocks duplicates while one is in flight, and
     * COMPLETED blocks further sends; a new ad or a log error puts it back to NONE.
     */
    private ImpressionState impressionState = ImpressionState.NONE;


    public AdPresenter() {
        threadExecutorImpViaThreadPool = ThreadExecutorImpViaThreadPool.getInstance();
    }


    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void onAdVisibleToUser() {
        // The state is changed before the task is queued, so repeated visibility callbacks during
        // the send fail canSendImpressionEvent instead of queuing a second send.
        if (canSendImpressionEvent()) {
            impressionState = ImpressionState.SEND_TO_SERVER;
            threadExecutorImpViaThreadPool.execute(adImpressionRunnable);
        }
    }

    /**
     * Kept as a single field so dispose can remove a queued run; it reads adInfo when it runs, not
     * when it was queued.
     */
    private Runnable adImpressionRunnable = new Runnable() {
        @Override
        public void run() {
            adLogRepository.sendAdImpressionEvent(adInfo.getLogImpressionURL());
        }
    };

    @Override
    public void resume() {
        adScheduler.resume();
    }

    @Override
    public void pause() {
        adScheduler.pause();
    }

    /**
     * This and the other scheduler-delegating methods dereference adScheduler, so they need
     * setAdScheduler first and fail after dispose nulls it.
     */
    @Override
    public void runAd() {
        adScheduler.startAdFetching();

    }

    @Override
    public void setAdRepository(AdRepository adRepository) {
        adScheduler.setAdRepository(adRepository);
    }

    @Override
    public void setAdType(int adType) {
        adScheduler.setAdType(adType);
    }

    @Override
    public void webViewPageStarted(WebView view1) {
        mraidController.setState(MraidConstants.State.Loading);
    }

    @Override
    public void webViewPageFinished(WebView view1) {
        // Default is set before sendReady, and the scroll listener and onAdLoaded follow only once
        // the page has fully loaded.
        mraidController.setState(MraidConstants.State.Default);
        mraidController.sendReady();

        view.registerScrollListener();

        if (adEventListener != null) {
            adEventListener.onAdLoaded();
        }
    }

    @Override
    public void webViewReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void setAdEventListener(AdEventListener adEventListener) {
        this.adEventListener = adEventListener;
    }

    @Override
    public void setAdLogRepository(AdLogRepository adLogRepository) {
        this.adLogRepository = adLogRepository;
    }

    /**
     * Listeners are detached before each collaborator is disposed, so late fetch, MRAID or log
     * callbacks no longer reach this presenter; a pending ad update and a queued impression task
     * are dropped too.
     */
    @Override
    public void dispose() {
        if (adViewUpdateRunnable != null) {
            uiHandler.removeCallbacks(adViewUpdateRunnable);
        }
        if (adScheduler != null) {
            adScheduler.setAdFetchListener(null);
            adScheduler.dispose();
            adScheduler = null;
        }

        if (mraidController != null) {
            mraidController.setMraidAd(null);
            mraidController.dispose();
            mraidController = null;
        }

        if (adLogRepository != null) {
            adLogRepository.setAdLogRepositoryCallback(null);
        }

        if (threadExecutorImpViaThreadPool != null) {
            threadExecutorImpViaThreadPool.remove(adImpressionRunnable);
            threadExecutorImpViaThreadPool = null;
        }

        view = null;
    }


    public void setView(AdContract.View view) {
        this.view = view;
    }


    public void setAdScheduler(AdScheduler adScheduler) {
        this.adScheduler = adScheduler;
        // A fresh fetch listener is attached every time a scheduler is set.
        this.adScheduler.setAdFetchListener(new AdFetchListenerImpl());
    }


    private class AdFetchListenerImpl implements AdFetchListener {

        @Override
        public void onAdFetched(List<AdInfo> adInfoList) {
            // Per-ad flags are reset at once, so a click or impression confirmation for the
            // previous ad can still arrive after this; onSendAdImpressionEvent ignores it unless a
            // send is in flight.
            isClickEventSent = false;
            impressionState = ImpressionState.NONE;
            // Only the first ad is used, so the list must hold at least one entry.
            final AdInfo adInfo1 = adInfoList.get(0);
            // The width is read when the fetch arrives and reused when the update runs.
            final int width = view.getAdViewWidth();
            // Removing the earlier pending update ensures only the newest ad is shown when two
            // fetches arrive before the handler runs.
            if (adViewUpdateRunnable != null) {
                uiHandler.removeCallbacks(adViewUpdateRunnable);
            }
            adViewUpdateRunnable = new Runnable() {
                @Override
                public void run() {
                    view.adjustSize(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.showAdInAdWebView(adInfo1);
                    // adInfo is replaced only after the ad is shown, so impression and click
                    // checks see the old ad until this runs.
                    adInfo = adInfo1;
                }
            };
            uiHandler.post(adViewUpdateRunnable);
        }


        @Override
        public void onError(AdsException adsException) {
            if (adEventListener != null) {
                adEventListener.onAdFailedToLoad(adsException);
            }
        }
    }

    public void setMraidController(MraidController mraidController) {
        this.mraidController = mraidController;
        this.mraidController.setMraidAd(new MraidAd());
    }

    private class MraidAd implements MraidController.MraidAd {

        @Override
        public void open(MraidController mraidController, String url) {

            try {
                // If the browser call throws UnsupportedEncodingException, the click log and
                // onLeavingApplication are both skipped.
                ExternalAppIntentHandler.openUrlInBrowser(view.getActivityContext(), url);
                // isClickEventSent is set only when the server confirms, so two opens before
                // confirmation both send a click.
                if (canSendClickEvent()) {
                    adLogRepository.sendAdClickEvent(adInfo.getLogClickURL());
                }
                if (adEventListener != null) {
                    adEventListener.onLeavingApplication();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void close(MraidController mraidController) {
            // Hidden is set before the view is removed.
            mraidController.setState(MraidConstants.State.Hidden);
            view.removeAdView();
        }
    }


    /**
     * Handed out through getAdLogRepositoryCallback; dispose detaches it from the log repository.
     */
    private AdLogRepository.AdLogRepositoryCallback adLogRepositoryCallback = new AdLogRepositoryCallbackImp();

    public AdLogRepository.AdLogRepositoryCallback getAdLogRepositoryCallback() {
        return adLogRepositoryCallback;
    }

    /**
     * Allowed only with a loaded ad, a non-empty click URL and no confirmed click yet.
     */
    private boolean canSendClickEvent() {
        if (adInfo == null) {
            return false;
        }
        boolean valid = true;
        valid &= (adInfo != null);
        valid &= !adInfo.getLogClickURL().isEmpty();
        valid &= !isClickEventSent;
        return valid;
    }

    private class AdLogRepositoryCallbackImp implements AdLogRepository.AdLogRepositoryCallback {

        @Override
        public void onError(AdsException e) {
            // Any log error resets the impression state, so the next visibility callback retries
            // the impression.
            impressionState = ImpressionState.NONE;
        }

        @Override
        public void onSendAdImpressionEvent() {
            // A confirmation that arrives after a new ad reset the state belongs to the previous ad.
            if (impressionState != ImpressionState.SEND_TO_SERVER) {
                return;
            }
            impressionState = ImpressionState.COMPLETED;
            // The scroll listener is dropped only after the server confirms, so it keeps reporting
            // while a send is pending or failed.
            view.unregisterScrollListener();
        }

        @Override
        public void onSendClickEvent() {
            isClickEventSent = true;
        }
    }


    /**
     * For example, with a non-empty impression URL, the first call in NONE returns true; after
     * onAdVisibleToUser sets SEND_TO_SERVER, later calls return false until an error resets the
     * state.
     */
    private boolean canSendImpressionEvent() {
        if (adInfo == null) {
            return false;
        }
        boolean valid = true;
        valid &= !adInfo.getLogImpressionURL().isEmpty();
        valid &= impressionState == ImpressionState.NONE;
        return valid;
    }

    public enum ImpressionState {
        NONE, SEND_TO_SERVER, COMPLETED;
    }
}
