/*
 * Draws a progress ring in onDraw. setProgress clamps its value to 0..max and setMax falls back to
 * 100 for a value of zero or less. Each call that changes progress, max or colour invalidates the
 * view. onDraw takes the largest square that fits inside the padding and centres it. It draws the
 * full grey ring there and then the coloured arc, which sweeps the share of progress in max.
 */
package com.lantazo.newsfeed.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Round progress control for uploads and downloads: a grey ring with an arc drawn clockwise from
 * the top for the percentage done (0 to 100).
 */
public class ProgressButton extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int max = 100;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both strokes are 3 dp wide, scaled by the screen density.
        float stroke = 3 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#66969696"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFF47727);
    }

    public void setProgress(int progress) {
        // Out-of-range values are pinned: with max 100, -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        // A max of zero or less falls back to 100, so the sweep in onDraw never divides by zero.
        this.max = max > 0 ? max : 100;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2f;
        // The side of the square is the smaller of the width and height inside the padding; when
        // it is zero or less, as before layout, nothing is drawn.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Centres the square in the padded area; for a 100 by 60 content area the side is 60 and
        // the square starts 20 px in from the left padding.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        // Insetting by half the stroke keeps the stroke's outer edge inside the square instead of
        // clipped.
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, ringPaint);
        // The sweep starts at -90 degrees, the top, and runs clockwise; 25 of 100 sweeps 90
        // degrees, ending at the right side.
        canvas.drawArc(bounds, -90, 360f * progress / max, false, progressPaint);
    }
}
