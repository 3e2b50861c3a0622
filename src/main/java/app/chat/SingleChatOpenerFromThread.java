/*
 * Opens the friend's single chat screen on the UI thread from the callback's thread values, after
 * onResultFoundFromThread has already sent the message directly.
 */
package app.chat;

class SingleChatOpenerFromThread implements Runnable {
    final LinkPreviewCallback callback;

    SingleChatOpenerFromThread(LinkPreviewCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        ChatLauncher.startSingleFriendChatActivity(callback.thread.activity,
                callback.thread.friendId,
                callback.thread.friendName,
                false,
                false,
                callback.thread.userId);
    }
}
