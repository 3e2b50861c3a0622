/*
 * Answers whether the calling process or this app holds the internet and network-state
 * permissions; each public check passes one permission to a shared loop that tests its granted
 * status.
 */
package com.sm.shurjopaysdk.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    private static boolean hasPermission(final Context context, final String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean hasAllPermissions(final Context context, final String...permissions) {
        boolean hasAllPermissions=true;
        // Every permission is checked even after one fails, so the result is false if any is
        // denied and true for an empty list.
        for(final String permission:permissions){
            if (!hasPermission(context, permission)) {
                hasAllPermissions=false;
            }
        }
        return hasAllPermissions;
    }

    public static boolean doesUserHaveInternetPermission(final Context context) {
        return hasAllPermissions(context, Manifest.permission.INTERNET);
    }

    public static boolean doesUserHaveNetworkStatePermission(final Context context) {
        return hasAllPermissions(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }
}
