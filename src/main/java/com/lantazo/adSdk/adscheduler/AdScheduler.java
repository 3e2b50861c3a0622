/*
 * Drives ad loading against an AdRepository, either as one background request or as a repeating
 * one. Every request is the same GetAdsTask handed to the shared thread-pool executor, and that
 * task calls the repository's getAd with the current ad type. With auto fetch on, a Timer fires
 * ScheduledGetAdsTimerTask, which only hands that task to the executor. Results come back through
 * the callback registered on the repository in the constructor and are passed on to the
 * AdFetchListener. setAutoFetchEnable must be called before startAdFetching or resume for the
 * periodic mode to take effect.
 */
package com.lantazo.adSdk.adscheduler;

import com.lantazo.adSdk.Disposable;
import com.lantazo.adSdk.executor.ThreadExecutorImpViaThreadPool;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.adSdk.repository.AdRepositoryCallbackAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches ads, either once or periodically via a timer.
 * */

public class AdScheduler implements Disposable {

    /**
     * Read by startAdFetching and resume only when they are called, so changing it does not alter
     * a timer that is already running.
     */
    private boolean isAutoFetchEnable;

    private AdFetchListener adFetchListener;
    AdRepositoryCallbackListener adRepositoryCallbackListener;

    AdRepository repository;
    GetAdsTask fetchAdsTask;
    ThreadExecutorImpViaThreadPool threadExecutorImpViaThreadPool;

    Timer timer;
    ScheduledGetAdsTimerTask timerTask;
    int delay = 0;
    /**
     * With delay 0 the first fetch runs at once, then repeats every 30 * 1000 = 30000 ms, that is
     * every 30 seconds.
     */
    int timePeriod = 30 * 1000;
    /**
     * Read by the shared task on each run, so a later setAdType affects the next fetch without
     * rescheduling.
     */
    int adType;

    int pageSize = 1;
    int offset = 0;


    public AdScheduler(AdRepository repository){

        this.repository = repository;
        // One listener instance is kept so setAdRepository can attach the same callback to a
        // replacement repository.
        adRepositoryCallbackListener = new AdRepositoryCallbackListener();
        this.repository.setAdRepositoryCallback(adRepositoryCallbackListener);

        init();
    }


    private void init(){

        fetchAdsTask = new GetAdsTask();
        timerTask = new ScheduledGetAdsTimerTask();
        threadExecutorImpViaThreadPool = ThreadExecutorImpViaThreadPool.getInstance();
        timer = new Timer();
    }

    @Override
    public void dispose() {

        // Stops the timer first so no further ticks submit fetches to the repository that is
        // disposed next.
        timerTask.cancel();
        timer.cancel();

        if(repository != null){
            repository.setAdRepositoryCallback(null);
            repository.dispose();
        }

        // Takes the pending fetch task out of the executor obtained via getInstance; the executor
        // is not shut down here, only this reference is dropped.
        threadExecutorImpViaThreadPool.remove(fetchAdsTask);

        threadExecutorImpViaThreadPool = null;
    }

    public AdFetchListener getAdFetchListener() {
        return adFetchListener;
    }

    public boolean isAutoFetchEnable() {
        return isAutoFetchEnable;
    }

    public void pause(){
        // A cancelled Timer cannot be reused, so resume builds a new one.
        timer.cancel();
    }

    public void resume(){

        // When auto fetch is off, resume does nothing and issues no one-shot fetch.
        if(isAutoFetchEnable){
            // a cancelled Timer or TimerTask cannot be scheduled again
            timer.cancel();
            timer = new Timer();
            timerTask = new ScheduledGetAdsTimerTask();
            timer.schedule(timerTask, delay, timePeriod);
        }
    }

    public void setAdFetchListener(AdFetchListener adFetchListener) {
        this.adFetchListener = adFetchListener;
    }

    public void setAdRepository(AdRepository repository) {
        if(this.repository != null){
            this.repository = null;
        }

        this.repository = repository;
        // Attaches the same callback listener to the new repository so results keep reaching
        // adFetchListener.
        this.repository.setAdRepositoryCallback(adRepositoryCallbackListener);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setAutoFetchEnable(boolean autoFetchEnable) {
        isAutoFetchEnable = autoFetchEnable;
    }

    public void startAdFetching(){

        if(isAutoFetchEnable){
            // a cancelled or already scheduled Timer or TimerTask cannot be scheduled again
            timer.cancel();
            timer = new Timer();
            timerTask = new ScheduledGetAdsTimerTask();
            timer.schedule(timerTask, delay, timePeriod);
        }else {
            // One-shot mode submits the reusable fetchAdsTask once; the result arrives later
            // through AdRepositoryCallbackListener.
            threadExecutorImpViaThreadPool.execute(fetchAdsTask);
        }
    }

    private class GetAdsTask implements Runnable{

        @Override
        public void run() {
            repository.getAd(adType);
        }
    }

    private class ScheduledGetAdsTimerTask extends TimerTask{

        @Override
        public void run() {
            // Runs on the Timer thread and only hands the fetch to the executor, so the timer
            // thread does not run the repository call.
            threadExecutorImpViaThreadPool.execute(fetchAdsTask);
        }
    }

    private class AdRepositoryCallbackListener extends AdRepositoryCallbackAdapter {

        @Override
        public void onError(AdsException adsException) {
            // With no listener set, errors are dropped.
            if(adFetchListener != null){
                adFetchListener.onError(adsException);
            }
        }

        @Override
        public void onGetAd(AdInfo adInfo) {
            // Wraps the single ad in a one-element list because AdFetchListener reports fetched
            // ads as a list.
            List<AdInfo> adInfoList = new ArrayList<>();
            adInfoList.add(adInfo);

            if(adFetchListener != null){
                adFetchListener.onAdFetched(adInfoList);
            }
        }
    }
}
