package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewHolder;

public class UnreadMarkerItem extends ChatMessageItem {

    @Override
    public void createBaseMessage() {
        super.createBaseMessage();

        MessageViewCreatorBase messageViewCreatorBase = new GiftMessageItem();
        messageViewCreatorBase.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        messageViewCreatorBase.setMessageDTO(getMessageDTO());
        messageViewCreatorBase.setFirstItem(isFirstItem());
        messageViewCreatorBase.setPosition_on_adapter(getPosition_on_adapter());
        messageViewCreatorBase.setDeleteChecked(isDeleteChecked());
        messageViewCreatorBase.setUserSendar(true);

        setmMessageContent(messageViewCreatorBase);
    }

    @Override
    public void addView(MessageViewHolder viewHolder, View convertView) {
        viewHolder.unreadIndicator.setVisibility(getmMessageContent().getUnreadVisibility());
        viewHolder.unreadIndicator.setText(getmMessageContent().getUnreadMessage());

    }


}
