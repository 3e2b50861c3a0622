/*
 * Loads an app-install ad by running a GetAppInstallAd task on the shared thread pool, and the
 * result goes to the given listener.
 */
package com.lantazo.adSdk;

import android.content.Context;

import com.lantazo.adSdk.adtypes.appinstallad.AppInstallAd;
import com.lantazo.adSdk.adtypes.appinstallad.GetAppInstallAd;
import com.lantazo.adSdk.executor.ThreadExecutorImpViaThreadPool;
import com.lantazo.adSdk.repository.AdRepository;

public class AdLoader {
    ThreadExecutorImpViaThreadPool threadExecutorImpViaThreadPool;
    GetAppInstallAd getAppInstallAd;

    public AdLoader() {
        threadExecutorImpViaThreadPool = ThreadExecutorImpViaThreadPool.getInstance();
    }

    /**
     * Each call replaces the stored task, so dispose only cancels the latest one.
     */
    public void getAppInstallAd(Context context, AdRepository adRepository, AppInstallAd.OnAppInstallAdLoadedListener onAppInstallAdLoadedListener) {
        getAppInstallAd = new GetAppInstallAd(context, adRepository, onAppInstallAdLoadedListener);
        threadExecutorImpViaThreadPool.execute(getAppInstallAd);
    }

    /**
     * Call only after getAppInstallAd; the executor is dropped here, so the loader can't start
     * another load afterwards.
     */
    public void dispose() {
        getAppInstallAd.dispose();
        threadExecutorImpViaThreadPool.remove(getAppInstallAd);
        threadExecutorImpViaThreadPool = null;
    }
}
