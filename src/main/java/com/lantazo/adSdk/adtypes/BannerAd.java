/*
 * Contract for a banner that supplies its View and follows pause/resume lifecycle calls.
 */
package com.lantazo.adSdk.adtypes;

import android.view.View;

public interface BannerAd {
    View getAdView();
    void runAd();
    void resume();
    void pause();
}
