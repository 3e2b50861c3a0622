// Stand-in for the class the RenderScript compiler generates from the "lightcolorsunnyfilter" script: neither that
// script nor its compiled bitcode is in the tree, so there is no bitcode to hand over. LightColorSunnyFilter
// cannot be created: its constructor throws RSRuntimeException, as a missing script would.
package app.renderscript;

import androidx.renderscript.RSRuntimeException;

public class LightColorSunnyBitCode {
    private static final String MISSING = "lightcolorsunnyfilter: the compiled RenderScript bitcode is not in the tree";

    public static byte[] getBitCode32() {
        throw new RSRuntimeException(MISSING);
    }

    public static byte[] getBitCode64() {
        throw new RSRuntimeException(MISSING);
    }
}
