/*
 * Drives a fireworks view by scaling it threefold about its centre and calling back to an
 * UpdateCallback as frames pass. The constructor fixes the scale and a pivot that is relative to
 * the view's own size. initialize, which the animation framework runs with the view's measured
 * size, turns that relative pivot into pixels. On each frame, applyTransformation sets the scale
 * matrix and invokes the callback roughly once per 0.07 of interpolated progress.
 */
package com.lantazo.customview.firework;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FireWorksAnimation extends Animation {
	/**
	 * Receives the throttled per-frame notifications; applyTransformation calls it without a null
	 * check, so the constructor argument must be non-null.
	 */
	public static interface UpdateCallback {
		void onFireWorksViewUpdate();
	}
	
    private int fromXType = Animation.ABSOLUTE;
    private int toXType = Animation.ABSOLUTE;
    private int fromYType = Animation.ABSOLUTE;
    private int toYType = Animation.ABSOLUTE;

    private float fromX;
    private float toX;
    private float fromY;
    private float toY;
    private int fromXValue = 0;
    private int toXValue = 0;
    private int fromYValue = 0;
    private int toYValue = 0;
    
    private int pivotXType = ABSOLUTE;
    private int pivotYType = ABSOLUTE;
    private float pivotXValue = 0.0f;
    private float pivotYValue = 0.0f;

    private float pivotX;
    private float pivotY;

    private final Resources mResources;

    private float scale;
    
    private UpdateCallback listener;

    /**
     * Scales the view threefold around its centre and reports progress to the given callback.
     */
    public FireWorksAnimation(UpdateCallback fwListener) { 
    	this.listener = fwListener;
    	
    	mResources = null;
    	scale = 3.0f;
    	fromX = 1.0f;
        toX = 3.0f;
        fromY = 1.0f;
        toY = 3.0f;
        // A pivot of 0.5 relative to self is the view's centre; initialize resolves it, e.g. a 200
        // by 100 view gives pivotX 100 and pivotY 50.
        pivotXValue = 0.5f;
        pivotXType = Animation.RELATIVE_TO_SELF;
        pivotYValue = 0.5f;
        pivotYType = Animation.RELATIVE_TO_SELF;
        
        lastElapsed = 0f;
        elapsedAccumulated = 0f;
        
        applyPivotDefaults();
    }

    private float lastElapsed = 0f;
    private float elapsedAccumulated = 0f;
    
    /**
     * Copies pivot values only for ABSOLUTE types, so with the relative types set in the
     * constructor, pivotX and pivotY stay 0 until initialize runs.
     */
    private void applyPivotDefaults() {
        if (pivotXType == Animation.ABSOLUTE)
            pivotX = pivotXValue;
        if (pivotYType == Animation.ABSOLUTE)
            pivotY = pivotYValue;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Progress since the previous frame is added up, e.g. frames at 0.03, 0.06 and 0.09
        // accumulate 0.03, 0.06 and 0.09; only the third passes 0.07, which fires the callback and
        // resets the sum.
        elapsedAccumulated += interpolatedTime - lastElapsed;
        lastElapsed = interpolatedTime;
        
        // A pivot of (0,0), as before initialize or for a zero-sized view, scales about the
        // top-left corner, which matches the pivoted form with a zero pivot.
        if ((pivotX == 0.0f) && (pivotY == 0.0f)) {
            t.getMatrix().setScale(scale, scale);
        } else {
            t.getMatrix().setScale(scale, scale, pivotX, pivotY);
        }
        
        // throttle the view updates
        if (elapsedAccumulated == 0f || elapsedAccumulated > 0.07f) {
        	listener.onFireWorksViewUpdate();
        	elapsedAccumulated = 0f;
        }
    }

    /**
     * Converts a complex TypedValue fraction or dimension into a ratio of size, returning 1 when
     * size is zero; any other type, including the ABSOLUTE types this class keeps, returns val
     * unchanged.
     */
    float resolveDimension(float val, int type, int value, int size, int parentSize) {
        switch (type) {
            case TypedValue.TYPE_FRACTION:
                float f = TypedValue.complexToFraction(value, size, parentSize);
                return size == 0 ?  1 : f / size;
            case TypedValue.TYPE_DIMENSION:
                float d = TypedValue.complexToDimension(value, mResources.getDisplayMetrics());
                return size == 0 ? 1 : d / size;
            default:
                return val;
        }
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
    	super.initialize(width, height, parentWidth, parentHeight);
        fromX = (float)resolveDimension(fromX, fromXType, fromXValue, width, parentWidth);
        toX = (float)resolveDimension(toX, toXType, toXValue, width, parentWidth);
        fromY = (float)resolveDimension(fromY, fromYType, fromYValue, height, parentHeight);
        toY = (float)resolveDimension(toY, toYType, toYValue, height, parentHeight);
        // Animation's resolveSize multiplies a relative pivot value by the view's width or height.
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }    
}
