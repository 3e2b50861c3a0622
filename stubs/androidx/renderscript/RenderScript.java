// Stand-in for androidx.renderscript.RenderScript (RenderScript support library), which no registry serves:
// wraps a platform android.renderscript.RenderScript context. The library's native runtime and the app's
// compiled scripts (the *BitCode classes) are not on this host, so create fails as the library does when it
// cannot load its native part (RSRuntimeException), where the app handles a device without RenderScript.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    final android.renderscript.RenderScript real;

    private RenderScript(android.renderscript.RenderScript real) {
        this.real = real;
    }

    public static RenderScript create(Context ctx) {
        throw new RSRuntimeException("Error loading RS jni library: the RenderScript runtime is not on this host");
    }

    public void destroy() {
        real.destroy();
    }
}
