/*
 * Opens the single friend chat screen with the callback thread's activity, friend id, name and
 * user id. The message was already sent before this is posted.
 */
package app.chat;

class SingleChatOpener implements Runnable {
    final LinkPreviewCallback callback;

    SingleChatOpener(LinkPreviewCallback callback) {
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
