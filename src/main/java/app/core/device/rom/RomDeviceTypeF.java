/*
 * Matched on "oppo". Two safecenter startup-list activities are tried in turn for auto-start, the
 * first installed one winning; power saving has a single candidate.
 */
package app.core.device.rom;

/**
 * ColorOS (Oppo).
 */
public class RomDeviceTypeF extends RomDevice {

    public RomDeviceTypeF() {
        super("oppo");
        addAutoStart("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
        addAutoStart("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity");
        addPowerSaving("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity");
    }
}
