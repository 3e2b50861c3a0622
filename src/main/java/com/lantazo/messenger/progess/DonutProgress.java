/*
 * Draws a faint full circle under a white arc whose sweep is progress out of max, with the
 * whole-number percentage centred inside. The setters clamp or reject values and invalidate, so
 * onDraw repaints with the new state.
 */
package com.lantazo.messenger.progess;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress ring for uploads and downloads of chat media; the ring fills clockwise from the
 * top, and the percentage stands in the middle.
 */
public class DonutProgress extends View {

    private final Paint finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress = 0;
    private int max = 100;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(3 * density);
        finishedPaint.setColor(Color.WHITE);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(3 * density);
        unfinishedPaint.setColor(Color.argb(90, 255, 255, 255));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are clamped.
     */
    public void setProgress(float progress) {
        // Clamps against the current max.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, so onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke width keeps the stroke, which is drawn centred on the oval,
        // inside the view.
        float inset = finishedPaint.getStrokeWidth() / 2;
        ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(ringBounds, 0, 360, false, unfinishedPaint);
        // The arc starts at -90 degrees, the top, and sweeps clockwise: progress 25 of max 100
        // sweeps 90 degrees, to three o'clock.
        canvas.drawArc(ringBounds, -90, 360f * progress / max, false, finishedPaint);
        // Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the text's vertical middle sits at the view's centre.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        // The cast truncates, so 33.7 of 100 shows as 33%.
        canvas.drawText((int) (progress * 100 / max) + "%", getWidth() / 2f, y, textPaint);
    }
}
