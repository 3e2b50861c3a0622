// Stand-in for com.unity3d.services.core.misc.Utilities (Unity Ads 3.x), which no registry serves:
// the helper the app borrows to run work on the main thread.
package com.unity3d.services.core.misc;

import android.os.Handler;
import android.os.Looper;

public class Utilities {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
