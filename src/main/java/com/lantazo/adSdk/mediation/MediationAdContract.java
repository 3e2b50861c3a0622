/*
 * View/presenter contract for one mediated ad slot. The view supplies a Context and hosts
 * whichever ad view the presenter picks. The presenter gets its collaborators and settings through
 * setters, and start, pause, resume and dispose drive it.
 */
package com.lantazo.adSdk.mediation;

import android.content.Context;
import android.os.Handler;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.repository.AdRepository;

interface MediationAdContract {
    interface View {
        void setAdView(android.view.View adView);

        Context getViewContext();
    }

    interface Presenter {
        void resume();

        void pause();

        void dispose();

        void setView(View view);

        void setAdType(int adType);

        void setAdEventListener(AdEventListener adEventListener);

        void setAdRepository(AdRepository adRepository);

        void setAdSize(int width, int height);

        void setAdSize(AdSize adSize);

        void setUiHandler(Handler uiHandler);

        void setMediationRepository(MediationRepository mediationRepository);

        void start();
    }
}
