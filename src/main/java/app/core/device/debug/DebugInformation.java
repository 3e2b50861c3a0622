/*
 * Builds one space-separated key=value line from android.os.Build fields (manufacturer, brand,
 * model, device, display, SDK level and release); nothing is cached, so each call reads them anew.
 */
package app.core.device.debug;

import android.os.Build;

/**
 * One line describing the device and system, for logs.
 */
public class DebugInformation {

    public static String getDefaultDebugInformation() {
        return "manufacturer=" + Build.MANUFACTURER
                + " brand=" + Build.BRAND
                + " model=" + Build.MODEL
                + " device=" + Build.DEVICE
                + " display=" + Build.DISPLAY
                + " sdk=" + Build.VERSION.SDK_INT
                + " release=" + Build.VERSION.RELEASE;
    }
}
