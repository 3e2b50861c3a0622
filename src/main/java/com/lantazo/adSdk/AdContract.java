/*
 * Pairs a view that draws, sizes, hides and tracks scrolling of a web-view ad with a presenter
 * that takes visibility and lifecycle events, sets the ad type and wires the fetch, log and event
 * sources, and can be disposed.
 */
package com.lantazo.adSdk;

import android.content.Context;

import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.repository.AdLogRepository;
import com.lantazo.adSdk.repository.AdRepository;

interface AdContract {

    interface View {
        void showAdInAdWebView(AdInfo adInfo);

        void registerScrollListener();

        void unregisterScrollListener();

        Context getActivityContext();

        void adjustSize(int width, int height);

        void removeAdView();

        int getAdViewWidth();

    }

    interface Presenter extends Disposable {
        void onAdVisibleToUser();

        void resume();

        void pause();

        void runAd();

        void setAdRepository(AdRepository adRepository);
        void setAdEventListener(AdEventListener adEventListener);

        void setAdLogRepository(AdLogRepository adLogRepository);

        void setAdType(int adType);
    }


}
