/*
 * Runs the shared skin smoothing pass at a light opacity of 0.23, then a levels script over its
 * output, writing the result to the bitmap through a work allocation. The singleton keeps the
 * first bitmap and allocation it was built with. destroy releases these together with the shared
 * smoothing singleton.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

import app.renderscript.LightColorGraceFilter;

public class LightGraceFilter {

    private static LightGraceFilter instance;
    protected Context context;
    protected RenderScript renderScript;
    protected Allocation workAllocation;
    protected Bitmap bitmap;
    protected Allocation outputAllocation;

    private LightColorGraceFilter levelScript;

    private LightGraceFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.context = context;
        this.renderScript = renderScript;
        this.bitmap = bitmap;
        this.workAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);


        levelScript = new LightColorGraceFilter(renderScript);
    }

    /**
     * Destroying this also removes the smoothing singleton that the skin filters and other light
     * filters share; they rebuild it on their next use through getInstance.
     */
    public static void destroy() {

        if (instance != null) {
            instance.workAllocation.destroy();
            instance.workAllocation = null;
            instance.levelScript.destroy();
            instance.levelScript = null;
            instance = null;
            SkinSmoothFilter.destroy();
        }

    }

    public static LightGraceFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new LightGraceFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    /**
     * Needs outputAllocation from lightColorGrace; the script reads it and writes workAllocation,
     * which is then copied into the bitmap.
     */
    public void level(float low, float high, float bottom, float top, float gamma) {

        levelScript.set_gScript(levelScript);
        levelScript.set_gIn(outputAllocation);
        levelScript.set_gOut(workAllocation);
        levelScript.set_gamma(gamma);
        levelScript.set_high(high);
        levelScript.set_low(low);
        levelScript.set_top(top);
        levelScript.set_bottom(bottom);
        levelScript.invoke_filter();
        workAllocation.copyTo(bitmap);
    }

    public void lightColorGrace(Allocation allocation) {
        outputAllocation =  SkinSmoothFilter.getInstance(context,renderScript,bitmap).beautySkin(allocation,0.23f);
        // Gives low 0, high 255/255 = 1.0, bottom 0, top 1 and gamma 1 + 36/100 = 1.36.
        level(0f / 255f, 255 / 255f, 0, 1f, 1f + 36f / 100);
    }
}
