/*
 * Hosts an ad inside a RelativeLayout and forwards every public call to an AdPresenter that it
 * builds and wires in the constructors. The presenter drives the view back through the
 * AdContract.View methods: it asks the view to load ad content into the embedded AdWebView,
 * resize, start or stop scroll tracking, or detach itself. While scroll tracking is on, each
 * scroll checks whether the view lies wholly inside the display and tells the presenter. dispose
 * tears down the presenter, the web view and the scroll listener together.
 */
package com.lantazo.adSdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lantazo.adSdk.adscheduler.AdScheduler;
import com.lantazo.adSdk.logger.Logger;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.mraid.MraidController;
import com.lantazo.adSdk.repository.AdLogRepository;
import com.lantazo.adSdk.repository.AdLogRepositoryImpl;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.adSdk.repository.AdRepositoryImpl;
import com.lantazo.adSdk.utility.DeviceUtility;

public class AdView extends RelativeLayout implements AdContract.View {

    private static final String TAG = AdView.class.getName();
    /**
     * Bound to the main looper so that work posted from any thread, as in removeAdView, runs on
     * the UI thread; the same handler is given to the presenter.
     */
    Handler handler;
    private AdWebView adWebView;
    private ScrollChangedListener scrollChangedListener = new ScrollChangedListener();
    /**
     * Filled once in init with the default display's size; the visibility check compares against
     * these stored pixel values.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private AdContract.Presenter adPresenter;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The context must be an Activity, since any other context fails the cast with
     * ClassCastException. The presenter gets its collaborators before the log repository receives
     * the presenter's callback. The MRAID controller and web view are linked both ways: page
     * scripts call into the controller through JSToNativeBridge, and the controller writes back
     * through the web view. Only then is the web view added at full width and content height.
     */
    private void init() {
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        handler = new Handler(Looper.getMainLooper());
        AdLogRepository adLogRepository = new AdLogRepositoryImpl();
        AdRepositoryImpl adRepository = new AdRepositoryImpl();
        AdScheduler adScheduler = new AdScheduler(adRepository);
        MraidController mraidController = new MraidController();
        AdPresenter adPresenter = new AdPresenter();
        adPresenter.setAdScheduler(adScheduler);
        adPresenter.setView(this);
        adPresenter.setMraidController(mraidController);
        adPresenter.setAdLogRepository(adLogRepository);
        adLogRepository.setAdLogRepositoryCallback(adPresenter.getAdLogRepositoryCallback());
        this.adPresenter = adPresenter;
        adWebView = new AdWebView(getContext());
        adWebView.setJsToNativeBridge(new JSToNativeBridge(mraidController));
        adWebView.setAdWebViewEventListener(adPresenter);
        mraidController.setNativeToJSBridge(adWebView);
        LayoutParams layoutParams = new LayoutParams(Constants.MATCH_PARENT, Constants.WRAP_CONTENT);
        addView(adWebView, layoutParams);
        adPresenter.setUiHandler(handler);
    }

    public void setAdType(int type) {
        adPresenter.setAdType(type);
    }

    public void runAd() {
        adPresenter.runAd();
    }

    public void resume() {
        adPresenter.resume();
    }

    public void pause() {
        adPresenter.pause();
    }

    /**
     * Check if the ad view is completely visible among the viewable area of screen
     * i.e screen height and width
     *
     * @param location on-screen x and y of the ad view
     * @return true if ad is completely visible otherwise return false
     */
    private boolean isAdWithinScreenVisibleArea(int[] location) {
        // Starts true and each &= must also hold. Example: on a 1080x1920 display, a 1080-wide
        // view at x=0 passes the width tests because 0+1080 <= 1080, but at y=1000 with height
        // 1000 it fails because 2000 > 1920.
        boolean result = true;

        result &= location[0] >= 0 && location[0] <= displayMetrics.widthPixels;
        result &= location[1] >= 0 && location[1] <= displayMetrics.heightPixels;
        result &= location[0] + getWidth() <= displayMetrics.widthPixels;
        result &= location[1] + getHeight() <= displayMetrics.heightPixels;
        return result;
    }

    @Override
    public Context getActivityContext() {
        return getContext();
    }

    public void dispose() {
        adPresenter.dispose();
        adWebView.dispose();
        unregisterScrollListener();
    }

    public void setAdEventListener(AdEventListener listener) {
        adPresenter.setAdEventListener(listener);
    }

    public void setAdRepository(AdRepository adRepository) {
        adPresenter.setAdRepository(adRepository);
    }

    @Override
    public void adjustSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            layoutParams.width = width;
            setLayoutParams(layoutParams);
            requestLayout();
        }
    }

    @Override
    public int getAdViewWidth() {
        // Before the first layout pass getWidth returns 0, so the device width is used instead.
        int width = getWidth();
        if (width <= 0)
            width = DeviceUtility.getDeviceWidth(getContext());
        return width;
    }

    @Override
    public void showAdInAdWebView(AdInfo adInfo) {
        adWebView.loadAdInfo(adInfo);
    }

    @Override
    public void registerScrollListener() {
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void removeAdView() {
        // The parent is read when the runnable runs, so a view that is already detached by then is
        // left alone.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.removeView(AdView.this);
                }
            }
        });
    }

    @Override
    public void unregisterScrollListener() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
    }

    public class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
        @Override
        public void onScrollChanged() {
            // Only a view that is shown, with every ancestor visible, is measured;
            // getLocationOnScreen writes x then y into location.
            if (isShown()) {
                int[] location = new int[2];
                getLocationOnScreen(location);
                if (isAdWithinScreenVisibleArea(location)) {
                    Logger.log(TAG, "Ad is fully visible");
                    // Called on every scroll event while the view is fully visible, so it can fire
                    // many times.
                    adPresenter.onAdVisibleToUser();
                } else {
                    Logger.log(TAG, "Ad is partially visible or completely hidden");
                }
            }
        }
    }
}
