/*
 * Smooths skin in a camera frame by blurring it and blending the blur with the original through
 * BeautySkinScript, leaving the result in a bitmap held by one shared instance. beautySkin sets
 * the frame as blur input, gblurImage writes a radius-16 blur into outputAllocation, and
 * beautySkinFilter mixes the original (gIn1) with the blur (gIn2) by the given opacity back into
 * outputAllocation before copying it to the bitmap. The returned allocation belongs to this
 * instance and is destroyed by destroy.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

public class SkinSmoothFilter {

    /**
     * Single shared instance; the bitmap and RenderScript context from the first getInstance call
     * remain in use until destroy.
     */
    private static SkinSmoothFilter instance;
    protected Bitmap bitmap;

    ScriptIntrinsicBlur blurScript;
    BeautySkinScript beautyScript;

    protected Allocation inputAllocation;
    protected Allocation outputAllocation;
    private RenderScript renderScript;

    private SkinSmoothFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.bitmap = bitmap;
        this.renderScript = renderScript;
        this.outputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);

        // Blur over four 8-bit channels per pixel; ScriptIntrinsicBlur accepts radii above 0 up to
        // 25, so 16 is in range.
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setRadius(16.0f);

        beautyScript = new BeautySkinScript(renderScript);
        beautyScript.set_gScript(beautyScript);


    }

    public static void destroy() {

        if (instance != null) {
            instance.blurScript.destroy();
            instance.blurScript = null;
            instance.beautyScript.destroy();
            instance.beautyScript = null;
            instance.outputAllocation.destroy();
            instance.outputAllocation = null;
            instance = null;
        }

    }

    public static SkinSmoothFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new SkinSmoothFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    /**
     * opacity goes unchanged to the blend script; BeautySkinBwFilter passes 0.5.
     */
    public Allocation beautySkin(Allocation allocation, float opacity) {
        inputAllocation = allocation;

        blurScript.setInput(inputAllocation);

        gblurImage(renderScript);
        beautySkinFilter(opacity);
        return outputAllocation;
    }

    public void beautySkinFilter(float value) {
        beautyScript.set_gIn1(inputAllocation);
        beautyScript.set_opacity(value);
        // gIn2 and gOut are the same buffer, so the blend overwrites the blurred pixels in place.
        beautyScript.set_gIn2(outputAllocation);
        beautyScript.set_gOut(outputAllocation);
        beautyScript.invoke_filter();
        outputAllocation.copyTo(bitmap);
    }

    public void gblurImage(RenderScript rs) {
        // Uses the blur input set in beautySkin, which has to be set beforehand.
        blurScript.forEach(outputAllocation);

    }
}
