/*
 * Wraps a RenderScript brightness kernel and an output allocation tied to one bitmap, kept as a
 * single shared instance. getInstance builds it on first use. editBrightness records the input
 * allocation and runs brightness, which binds the kernel's globals, invokes it and copies the
 * result back into that bitmap. destroy frees the allocation and kernel, so the next getInstance
 * builds a new instance.
 */
package com.lantazo.ring.effect;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class BrightnessFilter {
    private static BrightnessFilter instance;
    static app.renderscript.BrightnessFilter script;
    protected Allocation inAllocation, outAllocation;
    protected Bitmap bitmap;
    protected RenderScript renderScript;

    private BrightnessFilter(final Context app, RenderScript renderScript, Bitmap bitmap) {
        this.renderScript = renderScript;
        this.bitmap = bitmap;

        this.outAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        script = new app.renderscript.BrightnessFilter(renderScript);
    }

    public static void destroy() {
        if (instance != null) {
            if (instance.outAllocation != null) {
                instance.outAllocation.destroy();
            }
            if (script != null) {
                script.destroy();
            }
            instance = null;
            script = null;
        }
    }

    /**
     * Only the first call uses its arguments. Later calls return the existing instance, still
     * bound to the first bitmap and context, until destroy clears it.
     */
    public static BrightnessFilter getInstance(final Context app, RenderScript rs, Bitmap bitmap) {
        if (instance == null) {
            instance = new BrightnessFilter(app, rs, bitmap);
        }
        return instance;
    }

    /**
     * inAllocation is assigned only by editBrightness, so call that first.
     */
    public void brightness(final float value) {
        script.set_gScript(script);
        script.set_gIn(inAllocation);
        script.set_gOut(outAllocation);
        script.set_value(value);

        script.invoke_filter();
        outAllocation.copyTo(bitmap);
    }

    public void editBrightness(final Allocation inAllocation, final float value) {
        this.inAllocation = inAllocation;
        brightness(value);
    }
}
