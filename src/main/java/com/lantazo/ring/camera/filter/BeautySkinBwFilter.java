/*
 * Applies a skin-smoothing pass and then a tone curve to a camera frame, writing the result into a
 * bitmap held by one shared instance. beautySkinBW gives the incoming allocation to the
 * SkinSmoothFilter singleton and keeps the returned allocation in outputAllocation. It then builds
 * a point table and calls curve, which runs that stored allocation through the BeautySkinFilter
 * script into workAllocation and copies it to the bitmap. destroy releases this instance's script
 * and buffer and also tears down the SkinSmoothFilter singleton, so both must be recreated through
 * getInstance afterwards.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;

import app.renderscript.BeautySkinFilter;

public class BeautySkinBwFilter {

    /**
     * Shared single instance; the RenderScript context and bitmap given on its first creation stay
     * in use until destroy clears it, and later getInstance arguments are ignored.
     */
    private static BeautySkinBwFilter instance;
    protected Context context;
    protected RenderScript renderScript;
    protected Allocation workAllocation;
    protected Bitmap bitmap;
    protected Allocation outputAllocation;

    private BeautySkinFilter curveScript;

    private BeautySkinBwFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.context = context;

        this.renderScript = renderScript;
        this.bitmap = bitmap;
        // Buffer with the bitmap's size and format that curve renders into before copying back to
        // the bitmap.
        this.workAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);


        curveScript = new BeautySkinFilter(renderScript);
    }

    public static void destroy() {

        if (instance != null) {
            // The SkinSmoothFilter singleton is released here too, because its output allocation
            // is what this class feeds to the curve script.
            instance.curveScript.destroy();
            instance.curveScript = null;
            instance.workAllocation.destroy();
            instance.workAllocation = null;
            instance = null;
            SkinSmoothFilter.destroy();
        }

    }

    public static BeautySkinBwFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new BeautySkinBwFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    public void beautySkinBW( Allocation allocation) {

        // This is SkinSmoothFilter's own outputAllocation field, returned by reference, so it
        // stays usable only until SkinSmoothFilter.destroy runs.
        outputAllocation =  SkinSmoothFilter.getInstance(context,renderScript,bitmap).beautySkin(allocation,0.5f);

        // Six entries, twice the point count of 3 passed to curve below.
        int point_array[] = {0, 40, 255, 0, 0, 255};

        Allocation inputPoints = Allocation.createSized(renderScript,
                Element.I32(renderScript), 6);
        inputPoints.copyFrom(point_array);
        Allocation secondDerivative = Allocation.createSized(renderScript,
                Element.F32(renderScript), 6);
        inputPoints.copyFrom(point_array);
        Allocation outCurve = Allocation.createSized(renderScript,
                Element.F32(renderScript), 256);

        curve(3, inputPoints, secondDerivative, outCurve);

        // Freed right after curve; the copyTo inside curve has already moved the script result
        // into the bitmap.
        inputPoints.destroy();
        secondDerivative.destroy();
        outCurve.destroy();

    }

    /**
     * Reads outputAllocation set by beautySkinBW, so that method must run first; the result ends
     * up in both workAllocation and bitmap.
     */
    public void curve(int count, Allocation inputPoints, Allocation secondDerivative, Allocation outCurve) {
        curveScript.set_gScript(curveScript);
        curveScript.set_gIn(outputAllocation);
        curveScript.set_gOut(workAllocation);
        curveScript.set_points_size(count);
        curveScript.set_points_second_derivative_array(secondDerivative);
        curveScript.set_input_points_array(inputPoints);
        curveScript.set_curve_points_array(outCurve);
        curveScript.invoke_filter();
        workAllocation.copyTo(bitmap);
    }


}
