/*
 * Matched on "samsung". No auto-start screen is registered, so that action has no intent; power
 * saving tries two battery activities in turn.
 */
package app.core.device.rom;

/**
 * One UI (Samsung).
 */
public class RomDeviceTypeH extends RomDevice {

    public RomDeviceTypeH() {
        super("samsung");
        addPowerSaving("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity");
        addPowerSaving("com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity");
    }
}
