/*
 * Shows text whose columns move from the old text to the new one, driven by a ValueAnimator
 * running from 0 to 1. setText hands the new characters to the column set and then either animates
 * them over 350 ms or, when the view is hidden or has no width yet, jumps straight to the end.
 * Each animation frame passes the fraction to the columns, checks whether the width changed and
 * redraws; the end of the animation commits the column widths. onMeasure records the width it
 * asked for in lastMeasuredWidth, and checkForRelayout compares against it so that layout is
 * requested only when that width changes.
 */
package com.lantazo.live.ui.customviews.scrollingtextview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * A text view for counts whose characters scroll, column by column, from the old text to the new
 * one. Reads android:textSize and android:textColor from the layout.
 */
public class ScrollingTextView extends View {
    private static final long ANIMATION_DURATION = 350;
    // sorted by attribute id, as obtainStyledAttributes needs
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScrollingTextMeasurer measurer;
    private final ScrollingTextColumns columns;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    private String text = "";
    private int lastMeasuredWidth;

    public ScrollingTextView(Context context) {
        this(context, null);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default size of 12sp converted to pixels for this display; kept when the layout does not
        // set android:textSize.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics());
        int textColor = Color.BLACK;
        // Indices 0 and 1 below are positions in ATTRS, not attribute ids.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            textSize = typedArray.getDimension(0, textSize);
            textColor = typedArray.getColor(1, textColor);
        } finally {
            // Recycled in finally so the typed array is returned even if reading a value throws.
            typedArray.recycle();
        }
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // Created only after the paint has its size and colour; both helpers are given the same
        // Paint that onDraw uses.
        measurer = new ScrollingTextMeasurer(textPaint);
        columns = new ScrollingTextColumns(measurer);
        columns.setCharacterList2(ScrollingTextLists.getDefaultNumberList());

        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The interpolated fraction, so the columns ease in and out rather than moving at
                // a constant speed.
                columns.animate(animation.getAnimatedFraction());
                // Column widths can change during the animation, so the view may need a new layout
                // on any frame.
                checkForRelayout();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when setText cancels a running animation, because ValueAnimator calls
                // onAnimationEnd after a cancel.
                columns.commitWidths();
                checkForRelayout();
                invalidate();
            }
        });
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Null is treated as empty text.
        if (text == null) {
            text = "";
        }
        char[] target = text.toCharArray();
        // Returns early only when the string is unchanged and the columns also report that they
        // already match it.
        if (text.equals(this.text) && columns.matchesCurrent(target)) {
            return;
        }
        this.text = text;
        columns.updateColumns(target);

        if (animator.isRunning()) {
            animator.cancel();
        }
        // Animates only when the view is visible and has been laid out.
        if (isShown() && getWidth() > 0) {
            animator.start();
        } else {
            // not on screen: show the new text at once
            columns.animate(1f);
            columns.commitWidths();
            checkForRelayout();
            invalidate();
        }
    }

    private void checkForRelayout() {
        int width = computeDesiredWidth();
        // Compares with the width from the last onMeasure; requesting layout only on a change
        // avoids a new layout on every frame.
        if (width != lastMeasuredWidth) {
            requestLayout();
        }
    }

    private int computeDesiredWidth() {
        // The fractional width is rounded up to whole pixels, e.g. 40.2 becomes 41, and the
        // horizontal padding is added.
        return (int) Math.ceil(columns.getTotalMaxWidth()) + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored so checkForRelayout can tell whether the width wanted later has changed.
        lastMeasuredWidth = computeDesiredWidth();
        int height = (int) Math.ceil(measurer.getTextHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(lastMeasuredWidth, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Drawing is clipped to the columns' current total width and the text height; the
        // translate above places the clip at the content origin inside the padding.
        canvas.clipRect(0, 0, columns.getTotalWidth(), measurer.getTextHeight());
        canvas.translate(0, measurer.getAscent());
        columns.draw(canvas, textPaint);
        // Undoes both translations and the clip for whatever draws after this view.
        canvas.restore();
    }
}
