package app.core.device.actions;

import android.content.Context;
import android.content.Intent;

import com.lantazo.ring.ShareHelper;

import app.core.device.rom.GenericRomDevice;
import app.core.device.rom.RomDeviceTypeC;
import device.detect.DeviceLocator;

/**
 * Opens the system screens that keep the app running and notifying (auto-start, power saving,
 * notification priority) on the ROM the device runs. A device no detector knows gets the stock
 * Android screens.
 */
public class DeviceHelper {

    public enum DeviceAction {
        ACTION_AUTOSTART,
        ACTION_POWERSAVING,
        ACTION_NOTIFICATIONS
    }

    private static Intent getIntent(Context context, DeviceAction action) {
        if (context == null) {
            return null;
        }
        RomDeviceTypeC device = DeviceLocator.getDevice();
        if (device == null) {
            device = new GenericRomDevice();
        }
        return device.getActionIntent(context, action);
    }

    public static boolean isActionAvailable(Context context, DeviceAction action) {
        return getIntent(context, action) != null;
    }

    public static void doAction(Context context, DeviceAction action) {
        Intent intent = getIntent(context, action);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            ShareHelper.printStackTrace("DeviceHelper", e);
        }
    }
}
