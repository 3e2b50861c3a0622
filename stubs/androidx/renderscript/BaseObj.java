// Stand-in for androidx.renderscript.BaseObj (RenderScript support library), which no registry serves:
// the base of the stand-in RenderScript objects, each wrapping its android.renderscript counterpart.
package androidx.renderscript;

public abstract class BaseObj {
    final RenderScript mRS;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }

    /** The platform object this one wraps. */
    abstract android.renderscript.BaseObj real();

    static android.renderscript.BaseObj realOf(BaseObj o) {
        return o == null ? null : o.real();
    }

    public void destroy() {
        real().destroy();
    }
}
