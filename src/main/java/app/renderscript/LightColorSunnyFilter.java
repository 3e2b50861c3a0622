/*
 * Wraps the lightcolorsunnyfilter RenderScript script. Setters push two allocations, a script
 * handle and an integer width and height into script globals by index, and invoke_filter runs
 * invokable 0.
 */
package app.renderscript;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class LightColorSunnyFilter extends ScriptC {
    private Element __ALLOCATION;
    private Element __F32;
    private Element __I32;
    private Element __SCRIPT;
    private Element __U8_4;
    private Allocation gIn;
    private Allocation gOut;
    private Script gScript;

    public LightColorSunnyFilter(RenderScript drs) {
        super(drs, "lightcolorsunnyfilter", LightColorSunnyBitCode.getBitCode32(), LightColorSunnyBitCode.getBitCode64());
        this.__ALLOCATION = Element.ALLOCATION(drs);
        this.__SCRIPT = Element.SCRIPT(drs);
        this.__F32 = Element.F32(drs);
        this.__I32 = Element.I32(drs);
        this.__U8_4 = Element.U8_4(drs);
    }

    public void invoke_filter() {
        // Runs invokable 0 using the globals bound last, so set the size and allocations before
        // calling it.
        invoke(0);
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
        // The handle goes to index 3 here, not 2, because indices are specific to each script.
        setVar(3, ls);
        this.gScript = ls;
    }

    public synchronized void set_height(int i) {
        // Height goes to index 10 and width to 9; swapping the setters would swap the dimensions
        // the script sees.
        setVar(10, i);
    }

    public synchronized void set_width(int i) {
        setVar(9, i);
    }
}
