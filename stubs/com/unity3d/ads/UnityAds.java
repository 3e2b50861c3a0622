// Stand-in for com.unity3d.ads.UnityAds (Unity Ads 3.x), which no registry serves. It shows no ad and
// tells the listener so: no placement is ever ready; the first time a placement is asked about, the
// listener hears that it went from WAITING to NO_FILL, and show() answers SHOW_ERROR and ERROR.
// Callbacks come on the main thread, as from the SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL,
        AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum PlacementState {
        READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL
    }

    private static boolean initialized;
    private static IUnityAdsListener listener;
    private static final Set<String> reported = new HashSet<>();
    private static final Handler main = new Handler(Looper.getMainLooper());

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static IUnityAdsListener getListener() {
        return listener;
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean isReady(final String placementId) {
        if (initialized && placementId != null && reported.add(placementId)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener instanceof IUnityAdsExtendedListener) {
                        ((IUnityAdsExtendedListener) listener).onUnityAdsPlacementStateChanged(
                                placementId, PlacementState.WAITING, PlacementState.NO_FILL);
                    }
                }
            });
        }
        return false;
    }

    public static void show(Activity activity, final String placementId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED,
                            "Placement " + placementId + " is not ready");
                    listener.onUnityAdsFinish(placementId, FinishState.ERROR);
                }
            }
        });
    }
}
