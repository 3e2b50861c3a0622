/*
 * Binds the outer frame of a received secret message and builds its inner content.
 * createBaseMessage fills a MessageViewCreatorBase with the message, adapter position and flags,
 * marks it as not sent by the user, carries over any spanned text from the previous content
 * object, and lets MessageViewFactory choose the new content object. addView reads that content
 * object without a null check, so createBaseMessage must run first. addView shows the friend's
 * image only when isFirstItem is true and shows the seconds left once the message has been
 * long-pressed.
 */
package com.lantazo.messenger.common.chatitem;

import android.view.View;

import com.lantazo.messenger.common.ChatMessageItem;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;

import app.chat.ChatManager;

public class SecretReceiverMessage extends ChatMessageItem {
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;

        if (isFirstItem()) {
            holder.receiverUserImage.setVisibility(View.VISIBLE);
            // With no listener the image is left visible but is not set here.
            if (getmMessageContent().getNotifyDataSetChangeLisenar() != null) {
                getmMessageContent().getNotifyDataSetChangeLisenar().setFriendProfileImage(holder, getMessageDTO());
            }
        } else {
            holder.receiverUserImage.setVisibility(View.GONE);
        }

        // Message type 8 hides both this audio name and, further down, the countdown.
        if (getMessageDTO().getMessageType() == 8) {
            holder.audioNameText.setVisibility(View.GONE);
        }

        holder.receiverNameText.setVisibility(View.GONE);
        holder.receiverDummyView.setVisibility(View.INVISIBLE);

        holder.playerLikeView.setTag(getMessageDTO().getMessageType());

        if (getMessageDTO().getMessageType() == 8) {
            holder.timeSpentText.setVisibility(View.INVISIBLE);
        } else if (getMessageDTO().getFirstLongPressed() > 0) {
            // The difference of the server-synced clock and the first long press is divided by
            // 1000 and truncated to int; for example, 12500 gives 12.
            int lastTimeCount = (int) ((ChatManager.getInstance().getCurrentServerSyncedTime() - getMessageDTO().getFirstLongPressed()) / 1000);
            int feedBackTime = getMessageDTO().getTimeout();
            // Remaining is the timeout minus elapsed. The countdown is hidden when remaining is
            // zero or less, when remaining exceeds the timeout (elapsed is negative), or when
            // getSecretVisibilityOrActivityType is false. For example, timeout 30 with 12 elapsed
            // shows 18.
            if ((feedBackTime - lastTimeCount) <= 0 || (feedBackTime - lastTimeCount) > feedBackTime || !getMessageDTO().getSecretVisibilityOrActivityType()) { // when stay not any action on msg and timeup
                holder.timeSpentText.setVisibility(View.INVISIBLE);
            } else {
                holder.timeSpentText.setVisibility(View.VISIBLE);
                holder.timeSpentText.setText((feedBackTime - lastTimeCount) + "");
            }
        } else {
            holder.timeSpentText.setVisibility(View.INVISIBLE);
        }

        holder.unreadIndicator.setVisibility(getmMessageContent().getUnreadVisibility());
        holder.unreadIndicator.setText(getmMessageContent().getUnreadMessage());

    }

    @Override
    public void createBaseMessage() {
        super.createBaseMessage();
        MessageViewCreatorBase baseMessageView = new MessageViewCreatorBase();

        baseMessageView.setNotifyDataSetChangeLisenar(getNotifyDataSetChangeLisenar());
        baseMessageView.setMessageDTO(getMessageDTO());
        baseMessageView.setFirstItem(isFirstItem());
        baseMessageView.setPosition_on_adapter(getPosition_on_adapter());
        baseMessageView.setDeleteChecked(isDeleteChecked());
        baseMessageView.setUserSendar(false);

        // Spans are copied only when a previous content object exists, so the first build starts
        // without them.
        if (getmMessageContent() != null && getmMessageContent().getmMessageSpanned() != null) {
            baseMessageView.setmMessageSpanned(getmMessageContent().getmMessageSpanned());
        }

        if (getmMessageContent() != null && getmMessageContent().getMoreSpan() != null) {
            baseMessageView.setMoreSpan(getmMessageContent().getMoreSpan());
        }

        setmMessageContent(MessageViewFactory.createMessageType(getMessageDTO(), baseMessageView, "SecretReceiverMessageInfator"));

        // Content messages hide the date indicator; all other messages show it.
        if (getMessageDTO().isContent()) {
            getmMessageContent().setDateIndicatorVisibility(View.GONE);
        } else {
            getmMessageContent().setDateIndicatorVisibility(View.VISIBLE);
        }

    }
}
