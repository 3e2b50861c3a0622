/*
 * Scroller that multiplies the duration of each startScroll call that passes an explicit duration
 * by a settable factor, leaving start point and distance unchanged.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller with animation duration ratio
 */
public class ScaledDurationScroller extends Scroller {

    /**
     * Ratio of animation duration
     */
    private double durationFactor = 1;

    public ScaledDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDurationFactor(double factor) {
        this.durationFactor = factor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: 250 ms with factor 2.0 becomes 500 ms, and with 0.5 becomes 125 ms. The cast
        // truncates, and the default factor of 1 keeps durations as given.
        super.startScroll(startX, startY, dx, dy, (int) (duration * this.durationFactor));
    }
}
