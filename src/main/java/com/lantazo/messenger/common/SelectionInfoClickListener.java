/*
 * Handles the group bar's info icon: it clears the selection and opens a seen-by dialog for the
 * captured message.
 */
package com.lantazo.messenger.common;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import chat.message.ChatMessageDTO;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.groupchat.activity.SeenByDialogFragment;

import java.util.Vector;

/**
 * Keeps the views and message captured when highlightGroupChat ran, so a click works on that
 * message.
 */
class SelectionInfoClickListener implements View.OnClickListener {
    final GroupChatActivity activity;
    final ChatMessageDTO message;
    final RelativeLayout normalLayout;
    final RelativeLayout selectLayout;
    final Vector messages;

    SelectionInfoClickListener(GroupChatActivity activity, ChatMessageDTO message, RelativeLayout normalLayout, RelativeLayout selectLayout, Vector messages) {
        this.activity = activity;
        this.message = message;
        this.normalLayout = normalLayout;
        this.selectLayout = selectLayout;
        this.messages = messages;
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared and the bar reset before the dialog opens; the tag id is sent under
        // "friendId" and the message date under "timeout".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                message.setIsSelected(false);
                normalLayout.setVisibility(View.VISIBLE);
                MessageSelectionHelper.resetGroupSelection(activity, selectLayout);
                final SeenByDialogFragment seenByDialogFragment = new SeenByDialogFragment();
                final Bundle bundle = new Bundle();
                bundle.putString("packet_id", message.getPacketID());
                bundle.putLong("friendId", message.getTagId());
                bundle.putLong("timeout", message.getMessageDate());
                seenByDialogFragment.setArguments(bundle);
                // The raw Vector is cast back to its item type; the item is matched by reference,
                // and if none matches the dialog gets no item.
                for (ChatMessageItem messageItem : (Vector<ChatMessageItem>) messages) {
                    if (messageItem.getMessageDTO() == message) {
                        seenByDialogFragment.setMesageBridge(messageItem);
                        break;
                    }
                }
                seenByDialogFragment.show(activity.getSupportFragmentManager(), null);
            }
        });
    }
}
