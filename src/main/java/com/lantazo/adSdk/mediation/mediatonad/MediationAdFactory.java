/*
 * Turns configured ad sources into concrete network-specific ad objects and orders them into a
 * weighted list. createMediationAds walks the sources in order and asks createMediationAd to pick
 * a builder by the numeric ad type. Each builder then picks a class by the source's network id
 * string and casts the source to that network's subclass. Sources that yield no object are
 * dropped, and each remaining one gets a contiguous range of fill-rate weight plus the shared
 * event listener. Nothing is cached, so every call builds new objects.
 */
package com.lantazo.adSdk.mediation.mediatonad;

import android.content.Context;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.adtypes.bannerad.admob.AdmobBannerAd;
import com.lantazo.adSdk.adtypes.bannerad.facebook.FacebookBannerAd;
import com.lantazo.adSdk.adtypes.bannerad.ringid.RingIdBannerAd;
import com.lantazo.adSdk.adtypes.interstitialads.UnityInterstitialAd;
import com.lantazo.adSdk.adtypes.interstitialads.admob.AdMobInterstitialAd;
import com.lantazo.adSdk.adtypes.rewardedad.AdMobRewardedVideoAd;
import com.lantazo.adSdk.adtypes.rewardedad.NullRewardedVideoMediationAd;
import com.lantazo.adSdk.adtypes.rewardedad.RingIdRewardedVideoMediationAd;
import com.lantazo.adSdk.adtypes.rewardedad.UnityRewardedVideoMediationAd;
import com.lantazo.adSdk.mediation.adSource.AdMobAdSource;
import com.lantazo.adSdk.mediation.adSource.AdSource;
import com.lantazo.adSdk.mediation.adSource.FacebookAdSource;
import com.lantazo.adSdk.mediation.adSource.RingIdAdSource;
import com.lantazo.adSdk.mediation.adSource.UnityAdSource;

import java.util.ArrayList;
import java.util.List;

public class MediationAdFactory
{
    /**
     * Returns null when the context is null or the network id is not a listed banner network; both
     * ringid ids share one banner class. The cast requires the source object to be the subclass
     * matching its id, otherwise a ClassCastException is thrown.
     */
    private static MediationAd createBannerAd(Context context, AdSource adSource)
    {
        MediationAd mediationBannerAd = null;

        if (context != null)
        {
            switch (adSource.getAdNetworkId())
            {
                case "ad-network-facebook":
                    mediationBannerAd = new FacebookBannerAd(context, (FacebookAdSource) adSource);
                    break;
                case "ad-network-admob":
                    mediationBannerAd = new AdmobBannerAd(context, (AdMobAdSource) adSource);
                    break;
                case "ad-network-ringid":
                case "ad-network-ringid-static":
                    mediationBannerAd = new RingIdBannerAd(context, (RingIdAdSource) adSource);
                    break;
            }
        }

        return mediationBannerAd;
    }

    /**
     * Dispatches on the ad type: 9, 10 and 12 share the banner builder, 14 goes to the
     * interstitial one and 11 to the rewarded-video one. Any other type, or a null context, yields
     * null.
     */
    public static MediationAd createMediationAd(Context context, int adType, AdSource adSource)
    {
        MediationAd mediationAd = null;

        if (context != null)
        {
            switch (adType)
            {
                case 9:
                case 10:
                case 12:
                    mediationAd = createBannerAd(context, adSource);
                    break;
                case 14:
                    mediationAd = createMediationInterstitialAd(context, adSource);
                    break;
                case 11:
                    mediationAd = createRewardedVideoMediationAd(context, adSource);
                    break;
            }
        }

        return mediationAd;
    }

    public static List<MediationAd> createMediationAds(Context context, int adType, List<AdSource> adSources, AdEventListener adEventListener)
    {
        List<MediationAd> mediationAds = new ArrayList<>();

        // Running total of fill rates already assigned, so each new range starts just past the
        // previous one. For fill rates 30, 0 and 70 the ranges become 1–30, 0–0 and 31–100, and
        // the total ends at 100.
        int previousRandomValueRange = 0;

        for (AdSource adSource : adSources)
        {
            // A null result from an unsupported type or network is skipped below, so it neither
            // appears in the list nor consumes any of the range.
            MediationAd mediationAd = MediationAdFactory.createMediationAd(context, adType, adSource);

            if (mediationAd != null)
            {
                // A zero fill rate gets the range 0–0 rather than a span after the running total,
                // and adding zero below leaves that total unchanged.
                mediationAd.setRange(adSource.getFillRate() == 0 ? new Range(0, 0) : new Range(previousRandomValueRange + 1, previousRandomValueRange + adSource.getFillRate()));

                previousRandomValueRange += adSource.getFillRate();
                
                mediationAd.setAdEventListener(adEventListener);

                mediationAds.add(mediationAd);
            }
        }

        return mediationAds;
    }


    /**
     * Only the AdMob and Unity network ids produce an interstitial; any other id, or a null
     * context, returns null.
     */
    private static MediationAd createMediationInterstitialAd(Context context, AdSource adSource)
    {
        MediationAd mediationInterstitialAd = null;

        if (context != null)
        {
            String adNetworkId = adSource.getAdNetworkId();

            switch (adNetworkId)
            {
                case "ad-network-admob":
                    mediationInterstitialAd = new AdMobInterstitialAd(context, (AdMobAdSource) adSource);
                    break;
                case "ad-network-unity":
                    mediationInterstitialAd = new UnityInterstitialAd(context, (UnityAdSource) adSource);
                    break;
            }
        }

        return mediationInterstitialAd;
    }

    /**
     * Unlike the other builders, an unrecognised network id falls to the default and gets a
     * NullRewardedVideoMediationAd, so the result is null only when the context is null. Only the
     * static ringid id is matched here, so the plain ringid id lands in the default.
     */
    private static MediationAd createRewardedVideoMediationAd(Context context, AdSource adSource)
    {
        MediationAd rewardedVideoMediationAd = null;

        if (context != null)
        {
            String adNetworkId = adSource.getAdNetworkId();

            switch (adNetworkId)
            {
                case "ad-network-admob":
                    rewardedVideoMediationAd = new AdMobRewardedVideoAd(context, (AdMobAdSource) adSource);
                    break;
                case "ad-network-unity":
                    rewardedVideoMediationAd = new UnityRewardedVideoMediationAd(context, (UnityAdSource) adSource);
                    break;
                case "ad-network-ringid-static":
                    rewardedVideoMediationAd = new RingIdRewardedVideoMediationAd(context, (RingIdAdSource) adSource);
                    break;
                default:
                    rewardedVideoMediationAd = new NullRewardedVideoMediationAd(context);
            }
        }

        return rewardedVideoMediationAd;
    }
}
