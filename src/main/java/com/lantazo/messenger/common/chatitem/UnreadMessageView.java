/*
 * Shows the unread-count banner row. createBaseMessage copies this row's DTO, listener, position
 * and selection flags into a new CallMessageView and stores it as the content. addView reads the
 * banner's visibility and text from that stored content, so createBaseMessage must run first.
 */
package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewHolder;

public class UnreadMessageView extends ChatMessageItem {

    @Override
    public void addView(MessageViewHolder holder, View convertView) {
        holder.unreadIndicator.setVisibility(getmMessageContent().getUnreadVisibility());
        holder.unreadIndicator.setText(getmMessageContent().getUnreadMessage());
    }

    @Override
    public void createBaseMessage() {
        super.createBaseMessage();
        MessageViewCreatorBase mMessageContent = new CallMessageView();
        mMessageContent.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        mMessageContent.setMessageDTO(getMessageDTO());
        mMessageContent.setFirstItem(isFirstItem());
        mMessageContent.setPosition_on_adapter(getPosition_on_adapter());
        mMessageContent.setDeleteChecked(isDeleteChecked());
        // The content is always marked as sent by the user, whatever the DTO holds.
        mMessageContent.setUserSendar(true);
        setmMessageContent(mMessageContent);
    }

}
