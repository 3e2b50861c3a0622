/*
 * Copies the frame allocation straight into the bitmap without running any script; the singleton
 * keeps only the bitmap from its first creation.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;

public class PassThroughFilter {

    private static PassThroughFilter instance;
    private Bitmap bitmap;

    private PassThroughFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static void destroy() {

        if (instance != null) {

            instance = null;
        }

    }

    public static PassThroughFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new PassThroughFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    public void process(Allocation allocation){
        // The allocation and the bitmap must have matching size and pixel format for copyTo to
        // succeed.
        allocation.copyTo(bitmap);
    }
}
