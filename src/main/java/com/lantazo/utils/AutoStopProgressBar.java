/*
 * A dimmed full-screen overlay with a centered spinner that hides itself once a tick scheduler
 * calls back. generate builds the overlay and stores it in a static field, and the static helpers
 * addCustomProgressLayout and setHideListener act on that stored view, so generate must run first.
 * show registers with TickScheduler and makes the view visible. onTick or an explicit hide
 * unregisters it, then posts the hide and the listener callback through the handler.
 */
package com.lantazo.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class AutoStopProgressBar extends FrameLayout implements TickObserver {
    private Handler handler;
    private HideListener hideListener;
    /**
     * Handed to the scheduler through getInterval; it stays 15000 unless setStopTime changes it.
     */
    private long interval = 15000;
    private ProgressBar progressBar;
    private Context context;
    /**
     * Last overlay made by generate; it is cleared again when that view detaches from its window.
     */
    private static AutoStopProgressBar instance;

    public AutoStopProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        this.context = context;
        initProgressBar();
    }

    private AutoStopProgressBar(Context context) {
        super(context);
        handler = new Handler();
        this.context = context;
        initProgressBar();
    }

    /**
     * Swaps the default spinner for the inflated layout and attaches the overlay to root. If
     * resource is not positive, or instance or root is null, it only returns instance, which may
     * be null.
     */
    public static AutoStopProgressBar addCustomProgressLayout(int resource, ViewGroup root) {
        if (resource > 0 && instance != null && root != null) {
            if (instance.indexOfChild(instance.progressBar) != -1)
                instance.removeView(instance.progressBar);
            LayoutInflater inflater = LayoutInflater.from(instance.context);
            // Passing the overlay as root attaches the inflated views straight into it.
            inflater.inflate(resource, instance);
            root.addView(instance);
        }
        return instance;
    }

    private void initProgressBar() {
        progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.ringIDColor), android.graphics.PorterDuff.Mode.SRC_ATOP);
        addView(progressBar);
    }

    private void styleOverlay() {
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        instance.setBackgroundColor(context.getResources().getColor(R.color.seventy_parcent_transparent));
        instance.setLayoutParams(params);
    }

    public static AutoStopProgressBar generate(Context context) {
        instance = new AutoStopProgressBar(context);
        instance.styleOverlay();
        return instance;
    }


    public static AutoStopProgressBar setHideListener(HideListener listener) {
        instance.hideListener = listener;
        return instance;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    public void hide() {
        TickScheduler.removeObserver(this);
        // Posting with zero delay runs the hide on the looper the handler was created on, after
        // work already queued there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AutoStopProgressBar.this.setVisibility(INVISIBLE);
                if (hideListener != null) {
                    hideListener.hide();
                }
            }
        }, 0);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checking identity keeps a newer overlay from generate in place when an older one
        // detaches.
        if (instance == this) {
            instance = null;
        }
        ShareHelper.errorLog("AutoStopProgress", "ViewDetached");
    }

    @Override
    public void onTick() {
        hide();
    }

    public void setStopTime(long interval) {
        this.interval = interval;
    }

    public void show() {
        TickScheduler.start(this);
        setVisibility(VISIBLE);
    }

    public interface HideListener {
        void hide();
    }
}
