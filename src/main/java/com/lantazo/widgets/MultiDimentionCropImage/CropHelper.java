/*
 * Scales a RingFeedImageView's drawable so it covers the whole padded view area, then shifts it by
 * the view's integer crop type and applies the result with setImageMatrix. Subclasses supply the
 * Matrix through getMatrix. computeImageTransformation reads the view size, padding, crop type and
 * drawable size, and picks the larger of the two scale factors. It then asks horizontalOffset and
 * verticalOffset for the translation along the axis that overflows.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public abstract class CropHelper implements MatrixProvider {

    @NonNull
    final RingFeedImageView imageView;

    public CropHelper(@NonNull RingFeedImageView imageView) {

        this.imageView = imageView;
    }

    public void computeImageTransformation() {

        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft()
                - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop()
                - imageView.getPaddingBottom();
        int cropType = imageView.getCropType();

        // A crop type of -1, or a view with no width or height left after padding, leaves the
        // current matrix untouched.
        if (cropType == -1 || viewHeight <= 0 || viewWidth <= 0) {
            return;
        }

        Matrix matrix = getMatrix();

        Drawable drawable = imageView.getDrawable();
        int imgWidth = drawable.getIntrinsicWidth();
        int imgHeight = drawable.getIntrinsicHeight();

        // Example: a 200x100 view with a 100x100 image gives scaleWidth 2 and scaleHeight 1, so
        // isWidthScale is true and the image becomes 200x200, overflowing only vertically. On a
        // tie isWidthScale is false, but the horizontal offset then works out to 0 anyway.
        float scaleWidth = (float) viewWidth / (float) imgWidth;
        float scaleHeight = (float) viewHeight / (float) imgHeight;
        float scale;
        boolean isWidthScale = scaleWidth > scaleHeight;
        if (isWidthScale) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }

        // setScale replaces whatever the matrix held before, so repeated calls do not accumulate
        // earlier transforms.
        matrix.setScale(scale, scale);
        float scaledWidth = imgWidth * scale;
        float scaledHeight = imgHeight * scale;

        float dx = horizontalOffset(cropType, viewWidth, scaledWidth, isWidthScale);
        float dy = verticalOffset(cropType, viewHeight, scaledHeight, isWidthScale);
        matrix.postTranslate(dx, dy);

        imageView.setImageMatrix(matrix);
    }

    /**
     * When the width drives the scale, the image exactly fills the width and needs no shift.
     * Otherwise types 3, 4 and 5 align its right edge, types 6 and 7 centre it, and any other type
     * keeps the left edge. The result is zero or negative.
     */
    private float horizontalOffset(int cropType, int viewWidth, float scaledWidth, boolean isWidthScale) {

        if (isWidthScale) {
            return 0;
        } else {
            switch (cropType) {
                case 3:
                case 4:
                case 5:
                    return viewWidth - scaledWidth;
                case 6:
                case 7:
                    return (viewWidth - scaledWidth) / 2;
            }
        }
        return 0;
    }

    /**
     * When the width drives the scale, types 2, 5 and 7 align the bottom edge and types 1 and 4
     * centre. In the 200x100 example that gives 100 - 200 = -100 or -50; any other type keeps the
     * top edge.
     */
    private float verticalOffset(int cropType, int viewHeight, float scaledHeight, boolean isWidthScale) {

        if (isWidthScale) {
            switch (cropType) {
                case 2:
                case 5:
                case 7:
                    return viewHeight - scaledHeight;
                case 1:
                case 4:
                    return (viewHeight - scaledHeight) / 2;
            }
        } else {
            return 0;
        }
        return 0;
    }

}
