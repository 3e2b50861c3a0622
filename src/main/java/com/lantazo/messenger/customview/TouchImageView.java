/*
 * Shows one drawable through an image matrix built from two parts: a fit scale and centring that
 * resetZoom computes whenever the image or view size changes, and a relative zoom in currentScale
 * that pinches and double taps change through zoomBy. Each touch event goes first to the scale and
 * gesture detectors, then onTouchEvent pans the matrix with one-finger drags while zoomed. Every
 * zoom or pan passes through keepInBounds before the matrix is applied. The horizontal scroll
 * checks read the same matrix to tell a parent whether the image can still move sideways.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for full-screen images: pinch or double tap zooms (1x to 3x unless set otherwise),
 * a drag pans the zoomed image, a single tap counts as a click. At 1x the image is fitted and
 * centred.
 */
public class TouchImageView extends AppCompatImageView {

    private float minScale = 1f;
    private float maxScale = 3f;

    /**
     * Holds the full display transform: the fit scale and centring from resetZoom, with every
     * later zoom and pan posted on top.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Scratch array reused by getValues, so reading the translation allocates nothing per touch
     * event.
     */
    private final float[] values = new float[9];
    /**
     * Last touch position; each move pans by the distance from here.
     */
    private final PointF last = new PointF();
    /**
     * Zoom relative to the fitted size, kept within minScale..maxScale by zoomBy; multiplied by
     * fitScale it gives the real pixel scale of the drawable.
     */
    private float currentScale = 1f;
    /**
     * Scale from intrinsic drawable size to the padded view area, set by resetZoom.
     */
    private float fitScale = 1f;
    private boolean dragging = false;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setClickable(true);
        // MATRIX scale type makes the view draw through setImageMatrix, so resetZoom and zoomBy
        // fully control where the image sits.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // If zoomed in, go back to the minimum; otherwise go to two thirds of the maximum,
                // which is 2x with the default maximum of 3. The target is turned into a factor,
                // so from 1x the factor is 2, centred on the tap.
                float target = currentScale > minScale ? minScale : maxScale / 1.5f;
                zoomBy(target / currentScale, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new image starts fitted; if the view has no size yet resetZoom returns early, and
        // onSizeChanged fits the image once layout gives it one.
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the fit scale, so any zoom is dropped and the image is refitted.
        resetZoom();
    }

    public boolean isZoomed() {
        return currentScale > minScale;
    }

    /** The zoom relative to the fitted image (1 = fitted). */
    public float getCurrentZoom() {
        return currentScale;
    }

    public float getMinZoom() {
        return minScale;
    }

    public float getMaxZoom() {
        return maxScale;
    }

    public void setMinZoom(float min) {
        // Like setMaxZoom, this only bounds later zooms; isZoomed compares against this value.
        minScale = min;
    }

    /** Later pinches and double taps stay at or below this zoom; the present zoom is kept. */
    public void setMaxZoom(float max) {
        maxScale = max;
    }

    /**
     * Fits the whole image into the view, centred, at zoom 1x.
     */
    public void resetZoom() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable of real intrinsic size, or before layout, there is nothing to fit, so
        // the old matrix and zoom stay.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || vw <= 0 || vh <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // The smaller ratio makes the whole image fit. A 2000x1000 image in a 1080x1920 area gives
        // min(0.54, 1.92) = 0.54, so it is drawn 1080x540 and shifted down (1920 - 540) / 2 = 690
        // to centre it.
        fitScale = Math.min((float) vw / dw, (float) vh / dh);
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
        currentScale = 1f;
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the target, then recomputes the factor actually applied. At 2.5x, a pinch factor
        // of 1.5 asks for 3.75x, is held at 3x, and scales the matrix by 1.2 about the focus
        // point.
        float newScale = Math.max(minScale, Math.min(maxScale, currentScale * factor));
        factor = newScale / currentScale;
        currentScale = newScale;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInBounds();
        setImageMatrix(matrix);
    }

    private float imageWidth() {
        Drawable d = getDrawable();
        // Displayed width follows from the two scales alone, matching the matrix scale that
        // resetZoom and zoomBy build; it is 0 without a drawable.
        return d == null ? 0 : d.getIntrinsicWidth() * fitScale * currentScale;
    }

    private float imageHeight() {
        Drawable d = getDrawable();
        return d == null ? 0 : d.getIntrinsicHeight() * fitScale * currentScale;
    }

    /**
     * An image smaller than the view is centred on that axis; a larger one may not leave a gap at
     * either edge.
     */
    private void keepInBounds() {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        float vw = getWidth(), vh = getHeight();
        float iw = imageWidth(), ih = imageHeight();
        // Example on a 1000-wide view: a 600-wide image is shifted until transX is 200. A
        // 1500-wide image at transX 100 is clamped into -500..0, so it moves by -100 and its left
        // edge meets the view's.
        float dx = iw <= vw ? (vw - iw) / 2f - transX : Math.min(0, Math.max(vw - iw, transX)) - transX;
        float dy = ih <= vh ? (vh - ih) / 2f - transY : Math.min(0, Math.max(vh - ih, transY)) - transY;
        matrix.postTranslate(dx, dy);
    }

    /**
     * True when the zoomed image can still move in the given horizontal direction (negative: the
     * left part is hidden), so the pager leaves the drag to this view.
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        matrix.getValues(values);
        float transX = values[Matrix.MTRANS_X];
        float iw = imageWidth();
        // An image no wider than the view is centred by keepInBounds and never pans, so the parent
        // may take the drag.
        if (iw <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            // One pixel of slack keeps float rounding at a clamped edge from being read as room to
            // scroll.
            return transX < -1;
        }
        return transX + iw > getWidth() + 1;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return canScrollHorizontallyFroyo(direction);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first; the pan below is skipped while a scale gesture is
        // in progress, so a pinch does not also translate.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging && !scaleDetector.isInProgress() && isZoomed() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    keepInBounds();
                    setImageMatrix(matrix);
                }
                // Updated on every move, even when not panning, so a pan that starts after a pinch
                // does not jump by the distance fingers travelled meanwhile.
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends dragging, so the finger left after a pinch cannot pan
                // until a fresh ACTION_DOWN.
                dragging = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }
}
