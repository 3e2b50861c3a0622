/*
 * Frame layout that tells a listener when a touch passes through it, at most once per second, and
 * still hands every event to its children.
 */
package com.lantazo.ring.videoplayer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class RingTouchRoot extends FrameLayout {

    private TouchListener touchListener;
    private long lastTouchTime;

    public RingTouchRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            long now = SystemClock.elapsedRealtime();
            // The window only restarts when the callback fires. For example, after a callback at
            // 5000 ms, a touch at 5800 is skipped and one at 6001 fires.
            if (now - lastTouchTime > 1000) { // don't spam the callbacks
                lastTouchTime = now;
                touchListener.onControllerUiTouched();
            }
        }
        // Called whether or not the listener fired, so throttling never blocks touch handling.
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTouchReceiver(TouchListener receiver) {
        touchListener = receiver;
    }


    public interface TouchListener {
        void onControllerUiTouched();
    }
}
