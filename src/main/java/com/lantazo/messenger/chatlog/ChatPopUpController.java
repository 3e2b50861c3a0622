/*
 * Runs a small pop-up chat window for one friend or group conversation, keeping the message list
 * that a RecyclerView shows and reporting header and block state to a ChatLogView. Constructing
 * the controller registers it with ChatEventListener and PacketQueueProcessor, so
 * unregisterListeners must be called when the window goes away. setData selects the conversation,
 * seeds the list and calls connectChat, which asks for friend history, friend auth or group
 * registration. Incoming chat events are filtered by friendOrGroupId, get a seen receipt and are
 * appended on the UI thread, while profile packets update the header. Outgoing text goes through
 * sendMessage, where a plain or emoticon message is sent at once and a message with a URL is first
 * enriched with a link preview.
 */
package com.lantazo.messenger.chatlog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.imsdk.FriendInformation;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.link.LinkPreviewDto;
import com.lantazo.ring.link.LinkLoadListener;
import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.database.NonFriendStore;
import app.chat.groupevent.MemberType;
import app.chat.ChatEventListener;
import app.chat.ChatHelper;
import app.chat.ChatHistoryRequests;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import chat.message.SessionState;
import app.prefs.ChatSettings;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static app.chat.ChatUtils.isFeasibleMessageTypeToSendSeen;
import static app.chat.ChatUtils.isOwner;
import static app.emoticon.EmoticonHelper.hasEmoticon;
import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.infoLog;
import chat.message.ChatCache;

/**
 * Acts as three listeners at once: chat events arrive through onChatReceive, server packets
 * through onReceivedMessage, and open requests from the adapter through onOpenChatActivity.
 */
public class ChatPopUpController implements ChatReceiveListener, PacketListener, ChatLogOpenListener {
    /**
     * Backs the adapter and is passed to it again on every refresh, so every change to this list
     * must be followed by refreshAdapter before the view reflects it.
     */
    private ArrayList<ChatMessageDTO> messages;
    /**
     * The signed-in account's id, used as sender of outgoing messages and as the key for
     * registration and history lookups.
     */
    private long userId;
    /**
     * The friend's id in friend chat or the group's id in group chat; every incoming event and
     * packet is matched against it before it touches the list.
     */
    private long friendOrGroupId;
    private String friendName;
    private String friendDetail;
    private RecyclerView recyclerView;
    private ChatLogPopupAdapter chatAdapter;
    private ChatLogView callback;
    /**
     * Stays null with the id-based constructor, in which case refreshAdapter returns at once and
     * no runOnUiThread work is posted.
     */
    private Activity activity;
    private ChatDatabase chatDatabase;
    /**
     * When true, setData does not seed the list, connectChat also requests friend history, and
     * requestGroupChat takes the register-from-push path.
     */
    private boolean comesFromPush = false;
    /**
     * Written by the link loader callback immediately before sendLinkMessage reads it.
     */
    private LinkPreviewDto linkPreview;
    // packet actions this controller listens for (friend profile info, online status)
    private int[] packetTypes = {175, 375};

    /**
     * View-bound variant: the conversation ids stay 0 until setData runs, yet listeners are
     * registered right away, so events arriving before setData are compared against id 0.
     */
    ChatPopUpController(RecyclerView recyclerView, ChatLogView callback, Activity activity, boolean comesFromPush) {
        this.recyclerView = recyclerView;
        this.callback = callback;
        this.activity = activity;
        this.comesFromPush = comesFromPush;
        messages = new ArrayList<>();
        chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        new NonFriendStore();
        ChatEventListener.getInstance().addActionReceiveListener(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(packetTypes, this);
    }


    /**
     * Id-based variant that sets the conversation up front; the comesFromPush field is taken from
     * fromPush, and activity and recyclerView are left null, so no adapter is ever built by this
     * instance.
     */
    ChatPopUpController(long friendOrGroupId, long userId, String friendName, boolean fromPush, ChatLogView callback, boolean comesFromPush, String serverIp, int port, String friendDetails) {
        this.friendOrGroupId = friendOrGroupId;
        this.userId = userId;
        this.friendName = friendName;
        this.friendDetail = friendDetails;
        this.comesFromPush = fromPush;
        this.callback = callback;
        messages = new ArrayList<>();
        chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        new NonFriendStore();
        ChatEventListener.getInstance().addActionReceiveListener(this);
        PacketQueueProcessor.getInstance().addActionReceiveListener(packetTypes, this);
    }

    /**
     * Removes this controller from both singleton registries; without it they keep delivering
     * events to a closed window and keep it reachable.
     */
    void unregisterListeners() {
        ChatEventListener.getInstance().removeActionReceiveListener(this);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(packetTypes, this);
    }

    /**
     * Empties the list but keeps the adapter, so the next refreshAdapter shows an empty log.
     */
    public void clearData() {
        if (messages != null) {
            messages.clear();
        }
    }

    /**
     * Friend history is requested only when the chat was opened from a push and is a friend chat;
     * after that, friend chats always run the auth check and group chats always update the header
     * and run registration.
     */
    void connectChat(boolean isFriendChat, String serverIp, int port, boolean regChat, long sessionTime) {
        debugLog("ChatPopUpController", "mFriendIdentity:" + friendOrGroupId + "friendName:" + friendName + ":isComesFromPush:" + comesFromPush + ":serverIp:" + serverIp + ":port:" + port + ":time:" + sessionTime);
        if (comesFromPush) {
            if (isFriendChat) {
                debugLog("ChatPopUpController", "sendAuthRequest>>>>sendFriendHistoryDownRequest");
                ChatHistoryRequests.sendFriendHistoryDownRequest(friendOrGroupId, userId);
            }
        }
        if (isFriendChat) {
            requestFriendAuth();
        } else {
            // Group headers carry only the stored detail text and zero status values, because no
            // online-status packet arrives for groups.
            callback.updateName(friendName, friendDetail, "", 0, 0, 0);
            requestGroupChat(serverIp, port, regChat, sessionTime);
        }
    }

    @Override
    public void onChatReceive(int packetType, ChatMessageDTO messageDTO) {
        // Each packet type matches the conversation in its own way: friend events by the sender
        // id, group events by the tag id, and offline batches by either the friend id or the
        // sender id. Messages sent by the signed-in user are skipped for single events.
        debugLog("ChatPopUpController", "onChatReceive>>>packetType:" + packetType + ":" + messageDTO.getUserId() + ":frId:" + friendOrGroupId);
        switch (packetType) {
            // Types 28 and 27 only switch the view between its unblock and block states, and only
            // for the current friend.
            case 28: {
                if (messageDTO.getUserId() == friendOrGroupId) {
                    callback.onShowUnBlockFriend();
                }
                return;
            }
            case 27: {
                if (messageDTO.getUserId() == friendOrGroupId) {
                    callback.onShowBlockFriend();
                }
                return;
            }
            // For a group event from another member, scans from the newest entry backwards and
            // replaces each entry whose packet id ChatHelper.isContain matches with the incoming
            // DTO, after setting its file status to -8; every match receives the same object.
            case 72: {
                if (messageDTO.getTagId() == friendOrGroupId && !isOwner(messageDTO.getUserId())) {
                    debugLog("ChatPopUpController", "onChatReceive messageDTO.getFile_down_status(): " + messageDTO.getFile_down_status());
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        ChatMessageDTO chatMessageDTO = messages.get(i);
                        if (ChatHelper.isContain(messageDTO, chatMessageDTO.getPacketID())) {
                            messageDTO.setFile_down_status(-8);
                            messages.set(i, messageDTO);
                        }
                    }
                    // The list is changed on the calling thread; only the adapter refresh is
                    // posted to the UI thread.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        });
                    }
                }
                return;
            }
            // Same replacement as case 72, but matched on the friend's user id instead of the
            // group tag.
            case 19: {
                if (messageDTO.getUserId() == friendOrGroupId && !isOwner(messageDTO.getUserId())) {
                    debugLog("ChatPopUpController", "onChatReceive messageDTO.getFile_down_status(): " + messageDTO.getFile_down_status());
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        ChatMessageDTO chatMessageDTO = messages.get(i);
                        if (ChatHelper.isContain(messageDTO, chatMessageDTO.getPacketID())) {
                            messageDTO.setFile_down_status(-8);
                            messages.set(i, messageDTO);
                        }
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshAdapter();
                            }
                        });
                    }
                }
                return;
            }
            // A new group message; file statuses 12 and 11 are dropped here, otherwise a seen
            // receipt is sent and the message is appended on the UI thread, and the notification
            // is cleared only for types that qualify for a seen receipt.
            case 63: {
                if (messageDTO.getTagId() == friendOrGroupId && !isOwner(messageDTO.getUserId())) {
                    debugLog("ChatPopUpController", "onChatReceive messageDTO.getFile_down_status(): " + messageDTO.getFile_down_status());
                    if (messageDTO.getFile_down_status() == 12 || messageDTO.getFile_down_status() == 11) {
                        return;
                    }

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendGroupChatSeen(messageDTO);
                                if (isFeasibleMessageTypeToSendSeen(messageDTO.getMessageType()))
                                    removeNotificationTray();
                                messages.add(messageDTO);
                                refreshAdapter();
                            }
                        });
                    }
                }
                return;
            }
            // Offline friend batch: keeps messages where the friend is either sender or receiver,
            // so both directions of the conversation are taken. Seen receipts go out on the
            // calling thread one by one before the kept messages are added in one step.
            case 98: {
                ArrayList<ChatMessageDTO> chatMessageDTOArrayList = messageDTO.getMessageList();
                if (chatMessageDTOArrayList.size() > 0) {
                    final ArrayList<ChatMessageDTO> received = new ArrayList<>();
                    for (ChatMessageDTO offlineMessage : chatMessageDTOArrayList) {
                        debugLog("ChatPopUpController", "OFFLINE_MESSAGE>>friendOrGroupId:" + friendOrGroupId + ":" + offlineMessage.getFriendId() + ":uId:" + offlineMessage.getUserId());
                        if (friendOrGroupId == offlineMessage.getFriendId() || friendOrGroupId == offlineMessage.getUserId()) {
                            debugLog("ChatPopUpController", "OFFLINE_MESSAGE>>message" + offlineMessage.getMessage());
                            sendSeenRequest(offlineMessage, "onChatReceive");
                            received.add(offlineMessage);
                        }
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messages.addAll(received);
                                removeNotificationTray();
                                refreshAdapter();
                            }
                        });
                    } else {
                        messages.addAll(received);
                    }
                }
                return;
            }
            // Offline group batch, filtered by tag id only, with group seen receipts instead of
            // friend ones.
            case 111: {
                ArrayList<ChatMessageDTO> chatMessageDTOArrayList = messageDTO.getMessageList();
                if (chatMessageDTOArrayList.size() > 0) {
                    final ArrayList<ChatMessageDTO> received = new ArrayList<>();
                    for (ChatMessageDTO offlineMessage : chatMessageDTOArrayList) {
                        debugLog("ChatPopUpController", "OFFLINE_MESSAGE>>friendOrGroupId:" + friendOrGroupId + ":" + offlineMessage.getTagId() + ":uId:" + offlineMessage.getUserId());
                        if (offlineMessage.getTagId() == friendOrGroupId) {
                            debugLog("ChatPopUpController", "OFFLINE_MESSAGE>>message" + offlineMessage.getMessage());
                            sendGroupChatSeen(offlineMessage);
                            received.add(offlineMessage);
                        }
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messages.addAll(received);
                                removeNotificationTray();
                                refreshAdapter();
                            }
                        });
                    } else {
                        messages.addAll(received);
                    }
                }
                return;
            }

            // A new single friend message, handled like case 63 but with a friend seen receipt.
            case 6: {
                if (messageDTO.getUserId() == friendOrGroupId && !isOwner(messageDTO.getUserId())) {
                    debugLog("ChatPopUpController", "onChatReceive messageDTO.getFile_down_status(): " + messageDTO.getFile_down_status());
                    if (messageDTO.getFile_down_status() == 12 || messageDTO.getFile_down_status() == 11) {
                        return;
                    }

                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendSeenRequest(messageDTO, "onChatReceive");
                                if (isFeasibleMessageTypeToSendSeen(messageDTO.getMessageType()))
                                    removeNotificationTray();
                                messages.add(messageDTO);
                                refreshAdapter();
                            }
                        });
                    }
                }
                return;
            }
        }
    }

    /**
     * Forwarded from the adapter so the view decides how the full chat screen opens.
     */
    @Override
    public void onOpenChatActivity() {
        callback.openChatActivity();
    }

    /**
     * Friend and group sending share one pipeline; only the flag passed to sendMessage differs.
     */
    void sendFriendChat(String message) {
        debugLog("ChatPopUpController", "sendFriendChat");
        sendMessage(message, true);
    }

    public void sendGroupChat(String message) {
        sendMessage(message, false);
    }

    /**
     * Friend typing needs both ids, while group typing needs only the group id.
     */
    void sendFriendTyping() {
        ChatManager.getInstance().sendFriendTypingPacket(userId, friendOrGroupId);
    }

    void sendGroupTyping() {
        ChatManager.getInstance().sendGroupTypingPacket(friendOrGroupId);
    }

    /**
     * Returns without sending when the message has no packet id, has a timeout above 0, or has a
     * type that does not qualify; otherwise reads the stored status and sends only when it is not
     * 3. The message is wrapped as a one-item list in a carrier DTO holding both ids. Unlike the
     * group path, nothing is written to the database here.
     */
    void sendSeenRequest(ChatMessageDTO chatMessageDTO, String from) {
        if (chatMessageDTO.getPacketID() == null) {
            return;
        }
        debugLog("ChatPopUpController", "sendSeenRequest>>>from" + from);
        int status;
        if (chatMessageDTO.getTimeout() > 0 || !isFeasibleMessageTypeToSendSeen(chatMessageDTO.getMessageType()))
            return;
        status = chatDatabase.getFriendChatStatus(chatMessageDTO.getPacketID());
        debugLog("ChatPopUpController", "sendSeenRequest>>>" + status);
        if (status != 3) {
            ChatMessageDTO messageDTO = new ChatMessageDTO();
            messageDTO.setUserId(userId);
            messageDTO.setFriendId(friendOrGroupId);
            ArrayList<ChatMessageDTO> messageList = new ArrayList<>();
            messageList.add(chatMessageDTO);
            messageDTO.setMessageList(messageList);
            debugLog("ChatPopUpController", "sendSeenRequest>>>" + friendOrGroupId + ":currentReceiverId:" + userId);
            ChatHistoryRequests.sendMultipleSeenPacket(messageDTO, "ChatPopUpController", userId);
        }
    }

    /**
     * Does nothing while offline and keeps no retry. Statuses 3 and 106 are skipped; otherwise
     * both the DTO and its database row are set to 3 before the request goes out, so a second call
     * for the same packet is skipped.
     */
    void sendGroupChatSeen(ChatMessageDTO chatMessageDTO) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            if (chatMessageDTO.getPacketID() == null) {
                return;
            }
            if (!isFeasibleMessageTypeToSendSeen(chatMessageDTO.getMessageType())) {
                return;
            }
            int status = chatDatabase.getGroupChatStatus(chatMessageDTO.getPacketID());
            if (status != 3 && status != 106) {
                debugLog("ChatPopUpController", "sendGroupChatSeenRequest>>>from");
                String pid = chatMessageDTO.getPacketID();
                chatMessageDTO.setMessageStatus(3);
                chatDatabase.updateGroupChatTable(pid, 3);
                ArrayList<String> packetIds = new ArrayList<>();
                packetIds.add(chatMessageDTO.getPacketID());
                ChatManager.getInstance().sendGroupChatSeenRequest(packetIds, chatMessageDTO);
            }
        }
    }

    /**
     * Packets arrive on the queue's thread; all handling is posted to the main looper because it
     * calls into the view.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject data = packet.getJsonObject();
        int action = packet.getAction();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (action == 175 || action == 375) {
                    try {

                        // The friend may appear under either futId or fsvcutId, and both are
                        // matched against the conversation id.
                        long frndid_res = data.optLong("futId");
                        long frndPageId = data.optLong("fsvcutId");
                        long senderId = data.optLong("svcutId", 0);
                        long currentSenderId = userId;
                        // A missing svcutId falls back to the user-table id, so the packet is
                        // handled only if that id equals userId.
                        if (senderId == 0) {
                            senderId = UserHelper.getInstance(App.getContext()).getUserTableId();
                        }
                        debugLog("ChatPopUpController", "setData>>>>>frndid_res:" + frndid_res + ":frndPageId:" + frndPageId + ":currentSenderId:" + currentSenderId + ":senderId:" + senderId + ":mFriendIdentity:" + friendOrGroupId);
                        if ((friendOrGroupId == frndid_res || (friendOrGroupId == frndPageId)) && (senderId == currentSenderId)) {

                            // Result codes 1 and 37 mean a block state. An own id in bb wins
                            // first, then an own id in abb, and anything else shows the plain
                            // block view; each branch returns, so the online-status update below
                            // never runs for these codes.
                            if (data.optInt("rc") == 1 || data.optInt("rc") == 37) {
                                JSONArray blockedByArray = data.optJSONArray("bb");
                                if (blockedByArray != null) {
                                    for (int i = 0; i < blockedByArray.length(); i++) {
                                        if (isOwner(blockedByArray.getInt(i))) {
                                            callback.onShowBlockByMe();
                                            return;
                                        }
                                    }
                                }
                                JSONArray accessBlockedArray = data.optJSONArray("abb");
                                if (accessBlockedArray != null) {
                                    for (int i = 0; i < accessBlockedArray.length(); i++) {
                                        if (isOwner(accessBlockedArray.getInt(i))) {
                                            callback.onShowChatAccessOff();
                                            return;
                                        }
                                    }
                                }
                                debugLog("ChatPopUpController", "onShowBlockFriend");
                                callback.onShowBlockFriend();
                                return;
                            }
                            // Otherwise the packet carries presence: the last-online time is
                            // formatted and sent with mood, device and sync code to the header,
                            // and infoOn equal to 1 also shows the info header.
                            long lastOnlineTime = data.optLong(ApiKeys.lot);
                            int moodStatus = data.optInt("mood");
                            int deviceType = data.optInt(ApiKeys.device);
                            int syncCode = data.optInt(ApiKeys.personalSyncCode);
                            String lastOnline = ChatUtils.getLastONlineTime(lastOnlineTime);
                            callback.updateName(friendName, "", lastOnline, syncCode, moodStatus, deviceType);
                            int isInfoOn = data.optInt(ApiKeys.infoOn, 0);
                            if (isInfoOn == 1) {
                                callback.showChatInfoHeader();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears the list only when the conversation or user changes, so reopening the same
     * conversation keeps the current entries and appends messageList after them. From a push the
     * given list is ignored and messages come from the history request instead. Always ends in
     * connectChat with regChat true.
     */
    public void setData(long friendIdentity, long userId, String friendName, ArrayList<ChatMessageDTO> messageList, boolean isFriendChat, String serverIp, int port, String friendDetail, long time) {
        debugLog("ChatPopUpController", "setData>>this.friendOrGroupId" + this.friendOrGroupId + ":friendOrGroupId:" + friendIdentity + ":messageList" + messages.size());
        if (this.friendOrGroupId != friendIdentity || this.userId != userId) {
            messages.clear();
        }
        this.userId = userId;
        this.friendOrGroupId = friendIdentity;
        this.friendName = friendName;
        this.friendDetail = friendDetail;
        if (!comesFromPush) {
            messages.addAll(messageList);
            refreshAdapter();
        }
        connectChat(isFriendChat, serverIp, port, true, time);
    }

    /**
     * Builds the adapter and layout manager lazily on the first call; later calls hand over the
     * list again and redraw everything. Both paths scroll toward the item count, for example
     * toward position 5 when 5 messages are shown.
     */
    private void refreshAdapter() {
        if (activity == null) {
            return;
        }
        if (chatAdapter == null) {
            chatAdapter = new ChatLogPopupAdapter(activity, this);
            chatAdapter.setAdapterData(messages);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(chatAdapter);
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, chatAdapter.getItemCount());
        } else {
            chatAdapter.setAdapterData(messages);
            chatAdapter.notifyDataSetChanged();
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, chatAdapter.getItemCount());
        }
    }

    /**
     * Builds an outgoing friend message with status 102, timeout 0 and the date from the generated
     * packet id. It is marked secret-visible when the timer setting is on for this friend, and it
     * is saved to friend history before it is returned, so the row exists before any send attempt.
     */
    private ChatMessageDTO createFriendMessage(PacketTimeId packetTimeId, int messageType, int packetType, String message, long senderId) {
        debugLog("ChatPopUpController", "updateChatVector>>>" + messageType + ":message" + message);
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setPacketType(packetType);
        chatMessageDTO.setMessageType(messageType);
        chatMessageDTO.setFriendId(friendOrGroupId);
        chatMessageDTO.setUserId(senderId);
        chatMessageDTO.setMessage(message);
        chatMessageDTO.setPacketID(packetTimeId.getPacketId());
        chatMessageDTO.setMessageStatus(102);
        if (ChatSettings.isSecretTimerVisible(friendOrGroupId, "small popup>>updateChatVector"))
            chatMessageDTO.setSecretVisibilityOrActivityType(true);
        chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
        chatMessageDTO.setTimeout(0);

        chatDatabase.addFriendHistory(chatMessageDTO, senderId);
        return chatMessageDTO;
    }

    /**
     * Group counterpart: marks the DTO as a group message with the tag id, sets no timeout or
     * secret flag, and saves it to group history.
     */
    private ChatMessageDTO createGroupMessage(PacketTimeId packetTimeId, int messageType, int packetType, String message) {
        debugLog("ChatPopUpController", "updateGroupChatVector>>>" + messageType + ":message" + message + ":friendOrGroupId:" + friendOrGroupId);
        ChatMessageDTO chatMessageDTO = new ChatMessageDTO();
        chatMessageDTO.setPacketType(packetType);
        chatMessageDTO.setMessageType(messageType);
        chatMessageDTO.setTagId(friendOrGroupId);
        chatMessageDTO.setUserId(userId);
        chatMessageDTO.setMessage(message);
        chatMessageDTO.setPacketID(packetTimeId.getPacketId());
        chatMessageDTO.setMessageStatus(102);
        chatMessageDTO.setGroupMessage(true);
        chatMessageDTO.setMessageDate(packetTimeId.getTime1970());
        chatDatabase.addGroupHistory(chatMessageDTO);
        return chatMessageDTO;
    }

    /**
     * Text that is null or only whitespace (trimmed, then measured in bytes) is refused with a
     * toast. Otherwise the chat type is 3 when an emoticon is found and 2 otherwise, and any
     * matched URL sends the text down the link-preview path as type 5. The pending notification is
     * cleared in every case, even for refused text.
     */
    private void sendMessage(String message, boolean isFriendChat) {
        boolean hasUrl = false;
        if (message != null && message.trim().getBytes().length > 0) {
            int chatType = hasEmoticon(message) ? 3 : 2;
            if ((UrlUtils.getFirstMathedUrl(message) != null)) {
                hasUrl = true;
            }
            if (!hasUrl) {
                buildAndSend(message, chatType, isFriendChat);
            } else {
                loadLinkPreview(message, isFriendChat);
            }
        } else {
            Toast.makeText(App.getContext(), activity.getResources().getString(R.string.enter_message), Toast.LENGTH_SHORT).show();
        }
        clearPendingNotification();
    }

    /**
     * Clears the tray and this conversation's counter, then broadcasts 6005 so counter listeners
     * can refresh.
     */
    private void clearPendingNotification() {
        removeNotificationTray();
        ChatCounterStore.getInstance().remove(userId, friendOrGroupId);
        // Notifies listeners for 6005 with no payload after this conversation's entry is removed
        // from ChatCounterStore.
        PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);
    }

    /**
     * The message is shown locally first; if online it is sent, and if offline its row is set to
     * status 104. Listeners are notified in both cases.
     */
    private void sendFriendMessage(ChatMessageDTO chatMessageDTO) {
        messages.add(chatMessageDTO);
        refreshAdapter();
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().sendSingleChat(chatMessageDTO, userId);
        } else {
            chatDatabase.updateFriendChatTable(chatMessageDTO.getPacketID(), 104);
        }
        ChatUtils.notfyChatOrConcernedClass(chatMessageDTO.getPacketType(), chatMessageDTO);
    }

    /**
     * Group counterpart of sendFriendMessage, with the same local-first order and offline status
     * 104.
     */
    private void sendGroupMessage(ChatMessageDTO chatMessageDTO) {
        messages.add(chatMessageDTO);
        refreshAdapter();
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ChatManager.getInstance().sendGroupChat(chatMessageDTO);
        } else {
            chatDatabase.updateGroupChatTable(chatMessageDTO.getPacketID(), 104);
        }
        ChatUtils.notfyChatOrConcernedClass(chatMessageDTO.getPacketType(), chatMessageDTO);
    }

    private void buildAndSend(String message, int chatType, boolean isFriendChat) {
        ChatMessageDTO chatMessageDTO = createMessage(chatType, message, isFriendChat);
        if (isFriendChat) {
            sendFriendMessage(chatMessageDTO);
        } else {
            sendGroupMessage(chatMessageDTO);
        }
    }

    /**
     * Each call takes a fresh packet id; friend messages use packet type 6 and group messages 63,
     * the same types onChatReceive handles for incoming messages.
     */
    private ChatMessageDTO createMessage(int chatType, String message, boolean isFriendChat) {
        PacketTimeId packetTimeId = ChatManager.getInstance().generatePacketId(userId);
        if (isFriendChat) {
            return createFriendMessage(packetTimeId, chatType, 6, message, userId);
        } else {
            return createGroupMessage(packetTimeId, chatType, 63, message);
        }
    }

    /**
     * The message is created and saved as type 5 before the preview is known. If no URL can be
     * extracted, nothing further is sent. Both loader callbacks end in sendLinkMessage on the main
     * thread: the thread variant posts to the main looper, and the other calls it directly.
     */
    private void loadLinkPreview(String textMsg, boolean isFriendChat) {
        final ChatMessageDTO chatMessageDTO = createMessage(5, textMsg, isFriendChat);
        String url = UrlUtils.getFirstMathedUrl(textMsg);
        debugLog("ChatPopUpController", "parseMetaData>>>" + url);
        if (url != null && url.length() > 0) {
            PageUrlUtil.getInstance().loadLinkData(url, new LinkLoadListener() {
                @Override
                public void onLoadingStart() {
                }

                @Override
                public void onResultFound(LinkPreviewDto linkPreviewDto, boolean timedOut) {
                    ChatPopUpController.this.linkPreview = linkPreviewDto;
                    sendLinkMessage(url, chatMessageDTO, textMsg, isFriendChat);
                }

                @Override
                public void onResultFoundFromThread(LinkPreviewDto linkPreviewDto, boolean timedOut) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ChatPopUpController.this.linkPreview = linkPreviewDto;
                            sendLinkMessage(url, chatMessageDTO, textMsg, isFriendChat);
                        }
                    });
                }
            });
        }
    }

    /**
     * Packs the typed text, URL, title, first image and description into a JSON object under keys
     * m, u, t, i and d. A preview that is present and not empty replaces the matched URL with its
     * own; without one, t, i and d stay empty strings. Exceptions are ignored, and the finally
     * block always stores and sends the message.
     */
    private void sendLinkMessage(String url, ChatMessageDTO chatMessageDTO, String tempMsgText, boolean isFriendChat) {
        JSONObject object = new JSONObject();
        try {
            String urlContent = "";
            String title = "";
            String description = "";
            if (linkPreview != null && !linkPreview.isNull()) {
                url = linkPreview.getUrl();
                title = linkPreview.getTitle();
                description = linkPreview.getDescription();
                if (linkPreview.getImages().size() > 0) {
                    urlContent = linkPreview.getImages().get(0);
                }
            }
            object.put("m", tempMsgText);
            object.put("u", url);
            object.put("t", title);
            object.put("i", urlContent);
            object.put("d", description);
        } catch (Exception ignored) {
        } finally {
            chatMessageDTO.setMessage(object.toString() != null ? object.toString() : tempMsgText);
            chatMessageDTO.setMessageType(5);
            if (isFriendChat) {
                chatDatabase.addFriendHistory(chatMessageDTO, userId);
                sendFriendMessage(chatMessageDTO);
            } else {
                chatDatabase.addGroupHistory(chatMessageDTO);
                sendGroupMessage(chatMessageDTO);
            }
            debugLog("ChatPopUpController", "Finally link message:" + chatMessageDTO.getMessage());
        }
    }

    /**
     * A registered friend is only checked for status 2, which updates the header with the session
     * status. An unregistered friend gets an auth request when online, or a throttled network
     * toast when offline.
     */
    private void requestFriendAuth() {
        boolean isFriendRegistered = ChatManager.getInstance().isRegisterFriend(friendOrGroupId, userId);
        infoLog("ChatPopUpController", "sendAuthRequestIfNeeded" + isFriendRegistered);
        if (isFriendRegistered) {
            FriendInformation FriendInformation = ChatManager.getInstance().getFriendInformation(friendOrGroupId, userId);
            if (FriendInformation != null) {
                if (FriendInformation.getFriendStatus() == 2) {
                    // The values 2 and 1 fill the sync-code and mood slots of updateName.
                    callback.updateName(friendName, "", SessionState.sessionStatus, 2, 1, FriendInformation.getFriendDeviceType());
                }
            }
        } else {
            try {
                infoLog("ChatPopUpController", "sendAuthRequestIfNeeded -> sending friend auth request>>friendOrGroupId" + friendOrGroupId + ":" + userId);
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    ThrottledToast.showShort(App.getContext(), R.string.check_network);
                } else {
                    ChatUtils.sendAuthReguestForFriendChat(friendOrGroupId, "ChatPopUpController", userId);
                }
            } catch (Exception e) {
                debugLog("ChatPopUpController", "Exception " + e.toString());
            }
        }
    }

    /**
     * Opened normally, an unregistered group only gets an auth request. Opened from a push, an
     * unregistered group is registered directly with the given server, after its information and
     * members are fetched when the group or this member is missing locally or the member's status
     * has reached REMOVED.
     */
    private void requestGroupChat(String serverIp, int port, boolean regChat, long sessionTime) {
        boolean isRegistered = ChatManager.getInstance().isRegisterGroup(friendOrGroupId);
        if (!comesFromPush) {
            if (!isRegistered) {
                try {
                    RequestSender.sendGroupChatAuthRequest(friendOrGroupId, "ChatPopUpController");
                } catch (Exception e) {
                    debugLog("ChatPopUpController", "Exception stopStickerDialog " + e.toString());
                }
            }
        } else {
            if (!isRegistered) {
                try {
                    // A session time of 0 is replaced with the current server-synced time before
                    // registration.
                    if (sessionTime == 0) {
                        sessionTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                    }
                    GroupStore groupStore = new GroupStore();
                    MemberDTO memberDTO = groupStore.getGroupMemberByUserId(friendOrGroupId, userId);
                    if (!groupStore.isGroupExist(friendOrGroupId) || memberDTO == null || memberDTO.getStatus() >= MemberType.REMOVED.getType()) {
                        ChatManager.getInstance().getGroupInformationWithMembers(friendOrGroupId);
                    }
                    ChatManager.getInstance().registerGroupChat(friendOrGroupId, serverIp, port, sessionTime, 134);
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Cancels the notification whose id is stored for this conversation, then drops the cached
     * packet ids and messages so a later notification starts fresh.
     */
    public void removeNotificationTray() {
        if (ChatCache.friendStatusMap.containsKey(friendOrGroupId)) {
            ((NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(ChatCache.friendStatusMap.get(friendOrGroupId));
        }
        ChatCache.friendPacketIds.remove(friendOrGroupId);
        ChatCache.friendMessages.remove(friendOrGroupId);
    }

    /**
     * Local data events are accepted through the interface but are not handled.
     */
    @Override
    public void onLocalDataReceived(int packetType, Object object) {
    }
}
