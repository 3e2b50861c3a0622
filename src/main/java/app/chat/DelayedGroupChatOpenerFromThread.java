/*
 * Opens the group chat screen for the callback thread's activity and tag id, passing false.
 * DelayedGroupChatPosterFromThread schedules it one second after that runnable runs.
 */
package app.chat;

class DelayedGroupChatOpenerFromThread implements Runnable {
    final DelayedGroupChatPosterFromThread poster;

    DelayedGroupChatOpenerFromThread(DelayedGroupChatPosterFromThread poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        ChatLauncher.startGroupChatActivity(poster.callback.thread.activity,
                poster.callback.thread.tagId,
                false);
    }
}
