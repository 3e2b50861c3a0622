/*
 * Renders system notices in a rounded bubble. By default the message text is shown as HTML.
 * Message type 17 replaces it with a screenshot notice for the message's user id, and type 18
 * replaces it with a friendship notice for the other party. Type -200 turns the row into a
 * load-more button. Tapping that button, outside editing mode, requests a history sync: friend
 * history when the tag id is 0, group history otherwise. Rows of type -200 are never highlighted,
 * by tap or by long press.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Color;
import android.text.Html;
import android.view.View;

import app.chat.ChatUtils;
import app.friends.UserHelper;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import app.chat.ChatConstants;
import app.chat.ChatManager;

public class SystemMessageItem extends MessageViewCreatorBase
        implements View.OnLongClickListener, View.OnClickListener {
    /**
     * Item type handed to the adapter, returned unchanged by getItemType.
     */
    private int itemType = 10;

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void addView(MessageViewHolder viewHolder, View convertView) {

        // Background, visibility and colour are reset on every bind because a reused holder may
        // still show the -200 layout.
        viewHolder.contentLayout.setBackgroundResource(R.drawable.textview_round_corner);
        viewHolder.groupMessageText.setVisibility(View.VISIBLE);
        viewHolder.loadMoreText.setVisibility(View.GONE);
        viewHolder.groupMessageText.setTextColor(Color.WHITE);

        long receiverId = 0;
        int messageType = getMessageDTO().getMessageType();
        String message = getMessageDTO().getMessage();
        if (messageType == 17) {
            message = ChatUtils.getScreenShotMessage(getMessageDTO().getUserId());
        } else if (messageType == 18) {
            // The other party is the friend id unless that equals the current user's table id, in
            // which case it is the user id; for example, with current id 7, friend id 7 and user
            // id 12, receiverId becomes 12.
            receiverId = getMessageDTO().getFriendId();
            if (receiverId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                receiverId = getMessageDTO().getUserId();
            }
            message = ChatUtils.getFriendShipMessage(receiverId);

        } else if (messageType == -200) {
            // A -200 row swaps to a different background, shows the load-more text and hides the
            // notice text; the hidden notice still receives the message text below.
            viewHolder.contentLayout.setBackgroundResource(R.drawable.tv_rounded_corner_unread);
            viewHolder.loadMoreText.setVisibility(View.VISIBLE);
            viewHolder.groupMessageText.setVisibility(View.GONE);
        }
        viewHolder.groupMessageText.setText(Html.fromHtml(message));
        viewHolder.groupMessageText.setOnLongClickListener(this);
        viewHolder.groupMessageText.setOnClickListener(this);
        viewHolder.loadMoreText.setOnClickListener(this);
        viewHolder.loadMoreText.setOnLongClickListener(this);
        viewHolder.checkbox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_group_message:
            case R.id.tv_load_more_message:
            case R.id.msg_checkbox:
                if (ChatConstants.isChatEditing) {
                    if (getMessageDTO().getMessageType() != -200)
                        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getMessageType() == -200) {
                    // A tag id of 0 syncs friend history using owner and friend ids; any other tag
                    // id syncs that group's history. Both calls pass the packet id and message
                    // date.
                    if (getMessageDTO().getTagId() == 0) {
                        ChatManager.getInstance().sendSyncFriendHistoryFromButtonPress(
                                getMessageDTO().getOwnerId(), getMessageDTO().getFriendId(),
                                getMessageDTO().getPacketID(), getMessageDTO().getMessageDate());
                    } else {
                        ChatManager.getInstance().sendSyncGroupHistoryFromButtonPress(
                                getMessageDTO().getTagId(),
                                getMessageDTO().getPacketID(), getMessageDTO().getMessageDate());
                    }
                }
                break;

        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes every long press, including on -200 rows, so no click follows.
        switch (view.getId()) {
            case R.id.tv_group_message:
            case R.id.tv_load_more_message:
                if (getMessageDTO().getMessageType() != -200)
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }

        return true;
    }
}
