package com.lantazo.mediaplayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Overlay ("float window") permission on MIUI and Meizu ROMs, where the standard overlay settings
 * screen is missing and the permission is an app op the vendor's security app manages.
 */
public class FloatWindowPermissionHelper {

    /**
     * Whether the call and chat notifications are posted as ongoing.
     */
    public static boolean ongoingNotification = false;

    /**
     * Whether the download and authentication notifications are posted as ongoing.
     */
    public static boolean ongoing = false;

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden in the SDK.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(systemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isMeizu() {
        return (Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme"))
                || "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the app op allows this app to draw over other apps; false when it is refused or
     * cannot be read.
     */
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The MIUI security app's permission editor for the package, to start for a result.
     */
    public static Intent toFloatWindowPermission(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", packageName);
        return intent;
    }

    /**
     * Opens the Meizu security app's page for this app; the result comes back with requestCode.
     */
    public static void applyPermissionForMeizu(Activity activity, int requestCode) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("packageName", activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }
}
