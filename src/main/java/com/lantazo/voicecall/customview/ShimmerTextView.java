/*
 * Draws the text through a horizontal gradient in place of its plain colour while shimmering is
 * on. setMaskX and setShimmering only store a value and call invalidate, so onDraw picks up the
 * new state on the next frame. The gradient is rebuilt whenever the width or text colour changes.
 */
package com.lantazo.voicecall.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text can carry a light band that ShimmerAnimator moves across it. maskX is the
 * band's position in pixels from the left edge.
 */
public class ShimmerTextView extends AppCompatTextView {
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Null until the view has a positive width; onDraw then draws plain text even while
     * shimmering.
     */
    private LinearGradient shader;
    private float maskX;
    private boolean shimmering;
    private int reflectionColor = Color.WHITE;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getMaskX() {
        return maskX;
    }

    public void setMaskX(float maskX) {
        this.maskX = maskX;
        invalidate();
    }

    public boolean isShimmering() {
        return shimmering;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The gradient bakes in the current text colour, so it is rebuilt to match the new one.
        resetShader(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetShader(w);
    }

    private void resetShader(int width) {
        if (width <= 0) {
            shader = null;
            return;
        }
        int color = getCurrentTextColor();
        // The gradient spans x = -width..0 with the reflection colour at its middle, and CLAMP
        // paints everything outside that span in the text colour. Example: width 200 and maskX 100
        // move the span to -100..100, so the peak sits at x 0.
        shader = new LinearGradient(-width, 0, 0, 0, new int[] { color, reflectionColor, color },
                new float[] { 0f, 0.5f, 1f }, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shimmering && shader != null) {
            // The shift is set on the shader's local matrix, so the gradient is not rebuilt for
            // each frame.
            shaderMatrix.setTranslate(maskX, 0);
            shader.setLocalMatrix(shaderMatrix);
            getPaint().setShader(shader);
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
