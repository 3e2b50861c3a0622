/*
 * Matched on "xiaomi"; registers the security-center auto-start screen and the power-keeper
 * hidden-apps screen as the only candidates.
 */
package app.core.device.rom;

/**
 * MIUI (Xiaomi).
 */
public class RomDeviceTypeD extends RomDevice {

    public RomDeviceTypeD() {
        super("xiaomi");
        addAutoStart("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        addPowerSaving("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity");
    }
}
