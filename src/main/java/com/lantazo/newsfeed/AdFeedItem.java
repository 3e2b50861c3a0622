/*
 * Wraps a mediated ad view so it can sit in the news feed as both a feed row and a live item. The
 * loader reports progress through setAdLoadStatus, which forwards success or failure to the
 * registered listener. The owner releases the view with disposeAdView.
 */
package com.lantazo.newsfeed;

import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.newsfeed.helper.FeedListItem;

/**
 * The feed and live type getters return fixed constants, so every ad row reports the same values.
 */
public class AdFeedItem implements FeedListItem, LiveItem {
    public interface AdLoadListener{
        void onAdLoaded();
        void onAdLoadedError();
    }

    private MediationAdView adView;
    private int adLoadStatus = 0;

    public int getAdLoadStatus() {
        return adLoadStatus;
    }

    /**
     * Status 1 fires onAdLoaded and 2 fires onAdLoadedError. Other values, including the initial
     * 0, are stored silently. A listener registered after the status changed is not called back
     * for that earlier change.
     */
    public void setAdLoadStatus(int adLoadStatus) {
        this.adLoadStatus = adLoadStatus;
        if(listener!=null){
            if(adLoadStatus==1){
                listener.onAdLoaded();
            }else if(adLoadStatus==2){
                listener.onAdLoadedError();
            }
        }
    }

    public MediationAdView getAdView() {
        return adView;
    }

    public void setAdView(MediationAdView adView) {
        this.adView = adView;
    }
    /**
     * Safe to call before any view has been set.
     */
    public void disposeAdView(){
        if(adView!=null)
            adView.dispose();
    }
    private AdLoadListener listener = null;

    public AdLoadListener getListener() {
        return listener;
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemAddedTime() {
        return 0;
    }

    @Override
    public int getItemBaseType() {
        return 4;
    }

    @Override
    public int getItemViewType() {
        return 175;
    }

    @Override
    public int getLiveItemType() {
        return 4;
    }
}
