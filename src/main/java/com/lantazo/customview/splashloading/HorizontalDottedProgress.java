/*
 * Shows a fixed row of thirteen grey dots in which one enlarged dot moves right and wraps around.
 * An endlessly repeating 100 ms animation, started when the view is attached, invalidates the view
 * on every frame, and each repeat advances the active index that onDraw reads.
 */
package com.lantazo.customview.splashloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class HorizontalDottedProgress extends View {
    private int inactiveRadius = 5;
    private int activeRadius = 8;
    private int activeIndex;
    private int dotCount = 13;

    public HorizontalDottedProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawDots(Canvas canvas, Paint paint) {
        for (int i = 0; i < dotCount; i++) {
            if (i == activeIndex) {
                // Dots sit 20 px apart from x = 10, so the thirteenth is centred at 250; using
                // activeRadius as y keeps the large dot touching the top.
                canvas.drawCircle(i * 20 + 10, activeRadius, activeRadius, paint);
            }
            else {
                canvas.drawCircle(i * 20 + 10, activeRadius, inactiveRadius, paint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    private void startLoop() {
        Animation animation = new TickAnimation();
        animation.setDuration(100);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                activeIndex++;
                // Wraps after the last dot, so one sweep across all thirteen takes 1.3 s.
                if (activeIndex == dotCount) {
                    activeIndex = 0;
                }
            }
        });

        startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#bababa"));
        drawDots(canvas, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size ignores the parent's measure specs: 270 px covers the last dot's right edge at
        // 258, and the height equals the large dot's diameter, 16 px.
        final int desiredWidth = 270;
        final int desiredHeight = 2 * activeRadius;

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    private class TickAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Redrawing on every frame lets the index change from the repeat callback show up
            // promptly.
            invalidate();
        }
    }
}
