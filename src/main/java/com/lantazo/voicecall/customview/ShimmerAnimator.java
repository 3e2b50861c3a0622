/*
 * Drives a ShimmerTextView's maskX property with one ObjectAnimator that repeats without end.
 * start turns the view's shimmer on and runs maskX from 0 to twice the view's width. cancel ends
 * the animator, and its end callback turns the shimmer off and clears the animator so that start
 * can run again.
 */
package com.lantazo.voicecall.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

/**
 * Runs the light band of a ShimmerTextView from left to right, again and again, until cancelled.
 */
public class ShimmerAnimator {
    private long duration = 1000;
    private long startDelay = 0;
    /**
     * Null when no shimmer runs; isAnimating and start rely on that.
     */
    private ObjectAnimator animator;

    public ShimmerAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ShimmerAnimator setStartDelay(long startDelay) {
        this.startDelay = startDelay;
        return this;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void start(final ShimmerTextView view) {
        if (isAnimating()) {
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                view.setShimmering(true);
                // For a 300 px wide view, maskX runs from 0 to 600 in each pass of duration ms.
                animator = ObjectAnimator.ofFloat(view, "maskX", 0, view.getWidth() * 2);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setDuration(duration);
                // Delays only the first pass; the repeats follow each other directly.
                animator.setStartDelay(startDelay);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setShimmering(false);
                        view.postInvalidate();
                        animator = null;
                    }
                });
                animator.start();
            }
        };
        // Before layout the width is 0; the band needs the width, so it starts after layout.
        if (view.getWidth() == 0) {
            view.post(run);
        } else {
            run.run();
        }
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
