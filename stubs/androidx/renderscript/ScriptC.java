// Stand-in for androidx.renderscript.ScriptC (RenderScript support library), which no registry serves.
// The app's scripts hold no bitcode here (their *BitCode stand-ins give empty arrays), so invoking one
// computes nothing: its input, the allocation at its lowest slot, is copied into each other allocation of
// the same size bound to it (its outputs), which are left equal to the input.
package androidx.renderscript;

public class ScriptC extends Script {
    protected ScriptC(RenderScript rs, String resName, byte[] bitcode32, byte[] bitcode64) {
        super(rs);
    }

    protected void invoke(int slot) {
        Allocation in = null;
        for (BaseObj o : bound.values()) {
            if (!(o instanceof Allocation))
                continue;
            Allocation a = (Allocation) o;
            if (in == null)
                in = a;
            else if (a != in && a.cells.length == in.cells.length)
                System.arraycopy(in.cells, 0, a.cells, 0, in.cells.length);
        }
    }
}
