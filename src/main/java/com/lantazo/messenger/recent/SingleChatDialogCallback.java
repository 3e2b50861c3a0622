/*
 * Handles the confirm dialog that RecentItemClickListener opens for a chat type 20 row. It follows
 * the group callback but addresses a friend. The left button clears the row's selection. The right
 * button, depending on adapter.forwardType, launches the chat screen with one forwarded payload
 * for displayNameId and closes the picker, hands a ChatTarget to
 * ChatForwardActivity.sendFromHeader, or opens the one-to-one chat.
 */
package com.lantazo.messenger.recent;

import android.content.Intent;
import android.view.View;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.utils.DialogUtils;

import chat.ui.ChatTarget;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.chat.ChatConstants;

class SingleChatDialogCallback implements DialogUtils.DoubleButtonListener {
    final RecentItemClickListener listener;

    SingleChatDialogCallback(RecentItemClickListener recentItemClickListener) {
        this.listener = recentItemClickListener;
    }

    @Override
    public void onLeftButtonClick(View view) {
        // Undoes the highlight set before the dialog opened; the rebind restores the unselected
        // background and checkbox.
        listener.chatLogDto.setIsSelected(false);
        listener.adapter.notifyItemChanged(listener.position);
    }

    @Override
    public void onRightButtonClick(View view) {
        // Payloads are checked as mediaDTO, newsFeedItem, linkUrl, then mediaPaths, and only the
        // first present one goes out. With none set, the button does nothing.
        if (listener.adapter.forwardType == ChatConstants.chatMediaSpanCount) {
            if (listener.adapter.mediaDTO != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                // Friend rows pass their id under "friendId" with an empty contactName and
                // chatMessageViewMode as the caller.
                intent.putExtra("friendId", listener.displayNameId);
                intent.putExtra("contactName", "");
                intent.putExtra(ChatConstants.mediaDtoName, listener.adapter.mediaDTO);
                // the chat reads no media here: it sends the media's link, as the media menus' "Copy link" makes it
                MediaDTO media = listener.adapter.mediaDTO;
                // A media utid of 0 means the link is built from the adapter's ownerId; a nonzero
                // utid such as 7 is used as is, together with the media id.
                intent.putExtra(ChatConstants.linkMessageType, media.getFbShareLinkWithPrefix(media.getUtid() == 0 ? listener.adapter.ownerId : media.getUtid(), media.getMediaId()));
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                // Closing the picker after starting the chat keeps it off the back stack.
                listener.adapter.activity.finish();
            } else if (listener.adapter.newsFeedItem != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                intent.putExtra("friendId", listener.displayNameId);
                intent.putExtra("contactName", "");
                intent.putExtra(ChatConstants.imageDtoName, listener.adapter.newsFeedItem);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            } else if (listener.adapter.linkUrl != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                intent.putExtra("friendId", listener.displayNameId);
                intent.putExtra("contactName", "");
                intent.putExtra(ChatConstants.linkMessageType, listener.adapter.linkUrl);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            } else if (listener.adapter.mediaPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatMessageViewMode);
                intent.putExtra("friendId", listener.displayNameId);
                intent.putExtra("contactName", "");
                intent.putExtra(ChatConstants.imageVideoPostType, listener.adapter.mediaPaths);
                intent.putExtra(ChatConstants.imageVideoCaptionKey, listener.adapter.feedText);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            }

        } else if (listener.adapter.forwardType == ChatConstants.chatMediaPadding) {
            // The target's name is whatever the row currently shows, and sendFromHeader does the
            // sending in this mode.
            ChatTarget chatTarget = new ChatTarget();
            chatTarget.setChatType(listener.chatLogDto.getChatType());
            chatTarget.setReceiverId(listener.displayNameId);
            chatTarget.setDisplayName(listener.viewHolder.userNameText.getText().toString());
            ((ChatForwardActivity) listener.adapter.activity).sendFromHeader(chatTarget);
        } else {
            // Any other forwardType opens the one-to-one chat with this friend for the adapter's
            // owner.
            ChatLauncher.startSingleFriendChatActivity(listener.adapter.activity, listener.displayNameId, "", false, false, listener.adapter.ownerId);
        }
    }
}
