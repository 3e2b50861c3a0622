/*
 * Crop helper whose matrix is whatever the view's getImageMatrix returns at each call.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.graphics.Matrix;

public class DefaultCropHelper extends CropHelper {

    DefaultCropHelper(RingFeedImageView iamgeView) {

        super(iamgeView);
    }

    @Override
    public Matrix getMatrix() {

        return imageView.getImageMatrix();
    }
}
