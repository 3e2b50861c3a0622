/*
 * Wraps the lightcolorwarmfilter RenderScript script. Setters bind two images, a script handle,
 * three point allocations and a point count to script globals by index, and invoke_filter runs
 * invokable 0 over whatever was bound last.
 */
package app.renderscript;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class LightColorWarmFilter extends ScriptC {
    private Element __ALLOCATION;
    private Element __I32;
    private Element __SCRIPT;
    private Element __U8_4;
    private Allocation gIn;
    private Allocation gOut;
    private Script gScript;
    private Allocation inputPointsArray;
    private Allocation pointsSecondDerivativeArray;
    private Allocation curvePointsArray;

    public LightColorWarmFilter(RenderScript drs) {
        super(drs, "lightcolorwarmfilter", LightColorWarmBitCode.getBitCode32(), LightColorWarmBitCode.getBitCode64());
        this.__ALLOCATION = Element.ALLOCATION(drs);
        this.__SCRIPT = Element.SCRIPT(drs);
        this.__I32 = Element.I32(drs);
        this.__U8_4 = Element.U8_4(drs);
    }

    public void invoke_filter() {
        // Runs invokable 0, which reads the globals pushed by the setters, so bind all of them
        // before calling it.
        invoke(0);
    }

    public synchronized void set_curve_points_array(Allocation av) {
        // Index 5 receives the curve allocation, and the field keeps a Java reference to the
        // allocation bound last.
        setVar(5, av);
        this.curvePointsArray = av;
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

    public synchronized void set_input_points_array(Allocation av) {
        setVar(3, av);
        this.inputPointsArray = av;
    }

    public synchronized void set_points_second_derivative_array(Allocation av) {
        setVar(4, av);
        this.pointsSecondDerivativeArray = av;
    }

    public synchronized void set_points_size(int i) {
        // The point count is sent alone with no Java copy; keep it in step with the point
        // allocations bound at indices 3 to 5.
        setVar(6, i);
    }
}
