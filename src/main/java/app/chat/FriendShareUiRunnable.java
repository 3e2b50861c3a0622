/*
 * Runs on the UI thread with FriendShareTask's finished items. It opens the friend chat share
 * screen using the task's activity, user, friend name and id, and
 * ChatConstants.chatMediaSpanCount.
 */
package app.chat;

import java.util.ArrayList;

class FriendShareUiRunnable implements Runnable {
    final FriendShareTask task;
    final ArrayList items;

    FriendShareUiRunnable(FriendShareTask task, ArrayList items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void run() {
        ChatLauncher.startFriendChatFromImageVideoShare(task.activity,
                task.userId,
                task.friendName,
                ChatConstants.chatMediaSpanCount,
                items,
                task.friendId);
    }
}
