/*
 * Sends the poster's stored message for the thread's user, then opens the friend's single chat
 * screen. DelayedSingleChatPosterFromThread schedules it 1500 ms after that runnable runs.
 */
package app.chat;

class DelayedSingleChatOpenerFromThread implements Runnable {
    final DelayedSingleChatPosterFromThread poster;

    DelayedSingleChatOpenerFromThread(DelayedSingleChatPosterFromThread poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        ChatManager.getInstance().sendSingleChat(poster.message, poster.callback.thread.userId);
        ChatLauncher.startSingleFriendChatActivity(poster.callback.thread.activity,
                poster.callback.thread.friendId,
                poster.callback.thread.friendName,
                false,
                false,
                poster.callback.thread.userId);
    }
}
