/*
 * Converts dp and sp sizes to pixels from the display metrics; dp adds 0.5 to round the result,
 * while sp returns the plain scaled product.
 */
package com.lantazo.messenger.progess;

import android.content.res.Resources;

/**
 * 像素单位转换类
 */
public final class DensityUtils {

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
