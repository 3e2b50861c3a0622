/*
 * Draws a moving highlight over the children. startShimmerAnimation runs a repeating 0-to-1
 * animator whose updates store progress and invalidate. dispatchDraw draws the children into an
 * offscreen layer and paints a white gradient band at that progress over them. The animator field
 * also serves as the on flag: when it is null the children draw plainly, and stopShimmerAnimation
 * or detaching from the window sets it to null.
 */
package com.lantazo.voicecall.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while its shimmer runs, sweeps a light band over its children once per
 * duration.
 */
public class ShimmerFrameLayout extends FrameLayout {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private int duration = 1000;
    private float progress;

    public ShimmerFrameLayout(Context context) {
        super(context);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        // SRC_ATOP paints the band only where the children left pixels, so empty, transparent
        // parts of the layout stay unlit.
        bandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setDuration(int duration) {
        this.duration = duration;
        if (animator != null) {
            animator.setDuration(duration);
        }
    }

    public void startShimmerAnimation() {
        // A second start while running keeps the running animator rather than stacking another.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // Redraws once more so that the last band drawn is removed.
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it is stopped here; otherwise it would keep
        // invalidating a detached view.
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer makes SRC_ATOP blend against the children's pixels alone, not against whatever
        // lies beneath this view.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The band is as wide as the view and moves from fully left of it to fully right of it.
        float left = -getWidth() + progress * 2 * getWidth();
        // With width 200, progress 0 puts the band at -200..0, progress 0.5 at 0..200 with its
        // brightest point at x 100, and progress 1 at 200..400; the alpha-160 white fades to
        // transparent at both ends.
        bandPaint.setShader(new LinearGradient(left, 0, left + getWidth(), 0,
                new int[] { Color.TRANSPARENT, Color.argb(160, 255, 255, 255), Color.TRANSPARENT },
                new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), bandPaint);
        canvas.restoreToCount(layer);
    }
}
