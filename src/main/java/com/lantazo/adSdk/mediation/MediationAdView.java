/*
 * A LinearLayout that hosts a mediated ad and passes its configuration and lifecycle calls to a
 * MediationAdPresenter. init() builds the presenter and a MediationScheduler over a
 * TimerTaskScheduler and a RandomNumberGeneratorImpl(100). It also creates a Handler on the
 * constructing thread's looper and makes the presenter the scheduler's listener. Callers set the
 * ad type, repositories and listener, then call runAd(); the presenter then places ad views into
 * this layout through setAdView. dispose() drops the presenter, so the delegating setters must be
 * called before it.
 */
package com.lantazo.adSdk.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.mediation.repository.MediationRepository;
import com.lantazo.adSdk.mediation.scheduler.MediationScheduler;
import com.lantazo.adSdk.mediation.scheduler.RandomNumberGeneratorImpl;
import com.lantazo.adSdk.mediation.scheduler.TimerTaskScheduler;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.ring.ShareHelper;

public class MediationAdView extends LinearLayout implements MediationAdContract.View {
    private MediationAdContract.Presenter mediationAdPresenter;
    private View adView;
    private Handler handler;
    /**
     * True from runAd() until dispose(); it does not reflect whether an ad actually loaded.
     */
    private boolean isRunning = false;

    public MediationAdView(Context context) {
        super(context);
        init();
    }

    public MediationAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MediationAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The presenter posts banner swaps to this handler, so they run on the thread that
        // constructed the view.
        handler = new Handler(Looper.myLooper());
        MediationAdPresenter mediationAdPresenter = new MediationAdPresenter();
        TimerTaskScheduler timerTaskScheduler = new TimerTaskScheduler();
        RandomNumberGeneratorImpl randomNumberGenerator = new RandomNumberGeneratorImpl(100);
        MediationScheduler scheduler = new MediationScheduler(timerTaskScheduler, randomNumberGenerator);
        scheduler.setMediationScheduleListener(mediationAdPresenter);
        mediationAdPresenter.setMediationScheduler(scheduler);
        mediationAdPresenter.setView(this);
        this.mediationAdPresenter = mediationAdPresenter;
        mediationAdPresenter.setUiHandler(handler);
    }

    /**
     * Releases the presenter first, then detaches the current ad view. A second call does nothing
     * because both steps check for null first.
     */
    public void dispose() {
        if (mediationAdPresenter != null) {
            mediationAdPresenter.dispose();
            mediationAdPresenter = null;
        }
        if (adView != null) {
            removeView(adView);
            adView = null;
        }
        isRunning = false;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void pause() {
        if (mediationAdPresenter != null) {
            mediationAdPresenter.pause();
        }
    }

    public void resume() {
        if (mediationAdPresenter != null) {
            mediationAdPresenter.resume();
        }
    }

    /**
     * Marks the view as running, then starts the presenter, which either schedules from a cached
     * group or requests the group first.
     */
    public void runAd() {
        ShareHelper.errorLog("Ads Event:", "runAd");
        isRunning = true;
        if (mediationAdPresenter != null) {
            mediationAdPresenter.start();
        }
    }

    public void setAdEventListener(AdEventListener adEventListener) {
        mediationAdPresenter.setAdEventListener(adEventListener);
    }

    public void setAdRepository(AdRepository adRepository) {
        mediationAdPresenter.setAdRepository(adRepository);
    }

    public void setAdSize(int width, int height) {
        mediationAdPresenter.setAdSize(width, height);
    }

    public void setAdType(int adType) {
        mediationAdPresenter.setAdType(adType);
    }

    @Override
    public void setAdView(View adView) {
        if (this.adView != null) {
            removeView(this.adView);
        }
        addView(adView);
        this.adView = adView;
    }

    public void setMediationRepository(MediationRepository mediationRepository) {
        mediationAdPresenter.setMediationRepository(mediationRepository);
    }

    public void setAdSize(AdSize adSize) {
        mediationAdPresenter.setAdSize(adSize);
    }
}
