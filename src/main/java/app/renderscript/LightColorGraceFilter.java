/*
 * Wraps the lightcolorgracefilter RenderScript script with the same layout as the elegen wrapper.
 * Allocations, a script handle and five floats go into script globals by index, and invoke_filter
 * runs invokable 0.
 */
package app.renderscript;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class LightColorGraceFilter extends ScriptC {
    private Element __ALLOCATION;
    private Element __F32;
    private Element __SCRIPT;
    private Element __U8_4;
    private Allocation gIn;
    private Allocation gOut;
    private Script gScript;

    public LightColorGraceFilter(RenderScript drs) {
        // Both 32-bit and 64-bit bitcode are passed, so the runtime can choose the variant that
        // matches the process.
        super(drs, "lightcolorgracefilter", LightColorGraceBitCode.getBitCode32(), LightColorGraceBitCode.getBitCode64());
        this.__ALLOCATION = Element.ALLOCATION(drs);
        this.__SCRIPT = Element.SCRIPT(drs);
        this.__F32 = Element.F32(drs);
        this.__U8_4 = Element.U8_4(drs);
    }

    public void invoke_filter() {
        // Runs invokable 0 against the globals as currently set, so update the floats before each
        // call.
        invoke(0);
    }

    public synchronized void set_bottom(float f) {
        setVar(7, f);
    }

    public synchronized void set_gIn(Allocation av) {
        setVar(0, av);
        this.gIn = av;
    }

    public synchronized void set_gOut(Allocation av) {
        setVar(1, av);
        this.gOut = av;
    }

    public synchronized void set_gScript(Script ls) {
        // In this script the handle sits at index 3, and gamma, low, high, bottom and top take 4
        // to 8.
        setVar(3, ls);
        this.gScript = ls;
    }

    public synchronized void set_gamma(float f) {
        setVar(4, f);
    }

    public synchronized void set_high(float f) {
        setVar(6, f);
    }

    public synchronized void set_low(float f) {
        setVar(5, f);
    }

    public synchronized void set_top(float f) {
        setVar(8, f);
    }
}
