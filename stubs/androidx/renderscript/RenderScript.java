// Stand-in for androidx.renderscript.RenderScript (RenderScript support library), which no registry serves:
// wraps a platform android.renderscript.RenderScript context.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript real;

    private RenderScript(android.renderscript.RenderScript real) {
        this.real = real;
    }

    public static RenderScript create(Context ctx) {
        try {
            return new RenderScript(android.renderscript.RenderScript.create(ctx));
        } catch (android.renderscript.RSRuntimeException e) {
            throw new RSRuntimeException(e);
        }
    }

    public void destroy() {
        real.destroy();
    }
}
