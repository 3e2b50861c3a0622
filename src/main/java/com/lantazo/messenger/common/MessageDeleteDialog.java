/*
 * Handles the message-level delete menu: both delete items stop audio for this message id, then
 * post a fixed event code with the stored DTO, while cancel posts its code with no payload.
 */
package com.lantazo.messenger.common;

import android.content.DialogInterface;

import com.lantazo.messenger.common.chatitem.AudioMessageViewCreator;
import com.lantazo.ringagent.R;

import app.chat.listener.ActivityListenerRegistry;

public class MessageDeleteDialog extends DeleteMessageDialog {


    public MessageDeleteDialog(long messageId) {
        super(messageId);
    }

    @Override
    public void onClick(DialogInterface dialog, int item_id) {
        switch(item_id) {
            case R.id.item_your_device:
                AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(messageId);
                ActivityListenerRegistry.getInstence().notifyActivity(1014, deletedChatMessage);
                break;
            case R.id.item_both_device:
                AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(messageId);
                ActivityListenerRegistry.getInstence().notifyActivity(1013, deletedChatMessage);
                break;
            case R.id.item_cancel:
                ActivityListenerRegistry.getInstence().notifyActivity(1012, null);
                break;
        }
    }
}
