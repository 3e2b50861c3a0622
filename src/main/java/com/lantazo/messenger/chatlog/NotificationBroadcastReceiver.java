/*
 * Handles the reply action sent from a chat notification and turns the typed text into an outgoing
 * chat message without opening any screen. The reply text and the chat's connection details come
 * from the intent extras and are used to build a ChatPopUpController, with this receiver as its
 * view. After the connection is started, a delayed task marks each queued message as seen, sends
 * the reply, unregisters the controller's listeners and then closes the broadcast.
 */
package com.lantazo.messenger.chatlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.friends.UserHelper;
import chat.message.ChatMessageDTO;
import app.chat.notify.ChatNotificationHelper;

import com.lantazo.ring.App;

import java.util.ArrayList;

public class NotificationBroadcastReceiver extends BroadcastReceiver implements ChatLogView {
    private Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored, so no controller is created for it.
        if ("com.lantazo.ring.REPLY_ACTION".equals(intent.getAction())) {
            handler = new Handler();
            final String replyMessage = ChatNotificationHelper.getReplyMessage(intent).toString();

            // When no sender extra is present, the signed-in user's table id is used as the
            // sender.
            long senderId = intent.getLongExtra("current_sender", UserHelper.getInstance(App.getContext()).getUserTableId());
            final long id = intent.getLongExtra("friendId", 0);
            String contactName = intent.getStringExtra("contactName");
            String groupName = intent.getStringExtra("group_name");
            final ArrayList<ChatMessageDTO> messageQueue =
                    (ArrayList<ChatMessageDTO>) intent.getSerializableExtra("key_message_vector");
            // A missing flag counts as a one-to-one chat, so the group branch runs only when the
            // extra is explicitly false.
            final boolean isSingleChat = intent.getBooleanExtra("isComesFromChat", true);
            boolean isFromPush = intent.getBooleanExtra("is_comesfrom_push", false);
            String serverIp = intent.getStringExtra("server_ip");
            int serverPort = intent.getIntExtra("server_port", 0);
            long serverTime = intent.getLongExtra("server_time", 0);
            final ChatPopUpController chatController = new ChatPopUpController(id, senderId,
                    contactName, isFromPush, this, isSingleChat, serverIp, serverPort, groupName);
            chatController.connectChat(isSingleChat, serverIp, serverPort, false, serverTime);
            // The broadcast stays open until the sends below, so the process is not ended first.
            final PendingResult pendingResult = goAsync();
            // The sends run 500 ms after connectChat was called, on the thread that called
            // onReceive.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Seen receipts for the queued messages go out before the reply in both
                    // branches.
                    if (isSingleChat) {
                        for (ChatMessageDTO dto : messageQueue) {
                            chatController.sendSeenRequest(dto, "onCreate");
                        }
                        chatController.sendFriendChat(replyMessage);
                    } else {
                        for (ChatMessageDTO dto : messageQueue) {
                            chatController.sendGroupChatSeen(dto);
                        }
                        chatController.sendGroupChat(replyMessage);
                    }
                    chatController.unregisterListeners();
                    // This must come last: it ends the broadcast, so the receiver's process may
                    // then be stopped.
                    pendingResult.finish();
                }
            }, 500);
        }
    }

    /**
     * The controller reports to this view, but there is no screen to update, so each callback
     * below does nothing.
     */
    @Override
    public void updateName(String name, String groupDisplayName, String offlineTime,
                           int visibilityMode, int showChatEdit, int editingChatMode) {

    }

    @Override
    public void openChatActivity() {

    }

    @Override
    public void onShowBlockByMe() {

    }

    @Override
    public void onShowBlockFriend() {

    }

    @Override
    public void onShowChatAccessOff() {

    }

    @Override
    public void onShowUnBlockFriend() {

    }

    @Override
    public void showChatInfoHeader() {

    }
}
