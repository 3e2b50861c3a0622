package com.journeyapps.barcodescanner.p;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.m;

/**
 * Scaling strategy that uses the whole surface as the preview rect, without scaling.
 */
public class j_2 extends l_2 {

    @Override
    protected float getScore(m viewfinderSize, m surfaceSize) {
        // A viewfinder with a or b at zero or below scores 0, so it never wins and is never used
        // as a divisor below.
        if (viewfinderSize.a <= 0 || viewfinderSize.b <= 0) {
            return 0f;
        }

        float scaleX = (float) viewfinderSize.a / (float) surfaceSize.a;
        float scaleY = (float) viewfinderSize.b / (float) surfaceSize.b;

        // Prevent scaling in either dimension from being too small -
        // ie, if the camera scales a view to fit vertically, make sure that the horizontal scale
        // is still reasonably high.
        float scaleRatioX = 1 / a(scaleX);
        float scaleRatioY = 1 / a(scaleY);

        // Penalize stretching - the more the aspect ratios differ, the lower the score
        float ratio1 = a(((float) viewfinderSize.a / (float) viewfinderSize.b) /
                ((float) surfaceSize.a / (float) surfaceSize.b));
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
    private static float a(float ratio) {
        // A ratio and its reciprocal score the same, so for positive input the result is always at
        // least 1.
        if (ratio < 1) {
            return 1 / ratio;
        }
        return ratio;
    }

    @Override
    public Rect scalePreview(m viewfinderSize, m surfaceSize) {
        // No scaling
        return new Rect(0, 0, surfaceSize.a, surfaceSize.b);
    }

}
