package com.lantazo.ringidvideos.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantazo.ring.App;

/**
 * The Google API key (YouTube player, Places) from the app manifest's meta-data
 * "com.google.android.geo.API_KEY"; "" when the manifest has none.
 */
public class ApiKeyProvider {
    private static final String META_DATA_KEY = "com.google.android.geo.API_KEY";

    public static String getApiKey() {
        try {
            ApplicationInfo info = App.getContext().getPackageManager()
                    .getApplicationInfo(App.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString(META_DATA_KEY) != null) {
                return info.metaData.getString(META_DATA_KEY);
            }
        } catch (Exception e) {
            // no package info: no key
        }
        return "";
    }
}
