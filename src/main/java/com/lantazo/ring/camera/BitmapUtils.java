package com.lantazo.ring.camera;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen helpers of the camera screen.
 */
public class BitmapUtils {

    /**
     * Full screen: hides the status and navigation bars; they come back on a swipe and hide again.
     */
    public static void hideSystemUI(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Size of the display in pixels (x = width, y = height), without the navigation bar.
     */
    public static Point displayWidth(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }
}
