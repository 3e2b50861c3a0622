// Stand-in for com.unity3d.ads.mediation.IUnityAdsExtendedListener (Unity Ads 3.x), which no registry
// serves: the listener with the click and placement-state callbacks added.
package com.unity3d.ads.mediation;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public interface IUnityAdsExtendedListener extends IUnityAdsListener {
    void onUnityAdsClick(String placementId);

    void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState,
                                         UnityAds.PlacementState newState);
}
