/*
 * Suppresses repeated messages to the user. Each show method displays a toast or Snackbar only if
 * the same resource id or string was not displayed in the last 4000 ms, then stamps the time in
 * recentObjects. isRecentRequested applies the same idea to string keys in a separate map with a
 * 10000 ms window. All public methods are synchronized on the class, so both static maps are
 * accessed under one lock, and entries are never removed.
 */
package com.lantazo.messenger.common;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

public class ThrottledToast {
    /**
     * Keys mix boxed Integer resource ids and Strings compared by equals, so id 5 and the text "5"
     * are separate entries.
     */
    private final static Map<Object, Long> recentObjects = new HashMap<>();
    private final static Map<String, Long> recentKeys = new HashMap<>();

    /**
     * Not synchronized itself; it is called only from synchronized methods. The window is
     * inclusive: after a display at t, a repeat at t+4000 is suppressed and one at t+4001 is
     * shown.
     */
    private static boolean wasRecentlyShown(Object message) {
        Long recent = recentObjects.get(message);
        if (recent == null)
            return false;

        long now = System.currentTimeMillis();
        return recent + 4000L >= now;
    }

    /**
     * This is the same test over recentKeys, with a 10000 ms window. A key that is not recent is
     * reported as such and stamped now, so a repeat within the window is reported as recent.
     */
    public synchronized static boolean isRecentRequested(String key) {
        Long recent = recentKeys.get(key);
        long now = System.currentTimeMillis();
        if (recent != null && recent + 10000L >= now)
            return true;

        recentKeys.put(key, now);
        return false;
    }

    public synchronized static void show(Context ctx, int messageResId) {
        if (wasRecentlyShown(messageResId))
            return;

        Toast.makeText(ctx, messageResId, Toast.LENGTH_LONG).show();
        // The time is recorded only after an actual display, so suppressed calls do not extend the
        // window.
        recentObjects.put(messageResId, System.currentTimeMillis());
    }

    public synchronized static void showShort(Context ctx, int messageResId) {
        if (wasRecentlyShown(messageResId))
            return;

        Toast.makeText(ctx, messageResId, Toast.LENGTH_SHORT).show();
        recentObjects.put(messageResId, System.currentTimeMillis());
    }

    /**
     * Shares recentObjects with the toast methods, so a string just toasted is also held back here
     * within the window.
     */
    public synchronized static void showSnake(View root, String message) {
        if (wasRecentlyShown(message))
            return;

        Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
        recentObjects.put(message, System.currentTimeMillis());
    }

    public synchronized static void show(Context ctx, String message) {
        if (wasRecentlyShown(message))
            return;

        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        recentObjects.put(message, System.currentTimeMillis());
    }

    public synchronized static void showShort(Context ctx, String message) {
        if (wasRecentlyShown(message))
            return;

        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        recentObjects.put(message, System.currentTimeMillis());
    }
}
