/*
 * Holds one process-wide partial wake lock that keeps the CPU running while the screen may be off.
 * startWakeLock builds and acquires a new lock only when none is held, and releaseWakeLock drops
 * it before its timeout; both log failures instead of throwing.
 */
package com.lantazo.ringme;

import android.content.Context;
import android.os.PowerManager;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

public class KeepAliveWakeLock {
    static String TAG = "KeepAliveService";
    private static KeepAliveWakeLock instance = new KeepAliveWakeLock();
    private PowerManager.WakeLock wakeLock;

    private KeepAliveWakeLock() {
        super();
    }

    public static KeepAliveWakeLock getInstance() {
        if (KeepAliveWakeLock.instance == null) {
            KeepAliveWakeLock.instance = new KeepAliveWakeLock();
        }
        return KeepAliveWakeLock.instance;
    }

    public void releaseWakeLock() {
        try {
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
                // Clearing the field lets the next startWakeLock create a fresh lock instead of
                // reusing this one.
                this.wakeLock = null;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(KeepAliveWakeLock.TAG, "releaseWakeLock " + e.toString());
        }
    }
    public void startWakeLock(int time) {
        try {
            if (this.wakeLock == null || !this.wakeLock.isHeld()) {
                PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
                this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "keepCpuAlivePArtiallyFromKeepAliveService");
                // The timeout is five seconds shorter than the requested time, so the lock expires
                // on its own. For example, a time of 60000 holds it for at most 55000 ms.
                this.wakeLock.acquire(time - 5000);
            }
        } catch (Exception e) {
            ShareHelper.errorLog(KeepAliveWakeLock.TAG, "startWakeLock===" + e.toString());
        }
    }
}
