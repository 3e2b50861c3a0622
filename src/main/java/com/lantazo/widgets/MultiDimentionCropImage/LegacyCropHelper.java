/*
 * Crop helper that keeps its own Matrix, created once in the constructor if the view's crop type
 * is then something other than -1. Without one, it falls back to the view's getImageMatrix on each
 * call.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.graphics.Matrix;

public class LegacyCropHelper extends CropHelper {

    private Matrix matrix;

    LegacyCropHelper(RingFeedImageView imageView) {

        super(imageView);
        initMatrix(imageView);
    }

    private void initMatrix(RingFeedImageView imageView) {

        int cropType = imageView.getCropType();
        if (cropType != -1) {
            matrix = new Matrix();
        }
    }

    @Override
    public Matrix getMatrix() {

        return matrix == null ? imageView.getImageMatrix() : matrix;
    }
}
