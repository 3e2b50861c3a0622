/*
 * Passes the frame directly, without skin smoothing, to a gradient script that also receives the
 * bitmap's width and height, then copies the script output into the bitmap. The output allocation
 * is built once from the first bitmap, so the width and height read later from that same bitmap
 * match it.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import app.renderscript.LightColorSunnyFilter;

public class LightSunnyFilter {

    private static LightSunnyFilter instance;
    private Bitmap bitmap;
    private Allocation inputAllocation;
    private Allocation outputAllocation;

    private LightColorSunnyFilter gradientScript;

    private LightSunnyFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.outputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        gradientScript = new LightColorSunnyFilter(renderScript);
    }

    public static void destroy() {

        if (instance != null) {
            instance.gradientScript.destroy();
            instance.gradientScript = null;
            instance.outputAllocation.destroy();
            instance = null;
        }

    }

    public static LightSunnyFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new LightSunnyFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    /**
     * Order matters: lightColorSunny must already have set the input, and the copy after the
     * invoke moves the result into the bitmap.
     */
    public void gradient(int width, int height) {

        gradientScript.set_gScript(gradientScript);
        gradientScript.set_gIn(inputAllocation);
        gradientScript.set_gOut(outputAllocation);
        gradientScript.set_height(height);
        gradientScript.set_width(width);
        gradientScript.invoke_filter();
        outputAllocation.copyTo(bitmap);
    }

    public void lightColorSunny(Allocation allocation) {
        inputAllocation = allocation;
        // For a 1280x720 bitmap this passes width 1280 and height 720.
        gradient(bitmap.getWidth(), bitmap.getHeight());
    }
}
