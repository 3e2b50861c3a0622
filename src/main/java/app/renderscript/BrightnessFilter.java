/*
 * Wraps the editbrightnessfilter RenderScript script. Setters push two allocations, a script
 * handle and one float into script globals by index. invoke_filter then runs invokable 0.
 */
package app.renderscript;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class BrightnessFilter extends ScriptC {
    private Element __ALLOCATION;
    private Element __F32;
    private Element __SCRIPT;
    private Element __U8_4;
    private Allocation gIn;
    private Allocation gOut;
    private Script gScript;

    public BrightnessFilter(RenderScript drs) {
        super(drs, "editbrightnessfilter", BrightnessBitCode.getBitCode32(), BrightnessBitCode.getBitCode64());
        this.__ALLOCATION = Element.ALLOCATION(drs);
        this.__SCRIPT = Element.SCRIPT(drs);
        this.__F32 = Element.F32(drs);
        this.__U8_4 = Element.U8_4(drs);
    }

    public void invoke_filter() {
        // Runs invokable 0 against the globals as currently set, so call the setters first.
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
        setVar(2, ls);
        this.gScript = ls;
    }

    public synchronized void set_value(float f) {
        // The float goes straight to slot 3 with no Java copy, so its current value cannot be read
        // back here.
        setVar(3, f);
    }
}
