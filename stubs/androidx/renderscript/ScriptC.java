// Stand-in for androidx.renderscript.ScriptC (RenderScript support library), which no registry serves:
// a script built from the bitcode the app ships, run by a platform android.renderscript.ScriptC.
package androidx.renderscript;

public class ScriptC extends Script {
    /** The platform script; opens its protected constructor and calls to this wrapper. */
    private static final class Platform extends android.renderscript.ScriptC {
        Platform(android.renderscript.RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
            super(rs, resName, bitcode32, bitcode64);
        }

        void invokeSlot(int slot) {
            invoke(slot);
        }
    }

    private final Platform platform;

    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        super(rs);
        try {
            platform = new Platform(rs.real, resName, bitcode32, bitcode64);
        } catch (android.renderscript.RSRuntimeException e) {
            throw new RSRuntimeException(e);
        }
        setReal(platform);
    }

    protected void invoke(int slot) {
        platform.invokeSlot(slot);
    }
}
