package com.lantazo.adSdk.utility;

import android.content.Context;

/**
 * Device metrics used by the ad views.
 */
public class DeviceUtility {

    /**
     * Width of the display in pixels.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
