/*
 * Runs a tone curve over a camera frame with the LightColorSweetFilter script and writes the
 * result into a bitmap held by one shared instance. lightColorSweet stores the incoming allocation
 * as the script input, packs a fixed table of eight integers into a script allocation, and passes
 * a point count of 4 to curve. curve binds all buffers to the script, runs it into
 * outputAllocation and copies that into the bitmap. The table allocations live for one call only,
 * while outputAllocation and the script live until destroy.
 */
package com.lantazo.ring.camera.filter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;

import app.renderscript.LightColorSweetFilter;

public class LightSweetFilter {

    /**
     * Shared single instance; the RenderScript context and bitmap from the first getInstance call
     * are kept, and arguments on later calls are ignored.
     */
    private static LightSweetFilter instance;
    protected RenderScript renderScript;
    protected Bitmap bitmap;
    protected Allocation inputAllocation;
    protected Allocation outputAllocation;

    private LightColorSweetFilter curveScript;

    private LightSweetFilter(Context context, RenderScript renderScript, Bitmap bitmap) {
        this.renderScript = renderScript;
        this.bitmap = bitmap;
        // Output buffer created once from the bitmap and reused for every frame.
        this.outputAllocation = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);


        curveScript = new LightColorSweetFilter(renderScript);
    }

    public static void destroy() {

        if (instance != null) {
            instance.curveScript.destroy();
            instance.curveScript = null;
            instance.outputAllocation.destroy();
            instance.outputAllocation = null;
            instance = null;
        }

    }

    public static LightSweetFilter getInstance(Context context, RenderScript renderScript, Bitmap bitmap) {
        if (instance == null) {
            instance = new LightSweetFilter(context, renderScript, bitmap);
        }
        return instance;
    }

    public void curve(int count, Allocation inputPoints, Allocation secondDerivative,
                      Allocation outCurve) {
        curveScript.set_gScript(curveScript);
        // Input comes from the field set by lightColorSweet, so that method must run before curve.
        curveScript.set_gIn(inputAllocation);
        curveScript.set_gOut(outputAllocation);
        curveScript.set_points_size(count);
        curveScript.set_points_second_derivative_array(secondDerivative);
        curveScript.set_input_points_array(inputPoints);
        curveScript.set_curve_points_array(outCurve);
        curveScript.invoke_filter();
        outputAllocation.copyTo(bitmap);
    }

    public void lightColorSweet(Allocation allocation) {
        inputAllocation = allocation;
        // Eight entries, twice the count of 4 passed to curve.
        int point_array[] = {0, 56, 157, 255, 0, 115, 223, 255};


        Allocation inputPoints = Allocation.createSized(renderScript,
                Element.I32(renderScript), 8);
        inputPoints.copyFrom(point_array);
        Allocation secondDerivative = Allocation.createSized(renderScript,
                Element.F32(renderScript), 8);
        inputPoints.copyFrom(point_array);
        Allocation outCurve = Allocation.createSized(renderScript,
                Element.F32(renderScript), 256);

        curve(4, inputPoints, secondDerivative, outCurve);
        // Freed right after curve returns; its copyTo has already pulled the result into the
        // bitmap.
        inputPoints.destroy();
        secondDerivative.destroy();
        outCurve.destroy();
    }
}
