package com.lantazo.live.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A layout that draws circles pulsing out from its centre behind its children, marking a live
 * stream. start() begins the pulse, stop() ends it, startOver() restarts it from the first ring.
 * With setShouldRefreshOnAttach(true) a running pulse restarts when the view is attached again
 * (list items are detached and re-attached while scrolling).
 */
public class CircularPulseLayout extends FrameLayout {
    private static final int PULSE_COUNT = 3;
    private static final long PULSE_DURATION = 1800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;
    private boolean started;
    private boolean shouldRefreshOnAttach;

    public CircularPulseLayout(Context context) {
        this(context, null);
    }

    public CircularPulseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        setWillNotDraw(false);
    }

    public void setShouldRefreshOnAttach(boolean shouldRefreshOnAttach) {
        this.shouldRefreshOnAttach = shouldRefreshOnAttach;
    }

    public void start() {
        started = true;
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        started = false;
        cancelAnimator();
    }

    public void startOver() {
        stop();
        start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shouldRefreshOnAttach && started) {
            startOver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // the animator is dropped while detached; started stays so a refresh on attach resumes it
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < PULSE_COUNT; i++) {
            float fraction = (progress + (float) i / PULSE_COUNT) % 1f;
            paint.setAlpha((int) (255 * 0.5f * (1f - fraction)));
            canvas.drawCircle(cx, cy, maxRadius * fraction, paint);
        }
    }
}
