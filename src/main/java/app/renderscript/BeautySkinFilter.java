/*
 * Wraps the beautyskinbwfilter RenderScript script. The setters push allocations, a script handle
 * and a point count into script globals by index. invoke_filter then runs invokable 0 using
 * whatever was bound last.
 */
package app.renderscript;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class BeautySkinFilter extends ScriptC {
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

    public BeautySkinFilter(RenderScript drs) {
        // Supplies both the 32-bit and the 64-bit bitcode, so the runtime can load the variant
        // that matches the process.
        super(drs, "beautyskinbwfilter", BeautySkinBitCode.getBitCode32(), BeautySkinBitCode.getBitCode64());
        this.__ALLOCATION = Element.ALLOCATION(drs);
        this.__SCRIPT = Element.SCRIPT(drs);
        this.__I32 = Element.I32(drs);
        this.__U8_4 = Element.U8_4(drs);
    }

    public void invoke_filter() {
        // Runs invokable 0, which reads the globals pushed by the setters, so bind them before
        // each call.
        invoke(0);
    }

    public synchronized void set_curve_points_array(Allocation av) {
        // The setter writes script global 5 and keeps a Java reference to the allocation it bound;
        // being synchronized keeps the two in step across threads.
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
        setVar(6, i);
    }
}
