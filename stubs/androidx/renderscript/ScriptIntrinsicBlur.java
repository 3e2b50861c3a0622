// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (RenderScript support library), which no registry
// serves: wraps android.renderscript.ScriptIntrinsicBlur.
package androidx.renderscript;

public class ScriptIntrinsicBlur extends Script {
    private final android.renderscript.ScriptIntrinsicBlur blur;

    private ScriptIntrinsicBlur(RenderScript rs, android.renderscript.ScriptIntrinsicBlur blur) {
        super(rs);
        this.blur = blur;
        setReal(blur);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(rs, android.renderscript.ScriptIntrinsicBlur.create(rs.real, e.real));
    }

    /**
     * A radius outside (0, 25] throws android.renderscript.RSIllegalArgumentException here, not
     * the library's own exception class.
     */
    public void setRadius(float radius) {
        blur.setRadius(radius);
    }

    public void setInput(Allocation ain) {
        blur.setInput(ain.real);
    }

    public void forEach(Allocation aout) {
        blur.forEach(aout.real);
    }
}
