/*
 * Runs on the UI thread with GroupShareTask's items and opens the group chat share screen for the
 * task's group id and activity.
 */
package app.chat;

import java.util.ArrayList;

class GroupShareUiRunnable implements Runnable {
    final GroupShareTask task;
    final ArrayList items;

    GroupShareUiRunnable(GroupShareTask task, ArrayList items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void run() {
        ChatLauncher.startGroupChatFromImageVideoShare(task.activity,
                task.groupId,
                ChatConstants.chatMediaSpanCount,
                items);
    }
}
