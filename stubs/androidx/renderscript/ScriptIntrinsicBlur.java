// Stand-in for androidx.renderscript.ScriptIntrinsicBlur (RenderScript support library), which no registry
// serves. This host has no RenderScript runtime to blur with: forEach leaves the output equal to the input.
package androidx.renderscript;

public class ScriptIntrinsicBlur extends Script {
    private Allocation input;

    private ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        System.arraycopy(input.cells, 0, aout.cells, 0, aout.cells.length);
    }
}
