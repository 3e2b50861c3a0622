/*
 * Supplies the Matrix that a CropHelper fills and then applies to the view.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.graphics.Matrix;

public interface MatrixProvider {

    Matrix getMatrix();
}
