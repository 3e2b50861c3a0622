/*
 * Base for vendor ROM detectors. A subclass passes its manufacturer name and registers candidate
 * activities for each action in its constructor. getActionIntent then probes them in registration
 * order through the PackageManager and returns the first that resolves, or null. Notification
 * settings use the platform's per-app screen on every subclass, since no subclass overrides that
 * case. DeviceHelper asks the detector for these intents, so a null here makes the action
 * unavailable there.
 */
package app.core.device.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import app.core.device.actions.DeviceHelper;

/**
 * A ROM known by its manufacturer name. Each action maps to candidate screens of the vendor's
 * system apps; the first one installed on the device is used. Notification settings fall back to
 * the system's own per-app notification screen.
 */
public abstract class RomDevice implements RomDeviceTypeC {

    private final String manufacturer;
    private final List<ComponentName> autoStart = new ArrayList<>();
    private final List<ComponentName> powerSaving = new ArrayList<>();

    protected RomDevice(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    protected void addAutoStart(String pkg, String cls) {
        autoStart.add(new ComponentName(pkg, cls));
    }

    protected void addPowerSaving(String pkg, String cls) {
        powerSaving.add(new ComponentName(pkg, cls));
    }

    @Override
    public boolean isThatRom() {
        // Either field may match, ignoring case, so a name of "xiaomi" also fits a device that
        // reports "Xiaomi" as its brand but a different manufacturer.
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) || manufacturer.equalsIgnoreCase(Build.BRAND);
    }

    @Override
    public String getDeviceManufacturer() {
        return manufacturer;
    }

    @Override
    public Intent getActionIntent(Context context, DeviceHelper.DeviceAction action) {
        switch (action) {
            case ACTION_AUTOSTART:
                // An empty list, as when a subclass registers no auto-start screen, yields null.
                return firstResolvable(context, autoStart);
            case ACTION_POWERSAVING:
                return firstResolvable(context, powerSaving);
            case ACTION_NOTIFICATIONS:
                Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                // The package is set under both the platform extra and the plain
                // "app_package"/"app_uid" keys, so a settings screen that reads either form finds
                // it.
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
                // Offered only when some installed activity resolves it, otherwise null, as with
                // the component lists.
                return resolvable(context, intent) ? intent : null;
            default:
                return null;
        }
    }

    private static Intent firstResolvable(Context context, List<ComponentName> components) {
        for (ComponentName component : components) {
            Intent intent = new Intent().setComponent(component);
            if (resolvable(context, intent)) {
                return intent;
            }
        }
        return null;
    }

    private static boolean resolvable(Context context, Intent intent) {
        // A non-null ResolveInfo means an installed activity would take the intent;
        // MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT.
        return context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
