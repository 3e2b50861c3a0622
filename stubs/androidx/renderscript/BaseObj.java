// Stand-in for androidx.renderscript.BaseObj (RenderScript support library), which no registry serves:
// the base of the stand-in RenderScript objects, which hold their data in Java (nothing to free).
package androidx.renderscript;

public abstract class BaseObj {
    final RenderScript mRS;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }

    public void destroy() {
    }
}
