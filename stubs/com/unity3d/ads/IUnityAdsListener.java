// Stand-in for com.unity3d.ads.IUnityAdsListener (Unity Ads 3.x), which no registry serves: the
// callbacks UnityAds sends.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
