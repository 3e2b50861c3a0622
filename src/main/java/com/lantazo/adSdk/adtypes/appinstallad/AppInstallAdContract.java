/*
 * Pairs the app-install ad's view operations with the one callback the presenter takes from the
 * view, the back key.
 */
package com.lantazo.adSdk.adtypes.appinstallad;

import android.content.Context;

import com.lantazo.adSdk.model.AdInfo;

public interface AppInstallAdContract {

    interface View {
        void loadAd(AdInfo adInfo);
        void setPresenter(Presenter presenter);
        void showAd();
        void closeAd();
        Context getContext();
    }

    interface Presenter {
        void onBackKeyPressed();
    }
}
