/*
 * Java binding for a RenderScript kernel loaded under the name beautyskinfilter, with setters that
 * bind script globals by index and a single invocable entry point.
 */
package com.lantazo.ring.camera.filter;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;
import androidx.renderscript.ScriptC;

public class BeautySkinScript extends ScriptC {

    private Allocation in1Allocation;
    private Allocation in2Allocation;
    private Allocation outAllocation;
    private Element allocationElement;
    private Element scriptElement;
    private Element floatElement;
    private Element rgbaElement;
    private Script scriptRef;


    public BeautySkinScript(RenderScript rs) {
        super(rs, "beautyskinfilter",
                BeautySkinBitCode.getBitCode32(),
                BeautySkinBitCode.getBitCode64());

        allocationElement = Element.ALLOCATION(rs);
        scriptElement = Element.SCRIPT(rs);
        floatElement = Element.F32(rs);
        rgbaElement = Element.U8_4(rs);



    }

    /**
     * Runs the script's exported function at index 0, using whatever globals the setters last
     * bound.
     */
    public void invoke_filter() {
        invoke(0);
    }

    /**
     * Each setter's index must match the position of the matching global in the compiled script;
     * the Java field only keeps the reference alongside it.
     */
    public synchronized void set_gIn1(Allocation in) {
        setVar(0, in);
         in1Allocation= in;
    }
    public synchronized void set_gIn2(Allocation in) {
        setVar(1, in);
         in2Allocation= in;
    }
    public synchronized void set_gOut(Allocation out) {
        setVar(2, out);
         outAllocation= out;
    }
    public synchronized void set_gScript(Script script) {
        setVar(3, script);
        scriptRef= script;
    }
    public synchronized void set_opacity(float v) {
        setVar(4, v);
    }




}
