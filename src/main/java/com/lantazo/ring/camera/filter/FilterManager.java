/*
 * Sends one frame to the effect chosen by an integer index; each effect is a lazily created
 * singleton that writes its result into the given bitmap. The context, RenderScript and bitmap
 * only matter the first time each singleton is created. destroyFilter releases every singleton, so
 * the next frame rebuilds them from the arguments it then passes.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import com.lantazo.ring.effect.BrightnessFilter;

public class FilterManager {

    /**
     * Only index 7 uses progress; indices outside 0 to 8 leave the bitmap untouched.
     */
    public static void applyFilter(Allocation allocation, Bitmap bitmap, Context context, int filter, RenderScript renderScript, float progress) {

        // filter is the index of the selected effect; 0 copies the frame unchanged
        switch (filter) {
            case 0: {
                PassThroughFilter.getInstance(context, renderScript, bitmap).process(allocation);
                break;
            }
            case 1: {
                BeautySkinBwFilter.getInstance(context, renderScript, bitmap).beautySkinBW(allocation);
                break;
            }
            case 2: {
                BeautySkinGlossyFilter.getInstance(context, renderScript, bitmap).beautySkinGlossy(allocation);
                break;
            }
            case 3: {
                LightWarmFilter.getInstance(context, renderScript, bitmap).lightColorWarm(allocation);
                break;
            }
            case 4: {
                LightSweetFilter.getInstance(context, renderScript, bitmap).lightColorSweet(allocation);
                break;
            }
            case 5: {
                LightSunnyFilter.getInstance(context, renderScript, bitmap).lightColorSunny(allocation);
                break;
            }
            case 6: {
                LightElegantFilter.getInstance(context, renderScript, bitmap).lightColorElegen(allocation);
                break;
            }
            case 7: {
                BrightnessFilter.getInstance(context, renderScript, bitmap).editBrightness(allocation, progress);
                break;
            }
            case 8: {
                LightGraceFilter.getInstance(context, renderScript, bitmap).lightColorGrace(allocation);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Several of these also call SkinSmoothFilter.destroy, which has a null check, so only the
     * first such call does any work.
     */
    public static void destroyFilter() {
        PassThroughFilter.destroy();
        BeautySkinBwFilter.destroy();
        LightElegantFilter.destroy();
        BeautySkinGlossyFilter.destroy();
        LightWarmFilter.destroy();
        LightSweetFilter.destroy();
        LightSunnyFilter.destroy();
        LightGraceFilter.destroy();
        BrightnessFilter.destroy();
    }
}
