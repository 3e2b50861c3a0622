/*
 * When run, schedules a DelayedGroupChatOpener 1000 ms later on a new Handler bound to the calling
 * thread's Looper.
 */
package app.chat;

import android.os.Handler;

class DelayedGroupChatPoster implements Runnable {
    final LinkResultCallback callback;

    DelayedGroupChatPoster(LinkResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new DelayedGroupChatOpener(this), 1000L);
    }
}
