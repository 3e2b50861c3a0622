/*
 * Chooses the crop helper for the running platform: a LegacyCropHelper below API 18
 * (JELLY_BEAN_MR2), otherwise a DefaultCropHelper, both bound to the given view.
 */
package com.lantazo.widgets.MultiDimentionCropImage;

import android.os.Build;

import androidx.annotation.NonNull;

public class CropHelperFactory {

    public CropHelper getCropImage(@NonNull RingFeedImageView imageView) {

        int apiVersion = Build.VERSION.SDK_INT;
        boolean isLegacy = apiVersion < Build.VERSION_CODES.JELLY_BEAN_MR2;

        if (isLegacy) {
            return new LegacyCropHelper(imageView);
        } else {
            return new DefaultCropHelper(imageView);
        }
    }
}
