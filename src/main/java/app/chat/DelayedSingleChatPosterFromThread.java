/*
 * Carries the callback and message to DelayedSingleChatOpenerFromThread and schedules it 1500 ms
 * after run, on a Handler for the calling thread's Looper. LinkPreviewCallback posts it to the UI
 * thread.
 */
package app.chat;

import android.os.Handler;

import chat.message.ChatMessageDTO;

class DelayedSingleChatPosterFromThread implements Runnable {
    final LinkPreviewCallback callback;
    final ChatMessageDTO message;

    DelayedSingleChatPosterFromThread(LinkPreviewCallback callback, ChatMessageDTO message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new DelayedSingleChatOpenerFromThread(this), 1500L);
    }
}
