/*
 * When run, schedules a DelayedGroupChatOpenerFromThread 1000 ms later. The no-argument Handler
 * needs the calling thread to have a Looper.
 */
package app.chat;

import android.os.Handler;

class DelayedGroupChatPosterFromThread implements Runnable {
    final LinkResultCallback callback;

    DelayedGroupChatPosterFromThread(LinkResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new DelayedGroupChatOpenerFromThread(this), 1000L);
    }
}
