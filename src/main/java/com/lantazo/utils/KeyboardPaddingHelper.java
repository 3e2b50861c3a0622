/*
 * Keeps a view's bottom padding equal to the height the soft keyboard covers, so content stays
 * above it. The constructor registers a global layout listener on the activity's decor view. On
 * each layout pass the listener compares the visible window frame with the screen height and
 * updates the target's padding.
 */
package com.lantazo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPaddingHelper {

    private View rootView;
    private View targetView;

    public KeyboardPaddingHelper(Activity activity, View view) {
        rootView = activity.getWindow().getDecorView();
        targetView = view;
        // Below API 19 no listener is added, so the padding never changes.
        if (Build.VERSION.SDK_INT >= 19) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int screenHeight = rootView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Covered height is screen height minus the visible frame's bottom, e.g. 1920 − 1200 =
            // 720 pixels; any non-zero gap is treated as the keyboard.
            int keypadHeight = screenHeight - r.bottom;

            if (keypadHeight != 0) {
                // keyboard is open
                if (targetView.getPaddingBottom() != keypadHeight) {
                    // This also resets left, top and right padding to 0.
                    targetView.setPadding(0, 0, 0, keypadHeight);
                }
            } else {
                // keyboard is closed
                if (targetView.getPaddingBottom() != 0) {
                    targetView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };
}
