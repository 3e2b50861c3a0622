// Stand-in for com.livefront.bridge.Bridge (livefront Bridge), which no registry serves: a small working
// replacement. The target's state goes through the SavedStateHandler into a Bundle of its own, which is
// kept here (in memory and, as bytes, in SharedPreferences so it outlives the process); the system's
// outState carries only the key to it, as with the library.
package com.livefront.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class Bridge {
    private static final String KEY_UUID = "uuid_%s";
    private static final String PREFS = "com.livefront.bridge";

    private static SharedPreferences prefs;
    private static SavedStateHandler handler;
    private static final Map<String, Bundle> bundles = new HashMap<>();
    private static final Map<Object, String> uuids = new WeakHashMap<>();

    public static void initialize(Context context, SavedStateHandler savedStateHandler) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        handler = savedStateHandler;
    }

    public static synchronized void saveInstanceState(Object target, Bundle state) {
        if (handler == null || state == null) {
            return;
        }
        String uuid = uuids.get(target);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            uuids.put(target, uuid);
        }
        Bundle bundle = new Bundle();
        handler.saveInstanceState(target, bundle);
        bundles.put(uuid, bundle);
        state.putString(String.format(KEY_UUID, target.getClass().getName()), uuid);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            prefs.edit().putString(uuid, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)).apply();
        } catch (RuntimeException e) {
            // Not every value can be written out; the copy in memory still serves this process.
        } finally {
            parcel.recycle();
        }
    }

    public static synchronized void restoreInstanceState(Object target, Bundle state) {
        if (handler == null || state == null) {
            return;
        }
        String uuid = state.getString(String.format(KEY_UUID, target.getClass().getName()));
        if (uuid == null) {
            return;
        }
        uuids.put(target, uuid);
        Bundle bundle = bundles.get(uuid);
        if (bundle == null) {
            bundle = readFromDisk(uuid, target.getClass().getClassLoader());
        }
        if (bundle != null) {
            handler.restoreInstanceState(target, bundle);
        }
    }

    /** Forgets what was saved for the target, unless it is being rebuilt for a configuration change. */
    public static synchronized void clear(Object target) {
        if (target instanceof android.app.Activity && ((android.app.Activity) target).isChangingConfigurations()) {
            return;
        }
        String uuid = uuids.remove(target);
        if (uuid != null) {
            bundles.remove(uuid);
            if (prefs != null) {
                prefs.edit().remove(uuid).apply();
            }
        }
    }

    private static Bundle readFromDisk(String uuid, ClassLoader loader) {
        String encoded = prefs == null ? null : prefs.getString(uuid, null);
        if (encoded == null) {
            return null;
        }
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Bundle bundle = parcel.readBundle(loader);
            bundles.put(uuid, bundle);
            return bundle;
        } finally {
            parcel.recycle();
        }
    }
}
