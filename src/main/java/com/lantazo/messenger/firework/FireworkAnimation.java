/*
 * A view Animation that scales its view threefold about the view's centre and calls a listener
 * back as time passes, so the owner can step its particles and redraw. The constructor fixes every
 * setting. initialize then resolves the pivot against the view's size, and applyTransformation
 * runs on each frame, applying the scale and firing the listener once enough interpolated time has
 * built up.
 */
package com.lantazo.messenger.firework;

import android.content.res.Resources;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FireworkAnimation extends Animation {

    private int startXType;
    private int endXType;
    private int startYType;
    private int endYType;

    private int startXValue;
    private int endXValue;
    private int startYValue;
    private int endYValue;
    private int pivotXType;
    private int pivotYType;
    private float pivotXValue;
    private float pivotYValue;
    private float lastInterpolatedTime;
    private float elapsedTime;
    private float startX, endX, startY, endY;
    private float pivotX, pivotY;
    private float scale;

    private UpdateListener listener;
    private final Resources resources = null;

    public interface UpdateListener {
        void onFireWorksViewUpdate();
    }

    /**
     * The listener must not be null, because applyTransformation calls it directly.
     */
    public FireworkAnimation(UpdateListener listener){
        this.startXType = ABSOLUTE;
        this.endXType = ABSOLUTE;
        this.startYType = ABSOLUTE;
        this.endYType = ABSOLUTE;
        this.startXValue = 0;
        this.endXValue = 0;
        this.startYValue = 0;
        this.endYValue = 0;
        this.pivotXType = Animation.ABSOLUTE;
        this.pivotYType = Animation.ABSOLUTE;
        this.pivotXValue = 0.0f;
        this.pivotYValue = 0.0f;

        this.listener = listener;
        this.scale = 3.0f;
        this.startX = 1.0f;
        this.endX = 3.0f;
        this.startY = 1.0f;
        this.endY = 3.0f;
        // These lines replace the earlier ABSOLUTE zero pivot with half of the view's own size.
        this.pivotXValue = 0.5f;
        this.pivotXType = Animation.RELATIVE_TO_SELF;
        this.pivotYValue = 0.5f;
        this.pivotYType = Animation.RELATIVE_TO_SELF;
        this.lastInterpolatedTime = 0.0f;

        //used for updating after specific time
        this.elapsedTime = 0.0f;

        // The pivot types are already RELATIVE_TO_SELF at this point, so neither branch runs, and
        // pivotX and pivotY stay 0 until initialize.
        resetPivot();
    }

    private void resetPivot()
    {
        if (pivotXType == ABSOLUTE)
        {
            pivotX = pivotXValue;
        }
        if (pivotYType == ABSOLUTE)
        {
            pivotY = pivotYValue;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // fraction of the animation passed since the last update
        elapsedTime += interpolatedTime - this.lastInterpolatedTime;
        this.lastInterpolatedTime = interpolatedTime;

        // scale matrix
        if(pivotX == 0.0f && pivotY == 0.0f){
            t.getMatrix().setScale(this.scale, this.scale);
        }else{
            t.getMatrix().setScale(this.scale, this.scale, pivotX, pivotY);
        }

        //update view once the elapsed fraction passes 0.07
        if(elapsedTime == 0.0f || elapsedTime > 0.07f){
            // The first frame also fires, because elapsed time is still 0. With the 120 ms
            // duration, if frames come 16 ms apart each one adds about 0.13, so each frame passes
            // the 0.07 threshold.
            this.listener.onFireWorksViewUpdate();
            elapsedTime = 0.0f;
        }
    }


    /**
     * Converts a TypedValue-encoded value into a multiple of size. Any type other than fraction or
     * dimension, including the ABSOLUTE used here, returns the default, so startX, endX, startY
     * and endY keep 1, 3, 1 and 3.
     */
    float resolveValue(float defaultValue, int aType, int aValue, int size, int parentSize) {
        float result;

        if (aType == TypedValue.TYPE_FRACTION) {
            result = TypedValue.complexToFraction(aValue,
                    size, parentSize);
        } else if (aType == TypedValue.TYPE_DIMENSION) {
            result = TypedValue.complexToDimension(aValue,
                    resources.getDisplayMetrics());
        } else {
            return defaultValue;
        }

        // A zero size gives 1 instead of a division by zero.
        if (size == 0)
            result = 1;
        else
            result = result / size;

        return result;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        startX = resolveValue(startX, startXType, startXValue, width, parentWidth);
        endX = resolveValue(endX, endXType, endXValue, width, parentWidth);
        startY = resolveValue(startY, startYType, startYValue, height, parentHeight);
        endY = resolveValue(endY, endYType, endYValue, height, parentHeight);

        // With RELATIVE_TO_SELF and 0.5, a view 400 by 300 gets its pivot at (200, 150).
        pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
        pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
    }

}
