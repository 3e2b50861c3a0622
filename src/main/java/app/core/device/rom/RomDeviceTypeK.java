/*
 * Matched on "oneplus". Only auto-start has a candidate, so the power-saving intent is always null
 * here.
 */
package app.core.device.rom;

/**
 * OxygenOS (OnePlus).
 */
public class RomDeviceTypeK extends RomDevice {

    public RomDeviceTypeK() {
        super("oneplus");
        addAutoStart("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity");
    }
}
