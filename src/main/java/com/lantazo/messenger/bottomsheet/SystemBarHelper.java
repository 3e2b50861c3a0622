/*
 * Measures system bar geometry for a dialog's window. The constructor reads the orientation, the
 * emulator keys property, the theme's and the hosting activity's translucent-navigation setting
 * and the display's smallest width, and it stores the status bar height. When translucent
 * navigation is on, it also marks the dialog window translucent. getNavigationBarHeight then
 * combines the stored orientation, smallest width and property with the platform config to return
 * a pixel height, or 0 when no bar is expected.
 */
package com.lantazo.messenger.bottomsheet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SystemBarHelper {
    private final Dialog dialog;
    int statusBarHeight;
    boolean hasTranslucentNavigation;
    private boolean isPortrait;
    private float screenSmallestDp;
    private String mainKeysProperty;

    /**
     * The context must be an Activity, because its window flags are read through a cast. When
     * translucent navigation applies, the dialog must already have a window, since the constructor
     * writes flags to it.
     */
    SystemBarHelper(Dialog dialog, Context context) {
        this.dialog = dialog;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // the emulator property can override whether a navigation bar is shown
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            mainKeysProperty = (String) get.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable t) {
            mainKeysProperty = null;
        }

        // Translucent navigation counts as on if either the theme attribute or the activity
        // window's flag sets it; the flag check can only raise the value from false to true.
        int[] attrs = {android.R.attr.windowTranslucentNavigation};
        TypedArray a = context.obtainStyledAttributes(attrs);
        try {
            hasTranslucentNavigation = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        WindowManager.LayoutParams winParams = ((Activity) context).getWindow().getAttributes();
        boolean winTranslucentNavigation = (winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
        if (winTranslucentNavigation) {
            hasTranslucentNavigation = true;
        }

        screenSmallestDp = computeSmallestDp(wm);
        if (hasTranslucentNavigation)
            setTranslucentStatusFlag(true);

        // Resolves to 0 when the platform has no such dimen.
        statusBarHeight = getDimenPixelSizeByName(context.getResources(), "status_bar_height");
    }

    private int getDimenPixelSizeByName(Resources resources, String dimenName) {
        int resourceId = resources.getIdentifier(dimenName, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so a missing resource yields 0 pixels
        // instead of an exception.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private float computeSmallestDp(WindowManager wm) {
        DisplayMetrics metrics = new DisplayMetrics();
        // From API 17 the real metrics include the area covered by system bars. Example: 1080 x
        // 1920 px at density 2.625 gives 411.4 x 731.4 dp, so 411.4 is returned.
        if (Build.VERSION.SDK_INT >= 17)
            wm.getDefaultDisplay().getRealMetrics(metrics);
        else
            wm.getDefaultDisplay().getMetrics(metrics);

        float widthDp = metrics.widthPixels / metrics.density;
        float heightDp = metrics.heightPixels / metrics.density;
        return Math.min(widthDp, heightDp);
    }

    private boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // The platform flag is the base answer. The emulator property overrides it: "1" forces no
        // bar, "0" forces one, and any other value leaves it as is. Without the flag, a device
        // with no permanent menu key is taken to have a bar.
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            if ("1".equals(mainKeysProperty))
                hasNav = false;
            else if ("0".equals(mainKeysProperty))
                hasNav = true;
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Only reached from getNavigationBarHeight in landscape, where it reduces to a smallest width
     * of at least 600 dp: an 800 dp tablet qualifies and a 411 dp phone does not.
     */
    private boolean isLargeScreen() {
        return screenSmallestDp >= 600 || isPortrait;
    }

    private void setTranslucentStatusFlag(boolean on) {
        Window win = this.dialog.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on)
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        else
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        win.setAttributes(winParams);
        // Translucent navigation is set on the dialog window whatever the value of on.
        win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        // Portrait uses the portrait height. Landscape reports a bar height only on large screens
        // and 0 otherwise. The orientation is the one captured at construction, not the current
        // one.
        if (Build.VERSION.SDK_INT >= 14 && hasNavigationBar(context)) {
            String key;
            if (isPortrait)
                key = "navigation_bar_height";
            else if (isLargeScreen())
                key = "navigation_bar_height_landscape";
            else
                return 0;
            return getDimenPixelSizeByName(res, key);
        }
        return 0;
    }
}
