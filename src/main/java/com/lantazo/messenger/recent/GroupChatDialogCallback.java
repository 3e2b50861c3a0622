/*
 * Handles the two buttons of the confirm dialog that RecentItemClickListener opens for a group row
 * when the tap is not a multi-select toggle. All data comes through that listener: the row's
 * ChatLogDto, position and view holder, and through it the RecentChatAdapter's forward fields set
 * before the list was shown. The left button undoes the row's tentative selection. The right
 * button acts on adapter.forwardType: it launches the chat screen with one forwarded payload and
 * closes the picker, hands a ChatTarget to ChatForwardActivity, or opens the group chat.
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

class GroupChatDialogCallback implements DialogUtils.DoubleButtonListener {
    final RecentItemClickListener listener;

    GroupChatDialogCallback(RecentItemClickListener recentItemClickListener) {
        this.listener = recentItemClickListener;
    }

    @Override
    public void onLeftButtonClick(View view) {
        // The left button undoes the selection set just before the dialog opened;
        // notifyItemChanged rebinds the row so its background and checkbox return to the
        // unselected look.
        listener.chatLogDto.setIsSelected(false);
        listener.adapter.notifyItemChanged(listener.position);
    }

    @Override
    public void onRightButtonClick(View view) {
        // Payloads are tried in a fixed order: mediaDTO, newsFeedItem, linkUrl, then mediaPaths.
        // Only the first one present is sent, and if none is set nothing happens and the picker
        // stays open.
        if (listener.adapter.forwardType == ChatConstants.chatMediaSpanCount) {
            if (listener.adapter.mediaDTO != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                // Group rows pass their id under "tid" with chatListOrder as the caller, where the
                // single-chat callback uses "friendId".
                intent.putExtra("tid", listener.chatLogDto.getDisplayNameId());
                intent.putExtra(ChatConstants.mediaDtoName, listener.adapter.mediaDTO);
                // the chat reads no media here: it sends the media's link, as the media menus' "Copy link" makes it
                MediaDTO media = listener.adapter.mediaDTO;
                // A utid of 0 falls back to the adapter's ownerId. For example, a MediaDTO with
                // utid 0 and an owner of 42 gets a link built from 42 and its media id.
                intent.putExtra(ChatConstants.linkMessageType, media.getFbShareLinkWithPrefix(media.getUtid() == 0 ? listener.adapter.ownerId : media.getUtid(), media.getMediaId()));
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                // Finishing the picker after starting the chat removes it from the back stack.
                listener.adapter.activity.finish();
            } else if (listener.adapter.newsFeedItem != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                intent.putExtra("tid", listener.chatLogDto.getDisplayNameId());
                intent.putExtra(ChatConstants.imageDtoName, listener.adapter.newsFeedItem);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            } else if (listener.adapter.linkUrl != null) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                intent.putExtra("tid", listener.chatLogDto.getDisplayNameId());
                intent.putExtra(ChatConstants.linkMessageType, listener.adapter.linkUrl);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            } else if (listener.adapter.mediaPaths.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra(ChatConstants.chatTypeFromKey, listener.adapter.forwardType);
                intent.putExtra("CallingFrom", ChatConstants.chatListOrder);
                intent.putExtra("tid", listener.chatLogDto.getDisplayNameId());
                intent.putExtra(ChatConstants.imageVideoPostType, listener.adapter.mediaPaths);
                intent.putExtra(ChatConstants.imageVideoCaptionKey, listener.adapter.feedText);
                ChatUtils.startChatActivity(listener.adapter.activity, intent, listener.adapter.ownerId);
                listener.adapter.activity.finish();
            }
        } else if (listener.adapter.forwardType == ChatConstants.chatMediaPadding) {
            // No chat is opened here. The row becomes a ChatTarget named with the text currently
            // drawn on the row, and sendFromHeader takes it from there.
            ChatTarget dto = new ChatTarget();
            dto.setChatType(listener.chatLogDto.getChatType());
            dto.setReceiverId(listener.displayNameId);
            dto.setDisplayName(listener.viewHolder.userNameText.getText().toString());
            ((ChatForwardActivity) listener.adapter.activity).sendFromHeader(dto);
        } else {
            // Any other forwardType just opens the group chat for this row's id.
            ChatLauncher.startGroupChatActivity(listener.adapter.activity, listener.chatLogDto.getDisplayNameId(), false);
        }
    }
}
