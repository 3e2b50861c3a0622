/*
 * Handles the device-level delete menu: each item sends a fixed event code to the activity
 * listener registry with no payload.
 */
package com.lantazo.messenger.common;

import android.content.DialogInterface;

import com.lantazo.messenger.common.chatitem.AudioMessageViewCreator;
import com.lantazo.ringagent.R;

import app.chat.listener.ActivityListenerRegistry;

public class DeviceDeleteDialog extends DeleteMessageDialog {

    public DeviceDeleteDialog(long messageId) {
        super(messageId);
    }

    @Override
    public void onClick(DialogInterface dialog, int item_id) {
        // Both delete choices stop any audio playback for this message id before notifying. Cancel
        // only notifies, and ids outside the three cases are ignored.
        switch(item_id) {
            case R.id.item_your_device:
                AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(messageId);
                ActivityListenerRegistry.getInstence().notifyActivity(1016, null);
                break;
            case R.id.item_both_device:
                AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(messageId);
                ActivityListenerRegistry.getInstence().notifyActivity(1015, null);
                break;
            case R.id.item_cancel:
                ActivityListenerRegistry.getInstence().notifyActivity(1027, null);
                break;
        }
    }
}
