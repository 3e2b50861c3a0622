// Stand-in for androidx.renderscript.RenderScript (RenderScript support library), which no registry serves.
// This host has no RenderScript runtime, and the app's scripts are not in the tree (the *BitCode stand-ins
// hold no bitcode), so the stand-ins do the work in plain Java: create gives a context, an Allocation holds a
// copy of its bitmap or array, and a script (ScriptC or the blur intrinsic) leaves its output equal to its
// input. The filters then run and leave the picture as it was.
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
