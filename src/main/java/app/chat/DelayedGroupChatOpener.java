/*
 * Opens the group chat screen for the callback thread's activity and tag id.
 * DelayedGroupChatPoster schedules it one second later.
 */
package app.chat;

class DelayedGroupChatOpener implements Runnable {
    final DelayedGroupChatPoster poster;

    DelayedGroupChatOpener(DelayedGroupChatPoster poster) {
        this.poster = poster;
    }

    @Override
    public void run() {
        ChatLauncher.startGroupChatActivity(poster.callback.thread.activity,
                poster.callback.thread.tagId,
                false);
    }
}
