/*
 * Keeps the link preview callback and the built message. When run, it schedules
 * DelayedSingleChatOpener 1500 ms later on a Handler tied to the calling thread's Looper.
 */
package app.chat;

import android.os.Handler;

import chat.message.ChatMessageDTO;

class DelayedSingleChatPoster implements Runnable {
    final LinkPreviewCallback callback;
    final ChatMessageDTO message;

    DelayedSingleChatPoster(LinkPreviewCallback callback, ChatMessageDTO message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new DelayedSingleChatOpener(this), 1500L);
    }
}
