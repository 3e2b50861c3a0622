/*
 * Matched on "letv"; one letvsafe activity each for auto-start and background-app power saving,
 * with notifications left to the platform screen.
 */
package app.core.device.rom;

/**
 * EUI (Letv).
 */
public class RomDeviceTypeI extends RomDevice {

    public RomDeviceTypeI() {
        super("letv");
        addAutoStart("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
        addPowerSaving("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity");
    }
}
