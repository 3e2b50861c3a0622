/*
 * Fetches a rewarded video ad from an ad server repository, downloads its video file on a thread
 * pool, and plays it in a full-screen player activity, reporting each stage to the rewarded-video
 * listener. loadRewardedVideoAd asks the repository for an ad. The repository callback stores the
 * returned AdInfo and submits a download task. That task posts a loaded or failed runnable to the
 * main thread. showRewardedVideo acts only after a successful download, and on completion the
 * cached file is deleted before the listener is told.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.activity.AdPlayerActivity;
import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.executor.ThreadExecutorImpViaThreadPool;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.mediation.adSource.RingIdAdSource;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdModel;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.other.AdConstants;
import com.lantazo.adSdk.other.AdPreloader;
import com.lantazo.adSdk.repository.AdRepository;

import java.io.File;
import java.util.List;

public class RingIdRewardedVideoMediationAd extends RewardedVideoAd {

    String TAG = RingIdRewardedVideoMediationAd.class.getName();

    private AdRepository adRepository;
    private AdInfo ringIDAdInfo;
    private ThreadExecutorImpViaThreadPool threadExecutorImpViaThreadPool;
    private DownloadAdsTask downloadAdsTask;
    private boolean isLoaded;
    private Handler mainHandler;
    private Runnable downloadAdsLoadedRun;
    private Runnable downloadFailRun;
    private RingIdAdSource ringIdAdSource;
    private Runnable displayCompleteRun;
    private int rewardedVideoType;

    public RingIdRewardedVideoMediationAd(Context context, RingIdAdSource ringIdAdSource) {
        super(context);

        this.ringIdAdSource = ringIdAdSource;

        init();

    }

    private void init() {
        // The context given to the constructor must be an Activity, because the next line casts it
        // and would throw ClassCastException otherwise.
        adRepository = new AdAuthServerRepository(497);
        adRepository.setActivity((Activity) context);
        adRepository.setAdRepositoryCallback(new AdRepositoryCallbackImp());

        // Bound to the main looper so every listener callback runs on the UI thread, even when the
        // download finished on a pool thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public String getAdId() {
        // ringIDAdInfo stays null until the repository delivers an ad, so this and getSecretKey
        // throw NullPointerException if called earlier; appending "" turns the value into a
        // string.
        return ringIDAdInfo.getAdId() + "";
    }

    @Override
    public String getSecretKey() {
        return ringIDAdInfo.getSecretKey() + "";
    }

    @Override
    public String getAdTitle() {
        return ringIdAdSource.getAdNetworkId();
    }

    @Override
    public boolean isLoaded() {
        return isLoaded;
    }


    @Override
    public void dispose() {
        context = null;

        // The callback is cleared before disposing, so this object is no longer registered to
        // receive repository results.
        if (adRepository != null) {
            adRepository.setAdRepositoryCallback(null);
            adRepository.dispose();
            adRepository = null;
        }

        // Removes runnables that were posted but have not run yet, so the listener is not called
        // after disposal.
        if (downloadAdsLoadedRun != null) {
            mainHandler.removeCallbacks(downloadAdsLoadedRun);
        }

        if (downloadFailRun != null) {
            mainHandler.removeCallbacks(downloadFailRun);
        }

        // Both fields are set only in onGetAd, so they stay null if no ad was ever received.
        if (threadExecutorImpViaThreadPool != null && downloadAdsTask != null) {
            threadExecutorImpViaThreadPool.remove(downloadAdsTask);
        }

        if (displayCompleteRun != null) {
            mainHandler.removeCallbacks(displayCompleteRun);
        }
    }

    @Override
    public void loadRewardedVideoAd() {
        // Uses whatever type setRewardedVideoType stored, or 0 if it was never called.
        adRepository.getAd(rewardedVideoType);
    }

    public void setRewardedVideoType(int rewardedVideoType) {
        this.rewardedVideoType = rewardedVideoType;
    }

    @Override
    public void showRewardedVideo() {

        // isLoaded becomes true only when the download reports success, so calling this before
        // that does nothing and gives no callback.
        if (isLoaded) {
            AdModel adModel = new AdModel();
            adModel.setAdId(ringIDAdInfo.getFileName());
            adModel.setVideoURL(ringIDAdInfo.getVideoUrl());
            adModel.setDuration(ringIDAdInfo.getDuration());
            adModel.setOrientation(ringIDAdInfo.getOrientation());
            adModel.setSecretKey(ringIDAdInfo.getSecretKey());
            adModel.setClickThroughUrl(ringIDAdInfo.getClickUrl());

            if (ringIDAdInfo.getAppInfo() != null) {
                adModel.setTitle(ringIDAdInfo.getAppInfo().getTitle());
            }

            Intent intent = new Intent(context, AdPlayerActivity.class);
            intent.putExtra("i_vm", adModel);
            context.startActivity(intent);

            // The completion listener is set statically on the player class after the activity
            // starts, replacing any listener from an earlier show.
            AdPlayerActivity.setVideoAdCompletionListener(new VideoAdCompletionListenerImp());

        }
    }


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }


    // implementaton start

    private class AdRepositoryCallbackImp implements AdRepository.AdRepositoryCallback {


        @Override
        public void onGetAd(AdInfo adInfo) {

            // Stored before the task is submitted, because the task reads the URL and file name
            // from this field.
            ringIDAdInfo = adInfo;

            threadExecutorImpViaThreadPool = ThreadExecutorImpViaThreadPool.getInstance();
            downloadAdsTask = new DownloadAdsTask();
            // Keeps the video download off the main thread; its result comes back through
            // mainHandler.
            threadExecutorImpViaThreadPool.execute(downloadAdsTask);

        }


        @Override
        public void onGetAds(List<AdInfo> adInfoList) {

        }

        @Override
        public void onRewardSetting(RewardSetting rs) {

        }

        @Override
        public void onAdvertiseSeen(AdvertiseSeenReward rs, String msg) {

        }

        @Override
        public void onError(AdsException er) {
            // The runnable is created once and reused for every later error; DownloadAdsTask
            // shares this field, and either version reports ERROR_OCCURED.
            if (downloadFailRun == null) {
                downloadFailRun = new Runnable() {
                    @Override
                    public void run() {
                        if (mRewardedVideoAdListener != null) {
                            mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(LoadFailState.ERROR_OCCURED);
                        }
                    }
                };
            }
            mainHandler.post(downloadFailRun);
        }
    }


    private class DownloadAdsTask implements Runnable {

        @Override
        public void run() {
            try {
                // Written on a pool thread and read on the main thread. A false result still posts
                // the loaded runnable, which then reports ERROR_OCCURED instead of
                // onRewardedVideoAdLoaded.
                isLoaded = AdPreloader.downloadVideoAd(ringIDAdInfo.getVideoUrl(), ringIDAdInfo.getFileName());
                Logger.log(TAG, "RingId Rewarded Video Ad Loaded");

                // Built once and reused, so repeated loads post the same object, which checks
                // isLoaded only when it runs.
                if (downloadAdsLoadedRun == null) {
                    downloadAdsLoadedRun = new Runnable() {
                        @Override
                        public void run() {
                            if (isLoaded) {
                                if (mRewardedVideoAdListener != null) {
                                    mRewardedVideoAdListener.onRewardedVideoAdLoaded();
                                }
                            } else {
                                processAdLoadFailed(LoadFailState.ERROR_OCCURED);
                            }
                        }
                    };
                }
                mainHandler.post(downloadAdsLoadedRun);
            } catch (Exception e) {
                // Any exception from the download is logged with the video type and turned into a
                // load failure on the main thread.
                Log.d(TAG, "Video type=" + rewardedVideoType + " load failed with error message" + e.getMessage());
                if (downloadFailRun == null) {
                    downloadFailRun = new Runnable() {
                        @Override
                        public void run() {
                            processAdLoadFailed(LoadFailState.ERROR_OCCURED);
                        }
                    };
                }
                mainHandler.post(downloadFailRun);
            }
        }

        /**
         * Runs only on the main thread, from the posted runnables, and is skipped when no listener
         * is set.
         */
        void processAdLoadFailed(LoadFailState state) {
            if (mRewardedVideoAdListener != null) {
                mRewardedVideoAdListener.onRewardedVideoAdFailedToLoad(state);
            }
        }
    }

    // implementaton end



    // ad completion interface start

    private class VideoAdCompletionListenerImp implements VideoAdCompletionListener {

        @Override
        public void onCompleted() {
            // Cleared right away so a second showRewardedVideo cannot play the file being deleted;
            // a new load is needed.
            isLoaded = false;
            // A fresh runnable is built for each completion, and the field keeps the latest one so
            // dispose can remove it if it has not run.
            displayCompleteRun = new Runnable() {
                @Override
                public void run() {
                    try {
                        // delete loaded video ad once displayed
                        File fileObj = new File(AdConstants.AD_VIDEO_LOCATION + "/" + ringIDAdInfo.getFileName());
                        if (fileObj.exists()) {
                            fileObj.delete();
                        }
                    } catch (Exception e) {

                    }
                    // Display completion is reported even if deleting the file threw, because the
                    // catch above is empty.
                    if (mRewardedVideoAdListener != null) {
                        mRewardedVideoAdListener.onRewardedVideoAdDisplayCompleted();
                    }
                }
            };
            mainHandler.post(displayCompleteRun);
        }
    }

    // ad completion interface end

}
