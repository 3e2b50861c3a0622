/*
 * Loads and shows rewarded video ads across several ad networks through one process-wide instance.
 * loadAd takes the mediation group for the current type from AdSdkConfig.mediationGroupMap or
 * requests it from the mediation repository, then tries the group's first exclusive source. Once
 * that fails, it draws a source weighted by fill rate through MediationScheduler and queues the
 * other weighted sources to try in turn. Every ad reports to one inner listener, which sends load
 * events to all registered listeners and show events only to the listener whose tag was passed to
 * showRewardedVideo. When a display completes, the view is reported to the ad repository, whose
 * reply carries the reward, and the next ad is loaded.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdSdkConfig;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.LoadFailState;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.mediation.MediationGroup;
import com.lantazo.adSdk.mediation.adSource.AdSource;
import com.lantazo.adSdk.mediation.mediatonad.MediationAd;
import com.lantazo.adSdk.mediation.mediatonad.MediationAdFactory;
import com.lantazo.adSdk.mediation.mediatonad.Range;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.mediation.repository.MediationRepositoryCallbackAdapter;
import com.lantazo.adSdk.mediation.scheduler.MediationScheduler;
import com.lantazo.adSdk.mediation.scheduler.RandomNumberGeneratorImpl;
import com.lantazo.adSdk.mediation.scheduler.TimerTaskScheduler;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdRepository;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Callers register a listener to get a tag, call loadAd (or preLoadVideo), then showRewardedVideo
 * with that tag once loaded.
 */
public class MediationRewardedVideoAd {
    private String TAG = MediationRewardedVideoAd.class.getName();

    /**
     * Shared instance; dispose sets it to null so the next getMediationRewardedVideoAdInstance
     * call builds a fresh one.
     */
    private static MediationRewardedVideoAd mediationRewardedVideoAd;
    private RewardedVieoAdListenerImp rewardedVieoAdListenerImp;

    private int rewardedVideoType;
    /**
     * Listeners keyed by tags from getTAG; each read and write synchronizes on this map.
     */
    private Map<String, SDKRewardedVideoAdListener> rewardedVideoAdListeners;
    private Context context;
    /**
     * Tag of the listener for the ad being shown; open, start, close, reward and completion events
     * go only to it.
     */
    private String showVideoTag;
    /**
     * Built once from the group's sources and reused on later loads while it stays non-empty.
     */
    private List<MediationAd> mediationAds = new ArrayList<>();
    private MediationScheduler mediationScheduler;

    private Handler uiHandler;
    private Runnable mediationGroupRunnable;
    /**
     * Set by the loaded callback and cleared when a load starts or a display completes.
     */
    private boolean isLoaded;
    private RewardedVideoAd rewardedVideoAd;
    private MediationGroup rewardMediationGroup;
    private MediationRepository mediationRepository;
    private AdRepository adRepository;
    /**
     * While false, a load uses the first exclusive source; once true, it uses the weighted draw or
     * the stand-by queue.
     */
    private boolean isExclusiveFailedToLoad = false;
    private int tagIndex = 0;

    /**
     * Weighted ads not picked by the last draw, tried one at a time after each failure; a
     * successful load empties it.
     */
    private Queue<RewardedVideoAd> standByAds = new ArrayDeque<>();

    /**
     * The context must be an Activity, because init casts it for both repositories.
     */
    private MediationRewardedVideoAd(Context context) {
        this.context = context;
        init();
    }

    /**
     * Only the first context is kept; later calls return the existing instance whatever context
     * they pass.
     */
    public static MediationRewardedVideoAd getMediationRewardedVideoAdInstance(Context context) {
        if (mediationRewardedVideoAd == null) {
            mediationRewardedVideoAd = new MediationRewardedVideoAd(context);
        }

        // If the weighted path was already in use and nothing has loaded, state is reset so the
        // next load starts again from the exclusive source.
        if (mediationRewardedVideoAd.isExclusiveFailedToLoad && !mediationRewardedVideoAd.isLoaded) {

            mediationRewardedVideoAd.isExclusiveFailedToLoad = false;
            mediationRewardedVideoAd.isLoaded = false;

            if (mediationRewardedVideoAd.rewardedVideoAd != null) {
                mediationRewardedVideoAd.rewardedVideoAd.setRewardedVideoAdListener(null);
                mediationRewardedVideoAd.rewardedVideoAd = null;
            }
            mediationRewardedVideoAd.standByAds.clear();
        }

        return mediationRewardedVideoAd;
    }

    /**
     * Returns null for a tag that was never registered or has been removed, so each forwarding
     * call checks before use.
     */
    private SDKRewardedVideoAdListener getRewardedListener(String tag) {
        synchronized (rewardedVideoAdListeners) {
            if (rewardedVideoAdListeners.containsKey(tag)) {
                return rewardedVideoAdListeners.get(tag);
            }
            return null;
        }
    }

    /**
     * Returns the ad to load next: the next stand-by ad if any remain, otherwise a fresh weighted
     * draw.
     */
    private RewardedVideoAd getRewardedMediationAd() {

        if (mediationAds.isEmpty() && rewardMediationGroup != null) {

            List<AdSource> adSources = rewardMediationGroup.getAdSources();
            // Sorting fixes the order in which ranges are assigned and in which stand-by ads are
            // later queued.
            Collections.sort(adSources);
            int sum = 0;
            for (AdSource adSource : adSources) {
                RewardedVideoAd _mediationAd = (RewardedVideoAd) MediationAdFactory.createMediationAd(context, rewardedVideoType, adSource);

                // Ranges are cumulative: fill rates 30, 50 and 20 give 1–30, 31–80 and 81–100, and
                // a zero fill rate gets 0–0 without moving the running sum.
                Range range = adSource.getFillRate() == 0 ? new Range(0, 0) : new Range(sum + 1, sum + adSource.getFillRate());
                if (_mediationAd != null) {
                    _mediationAd.setRange(range);
                    _mediationAd.setRewardedVideoAdListener(rewardedVieoAdListenerImp);
                    mediationAds.add(_mediationAd);
                }

                // The sum advances even when the factory returns no ad, so that source's slice
                // stays unclaimed.
                sum += adSource.getFillRate();

            }

        }

        if (mediationScheduler == null) {
            // Created once and reused; the ad list is set again on every call.
            mediationScheduler = new MediationScheduler(new TimerTaskScheduler(), new RandomNumberGeneratorImpl(100));
        }

        mediationScheduler.setMediationAds(mediationAds);
        RewardedVideoAd currentRewardedVideoAd;

        if (standByAds.isEmpty()) {

            currentRewardedVideoAd = (RewardedVideoAd) mediationScheduler.getMediationAd();

            if (currentRewardedVideoAd != null) {

                Log.d("RewardedMediationAd", "mediation count=" + mediationAds.size() + ", mediation ad=" + currentRewardedVideoAd.toString());

                for (MediationAd mAd : mediationAds) {
                    // The drawn ad and any ad with a 0 bound (zero fill rate) are left out, so the
                    // queue holds only the other weighted ads, in sorted order.
                    if (mAd != currentRewardedVideoAd && mAd.getRange().getMax() != 0 && mAd.getRange().getMin() != 0) {
                        standByAds.add((RewardedVideoAd) mAd);
                    }
                }
            } else {
                // A draw outside every range (fill rates summing below 100) gets the placeholder,
                // whose load does nothing, so the failure is reported here.
                currentRewardedVideoAd = new NullRewardedVideoMediationAd(context);
                rewardedVieoAdListenerImp.onRewardedVideoAdFailedToLoad(LoadFailState.NO_FILL);
            }
        } else {
            // poll removes the ad, so each stand-by ad is tried at most once per draw.
            currentRewardedVideoAd = standByAds.poll();
        }

        return currentRewardedVideoAd;
    }

    /**
     * Class name plus a counter starting at 1, so each call returns a new tag, such as the name
     * followed by 1, then 2.
     */
    private String getTAG() {
        return MediationRewardedVideoAd.class.getName() + (++tagIndex);
    }

    /**
     * Both repositories need the context as an Activity; any other context fails the cast here.
     */
    private void init() {
        this.rewardedVideoAdListeners = new HashMap<>();
        rewardedVieoAdListenerImp = new RewardedVieoAdListenerImp();
        uiHandler = new Handler(Looper.getMainLooper());
        this.mediationRepository = new AuthServerMediationRepository();
        mediationRepository.setActivity((Activity) context);

        adRepository = new AdAuthServerRepository(1080);
        adRepository.setActivity((Activity) context);
        adRepository.setAdRepositoryCallback(new AdRepositoryCallbackImp());
    }

    /**
     * Chooses the ad to load and starts it, always reporting back through the inner listener.
     */
    private void loadRewardedVideo() {

        if (rewardedVideoAd != null) {
            // The previous ad loses its listener first, so its late callbacks no longer reach the
            // inner listener.
            rewardedVideoAd.setRewardedVideoAdListener(null);
        }

        // Reads rewardMediationGroup only while the exclusive path is untried, so a group must
        // already be set for the first load.
        if (isExclusiveFailedToLoad)
            rewardedVideoAd = getRewardedMediationAd();
        else if (rewardMediationGroup.getExclusiveAdSources().isEmpty()) {
            // With no exclusive source, the weighted path is marked as in use from the start.
            isExclusiveFailedToLoad = true;
            rewardedVideoAd = getRewardedMediationAd();
        } else {
            // The exclusive ad is made only when none is held, so a reload reuses the same
            // exclusive ad.
            if (rewardedVideoAd == null) {
                AdSource adSource = rewardMediationGroup.getExclusiveAdSources().get(0);
                rewardedVideoAd = (RewardedVideoAd) MediationAdFactory.createMediationAd(context, rewardedVideoType, adSource);
            }
        }

        if (rewardedVideoAd != null) {
            isLoaded = false;
            // This ad type also needs the rewarded video type before it loads.
            if (rewardedVideoAd instanceof RingIdRewardedVideoMediationAd) {
                RingIdRewardedVideoMediationAd ringIdRewardedVideoMediationAd = (RingIdRewardedVideoMediationAd) rewardedVideoAd;
                ringIdRewardedVideoMediationAd.setRewardedVideoType(rewardedVideoType);
                ringIdRewardedVideoMediationAd.setRewardedVideoAdListener(rewardedVieoAdListenerImp);
                ringIdRewardedVideoMediationAd.loadRewardedVideoAd();
            } else {
                rewardedVideoAd.setRewardedVideoAdListener(rewardedVieoAdListenerImp);
                rewardedVideoAd.loadRewardedVideoAd();
            }
        }

    }

    /**
     * Releases the ads, listeners and repositories and clears the shared instance; this object is
     * not meant to be used afterwards.
     */
    public void dispose() {
        if (this.rewardedVideoAd != null) {
            rewardedVideoAd.dispose();
            rewardedVideoAd = null;
        }
        if (rewardedVideoAdListeners != null) {
            rewardedVideoAdListeners.clear();
            rewardedVideoAdListeners = null;
        }
        showVideoTag = null;
        if (mediationRepository != null) {
            mediationRepository.setMediationRepositoryCallback(null);
            mediationRepository.dispose();
            mediationRepository = null;
        }
        if (adRepository != null) {
            adRepository.setAdRepositoryCallback(null);
            adRepository.dispose();
            adRepository = null;
        }

        if (mediationAds != null) {
            synchronized (mediationAds) {
                for (MediationAd mAd : mediationAds) {
                    mAd.dispose();
                }
            }
            mediationAds.clear();
            mediationAds = null;
        }

        mediationRewardedVideoAd = null;
        context = null;
        mediationScheduler = null;
        rewardedVieoAdListenerImp = null;
        uiHandler = null;
        mediationGroupRunnable = null;
        rewardMediationGroup = null;
    }

    /**
     * Feeds the reward server's answer into the inner listener, so the reward reaches the showing
     * listener as onRewarded.
     */
    private class AdRepositoryCallbackImp implements AdRepository.AdRepositoryCallback {

        @Override
        public void onAdvertiseSeen(AdvertiseSeenReward advertiseSeenReward, String secretKey) {
            if (rewardedVieoAdListenerImp != null) {
                rewardedVieoAdListenerImp.onRewarded(advertiseSeenReward, secretKey);
            }
        }

        @Override
        public void onError(AdsException e) {
            if (rewardedVieoAdListenerImp != null) {
                rewardedVieoAdListenerImp.onRewardedFailed(e);
            }
        }

        @Override
        public void onRewardSetting(RewardSetting rewardSetting) {

        }

        @Override
        public void onGetAd(AdInfo adInfo) {

        }

        @Override
        public void onGetAds(List<AdInfo> adInfos) {

        }
    }

    /**
     * A failure to fetch the group is handled as a load failure, so it goes through the same
     * fallback step as a failed ad.
     */
    private class MediationRepositoryCallbackImp extends MediationRepositoryCallbackAdapter {
        @Override
        public void onError(AdsException e) {
            if (rewardedVieoAdListenerImp != null) {
                rewardedVieoAdListenerImp.onRewardedVideoAdFailedToLoad(LoadFailState.ERROR_OCCURED);
            }
        }

        @Override
        public void onMediationGroup(MediationGroup mediationGroup) {
            // The group is stored and the load started on the main looper; caching it in the
            // shared map lets a later loadAd skip the fetch.
            mediationGroupRunnable = new Runnable() {
                @Override
                public void run() {
                    rewardMediationGroup = mediationGroup;
                    AdSdkConfig.mediationGroupMap.put(mediationGroup.getAdType(), mediationGroup);
                    loadRewardedVideo();
                }
            };
            if (uiHandler != null) {
                uiHandler.post(mediationGroupRunnable);
            }
        }
    }

    /**
     * Single listener attached to every ad; it chains fallbacks, records state and forwards
     * events.
     */
    private class RewardedVieoAdListenerImp implements SDKRewardedVideoAdListener {
        @Override
        public void onRewarded(AdvertiseSeenReward advertiseSeenReward, String secretKey) {
            if (getRewardedListener(showVideoTag) != null) {
                // The listener receives the secret key from the callback argument.
                getRewardedListener(showVideoTag).onRewarded(advertiseSeenReward, secretKey);
            }
        }

        @Override
        public void onRewardedFailed(AdsException e) {
            if (getRewardedListener(showVideoTag) != null) {
                getRewardedListener(showVideoTag).onRewardedFailed(e);
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (getRewardedListener(showVideoTag) != null) {
                getRewardedListener(showVideoTag).onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdDisplayCompleted() {

            // Reports the view with the shown ad's id and secret key and the group's reward
            // amount; the reward comes back later through onAdvertiseSeen.
            adRepository.sendAdvertiseSeen(rewardedVideoType, rewardedVideoAd.getAdId(), rewardMediationGroup.getRewardAmount(), rewardedVideoAd.getSecretKey());
            isLoaded = false;
            if (getRewardedListener(showVideoTag) != null) {
                getRewardedListener(showVideoTag).onRewardedVideoAdDisplayCompleted();
            }
            // The next ad is loaded right away, so one is ready for the next show.
            loadRewardedVideo();
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(LoadFailState loadFailState) {

            // A failure moves on while stand-by ads remain or the exclusive source has not yet
            // failed. Trace: the exclusive ad fails, the draw picks A and queues B and C; A fails,
            // so B loads; B fails, so C loads; C fails with the queue empty, so every listener
            // gets the failure.
            if (!standByAds.isEmpty() || !isExclusiveFailedToLoad) {
                isExclusiveFailedToLoad = true;
                loadRewardedVideo();
            } else {
                if (rewardedVideoAdListeners != null) {
                    synchronized (rewardedVideoAdListeners) {
                        for (SDKRewardedVideoAdListener listener : rewardedVideoAdListeners.values()) {
                            listener.onRewardedVideoAdFailedToLoad(loadFailState);
                        }
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (rewardedVideoAdListeners != null) {
                synchronized (rewardedVideoAdListeners) {
                    for (SDKRewardedVideoAdListener listener : rewardedVideoAdListeners.values()) {
                        listener.onRewardedVideoAdLeftApplication();
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            // Emptying the queue means a failure after a later reload begins with a fresh draw.
            standByAds.clear();
            isLoaded = true;
            if (rewardedVideoAdListeners != null) {
                synchronized (rewardedVideoAdListeners) {
                    for (SDKRewardedVideoAdListener listener : rewardedVideoAdListeners.values()) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (getRewardedListener(showVideoTag) != null) {
                getRewardedListener(showVideoTag).onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            if (getRewardedListener(showVideoTag) != null) {
                getRewardedListener(showVideoTag).onRewardedVideoStarted();
            }
        }
    }

    /**
     * Needs an ad chosen by a prior load; before that rewardedVideoAd is null.
     */
    public String getAdTitle() {
        return rewardedVideoAd.getAdTitle();
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    /**
     * When an ad is already loaded, the loaded callback is replayed to every listener instead of
     * loading again.
     */
    public void loadAd() {

        if (!isLoaded()) {
            rewardMediationGroup = AdSdkConfig.mediationGroupMap.get(rewardedVideoType);
            if (rewardMediationGroup == null) {
                // Without a cached group for this type, the group is requested and the load
                // continues from onMediationGroup.
                mediationRepository.setMediationRepositoryCallback(new MediationRepositoryCallbackImp());
                mediationRepository.loadMediationGroupByAdType(rewardedVideoType);
            } else {
                loadRewardedVideo();
                mediationRepository.dispose();
            }
        } else {
            rewardedVieoAdListenerImp.onRewardedVideoAdLoaded();
        }

    }

    /**
     * Same as loadAd.
     */
    public void preLoadVideo() {
        loadAd();
    }

    public void removeRewardedVideoAdListener(String tag) {
        synchronized (rewardedVideoAdListeners) {
            if (rewardedVideoAdListeners.containsKey(tag)) {
                rewardedVideoAdListeners.remove(tag);
            }
        }
    }

    /**
     * Each call makes a new tag; the caller keeps it for showRewardedVideo and
     * removeRewardedVideoAdListener.
     */
    public String setRewardedVideoAdListener(SDKRewardedVideoAdListener sdkRewardedVideoAdListener) {
        synchronized (rewardedVideoAdListeners) {
            String tag = getTAG();
            if (rewardedVideoAdListeners.containsKey(tag)) {
                rewardedVideoAdListeners.remove(tag);
            }
            rewardedVideoAdListeners.put(tag, sdkRewardedVideoAdListener);
            return tag;
        }
    }

    /**
     * Set this before loadAd: it selects the cached group and the kind of ad the factory builds.
     */
    public void setRewardedVideoType(int rewardedVideoType) {
        this.rewardedVideoType = rewardedVideoType;
    }

    /**
     * Does nothing, without any callback, unless an ad exists and has loaded; the tag is stored
     * before showing so events raised during the show reach that listener.
     */
    public void showRewardedVideo(String tag) {
        if (rewardedVideoAd != null & isLoaded()) {
            this.showVideoTag = tag;
            rewardedVideoAd.showRewardedVideo();
        }
    }
}
