/*
 * Gives a static entry point that takes an Activity and, as written, does nothing.
 */
package com.lantazo.utils;

import android.app.Activity;

public class VendorAppStarter {

    public static void startVendorApp(Activity activity) {
    }
}
