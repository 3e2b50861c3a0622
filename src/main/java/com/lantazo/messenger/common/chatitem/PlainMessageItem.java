package com.lantazo.messenger.common.chatitem;

import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.lantazo.messenger.common.LinkClickHandler;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ringagent.R;

import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import chat.message.ChatMessageDTO;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.ChatConstants;

/**
 * This class represents messages that shows plain message view also plain fav
 * message
 */

public class PlainMessageItem extends ReceiverTextMessage implements View.OnLongClickListener, View.OnClickListener,
		LinkClickHandler.LinkClickListener {
	/**
	 * Holder bound by the most recent addView call. setDate and setPadding read this field, so
	 * they can only run after addView has assigned it.
	 */
	MessageViewHolder holder4;

	public PlainMessageItem() {
		super();
	}

	@Override
	public void addView(MessageViewHolder viewHolder4, View parent) {
		// Assigned first because setPadding and setDate below dereference this field, not the
		// parameter.
		holder4 = viewHolder4;
		holder4.rightContentLayout.setVisibility(View.VISIBLE);
		holder4.cancelDownloadButton.setVisibility(View.GONE);
		holder4.audioContentLayout.setVisibility(View.GONE);
		viewHolder4.setMessageViewStatus(holder4, View.GONE);
		viewHolder4.setPlainViewVisibilty(holder4, View.VISIBLE);

		// Holders are reused, so the icon is set in both branches. Setting it in only one would
		// keep the state of the previously bound message.
		if (getMessageDTO().isFavorite()) {
			holder4.favoriteIcon.setVisibility(View.VISIBLE);
		} else {
			holder4.favoriteIcon.setVisibility(View.GONE);
		}

		holder4.secretProgress.setVisibility(View.GONE);
		holder4.secretImageTag.setVisibility(View.GONE);
		holder4.rightContentLayout.setBackgroundResource(getMBackGrouondDrawable());
		holder4.messageText.setTypeface(Typeface.DEFAULT, getmMessageTypeFace());
		setPadding();
		// Alpha is applied after setBackgroundResource because that call replaces the drawable,
		// and an earlier alpha would not carry over to the new one.
		holder4.rightContentLayout.getBackground().mutate().setAlpha(getmAlphaval());
		setDate(getMessageDTO());
		holder4.messageText.setOnLongClickListener(this);
		holder4.rightContentLayout.setOnLongClickListener(this);
		holder4.messageText.setOnClickListener(this);
		holder4.rightContentLayout.setOnClickListener(this);
		holder4.favoriteIcon.setOnClickListener(this);
		holder4.checkbox.setOnClickListener(this);
		// setText runs before any append so a reused view drops its old content. Without spanned
		// text a placeholder is shown, and the date span is still appended.
		if (getmMessageSpanned() != null) {
			holder4.messageText.setText(getmMessageSpanned());
			if (getMoreSpan() != null) {
				holder4.messageText.append("\n");
				holder4.messageText.append(getMoreSpan());
			}
			holder4.messageText.append(getDateSpannableWithinMsz());

		} else {
			holder4.messageText.setText("Loading ");
			holder4.messageText.append(getDateSpannableWithinMsz());
		}
		// Required for the link spans in the text to receive taps.
		holder4.messageText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {

		// Tapping the icon writes false to the group or friend table, chosen by message type, then
		// notifies listeners with the packet ID.
		switch (v.getId()) {
			case R.id.iv_is_favorite:
				ChatMessageDTO chatMessageDTO = getMessageDTO();
				if (chatMessageDTO.isGroupMessage())
					ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(chatMessageDTO.getPacketID(), false);
				else
					ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFavoriteStatus(chatMessageDTO.getPacketID(), false);
				PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, chatMessageDTO.getPacketID());
				break;

			case R.id.ln_normal_message_content:
			case com.facebook.R.id.message:
			case R.id.msg_checkbox:
				// With no listener attached, a tap on a favorite message opens the favorite
				// dialog. With a listener, a tap only highlights, and only while editing.
				if (getNotifyDataSetChangeLisenar() == null) {
					ChatMessageDTO messageDTO = getMessageDTO();
					if (messageDTO.isFavorite() && getmMessageSpanned() != null) {
						ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(), messageDTO.getPacketID());
					}
				} else if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				}
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.ln_normal_message_content:
			case com.facebook.R.id.message:
				// Unlike onClick, a long press highlights whether or not editing is on. Returning
				// true consumes the press, so no click follows.
				if (getNotifyDataSetChangeLisenar() == null) {
					ChatMessageDTO messageDTO = getMessageDTO();
					if (messageDTO.isFavorite() && getmMessageSpanned() != null) {
						ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(), messageDTO.getPacketID());
					}
				} else {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				}
				break;
		}
		return true;
	}

	@Override
	public void onClickEmail(String email) {
		if (getNotifyDataSetChangeLisenar() == null) {
			return;
		}
		if (!ChatConstants.isChatEditing) {
			getNotifyDataSetChangeLisenar().showEmailAddress(email);
		}
	}

	@Override
	public void onClickMore() {
		if (getNotifyDataSetChangeLisenar() == null) {
			return;
		}
		// The detail view opens only when a "more" span was appended, and not while editing.
		if (getMoreSpan() != null && !ChatConstants.isChatEditing) {
			getNotifyDataSetChangeLisenar().showDetailMessage(getMessageDTO());
		}
	}

	@Override
	public void onClickPhoneNumber(String phoneNumber) {
		if (getNotifyDataSetChangeLisenar() == null) {
			return;
		}
		if (!ChatConstants.isChatEditing) {
			getNotifyDataSetChangeLisenar().showCallLinkify(phoneNumber);
		}
	}

	@Override
	public void setDate(ChatMessageDTO items) {
		holder4.receiverDateText.setVisibility(getmVistv_receiver_date());
		holder4.receiverDateText.setText("");
		holder4.receiverDateText.append(dateSpannable4);

	}

	@Override
	public void setPadding() {

		holder4.rightContentLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(),
				(int) getPaddingBottom());
	}

	@Override
	public int getItemType() {
		return 0;
	}

}
