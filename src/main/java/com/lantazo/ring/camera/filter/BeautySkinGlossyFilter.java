/*
 * Applies only the shared skin smoothing pass at opacity 0.6, and SkinSmoothFilter itself copies
 * the result into the bitmap. The instance is a lazy singleton, and destroying it also destroys
 * the shared smoothing singleton.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class BeautySkinGlossyFilter {

    private static BeautySkinGlossyFilter instance;
    SkinSmoothFilter skinFilter;
    protected Bitmap bitmap;

    private BeautySkinGlossyFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.skinFilter =  SkinSmoothFilter.getInstance(context,renderScript,bitmap);
    }

    public static void destroy() {

        if (instance != null) {
            instance.skinFilter = null;
            SkinSmoothFilter.destroy();
            instance = null;
        }

    }

    public static BeautySkinGlossyFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new BeautySkinGlossyFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    public void beautySkinGlossy( Allocation allocation) {

        // The returned allocation is not needed, since beautySkin already writes the bitmap.
        skinFilter.beautySkin(allocation,0.6f);

    }
}
