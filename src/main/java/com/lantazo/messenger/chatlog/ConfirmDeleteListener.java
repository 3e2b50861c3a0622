package com.lantazo.messenger.chatlog;

import android.view.View;

/**
 * Confirm action of the delete dialog. It deletes the row the bottom sheet was opened for.
 */
class ConfirmDeleteListener implements View.OnClickListener {

    final ChatLogMenuListener menuListener;

    ConfirmDeleteListener(ChatLogMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        menuListener.adapter.deleteSingleLog(menuListener.chatLog);
    }
}
