/*
 * Decides what a tap on a recent-chat row does in the forward picker. Official ids are refused
 * with a toast, chat type 20 first goes through a block check, and every other chat type is looked
 * up as a group and refused if left or under two present members. With shared content and
 * forwardType chatMediaColumns, the tap toggles the row in a multi-select capped at five targets
 * through showForwardSendLayout. Otherwise the row is marked selected and a Yes/No dialog opens;
 * its callback, SingleChatDialogCallback or GroupChatDialogCallback, reads this listener's fields.
 */
package com.lantazo.messenger.recent;

import android.view.View;
import android.widget.Toast;

import com.lantazo.messenger.chatlog.ChatLogDto;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import app.chat.ChatUtils;
import app.chat.ChatConstants;

class RecentItemClickListener implements View.OnClickListener {
    /**
     * The dialog callbacks read these fields after the tap. position is the adapter position from
     * the bind that created this listener.
     */
    final RecentChatAdapter adapter;
    final long displayNameId;
    final ChatLogDto chatLogDto;
    final RecentChatAdapter.RecentViewHolder viewHolder;
    final int position;

    RecentItemClickListener(RecentChatAdapter recentChatAdapter, long displayNameId, ChatLogDto chatLogDto, RecentChatAdapter.RecentViewHolder recentViewHolder, int position) {
        this.adapter = recentChatAdapter;
        this.displayNameId = displayNameId;
        this.chatLogDto = chatLogDto;
        this.viewHolder = recentViewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        String title;
        if (ChatUtils.isOfficialId(displayNameId)) {
            Toast.makeText(App.getContext(), adapter.activity.getResources().getString(R.string.not_forward), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (chatLogDto.getChatType()) {
            case 20: {
                BlockPanelHelper blockPanelHelper = new BlockPanelHelper(adapter.activity);
                // When generateBlockPanel returns true, the tap ends here and nothing is selected.
                if(blockPanelHelper.generateBlockPanel(displayNameId,viewHolder.userNameText.getText().toString(),adapter.ownerId)){
                    return;
                }
                if (adapter.forwardType == ChatConstants.chatMediaColumns && adapter.sharedContent != null) {
                    if (chatLogDto.isSelected()) {
                        chatLogDto.setIsSelected(false);
                        adapter.notifyItemChanged(position);
                        adapter.showForwardSendLayout(chatLogDto);
                    } else if (((ChatForwardActivity) adapter.activity).getSelectedForwardDTOList().size() >= 5) {
                        String limitStr = String.format(adapter.activity.getString(R.string.chat_forward_limit), 5);
                        Toast.makeText(App.getContext(), limitStr, Toast.LENGTH_SHORT).show();
                    } else if (((ChatForwardActivity) adapter.activity).checkIsSelectedForForward(chatLogDto.getDisplayNameId())) {
                        Toast.makeText(App.getContext(), adapter.activity.getResources().getString(R.string.already_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        chatLogDto.setIsSelected(true);
                        adapter.notifyItemChanged(position);
                        adapter.showForwardSendLayout(chatLogDto);
                    }
                } else {
                    // The row is highlighted before the dialog opens, and the dialog's left button
                    // clears it again.
                    chatLogDto.setIsSelected(true);

                    adapter.notifyItemChanged(position);
                    title = adapter.activity.getResources().getString(R.string.media_sendTo_friend);
                    // forwardType 3 gets the gift title and chatMediaPadding the shared-media
                    // title; any other type keeps media_sendTo_friend.
                    if (adapter.forwardType == 3) {
                        title = adapter.activity.getResources().getString(R.string.gift_sendTo_friend);
                    } else if (adapter.forwardType == ChatConstants.chatMediaPadding) {
                        title = adapter.activity.getResources().getString(R.string.shared_media_sendTo_friend);
                    }
                    String msg = String.format(adapter.activity.getResources().getString(R.string.chat_forward_to), viewHolder.userNameText.getText().toString());

                    SingleChatDialogCallback callback = new SingleChatDialogCallback(this);
                    DialogUtils.showDialogWithDoubleBtn(adapter.activity, title, msg, adapter.activity.getString(R.string.no), adapter.activity.getString(R.string.yes), callback, false);
                }
            }
            break;
            // Every chat type other than 20, including 22, takes this path and is looked up in
            // GroupStore by its id.
            default: {
                GroupStore groupStore = new GroupStore();
                GroupInfo dto = groupStore.getGroupByTagId(chatLogDto.getDisplayNameId());

                // An isActive value of 1 shows the group_left toast and stops the tap.
                if (dto.getIsActive() == 1) {
                    Toast.makeText(adapter.activity.getApplicationContext(), adapter.activity.getResources().getString(R.string.group_left), Toast.LENGTH_SHORT).show();
                } else if (groupStore.getNoOfPresentMembersOfGroup(chatLogDto.getDisplayNameId()) < 2) {
                    Toast.makeText(adapter.activity.getApplicationContext(), adapter.activity.getResources().getString(R.string.group_minimum_member), Toast.LENGTH_SHORT).show();
                } else if (adapter.forwardType == ChatConstants.chatMediaColumns && adapter.sharedContent != null) {
                    if (chatLogDto.isSelected()) {
                        chatLogDto.setIsSelected(false);
                        adapter.notifyItemChanged(position);
                        adapter.showForwardSendLayout(chatLogDto);
                    } else if (((ChatForwardActivity) adapter.activity).getSelectedForwardDTOList().size() >= 5) {
                        String limitString = String.format(adapter.activity.getString(R.string.chat_forward_limit), 5);
                        Toast.makeText(App.getContext(), limitString, Toast.LENGTH_SHORT).show();
                    } else if (((ChatForwardActivity) adapter.activity).checkIsSelectedForForward(chatLogDto.getDisplayNameId())) {
                        Toast.makeText(App.getContext(), adapter.activity.getResources().getString(R.string.already_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        chatLogDto.setIsSelected(true);
                        adapter.notifyItemChanged(position);
                        adapter.showForwardSendLayout(chatLogDto);
                    }
                } else {
                    chatLogDto.setIsSelected(true);
                    adapter.notifyItemChanged(position);
                    title = adapter.activity.getResources().getString(R.string.media_sendTo_friend);

                    // Group dialogs have no gift title; only chatMediaPadding changes it.
                    if (adapter.forwardType == ChatConstants.chatMediaPadding) {
                        title = adapter.activity.getResources().getString(R.string.shared_media_sendTo_friend);
                    }
                    String message = String.format(adapter.activity.getResources().getString(R.string.chat_forward_to), viewHolder.userNameText.getText().toString());
                    GroupChatDialogCallback callback = new GroupChatDialogCallback(this);
                    DialogUtils.showDialogWithDoubleBtn(adapter.activity, title, message, adapter.activity.getString(R.string.no), adapter.activity.getString(R.string.yes), callback, false);
                }
            }
            break;
        }
    }
}
