package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewHolder;

/**
 * This class represents header view that shows unread message header like
 * unread message till given date
 */

public class UnreadMarkerItem2 extends ChatMessageItem {

	public UnreadMarkerItem2() {

	}

	/**
	 * Visibility and text come from the content object built in createBaseMessage, so that method
	 * must run before addView.
	 */
	@Override
	public void addView(MessageViewHolder holder, View parent) {
		holder.unreadIndicator.setVisibility(getmMessageContent().getUnreadVisibility());
		holder.unreadIndicator.setText(getmMessageContent().getUnreadMessage());
	}

	@Override
	public void createBaseMessage() {
		// The wrapped system item copies this item's listener, message, first-item flag, adapter
		// position and delete flag. It is stored as the content after the base call.
		super.createBaseMessage();
		MessageViewCreatorBase systemMessageItem = new SystemMessageItem();
		systemMessageItem.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
		systemMessageItem.setMessageDTO(getMessageDTO());
		systemMessageItem.setFirstItem(isFirstItem());
		systemMessageItem.setPosition_on_adapter(getPosition_on_adapter());
		systemMessageItem.setDeleteChecked(isDeleteChecked());
		systemMessageItem.setUserSendar(true);
		setmMessageContent(systemMessageItem);
	}
}
