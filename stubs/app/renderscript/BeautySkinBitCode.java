// Stand-in for the class the RenderScript compiler generates from the "beautyskinbwfilter" script. Neither that script
// nor its compiled bitcode is in the tree, so this holds no bitcode: both getters give an empty array, and
// the ScriptC stand-in runs the script as one that computes nothing (its output is left equal to its input).
package app.renderscript;

public class BeautySkinBitCode {
    public static byte[] getBitCode32() {
        return new byte[0];
    }

    public static byte[] getBitCode64() {
        return new byte[0];
    }
}
