/*
 * Matched on "vivo". Auto-start probes the permission manager first, then an iqoo.secure whitelist
 * screen; power saving has one iqoo.secure activity as its only candidate.
 */
package app.core.device.rom;

/**
 * Funtouch OS (Vivo).
 */
public class RomDeviceTypeG extends RomDevice {

    public RomDeviceTypeG() {
        super("vivo");
        addAutoStart("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
        addAutoStart("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
        addPowerSaving("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager");
    }
}
