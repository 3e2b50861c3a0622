/*
 * Matched on "asus"; the mobile-manager auto-start and power-saver settings screens are the sole
 * candidates for their actions.
 */
package app.core.device.rom;

/**
 * ZenUI (Asus).
 */
public class RomDeviceTypeJ extends RomDevice {

    public RomDeviceTypeJ() {
        super("asus");
        addAutoStart("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity");
        addPowerSaving("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings");
    }
}
