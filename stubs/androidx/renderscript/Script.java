// Stand-in for androidx.renderscript.Script (RenderScript support library), which no registry serves:
// wraps an android.renderscript.Script; setVar hands the wrapped platform objects on.
package androidx.renderscript;

public class Script extends BaseObj {
    private android.renderscript.Script real;

    Script(RenderScript rs) {
        super(rs);
    }

    void setReal(android.renderscript.Script real) {
        this.real = real;
    }

    @Override
    android.renderscript.Script real() {
        return real;
    }

    public void setVar(int index, float v) {
        real.setVar(index, v);
    }

    public void setVar(int index, int v) {
        real.setVar(index, v);
    }

    public void setVar(int index, BaseObj o) {
        real.setVar(index, realOf(o));
    }
}
