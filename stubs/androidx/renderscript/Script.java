// Stand-in for androidx.renderscript.Script (RenderScript support library), which no registry serves:
// keeps the objects bound to the script's slots (setVar); numbers are taken and dropped, as a script with no
// bitcode reads none of them.
package androidx.renderscript;

import java.util.TreeMap;

public class Script extends BaseObj {
    final TreeMap<Integer, BaseObj> bound = new TreeMap<>();

    Script(RenderScript rs) {
        super(rs);
    }

    public void setVar(int index, float v) {
    }

    public void setVar(int index, int v) {
    }

    public void setVar(int index, BaseObj o) {
        bound.put(index, o);
    }
}
