/*
 * Adds bottom-edge pull-to-refresh around one scrolling child: the constructor adds a spinner
 * child, onInterceptTouchEvent takes over an upward drag only once the child cannot scroll further
 * down, and onTouchEvent grows the spinner arrow with the pull and, on release, either starts the
 * refresh or hides the spinner. The refreshing flag is set only through setRefreshing and blocks
 * both touch methods, so while a refresh runs no new pull starts until the owner calls
 * setRefreshing(false).
 */
package com.lantazo.stickermarket.bottomswiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Pull-to-refresh from the bottom: when the list inside can scroll no further down, dragging it up
 * shows a spinner at the bottom edge, and releasing past the threshold starts a refresh. Same API
 * as SwipeRefreshLayout (listener, refreshing state, colour scheme, enabled).
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int SPINNER_DP = 40;
    private static final int TRIGGER_DP = 72;

    private final ImageView spinnerView;
    private final CircularProgressDrawable progress;
    private final int touchSlop;
    private final int triggerDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Pixels the finger must travel up from the down point to trigger a refresh; at density 2
        // this is 72 × 2 = 144 px.
        triggerDistance = (int) (TRIGGER_DP * density);
        progress = new CircularProgressDrawable(context);
        progress.setStyle(CircularProgressDrawable.DEFAULT);
        spinnerView = new ImageView(context);
        spinnerView.setImageDrawable(progress);
        spinnerView.setVisibility(View.GONE);
        // The spinner is 40 dp square and centred at the bottom with an 8 dp gap; at density 2
        // that is an 80 px view 16 px above the edge.
        int size = (int) (SPINNER_DP * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * density);
        // Added here, so it is a child before any inflated children; getTarget skips it by
        // identity rather than by position.
        addView(spinnerView, params);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the spinner; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            spinnerView.setVisibility(View.VISIBLE);
            // Keeps the spinner drawn above the scrolling child, which would otherwise cover it.
            spinnerView.bringToFront();
            progress.start();
        } else {
            progress.stop();
            spinnerView.setVisibility(View.GONE);
        }
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // Each resource id becomes a colour int in the same order, so the spinner cycles
            // through the colours as given.
            colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
        }
        progress.setColorSchemeColors(colors);
    }

    /** The scrolling child: the first child that is not the spinner. */
    private View getTarget() {
        // Returns the first child that is not the spinner, or null when the spinner is the only
        // child; any further children are ignored.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinnerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        // Direction 1 asks whether the child can scroll further down; with no child this is false,
        // so a pull is always allowed.
        return target != null && target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every event is passed through while the child can still scroll down, so the child
        // scrolls normally and the pull only begins at its end.
        if (!isEnabled() || refreshing || canChildScrollDown()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an upward move larger than the system touch slop counts as a pull; a
                // downward move never intercepts.
                if (downY - ev.getY() > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Once true, the rest of the gesture goes to onTouchEvent, which then measures from the
        // downY recorded here because it never sees this gesture's ACTION_DOWN.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claims the gesture when no child took the down event, so later moves arrive
                // here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pulled = downY - ev.getY();
                if (pulled > touchSlop) {
                    spinnerView.setVisibility(View.VISIBLE);
                    spinnerView.bringToFront();
                    // The arrow fills with the pull, capped at 1: with a 144 px trigger, a 72 px
                    // pull gives fraction 0.5, so the arc is drawn to 0.4 of the circle with
                    // rotation 0.5.
                    float fraction = Math.min(1f, pulled / triggerDistance);
                    progress.setArrowEnabled(true);
                    progress.setStartEndTrim(0f, 0.8f * fraction);
                    progress.setProgressRotation(fraction);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float pulled = downY - ev.getY();
                dragging = false;
                progress.setArrowEnabled(false);
                // The refresh starts only when the release point is at least the full trigger
                // distance above the down point; the spinner then keeps spinning, even with no
                // listener, until setRefreshing(false) is called.
                if (pulled >= triggerDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setRefreshing(false);
                }
                return true;
            }
            // A cancelled gesture never refreshes; it only hides the spinner.
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setRefreshing(false);
                return true;
        }
        return false;
    }
}
