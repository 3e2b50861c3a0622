package app.core.device.rom;

import android.content.Context;
import android.content.Intent;

import app.core.device.actions.DeviceHelper;

/**
 * A vendor system (ROM) detector: tells whether the running system is that ROM and which screen
 * of it handles a device action.
 */
public interface RomDeviceTypeC {

    boolean isThatRom();

    String getDeviceManufacturer();

    /**
     * The intent that opens the ROM's screen for the action, or null when the ROM has none.
     */
    Intent getActionIntent(Context context, DeviceHelper.DeviceAction action);
}
