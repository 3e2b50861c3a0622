package com.journeyapps.barcodescanner.camera;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

/**
 * Scaling strategy that uses the whole surface as the preview rect, without scaling.
 */
public class FitXYStrategy extends PreviewScalingStrategy {

    @Override
    protected float getScore(Size viewfinderSize, Size surfaceSize) {
        // A viewfinder with width or height at zero or below scores 0, so it never wins and is never used
        // as a divisor below.
        if (viewfinderSize.width <= 0 || viewfinderSize.height <= 0) {
            return 0f;
        }

        float scaleX = (float) viewfinderSize.width / (float) surfaceSize.width;
        float scaleY = (float) viewfinderSize.height / (float) surfaceSize.height;

        // Prevent scaling in either dimension from being too small -
        // ie, if the camera scales a view to fit vertically, make sure that the horizontal scale
        // is still reasonably high.
        float scaleRatioX = 1 / absRatio(scaleX);
        float scaleRatioY = 1 / absRatio(scaleY);

        // Penalize stretching - the more the aspect ratios differ, the lower the score
        float ratio1 = absRatio(((float) viewfinderSize.width / (float) viewfinderSize.height) /
                ((float) surfaceSize.width / (float) surfaceSize.height));
        // The aspect mismatch is cubed, so it outweighs per-axis scaling: an aspect ratio of 2
        // gives 1/8, while a scale of 2 on one axis only halves the score.
        float scaleAspectRatio = 1 / ratio1 / ratio1 / ratio1;

        // Equal sizes give 1 * 1 * 1 = 1, the highest possible score.
        return scaleRatioX * scaleRatioY * scaleAspectRatio;
    }

    /**
     * Normalizes ratios :
     * eg. 2.0 and 0.5 both return 2.0, 0.8 returns 1.25
     */
    private static float absRatio(float ratio) {
        // A ratio and its reciprocal score the same, so for positive input the result is always at
        // least 1.
        if (ratio < 1) {
            return 1 / ratio;
        }
        return ratio;
    }

    @Override
    public Rect scalePreview(Size viewfinderSize, Size surfaceSize) {
        // No scaling
        return new Rect(0, 0, surfaceSize.width, surfaceSize.height);
    }

}
