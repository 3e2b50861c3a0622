package com.lantazo.messenger.chatlog;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;

import actions.PacketQueueProcessor;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupInfo;
import chat.message.ChatCache;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;

/**
 * Handles bottom sheet choices for a single row. It reads isMarkedRead and isBlockedByMe from the
 * adapter; showItemMenu set both for this row before showing the sheet.
 */
class ChatLogMenuListener implements DialogInterface.OnClickListener {

    final ChatLogListAdapter adapter;
    final ChatLogDto chatLog;
    final View view;
    final CheckBox box;

    ChatLogMenuListener(ChatLogListAdapter adapter, ChatLogDto chatLog, View view, CheckBox box) {
        this.adapter = adapter;
        this.chatLog = chatLog;
        this.view = view;
        this.box = box;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.item_mark_read:
                // With no counter entry, a counter of 1 is stored so the row shows as unread.
                // Listeners for 6005 are then notified and the list redrawn.
                if (!adapter.isMarkedRead) {
                    ChatCounterStore.getInstance().put(
                            adapter.userTableId,
                            chatLog.getDisplayNameId(),
                            1);
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);
                    adapter.notifyDataSetChanged();
                } else {
                    // Removing the counter marks the row read locally. Any notification recorded
                    // for this id in friendStatusMap is cancelled and its cached packet ids and
                    // messages dropped. The read state is then sent as a group (type 21) or a
                    // friend.
                    ChatCounterStore.getInstance().remove(adapter.userTableId, chatLog.getDisplayNameId());
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);
                    adapter.notifyDataSetChanged();
                    if (ChatCache.friendStatusMap.containsKey(chatLog.getDisplayNameId())) {
                        NotificationManager manager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            manager.cancel(ChatCache.friendStatusMap.get(chatLog.getDisplayNameId()));
                        }
                        ChatCache.friendPacketIds.remove(chatLog.getDisplayNameId());
                        ChatCache.friendMessages.remove(chatLog.getDisplayNameId());
                    }

                    if (chatLog.getChatType() == 21) {
                        ChatManager.getInstance().sendGroupChatMarkAsRead(chatLog.getDisplayNameId());
                    } else {
                        ChatManager.getInstance().sendFriendChatMarkAsRead(chatLog.getDisplayNameId(), adapter.userTableId);
                    }
                }
                break;
            case R.id.menu_select:
                // Set before toggleSelection, which clears the mode only when the selection ends
                // up empty.
                adapter.inSelectionMode = true;
                adapter.toggleSelection(chatLog, view, box);
                adapter.enableDeleteOption();
                break;
            case R.id.menu_more:
                if (chatLog.getChatType() == 20) {
                    Profile profile = ChatUtils.getFriendProfileForImage(chatLog.getDisplayNameId(), "", "");
                    // Profile type 1 opens the short profile only when acting as the logged-in
                    // user. Otherwise the full profile opens with the contact's profile type.
                    if (profile.getProfileType() == 1 && adapter.userTableId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                        ChatUtils.openShortProfile(adapter.activity, chatLog.getDisplayNameId());
                    } else {
                        ChatUtils.openFriendProfile(adapter.activity, chatLog.getDisplayNameId(), profile.getProfileType());
                    }

                } else if (chatLog.getChatType() == 21) {
                    GroupStore groupStore = new GroupStore();
                    GroupInfo groupInfo = groupStore.getGroupByTagId(chatLog.getDisplayNameId());
                    // Group settings open only when getIsActive() is 0; otherwise a group_left
                    // toast is shown.
                    if (groupInfo.getIsActive() == 0) {
                        Intent intent = new Intent(adapter.activity, GroupChatSettingsActivity.class);
                        intent.putExtra("tid", chatLog.getDisplayNameId());
                        adapter.activity.startActivityForResult(intent, 1017);
                        adapter.activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
                    } else {
                        Toast.makeText(adapter.activity, adapter.activity.getString(R.string.group_left), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.menu_delete:
                String title = adapter.activity.getResources().getString(R.string.log_delete_title);
                String msg = adapter.activity.getResources().getString(R.string.log_delete_message);
                // Offline, the dialog switches to the check_network title and the log_delete_local
                // message. The confirm action is unchanged.
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    title = adapter.activity.getResources().getString(R.string.check_network);
                    msg = adapter.activity.getResources().getString(R.string.log_delete_local);
                }
                View.OnClickListener leftListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                };
                ConfirmDeleteListener deleteListener = new ConfirmDeleteListener(this);
                DialogUtils.showDialogWithDoubleBtn(
                        adapter.activity,
                        title,
                        msg,
                        adapter.activity.getResources().getString(R.string.yes),
                        adapter.activity.getResources().getString(R.string.cancel),
                        deleteListener,
                        leftListener, false);

                break;
            case R.id.menu_block:
                // Only type 20 rows block. Unblocking happens at once; blocking goes through a
                // confirmation dialog.
                if (chatLog.getChatType() == 20) {
                    if (adapter.isBlockedByMe) {
                        ChatUtils.unblockNonFriend(chatLog.getDisplayNameId(), adapter.userTableId);
                    } else {
                        adapter.showBlockConfirm(chatLog.getDisplayNameId());
                    }
                }
                break;
            default:
                break;
        }
    }
}
