/*
 * Matched on "huawei". Auto-start tries the startup-manager list first, then the protect screen;
 * power saving uses that same protect screen, so both actions may open one activity.
 */
package app.core.device.rom;

/**
 * EMUI (Huawei).
 */
public class RomDeviceTypeE extends RomDevice {

    public RomDeviceTypeE() {
        super("huawei");
        addAutoStart("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        addAutoStart("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        addPowerSaving("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
    }
}
