/*
 * Single shared wrapper around the UnityAds SDK that initializes it once and fans its global
 * callbacks out to per-placement listeners. Readiness and placement-state events go to every
 * listener added for that placement with addUnityListener. Start and finish events go only to the
 * one listener set for the placement through setShowPlacementIdUnityAdsListenerMap. SDK errors
 * carry no placement here, so they go to every registered listener of every placement. The state
 * lives in two maps, each guarded by its own lock, and dispose tears the singleton down only once
 * every placement's listeners have been removed.
 */
package com.lantazo.adSdk.adtypes;

import android.app.Activity;
import android.content.Context;

import com.lantazo.adSdk.Disposable;
import com.lantazo.adSdk.logger.Logger;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnityAd implements IUnityAdsExtendedListener, Disposable {

    private String TAG = UnityAd.class.getName();
    /**
     * Maps a placement id to its listeners for ready, state-change and error events; a key exists
     * only while its list is non-empty, which dispose relies on.
     */
    private Map<String, ArrayList<IUnityAdsExtendedListener>> placementIdUnityAdsListenerMap;
    /**
     * Maps a placement id to the single listener that receives start and finish events for a shown
     * ad; a new entry replaces the old one.
     */
    private Map<String, IUnityAdsExtendedListener> showPlacementIdUnityAdsListenerMap;

    /**
     * Created lazily by getsUnityAd and set back to null by dispose.
     */
    private static UnityAd sUnityAd;

    private IUnityAdsExtendedListener getShowableUnityListener(String placementId){
        // Returns null when dispose has cleared the map or no show listener is set for the
        // placement, and callers then skip the event.
        if(showPlacementIdUnityAdsListenerMap != null){
            synchronized (showPlacementIdUnityAdsListenerMap) {
                if(showPlacementIdUnityAdsListenerMap.containsKey(placementId)){
                    return  showPlacementIdUnityAdsListenerMap.get(placementId);
                }
            }
        }
        return null;
    }

    private ArrayList<IUnityAdsExtendedListener> getUnityListenerList(String placementId){
        synchronized (placementIdUnityAdsListenerMap) {
            if (placementIdUnityAdsListenerMap.containsKey(placementId)) {
                // Returns a copy so callers can notify listeners outside the lock, and a listener
                // that adds or removes itself during the callback does not disturb that loop.
                return  new ArrayList<>(placementIdUnityAdsListenerMap.get(placementId));
            }
        }
        return null;
    }

    private UnityAd(Context context, String unityId){
        if(!UnityAds.isInitialized()) {
            // The context must be an Activity because it is cast for initialization; once the SDK
            // is initialized, later constructions skip the cast.
            UnityAds.initialize((Activity) context, unityId,this);
        }
        if(placementIdUnityAdsListenerMap == null){

            placementIdUnityAdsListenerMap = new HashMap<>();
            showPlacementIdUnityAdsListenerMap = new HashMap<>();

            // Registers itself as the SDK listener only if none is set, so an existing SDK
            // listener stays in place.
            if(UnityAds.getListener() == null){
                UnityAds.setListener(this);
            }
        }
    }

    public static UnityAd getsUnityAd(Context context, String unityId){

        // Reuses the existing instance, so the context and id passed after the first call are
        // ignored.
        if(sUnityAd == null){
            sUnityAd = new UnityAd(context, unityId);
        }

        return sUnityAd;
    }

    public void addUnityListener(String placementId, IUnityAdsExtendedListener unityListener){

        synchronized (placementIdUnityAdsListenerMap) {
            if (!placementIdUnityAdsListenerMap.containsKey(placementId)) {
                placementIdUnityAdsListenerMap.put(placementId, new ArrayList<>());
            }
            ArrayList<IUnityAdsExtendedListener> listeners = placementIdUnityAdsListenerMap.get(placementId);

            // Compares by object identity, not equals, so re-adding the same instance removes it
            // and appends it again: list [A, B] plus A becomes [B, A]. Breaking right after the
            // remove stops the for-each from advancing over the modified list.
            for(IUnityAdsExtendedListener unityAdsListener: listeners){
                if(System.identityHashCode(unityAdsListener) == System.identityHashCode(unityListener)){
                    listeners.remove(unityAdsListener);
                    break;
                }
            }
            placementIdUnityAdsListenerMap.get(placementId).add(unityListener);
        }
    }

    @Override
    public void dispose() {

        // Teardown happens only when no placement still has listeners; otherwise dispose does
        // nothing and the singleton stays alive, and after teardown getsUnityAd builds a fresh
        // instance.
        if(placementIdUnityAdsListenerMap != null && placementIdUnityAdsListenerMap.size() == 0){
            UnityAds.setListener(null);
            showPlacementIdUnityAdsListenerMap = null;
            placementIdUnityAdsListenerMap = null;

            sUnityAd = null;
        }
    }

    @Override
    public void onUnityAdsClick(String s) {

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Logger.log(TAG, s);
        if(placementIdUnityAdsListenerMap != null){
            synchronized (placementIdUnityAdsListenerMap) {
                // Unlike the ready and state-change callbacks, this walks the live lists while
                // holding the map lock rather than a copy.
                Iterator iterator = placementIdUnityAdsListenerMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry pair = (Map.Entry) iterator.next();
                    ArrayList<IUnityAdsExtendedListener> adsExtendedListeners = (ArrayList<IUnityAdsExtendedListener>) pair.getValue();
                    for(IUnityAdsExtendedListener listener: adsExtendedListeners){
                        listener.onUnityAdsError(unityAdsError,s);
                    }
                }
            }
        }
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        // Start and finish go to the one listener set for showing this placement, not to the list
        // kept by addUnityListener.
        IUnityAdsExtendedListener listener = getShowableUnityListener(s);
        if(listener != null){
            listener.onUnityAdsFinish(s,finishState);
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {
        Logger.log(TAG, "placement id= " +s +", old state= " + placementState.name() + "new state= " + placementState1.name());
        ArrayList<IUnityAdsExtendedListener>unityAdsListeners = getUnityListenerList(s);
        if(unityAdsListeners != null){
            for(IUnityAdsExtendedListener listener : unityAdsListeners){
                listener.onUnityAdsPlacementStateChanged(s,placementState,placementState1);
            }
        }
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        Logger.log(TAG, "unity ad ready,placement id= " +placementId);
        ArrayList<IUnityAdsExtendedListener>unityAdsListeners = getUnityListenerList(placementId);
        if(unityAdsListeners != null){
            for(IUnityAdsExtendedListener listener : unityAdsListeners){
                listener.onUnityAdsReady(placementId);
            }
        }
    }

    @Override
    public void onUnityAdsStart(String s) {
        IUnityAdsExtendedListener listener = getShowableUnityListener(s);
        if(listener != null){
            listener.onUnityAdsStart(s);
        }
    }

    public void removeUnityListener(String placementId, IUnityAdsExtendedListener unityListener){

        synchronized (placementIdUnityAdsListenerMap) {
            if (placementIdUnityAdsListenerMap.containsKey(placementId)){

                placementIdUnityAdsListenerMap.get(placementId).remove(unityListener);
                // Removing the last listener drops the placement key, so the map is empty when
                // nothing is registered and dispose can proceed.
                if(placementIdUnityAdsListenerMap.get(placementId).size() == 0){
                    placementIdUnityAdsListenerMap.remove(placementId);
                }
            }
        }
    }

    public void setShowPlacementIdUnityAdsListenerMap(String placementId, IUnityAdsExtendedListener unityAdsListenerMap) {
        // Any earlier show listener for the placement is replaced, so only the latest caller
        // receives start and finish.
        synchronized (showPlacementIdUnityAdsListenerMap) {

            if (showPlacementIdUnityAdsListenerMap.containsKey(placementId)) {
                showPlacementIdUnityAdsListenerMap.remove(placementId);
            }
            showPlacementIdUnityAdsListenerMap.put(placementId, unityAdsListenerMap);
        }
    }
}
