/*
 * Receives the callbacks of the chat SDK's IChatEventHandler interface in one lazily created
 * singleton and turns friend, group and account events into ChatMessageDTO updates. Most handlers
 * read or write rows through ChatDatabase, GroupStore or ChatInfoDao, then broadcast a numeric
 * action code with a DTO through ChatUtils.notfyChatOrConcernedClass, which hands it to the
 * ChatReceiveListener list kept here. Deleting another party's message goes through
 * removeFriendMessage or removeGroupMessage, which record the packet id in an ignore set; later
 * receive, download, cancel and failure callbacks check that set first. History and sync batches
 * share helpers that skip packets already stored and drop a load-more marker once a batch overlaps
 * stored rows. Many public-room and live-stream callbacks only log or do nothing.
 */
package app.chat;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.DataCounter;
import com.lantazo.imsdk.FriendMessageStatusDTO;
import com.lantazo.imsdk.GroupActivityDTO;
import com.lantazo.imsdk.GroupDTO;
import com.lantazo.imsdk.IChatEventHandler;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.imsdk.PublicChatMemberDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.imsdk.SDKMessageDTO;
import com.lantazo.imsdk.SeenPacketDTO;
import com.lantazo.messenger.activity.SingleFriendChatActivity;
import com.lantazo.messenger.chatlog.ChatLogUpdateListener;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.chatitem.AudioMessageViewCreator;
import com.lantazo.messenger.groupchat.activity.GroupChatActivity;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.voicecall.notification.CallNotificationManager;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import app.chat.groupevent.GroupEventMessages;
import app.chat.groupevent.GroupInfo;
import app.chat.groupevent.MemberType;
import app.chat.listener.ActivityListenerRegistry;
import app.chat.listener.StickerItem;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import chat.message.ChatReceiveListener;
import app.chat.notify.ChatNotificationHelper;
import app.chat.notify.ChatNotificationManager;
import app.prefs.ChatSettings;
import app.prefs.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class ChatEventListener implements IChatEventHandler {
    /**
     * Tag for log lines and a prefix on auth request reasons; it is also passed to
     * ChatSettings.isSecretTimerVisible.
     */
    private static String logTag = "ChatEventListener";
    /**
     * Built once by getInstance; the constructor is private, so no other instance can be made.
     */
    private static ChatEventListener instance;
    /**
     * Packet ids of friend messages turned into deleted markers by removeFriendMessage. Received,
     * downloaded, cancelled and failed events for these ids are dropped. Nothing in this class
     * removes entries, so the set lasts as long as the singleton.
     */
    private Set<String> ignoredFriendPacketIds;
    /**
     * Group counterpart of ignoredFriendPacketIds, filled by removeGroupMessage and checked by the
     * group receive, download, cancel and failure handlers.
     */
    private Set<String> ignoredGroupPacketIds;
    /**
     * Chat screens reached by notifyChatReceiveListeners; every access synchronizes on the list
     * object itself.
     */
    private ArrayList<ChatReceiveListener> actionListeners;
    /**
     * Chat-log screens reached by notifyChatLogListeners, guarded by locking on this list in the
     * same way.
     */
    private ArrayList<ChatLogUpdateListener> chatLogListeners;
    private ChatDatabase chatDatabase;
    private ChatInfoDao chatInfoDao;
    private ChatNotificationManager chatNotificationManager;
    /**
     * Message types isValidMessageType accepts when the receiver is the account owner or its
     * default page.
     */
    private Set<Integer> allowedOwnerTypes;
    /**
     * Types accepted for any other receiver: the owner set without 12 and 16.
     */
    private Set<Integer> allowedOtherTypes;

    /**
     * Runs once, under getInstance's class lock. It fills both type sets and binds the shared
     * ChatDatabase instance that every handler below uses.
     */
    private ChatEventListener() {
        this.ignoredFriendPacketIds = new HashSet<>();
        this.ignoredGroupPacketIds = new HashSet<>();
        this.actionListeners = new ArrayList<>();
        this.chatLogListeners = new ArrayList<>();

        {
            // Twenty codes. Their order carries no meaning, since they go into a HashSet.
            int[] validMessageTypes = new int[]{0, 2, 3, 4, 5, 6, 7, 23, 8, 9, 10, 15, 12, 16, 17, 19, -200, 24, 26, 25};
            this.allowedOwnerTypes = new HashSet<>();
            for (int i = 0; i < validMessageTypes.length; i++) {
                this.allowedOwnerTypes.add(validMessageTypes[i]);
            }
        }

        {
            // Eighteen codes, the owner list without 12 and 16. So isValidMessageType(16,
            // someOtherReceiver) is false, while the same type for the owner's receiver is true.
            int[] validMessageTypes = new int[]{0, 2, 3, 4, 5, 6, 7, 23, 8, 9, 10, 15, 17, 19, -200, 24, 26, 25};
            this.allowedOtherTypes = new HashSet<>();
            for (int i = 0; i < validMessageTypes.length; i++) {
                this.allowedOtherTypes.add(validMessageTypes[i]);
            }
        }

        this.chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        this.chatInfoDao = new ChatInfoDao();
        this.chatNotificationManager = new ChatNotificationManager();
    }

    /**
     * The owner side is the sender when ChatUtils.isOwner says the sender is this account, else
     * the receiver. A blocked pair is dropped before any sync time moves or anything is stored.
     * handleFriendMessage gets receiverId in its senderId slot and senderId in its friendUtId
     * slot. Packet type 6 marks a new message; the history code uses the same code for non-edited
     * packets.
     */
    @Override
    public void onFriendChatReceived(long receiverId, long senderId, String packetId, int messageType, int timeout,
                                     String messageBody, long messageDate, boolean isSecret, boolean isOnlineMessage, boolean singleChatIdle) {
        long ownerId;
        if (ChatUtils.isOwner(senderId)) {
            ownerId = senderId;
        } else {
            ownerId = receiverId;
        }
        if (!isMessageBlocked(receiverId, ownerId)) {
            handleFriendMessage(ownerId, receiverId, senderId, packetId, messageType, timeout, messageBody, messageDate, isSecret, isOnlineMessage, 6);
        }
    }

    /**
     * Same path as onFriendChatReceived but with packet type 7. The history code also assigns 7 to
     * edited messages, so an edit reaches the notification manager under its own code.
     */
    @Override
    public void onFriendChatEdited(long receiverId, long senderId, String packetId, int messageType, int timeout, String messageBody, long messageDate, boolean isSecret, boolean isOnlineMessage, boolean singleChatIdle) {
        long ownerId;
        if (ChatUtils.isOwner(senderId)) {
            ownerId = senderId;
        } else {
            ownerId = receiverId;
        }
        if (!isMessageBlocked(receiverId, ownerId)) {
            handleFriendMessage(ownerId, receiverId, senderId, packetId, messageType, timeout, messageBody, messageDate, isSecret, isOnlineMessage, 7);
        }
    }

    /**
     * Builds the stored body from the file URL, caption and dimensions, height before width as
     * makeMultimediaMessage takes them. The media is treated as an online, new message of packet
     * type 6. No block check runs on this path.
     */
    @Override
    public void onFriendIncomingChatMedia(long receiverId, long senderId, String fileUrl, String packetId, int messageType, int timeout, long messageDate, boolean isSecret, String caption, int width, int height) {
        handleFriendIncomingMedia(senderId, receiverId, packetId, messageType, timeout, MessageViewFactory.makeMultimediaMessage(fileUrl, caption, height, width), caption, messageDate, isSecret, true, 6);
    }

    /**
     * Only a message already stored under packetId goes on to be rewritten with its uploaded URL
     * and sent. An unknown packet id is ignored.
     */
    @Override
    public void onFriendFileManifestUploaded(long receiverId, long senderId, String packetId, String fileUrl, int messageType, int timeout, String caption, int width, int height) {
        ChatMessageDTO chatMessage = chatDatabase.getFriendChatMessageDTOs(packetId);
        if (chatMessage != null) {
            handleFriendFileManifest(chatMessage, fileUrl, receiverId);
        }
    }

    /**
     * Typing is only broadcast, as action 5, with the sender as user and the receiver as owner.
     * Nothing is stored.
     */
    @Override
    public void onFriendChatTyping(long receiverId, long senderId, boolean singleChatIdle) {
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setUserId(senderId);
        chatMessage.setOwnerId(receiverId);
        ChatUtils.notfyChatOrConcernedClass(5, chatMessage);

    }

    @Override
    public void onFriendChatDeleted(long receiverId, long senderId, ArrayList<String> packetIdList, boolean singleChatIdle) {
        // A null list returns before the sync times are touched.
        if (packetIdList == null) {
            return;
        }
        long ownerId;
        if (ChatUtils.isOwner(senderId)) {
            ownerId = senderId;
        } else {
            ownerId = receiverId;
        }
        // The friend whose sync time moves is whichever party is not the owner. For example, owner
        // 10, sender 10 and receiver 20 give friend 20.
        MessageViewFactory.setUpFriendMessageSyncTime((ownerId == senderId ? receiverId : senderId), ownerId, ChatManager.getInstance().getCurrentServerSyncedTime());
        MessageViewFactory.setUpConversationSyncTime(ownerId, ChatManager.getInstance().getCurrentServerSyncedTime());
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(19);
        chatMessage.setUserId(receiverId);
        chatMessage.setFriendId(senderId);
        chatMessage.setPacketIdList(packetIdList);
        chatMessage.setOwnerId(ownerId);

        // When the receiver is the owner, each row is deleted outright. When the sender is the
        // owner, the packet becomes a deleted marker through removeFriendMessage, which also adds
        // it to the ignore set. A single 19 notification afterwards carries the whole list.
        for (String packetId : packetIdList) {
            ChatMessageDTO chatitem = new ChatMessageDTO();
            chatitem.setPacketID(packetId);
            if (receiverId == ownerId) {
                chatDatabase.deleteFriendChat(chatitem.getPacketID(), chatMessage.getFriendId(), ownerId, "onFriendChatDeleted");
            } else {
                removeFriendMessage(chatitem, ownerId);
            }
        }
        ChatUtils.notfyChatOrConcernedClass(19, chatMessage);

    }

    /**
     * Progress is only broadcast, never stored. Uploads go out as -26 and downloads as -27, with
     * the percentage narrowed to float.
     */
    @Override
    public void onFriendChatMediaTransferProgress(long receiverId, long senderId, String filePath, double percentage, boolean isUpload, String packetId) {
        if (isUpload) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setPacketID(packetId);
            chatMessage.setPercentUploadOrDown((float) percentage);
            chatMessage.setPacketType(-26);
            chatMessage.setOwnerId(receiverId);
            ChatUtils.notfyChatOrConcernedClass(-26, chatMessage);
        } else {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setPacketID(packetId);
            chatMessage.setPercentUploadOrDown((float) percentage);
            chatMessage.setOwnerId(receiverId);
            chatMessage.setPacketType(-27);
            ChatUtils.notfyChatOrConcernedClass(-27, chatMessage);
        }
    }

    @Override
    public void onFriendChatMediaTransferCanceled(long receiverId, long senderId, long uploaderId, String filePath, String packetId, boolean isUpload, boolean isRetry) {
        // A packet already turned into a deleted marker gets no status change.
        if (ignoredFriendPacketIds.contains(packetId)) {
            return;
        }

        // A cancelled download with retry set gets 17 when the uploader is this account and 18
        // otherwise; without retry it gets 20. A cancelled upload gets 16. Each branch writes the
        // status to the row before broadcasting -31, so a screen that reloads sees the same value.
        if (!isUpload) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setPacketID(packetId);
            chatMessage.setOwnerId(receiverId);

            if (isRetry) {
                if (ChatUtils.isOwner(uploaderId)) {
                    chatMessage.setFile_down_status(17);
                } else {
                    chatMessage.setFile_down_status(18);
                }
            } else {
                chatMessage.setFile_down_status(20);
            }
            chatDatabase.updateFriendChatFIleDounStatus(packetId, chatMessage.getFile_down_status());
            ChatUtils.notfyChatOrConcernedClass(-31, chatMessage);
        } else {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setPacketID(packetId);
            chatMessage.setOwnerId(receiverId);
            chatMessage.setFile_down_status(16);
            chatDatabase.updateFriendChatFIleDounStatus(packetId, 16);
            ChatUtils.notfyChatOrConcernedClass(-31, chatMessage);
        }
    }

    @Override
    public void onFriendChatMediaTransferFailed(final long receiverId, long senderId, String filePath, String packetId, boolean isCancelled, boolean retryable) {
        if (ignoredFriendPacketIds.contains(packetId)) {
            return;
        }

        // Unlike the cancel handler, failure starts from the stored row. A packet with no row is
        // dropped, and listeners get the full stored message rather than a bare DTO.
        ChatMessageDTO chatMessage = ChatDatabase.getChatSmsDatabaseInstance().getFriendChatMessageDTOs(packetId);
        if (chatMessage == null) {
            return;
        }
        chatMessage.setOwnerId(receiverId);
        // A cancelled transfer is stored as 6 and announced as -29 at once, on the calling thread.
        if (isCancelled) {
            chatDatabase.updateFriendChatFIleDounStatus(packetId, 6);
            chatMessage.setFile_down_status(6);

            ChatUtils.notfyChatOrConcernedClass(-29, chatMessage);
        } else {

            // Status 15 is kept only for a retryable failure of a message that has no remote URL
            // yet; every other failure gets 20. Example: retryable true with a remote URL already
            // set still gives 20.
            if (!retryable || chatMessage.getRemoteUrl() != null) {
                chatDatabase.updateFriendChatFIleDounStatus(packetId, 20);
                chatMessage.setFile_down_status(20);
            } else {
                chatDatabase.updateFriendChatFIleDounStatus(packetId, 15);
                chatMessage.setFile_down_status(15);
            }
            // on the main thread: the tap that accepted the download draws its own state first
            final ChatMessageDTO failed = chatMessage;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ChatUtils.notfyChatOrConcernedClass(-30, failed);
                }
            });
        }
    }

    @Override
    public void onFriendChatDelivered(long receiverId, long senderId, String packetId, boolean retryable, boolean isOfflinePacket, boolean isOnlineMessage) {
        // Only rows already stored and not of type 16 (call logs) are touched. The delivered time
        // is recorded for every such packet. An offline packet stops there; status 2, the 15
        // broadcast and the sync-time advance happen only for packets delivered live.
        ChatMessageDTO tempMessage = chatDatabase.getFriendChatMessageDTOs(packetId);
        if (tempMessage != null) {
            if (tempMessage.getMessageType() != 16) {
                chatInfoDao.updateDeliveredTime(packetId, senderId);
                if (!isOfflinePacket) {
                    chatDatabase.updateFriendChatTable(packetId, 2);

                    ChatMessageDTO chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(15);
                    chatMessage.setUserId(senderId);
                    chatMessage.setPacketID(packetId);
                    chatMessage.setIsOnlineMessage(isOnlineMessage);
                    chatMessage.setOwnerId(receiverId);
                    ChatUtils.notfyChatOrConcernedClass(15, chatMessage);
                    MessageViewFactory.setUpFriendMessageSyncTime(senderId, receiverId, ChatManager.getInstance().getCurrentServerSyncedTime());
                    MessageViewFactory.setUpConversationSyncTime(receiverId, ChatManager.getInstance().getCurrentServerSyncedTime());
                }
            }
        }
    }

    @Override
    public void onFriendChatFailedToSend(long receiverId, long senderId, String packetId, boolean singleChatIdle) {
        // Status 100 is written only while the row is not at 2, 3 or 4. A failure report that
        // arrives after one of those statuses leaves the row and the screens as they are.
        int currentStatus = chatDatabase.getFriendChatStatus(packetId);
        if (currentStatus != 2
                && currentStatus != 3
                && currentStatus != 4) {
            chatDatabase.updateFriendChatTable(packetId, 100);

            ChatMessageDTO message = new ChatMessageDTO();
            message.setPacketID(packetId);
            message.setOwnerId(receiverId);
            message.setUserId(senderId);
            ChatUtils.notfyChatOrConcernedClass(-100, message);
        }
    }

    /**
     * Rows already at 4 are left alone. A reported 4 writes 4 and stores the seen date as the
     * first long-press sender end, but only for types 10, 7, 23, 8 and 9. Any other report is
     * written as 3 unless the row is already 3, and then the date goes to every other type except
     * -1. Example: a text row at 2 with a reported 3 becomes 3 and gets the date; the same report
     * on a row at 3 changes nothing.
     */
    @Override
    public void onFriendChatSeen(long receiverId, long senderId, ArrayList<SeenPacketDTO> seenList, boolean singleChatIdle) {
        if (seenList != null) {
            for (SeenPacketDTO seenPacket : seenList) {
                String packetId = seenPacket.getPacketId();
                int currentStatus = chatDatabase.getFriendChatStatus(packetId);
                if (currentStatus != 4) {
                    int messageType = chatDatabase.getFriendChatMessageType(packetId);
                    if (seenPacket.getMessageStatus() == 4) {
                        chatDatabase.updateFriendChatTable(packetId, 4);
                        chatInfoDao.updateSeenTime(packetId, senderId);
                        if (messageType == 10 || messageType == 7 || messageType == 23
                                || messageType == 8 || messageType == 9) {
                            chatDatabase.updateFriendFirstLongPressedSenderEnd(packetId, seenPacket.getMessageDate());
                        }
                        ChatMessageDTO message = new ChatMessageDTO();
                        message.setPacketID(packetId);
                        message.setUserId(senderId);
                        message.setOwnerId(receiverId);
                        message.setMessageStatus(seenPacket.getMessageStatus());
                        ChatUtils.notfyChatOrConcernedClass(17, message);
                    } else if (currentStatus != 3) {
                        if (messageType != -1 && messageType != 10
                                && messageType != 7 && messageType != 23
                                && messageType != 8 && messageType != 9) {
                            chatDatabase.updateFriendFirstLongPressedSenderEnd(packetId, seenPacket.getMessageDate());
                        }

                        chatDatabase.updateFriendChatTable(packetId, 3);
                        chatInfoDao.updateSeenTime(packetId, senderId);
                        ChatMessageDTO message = new ChatMessageDTO();
                        message.setPacketID(packetId);
                        message.setUserId(senderId);
                        message.setOwnerId(receiverId);
                        // Listeners get the reported status even though the row was written as 3.
                        message.setMessageStatus(seenPacket.getMessageStatus());
                        ChatUtils.notfyChatOrConcernedClass(17, message);
                    }
                }
            }
        }
    }

    /**
     * Applies a batch of status reports and announces them together as 101. Every entry goes into
     * the notification list, including entries whose row is already 4 and is therefore not
     * written. A report of 4 or 3 also records the seen time and the long-press sender end date,
     * split by message type as in onFriendChatSeen. Any other status is written as reported.
     */
    @Override
    public void onFriendMessagesStatusReceived(long receiverId, long senderId, ArrayList<FriendMessageStatusDTO> list) {
        if (list == null) {
            return;
        }
        ArrayList<ChatMessageDTO> messages = new ArrayList<>();
        for (FriendMessageStatusDTO statusDto : list) {
            ChatMessageDTO message = new ChatMessageDTO();
            String packetId = statusDto.getPacketId();
            message.setPacketID(packetId);
            message.setOwnerId(receiverId);
            message.setMessageDate(statusDto.getUpdateDate());
            message.setMessageStatus(statusDto.getMessageStatus());
            messages.add(message);
            int currentStatus = chatDatabase.getFriendChatStatus(packetId);
            if ((currentStatus != 4)) {
                int messageType = chatDatabase.getFriendChatMessageType(packetId);
                if (statusDto.getMessageStatus() == 4) {
                    chatInfoDao.updateSeenTime(packetId, senderId);
                    chatDatabase.updateFriendChatTable(packetId, statusDto.getMessageStatus());
                    if (messageType == 10 || messageType == 7 || messageType == 23
                            || messageType == 8 || messageType == 9) {
                        chatDatabase.updateFriendFirstLongPressedSenderEnd(packetId, statusDto.getUpdateDate());
                    }
                } else if (statusDto.getMessageStatus() == 3) {
                    chatInfoDao.updateSeenTime(packetId, senderId);
                    if (messageType != -1 && messageType != 10
                            && messageType != 7 && messageType != 23
                            && messageType != 8 && messageType != 9) {
                        chatDatabase.updateFriendFirstLongPressedSenderEnd(packetId, statusDto.getUpdateDate());
                    }
                    chatDatabase.updateFriendChatTable(packetId, statusDto.getMessageStatus());
                } else {
                    chatDatabase.updateFriendChatTable(packetId, statusDto.getMessageStatus());
                }
            }
        }
        // One notification covers the whole batch. An empty list still produces it; a null list
        // returned earlier and produces none.
        ChatMessageDTO mes = new ChatMessageDTO();
        mes.setMessageList(messages);
        mes.setOwnerId(receiverId);
        ChatUtils.notfyChatOrConcernedClass(101, mes);
    }

    /**
     * Writes each confirmed status as reported, unless the row is already 4. Nothing is broadcast.
     */
    @Override
    public void onFriendChatSeenConfirmed(long receiverId, long senderId, ArrayList<SeenPacketDTO> list, boolean singleChatIdle) {
        if (list == null) {
            return;
        }
        for (SeenPacketDTO seenPacket : list) {
            if (chatDatabase.getFriendChatStatus(seenPacket.getPacketId()) != 4) {
                chatDatabase.updateFriendChatTable(seenPacket.getPacketId(), seenPacket.getMessageStatus());
            }
        }
    }

    @Override
    public void onFriendChatIdle(long receiverId, boolean singleChatIdle) {
    }

    /**
     * Asks for the friend's online status only while the app is running. Request errors are
     * logged, not thrown.
     */
    @Override
    public void shouldCheckFriendPresence(long receiverId, long senderId, boolean fromHistoryRequest, int profileType) {
        if (!App.isAppRunning) {
            return;
        }
        try {
            RequestSender.sendFriendOnlineOfflineStatus(senderId, profileType);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * A cached permission of 1 or 37 for the sender stops pending messages and then removes the
     * cache entry, so the next call for that sender sends an auth request. A missing entry, a null
     * value or any other value sends the auth request, and its exceptions are swallowed. Example:
     * permission 37 cancels pending sends once; permission 5 sends a request and keeps the entry.
     */
    @Override
    public void shouldCheckServerAddressForFriend(long receiverId, long senderId, boolean freshStart) {
        if (!App.isAppRunning) {
            return;
        }
        if (ChatCache.getInstance().getFriendPermission().containsKey(senderId)) {
            Integer permission = ChatCache.getInstance().getFriendPermission().get(senderId);
            if (permission == null || (permission != 1 && permission != 37)) {
                try {
                    ChatUtils.sendAuthReguestForFriendChat(senderId, logTag + ">>>shouldCheckServerAddressForFriend", receiverId);
                } catch (Exception e) {
                }
            } else {
                ChatManager.getInstance().dontSendPendingMessages(receiverId, senderId);
                ChatCache.getInstance().getFriendPermission().remove(senderId);
            }
        } else {
            try {
                ChatUtils.sendAuthReguestForFriendChat(senderId, logTag + ">>>shouldCheckServerAddressForFriend", receiverId);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onFriendHistoryCompleted(long receiverIdPass, final long senderId, int direction) {

        // Only direction 1 is announced, as -112. A receiver id of 0 is replaced by the current
        // user's table id, so listeners get the current user as owner.
        if (direction == 1) {
            long ownerId = receiverIdPass == 0 ? UserHelper.getInstance(App.getContext()).getUserTableId() : receiverIdPass;
            ChatMessageDTO msg = new ChatMessageDTO();
            msg.setPacketType(-112);
            msg.setUserId(senderId);
            msg.setOwnerId(ownerId);

            ChatUtils.notfyChatOrConcernedClass(-112, msg);
        }

    }

    @Override
    public void onFriendHistoryMessageRequestStatus(long receiverId, long senderId, String requestedPacketId, boolean status) {
        // The request status is only logged.
        ShareHelper.infoLog(logTag, "onFriendHistoryMessageRequestStatus>>>friendId:" + senderId + ":pktid:" + requestedPacketId + ": requestStatus:" + status + ":currentReceiverId" + receiverId);
    }

    /**
     * Live history goes through handleFriendHistoryMessages with a fresh list and no load-more
     * marker, so packets already stored are only skipped.
     */
    @Override
    public void onFriendHistoryMessageReceived(long receiverId, long senderId, ArrayList<SDKMessageDTO> list, int direction) {
        handleFriendHistoryMessages(receiverId, new ArrayList<ChatMessageDTO>(), senderId, list, direction, false, null);

    }

    @Override
    public void onFriendChatConversationListReceived(long receiverId, ArrayList<SDKMessageDTO> list, boolean messageOfLogic) {

        // Each conversation row is stored through addFriendChatLogFromConversation with the
        // receiver as owner. Unread counts update the chat counter, and types 16, 17 and 24 get
        // their bodies rewritten first.
        if (list == null) {
            return;
        }
        String msg;
        long duration;
        int callType;
        for (SDKMessageDTO dto : list) {
            int messageType = dto.getMessageType();
            msg = dto.getMessage();

            ChatMessageDTO message = new ChatMessageDTO();
            message.setUserId(dto.getSenderId());
            message.setFriendId(dto.getReceiverId());
            message.setMessageDate(dto.getMessageDate());
            message.setPacketID(dto.getPacketId());
            message.setMessageType(messageType);
            message.setMessage(msg);
            message.setOwnerId(receiverId);

            // The conversation partner: the receiver when the sender is this account, otherwise
            // the sender.
            long friendUtId = ChatUtils.isOwner(message.getUserId()) ? message.getFriendId() : message.getUserId();

            // Types 1 and 14 only move the conversation limit. They are never stored here.
            if (messageType == 1 || messageType == 14) {
                MessageViewFactory.setConversationLimit(receiverId);
            } else {
                if (dto.getUnreadCount() > 0) {
                    ChatUtils.updateChatCounter("onFriendChatConversationListReceived", receiverId, friendUtId, dto.getUnreadCount());
                }
                // A type 0 row is shown with the deleted-both-sides text instead of its body.
                if (message.getMessageType() == 0) {
                    message.setMessage(App.getContext().getResources().getString(R.string.chat_deleted_both_receiver));
                    chatDatabase.addFriendChatLogFromConversation(message, receiverId, messageOfLogic);
                }
                // Call logs received by the current user are remapped as the live path does. With
                // duration 0, type 1 becomes 3 and type 4 becomes 6; otherwise 1 becomes 2 and 4
                // becomes 5. Other call types pass through. Example: type 4 with duration 0
                // becomes 6.
                if (messageType == 16 && message.getFriendId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    duration = ChatUtils.getCallDuration(msg);
                    callType = ChatUtils.getCallTypeInt(msg);
                    if (duration == 0) {
                        if (callType == 1) {
                            callType = 3;
                        } else if (callType == 4) {
                            callType = 6;
                        }
                    } else {
                        if (callType == 1) {
                            callType = 2;
                        } else if (callType == 4) {
                            callType = 5;
                        }
                    }
                    msg = ChatUtils.makeCallJsonString(callType, duration);
                    message.setMessage(msg);

                    // Only a logic batch whose call type is now 3 or 6 raises a missed-call
                    // notification, carrying the conversation's unread count.
                    if (messageOfLogic && (callType == 3 || callType == 6)) {
                        Profile profileDTO = ChatUtils.getFriendProfileForImage(friendUtId, "", "");
                        int notifyType = ChatUtils.processNotificationForFriend(friendUtId, false);
                        CallNotificationManager.getInstance().setUpMissCallNotificationDuringLiveRunning(profileDTO.getFullName(),
                                2, message.getPacketID(), friendUtId, dto.getUnreadCount(), notifyType);
                    }
                }
                if (messageType == 17) {
                    message.setMessage(App.getContext().getResources().getString(R.string.screen_capture));
                }
                // Type 24 keeps only the link part of its body. When the batch is for the account
                // owner and messageOfLogic is set, a friend chat notification shows that link.
                if (messageType == 24) {
                    message.setMessage(MessageViewFactory.getOnlyLinkFromMessage(msg));

                    if (receiverId == UserHelper.getInstance(App.getContext()).getOwnerUserTableId()) {
                        if (messageOfLogic) {
                            int notifyType = ChatUtils.processNotificationForFriend(friendUtId, true);
                            Profile profileDTO = ChatUtils.getFriendProfileForImage(friendUtId, "", "");
                            ChatNotificationHelper.showFriendChatNotificationFromPush(App.getContext(), notifyType, profileDTO.getFullName(), message.getMessage(),
                                    friendUtId, false, message.getMessageDate(),
                                    receiverId, profileDTO.getProfileType());
                        }
                    }
                }
                chatDatabase.addFriendChatLogFromConversation(message, receiverId, messageOfLogic);
            }

        }
        // A non-empty batch notifies with action -115, although the DTO's packet type is -114. An
        // empty batch notifies nothing.
        if (list.size() > 0) {
            ChatMessageDTO msgObj = new ChatMessageDTO();
            msgObj.setPacketType(-114);
            msgObj.setOwnerId(receiverId);
            ChatUtils.notfyChatOrConcernedClass(-115, msgObj);
        }

    }

    /**
     * The SDK's message text is ignored; the storage path is simply refreshed.
     */
    @Override
    public void onChatMediaTransferDirectoryError(String message) {
        ChatUtils.updateSdcardFilePath();
    }

    @Override
    public void onFriendChatSent(long receiverId, long senderId, String packetId, boolean singleChatIdle) {
        // Sent acknowledgements for friend chats are only logged. Status changes come from
        // onFriendChatDelivered and onFriendChatSeen.
        ShareHelper.infoLog(logTag, "onFriendChatSent : packetId = " + packetId + ":currentReceiverId:" + receiverId + ":friendId:" + senderId);
    }

    @Override
    public void onFriendChatRegisterSuccess(long receiverId, long senderId, long groupId, String requestId, boolean singleChatIdle) {
        ShareHelper.infoLog(logTag, "onFriendChatRegisterSuccess : friendId = " + senderId + ":currentReceiverId:" + receiverId + ":l2:" + groupId + ":fromAnonymousUser:" + singleChatIdle);
    }

    @Override
    public void onFriendChatRegisterFailure(long receiverId, long senderId, String requestId, boolean singleChatIdle) {
        ShareHelper.infoLog(logTag, "onFriendChatRegisterFailure : friendId = " + senderId + ":currentReceiverId:" + receiverId + ":fromAnonymousUser:" + singleChatIdle);
    }

    @Override
    public void onFriendRegistrationExpired(long receiverId, long senderId, boolean singleChatIdle) {
        ShareHelper.infoLog(logTag, "onFriendRegistrationExpired : friendId = " + senderId + ":fromAnonymousUser:" + singleChatIdle + ":currentReceiverId:" + receiverId);
    }

    @Override
    public void onConversationListMarkAsSeenRequestStatus(long receiverId, String requestId, boolean status) {
    }

    /**
     * Acts only for a friend delete action with delete packet type 2. Each non-empty id has its
     * files removed first, because the file lookup reads the row that deleteFriendChat then
     * removes. The 20 notification carries the list as given, empty ids included.
     */
    @Override
    public void onFriendChatDeleteRequestStatus(long receiverId, long senderId, String requestId, ArrayList<String> packetIdList, boolean status, boolean isFriendDeleteAction, int deletePacketType) {
        if (packetIdList == null) {
            return;
        }
        if (isFriendDeleteAction) {
            if (deletePacketType == 2) {
                ChatMessageDTO chatMessage = new ChatMessageDTO();
                chatMessage.setPacketType(20);
                chatMessage.setUserId(senderId);
                chatMessage.setOwnerId(receiverId);
                chatMessage.setPacketIdList(packetIdList);

                for (int i = 0; i < packetIdList.size(); i++) {
                    String packetId = packetIdList.get(i);
                    if (!TextUtils.isEmpty(packetId)) {
                        MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext()
                                , chatDatabase.getFriendChatMessage(packetIdList.get(i)));
                        chatDatabase.deleteFriendChat(packetId, senderId, receiverId, "onFriendChatDeleteRequestStatus");
                    }
                }
                ChatUtils.notfyChatOrConcernedClass(20, chatMessage);
            }
        }
    }

    /**
     * Logs the unregistration even when the app is not running, then refreshes the friend's online
     * status as shouldCheckFriendPresence does.
     */
    @Override
    public void onFriendUnregistered(long receiverId, long senderId, int allowChatWhenMyStatus, int allowChatWhenFriendStatus, boolean userStatus, int profileType) {
        ShareHelper.infoLog(logTag, "onFriendUnregistered : friendId = " + senderId + "onlineStatus:" + allowChatWhenMyStatus + ":onlineMood:" + allowChatWhenFriendStatus + ":profileType:" + profileType + ":currentReceiverId:" + receiverId);
        if (!App.isAppRunning) {
            return;
        }
        try {
            RequestSender.sendFriendOnlineOfflineStatus(senderId, profileType);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * The live-stream callbacks from here down to shouldCheckServerAddressForLiveStreamChat only
     * log or do nothing.
     */
    @Override
    public void onLiveStreamChatReceived(long publisherId, long senderId, String packetId, int messageType, String message, long messageDate, String mimetype) {
    }

    @Override
    public void onLiveStreamChatDelivered(long publisherId, String packetId) {
        ShareHelper.debugLog("LIVE_CHAT", logTag + "onLiveStreamChatDelivered>>>publisherId = " + publisherId + " ,packetId= " + packetId);
    }

    @Override
    public void onLiveStreamChatFailedToSend(long publisherId, String packetId) {
        ShareHelper.debugLog("LIVE_CHAT", logTag + "onLiveStreamChatFailedToSend>>>publisherId = " + publisherId + " ,packetId= " + packetId);
    }

    @Override
    public void onLiveStreamChatTyping(long publisherId, long senderId) {
        ShareHelper.debugLog("LIVE_CHAT", logTag + "onLiveStreamChatTyping>>>publisherId = " + publisherId + " ,senderId= " + senderId);
    }

    @Override
    public void onLiveStreamChatBlockUserRequestStatus(long publisherId, String blockType) {
    }

    @Override
    public void onLiveStreamChatUserBlocked(long publisherId, long blockedId) {
    }

    @Override
    public void onLiveStreamChatRegisterSuccess(long publisherId, String blockType) {
    }

    @Override
    public void onLiveStreamChatRegisterFailure(long publisherId, String blockType) {
    }

    @Override
    public void onLiveStreamChatRegistrationExpired(long publisherId) {
    }

    @Override
    public void shouldCheckServerAddressForLiveStreamChat(long publisherId) {
    }

    /**
     * Edits use group packet type 64, the code the history helper also assigns to edited group
     * packets.
     */
    @Override
    public void onGroupChatEdited(long senderId, long groupId, String packetId, int messageType, String message, long messageDate, boolean isOnlineMessage) {
        handleGroupMessage(senderId, groupId, packetId, messageType, message, messageDate, 64, isOnlineMessage);
    }

    /**
     * Only direction 1 is announced, as -113 tagged with the group id.
     */
    @Override
    public void onGroupHistoryCompleted(long groupId, int direction) {
        if (direction == 1) {
            ChatMessageDTO msg = new ChatMessageDTO();
            msg.setTagId(groupId);
            msg.setPacketType(-113);
            ChatUtils.notfyChatOrConcernedClass(-113, msg);
        }
    }

    @Override
    public void onGroupHistoryMessageRequestStatus(long groupId, String requestId, boolean status) {
        ShareHelper.infoLog(logTag, "onGroupHistoryMessageRequestStatus : groupId = " + groupId + ", status = " + status);
    }

    /**
     * Incoming group media is stored and announced with packet type 63, the code used for new
     * group messages.
     */
    @Override
    public void onGroupIncomingChatMedia(long senderId, long groupId, String fileUrl, String packetId,
                                         int messageType, long messageDate, String caption, int width, int height) {

        doTaskForReceivingGroupFileTransfer(senderId, groupId, packetId, messageType,
                MessageViewFactory.makeMultimediaMessage(fileUrl, caption, height, width), caption, messageDate, 63);
    }

    /**
     * Hands the stored row for packetId to handleGroupFileManifest, which rewrites its URL, stores
     * it and re-sends it to the group.
     */
    @Override
    public void onGroupFileManifestUploaded(long groupId, String packetId, String fileUrl, int messageType, String caption, int width, int height) {
        handleGroupFileManifest(chatDatabase.getGroupChatMessageDTOs(packetId), fileUrl);
    }

    /**
     * Typing is broadcast as 62 with the group as tag. Nothing is stored.
     */
    @Override
    public void onGroupChatTyping(long senderId, long groupId) {
        ChatMessageDTO message = new ChatMessageDTO();
        message.setUserId(senderId);
        message.setTagId(groupId);
        ChatUtils.notfyChatOrConcernedClass(62, message);

    }

    @Override
    public void onGroupChatIdle(long senderId, long groupId) {
    }

    /**
     * Upload progress goes out as -56 and download progress as -57. Nothing is stored.
     */
    @Override
    public void onGroupChatMediaTransferProgress(long senderId, long groupId, String requestId, double percentage, boolean isUpload, String packetId) {

        if (isUpload) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setTagId(groupId);
            chatMessage.setPacketID(packetId);
            chatMessage.setPercentUploadOrDown((float) percentage);
            chatMessage.setPacketType(-56);
            ChatUtils.notfyChatOrConcernedClass(-56, chatMessage);
        } else {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setTagId(groupId);
            chatMessage.setPacketID(packetId);
            chatMessage.setPercentUploadOrDown((float) percentage);
            chatMessage.setPacketType(-57);
            ChatUtils.notfyChatOrConcernedClass(-57, chatMessage);
        }

    }

    /**
     * Skips deleted-marker packets and packets with no stored row. Except for type 8, the file is
     * copied to the gallery when the group's save-images setting is on and the sender is someone
     * else; otherwise it is renamed to a .nomedia name. The stored path changes only when the
     * rename reports success and the new file exists. The row then gets status 2 with the final
     * path and is announced as -58 on the calling thread.
     */
    @Override
    public void onGroupChatMediaDownloadCompleted(long senderId, long groupId, String mediaId, String packetId, int messageType) {
        if (ignoredGroupPacketIds.contains(packetId)) {
            return;
        }
        ChatMessageDTO message = chatDatabase.getGroupChatMessageDTOs(packetId);
        if (message == null) {
            return;
        }
        String localMediaPath = mediaId;
        if (messageType != 8) {
            if (ChatSettings.isImageSaveCheckedByUId(groupId)
                    && message.getUserId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                ChatUtils.addPictureToGallery(App.getContext(), mediaId);
            } else {
                // Uses the same .nomedia naming as the friend handler. A dot that sits only in a
                // directory name is ignored, so "/x/y.d/clip" becomes "/x/y.d/clip.nomedia".
                File mFileName = new File(mediaId);
                int index = mFileName.getAbsolutePath().lastIndexOf(".");
                if (index <= mFileName.getAbsolutePath().lastIndexOf(File.separator)) {
                    index = mFileName.getAbsolutePath().length();
                }
                String path = mFileName.getAbsolutePath().substring(0, index);
                mFileName.getAbsolutePath().substring(index);
                File noMediaFile = new File(path + ".nomedia");
                try {
                    boolean isSuccess = mFileName.renameTo(noMediaFile);
                    if (noMediaFile.exists() && isSuccess) {
                        localMediaPath = noMediaFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        message.setGroupMessage(true);
        setGroupDownloadStatusDownload(message, localMediaPath);
        chatDatabase.addGroupHistory(message);
        ChatUtils.notfyChatOrConcernedClass(-58, message);
    }

    /**
     * Makes the same status choice as the friend failure handler, written the other way round: 15
     * needs retryable and no remote URL, anything else gets 20. Both outcomes are announced on the
     * calling thread, -59 for a cancel and -60 otherwise.
     */
    @Override
    public void onGroupChatMediaTransferFailed(long senderId, long groupId, String filePath, String packetId, boolean isCancelled, boolean retryable) {
        if (ignoredGroupPacketIds.contains(packetId)) {
            return;
        }

        ChatMessageDTO chatMessage = ChatDatabase.getChatSmsDatabaseInstance().getGroupChatMessageDTOs(packetId);
        if (chatMessage == null) {
            return;
        }
        chatMessage.setGroupMessage(true);
        if (isCancelled) {
            chatDatabase.updateGroupChatFIleDounStatus(packetId, 6);
            chatMessage.setFile_down_status(6);
            ChatUtils.notfyChatOrConcernedClass(-59, chatMessage);
        } else {
            if (retryable && chatMessage.getRemoteUrl() == null) {
                chatDatabase.updateGroupChatFIleDounStatus(packetId, 15);
                chatMessage.setFile_down_status(15);
            } else {
                chatDatabase.updateGroupChatFIleDounStatus(packetId, 20);
                chatMessage.setFile_down_status(20);
            }
            ChatUtils.notfyChatOrConcernedClass(-60, chatMessage);
        }
    }

    /**
     * The event date is derived from the packet id. When this account left and cleared the
     * conversation, the removal is processed and announced only if the group row was actually
     * deleted; a failed delete leaves everything silent. Any other removal is processed and
     * announced as 53 directly.
     */
    @Override
    public void onGroupMemberRemovedOrLeft(long senderId, long groupId, ArrayList<Long> userIds,
                                           String packetId, boolean isClearConversation) {

        if (userIds == null) {
            return;
        }
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setUserId(senderId);
        chatMessage.setTagId(groupId);
        chatMessage.setMemberIDList(userIds);
        chatMessage.setPacketType(53);
        chatMessage.setPacketID(packetId);
        long messageDate = ChatUtils.getMessageDateFromPacketId(packetId);
        chatMessage.setMessageDate(messageDate);
        if (isClearConversation && senderId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
            GroupStore groupStore = new GroupStore();
            if (groupStore.deleteGroupByGroupId(groupId)) {
                GroupEventMessages.doTaskForRemovingMember(chatMessage);
                ChatUtils.notfyChatOrConcernedClass(53, chatMessage);
            }
        } else {
            GroupEventMessages.doTaskForRemovingMember(chatMessage);
            ChatUtils.notfyChatOrConcernedClass(53, chatMessage);
        }
    }

    /**
     * Dated from the packet id and handed to GroupEventMessages before the 51 broadcast. A null
     * member list is ignored.
     */
    @Override
    public void onGroupMemberAdded(long senderId, long groupId, ArrayList<MemberDTO> memberIdentityDTOList, String packetId) {
        if (memberIdentityDTOList == null) {
            return;
        }
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(51);
        chatMessage.setUserId(senderId);
        chatMessage.setTagId(groupId);
        chatMessage.setPacketID(packetId);
        long messageDate = ChatUtils.getMessageDateFromPacketId(packetId);
        chatMessage.setMessageDate(messageDate);
        chatMessage.setMemberDTOList(memberIdentityDTOList);
        GroupEventMessages.doTaskForAddingMember(chatMessage);
        ChatUtils.notfyChatOrConcernedClass(51, chatMessage);
    }

    /**
     * Same flow as onGroupMemberAdded, for member-type changes, broadcast as 55.
     */
    @Override
    public void onGroupMemberStatusChanged(long senderId, long groupId, ArrayList<MemberDTO> memberIdentityDTOList, String packetId) {
        if (memberIdentityDTOList == null) {
            return;
        }
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(55);
        chatMessage.setUserId(senderId);
        chatMessage.setTagId(groupId);
        chatMessage.setPacketID(packetId);
        long messageDate = ChatUtils.getMessageDateFromPacketId(packetId);
        chatMessage.setMessageDate(messageDate);
        chatMessage.setMemberDTOList(memberIdentityDTOList);
        GroupEventMessages.doTaskForChangingMemberType(chatMessage);
        ChatUtils.notfyChatOrConcernedClass(55, chatMessage);
    }

    /**
     * Name changes share packet type 46 with picture changes and are told apart by message type
     * 21. The date is the synced server time, not a date taken from the packet id.
     */
    @Override
    public void onGroupNameChanged(String packetId, long updaterUserId, long groupId, String groupName) {
        ChatMessageDTO msg = new ChatMessageDTO();
        msg.setPacketType(46);
        msg.setPacketID(packetId);
        msg.setMessageType(21);
        msg.setUserId(updaterUserId);
        msg.setTagId(groupId);
        msg.setTagName(groupName);
        long messageDate = ChatManager.getInstance().getCurrentServerSyncedTime();
        msg.setMessageDate(messageDate);
        GroupEventMessages.doTaskForUpdatingGroupName(msg);
        ChatUtils.notfyChatOrConcernedClass(46, msg);
    }

    /**
     * Picture changes use message type 22 inside the same packet type 46.
     */
    @Override
    public void onGroupUrlChanged(String packetId, long userId, long groupId, String groupUrl) {
        ChatMessageDTO msg = new ChatMessageDTO();
        msg.setPacketType(46);
        msg.setPacketID(packetId);
        msg.setMessageType(22);
        msg.setUserId(userId);
        msg.setTagId(groupId);
        msg.setGroupPictureUrl(groupUrl);
        long messageDate = ChatManager.getInstance().getCurrentServerSyncedTime();
        msg.setMessageDate(messageDate);
        GroupEventMessages.doTaskForUpdatingGroupPicture(msg);
        ChatUtils.notfyChatOrConcernedClass(46, msg);
    }

    /**
     * On success, the pending DTO saved under the request id is taken out of ChatCache, so a
     * second confirmation for the same id finds nothing. The DTO is stored, each listed member's
     * type is written to the group store, and 55 is broadcast. On failure the cached DTO stays in
     * the cache.
     */
    @Override
    public void onGroupMemberStatusChangeRequestStatus(long groupId, String requestId, boolean status) {
        if (status) {
            ChatMessageDTO msg = ChatCache.getInstance().removeChatMessageDTO(requestId);
            if (msg != null) {
                msg.setPacketType(55);
                chatDatabase.addGroupHistory(msg);
                ArrayList<MemberDTO> list = msg.getMemberDTOList();
                GroupStore groupStore = new GroupStore();

                for (MemberDTO dto : list) {
                    groupStore.updateGroupMemberType(msg.getTagId(), dto.getMemberIdentity(), dto.getStatus());
                }
                ChatUtils.notfyChatOrConcernedClass(55, msg);
            }
        }
    }

    /**
     * Confirms a pending name or picture change. Message type 21 updates the name, 22 updates the
     * picture, and any other type is only stored and announced as 46.
     */
    @Override
    public void onGroupInformationChangeRequestStatus(long groupId, String requestId, boolean status) {
        if (status) {
            ChatMessageDTO msg = ChatCache.getInstance().removeChatMessageDTO(requestId);
            if (msg != null) {
                msg.setPacketType(46);
                chatDatabase.addGroupHistory(msg);
                GroupStore groupStore = new GroupStore();
                if (msg.getMessageType() == 21) {
                    groupStore.updateGroupName(msg.getTagId(), msg.getTagName());
                } else if (msg.getMessageType() == 22) {
                    groupStore.updateGroupPicture(msg.getTagId(), msg.getGroupPictureUrl());
                }
                ChatUtils.notfyChatOrConcernedClass(46, msg);
            }

        }
    }

    /**
     * Replaces the stored member list rather than merging it: all members for the group are
     * deleted, then each received one is added. The active flag becomes 0 when this account is a
     * member with a status below MemberType.REMOVED's code, and 1 otherwise, including when this
     * account is not in the list. Afterwards the group update time moves and 113 is broadcast.
     */
    @Override
    public void onGroupInformationWithMembersReceived(long groupId, String groupName, String groupUrl, ArrayList<MemberDTO> memberIdentityDTOList) {
        if (memberIdentityDTOList == null) {
            return;
        }
        GroupInfo groupInfoModel = new GroupInfo();
        groupInfoModel.setTgn(groupName);
        groupInfoModel.setTid(groupId);
        groupInfoModel.setProfileImgUrl(groupUrl);

        GroupStore groupStore = new GroupStore();
        groupStore.deleteGroupMembersByGroupId(groupId);
        for (MemberDTO dto : memberIdentityDTOList) {
            groupStore.addOrUpdateGroupMember(dto, groupId);
        }

        MemberDTO groupMemberModel = groupStore.getGroupMemberByUserId(groupId, UserHelper.getInstance(App.getContext()).getUserTableId());
        if (groupMemberModel != null && groupMemberModel.getStatus() < MemberType.REMOVED.getType()) {
            groupInfoModel.setIsActive(0);
        } else {
            groupInfoModel.setIsActive(1);
        }

        groupStore.addOrUpdateGroup(groupInfoModel);
        MessageViewFactory.setGroupUpdateTime(ChatManager.getInstance().getCurrentServerSyncedTime());

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setTagId(groupId);
        ChatUtils.notfyChatOrConcernedClass(113, chatMessage);
    }

    @Override
    public void onGroupCreated(long groupId, String groupName, boolean sessionUser) {
        // Only a group created by this session's user is broadcast, as 109.
        if (sessionUser) {
            ChatMessageDTO msg = new ChatMessageDTO();
            msg.setTagId(groupId);
            ChatUtils.notfyChatOrConcernedClass(109, msg);
        }
    }

    @Override
    public void onGroupRegistrationExpired(long groupId, long status) {
        ShareHelper.infoLog(logTag, "onGroupRegistrationExpired : groupId = " + groupId);
    }

    /**
     * Sends a group chat auth request while the app is running. Errors are logged.
     */
    @Override
    public void shouldCheckServerAddressForGroup(long groupId) {
        if (!App.isAppRunning) {
            return;
        }
        try {
            RequestSender.sendGroupChatAuthRequest(groupId, logTag);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Only messages this account sent whose row is not already 3 are marked 3 and announced as 70;
     * the notification's tag is the callback's senderId. Unknown packets and other members'
     * messages are skipped.
     */
    @Override
    public void onGroupChatSeen(long senderId, ArrayList<String> packetList) {
        if (packetList == null) {
            return;
        }
        for (String packetId : packetList) {

            ChatMessageDTO chatMessage = chatDatabase.getGroupChatMessageDTOs(packetId);
            if (chatMessage != null) {
                if (chatMessage.getMessageStatus() != 3
                        && chatMessage.getUserId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    ChatMessageDTO message = new ChatMessageDTO();
                    message.setPacketID(packetId);
                    message.setTagId(senderId);
                    chatDatabase.updateGroupChatTable(message.getPacketID(), 3);
                    ChatUtils.notfyChatOrConcernedClass(70, message);
                }
            }
        }
    }

    /**
     * After a successful seen request, each packet row is marked 3. Nothing is broadcast, and a
     * failed request changes nothing.
     */
    @Override
    public void onGroupChatSeenRequestStatus(long groupId, ArrayList<String> packetIdList, boolean status) {
        if (packetIdList == null) {
            return;
        }
        if (status) {
            for (String packetId : packetIdList) {
                chatDatabase.updateGroupChatTable(packetId, 3);
            }
        }
    }

    /**
     * After a successful delete request, the files are removed before each row, since the file
     * lookup needs the row. Then 73 is broadcast with the list.
     */
    @Override
    public void onGroupChatDeleteRequestStatus(long groupId, String requestId, ArrayList<String> packetIdList, boolean status) {
        if (packetIdList == null) {
            return;
        }
        if (status) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setPacketType(73);
            chatMessage.setTagId(groupId);
            chatMessage.setPacketIdList(packetIdList);
            for (int i = 0; i < packetIdList.size(); i++) {
                MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), chatDatabase.getGroupChatMessage(packetIdList.get(i)));
                chatDatabase.deleteGroupChat(packetIdList.get(i), groupId);
            }
            ChatUtils.notfyChatOrConcernedClass(73, chatMessage);
        }
    }

    /**
     * The group and conversation sync times advance first. Deleting one's own message removes the
     * row; another member's deletion turns the packet into a deleted marker and adds it to the
     * ignore set. One 72 notification carries the whole list.
     */
    @Override
    public void onGroupChatDeleted(long senderId, long groupId, ArrayList<String> packetIdList) {
        long receiverId = UserHelper.getInstance(App.getContext()).getUserTableId();
        if (packetIdList == null) {
            return;
        }
        MessageViewFactory.setUpGroupMessageSyncTime(groupId, ChatManager.getInstance().getCurrentServerSyncedTime());
        MessageViewFactory.setUpConversationSyncTime(receiverId, ChatManager.getInstance().getCurrentServerSyncedTime());

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(72);
        chatMessage.setTagId(groupId);
        chatMessage.setPacketIdList(packetIdList);
        chatMessage.setFriendId(senderId);
        for (String packetId : packetIdList) {
            ChatMessageDTO chatitem = new ChatMessageDTO();
            chatitem.setPacketID(packetId);
            if (senderId == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                chatDatabase.deleteGroupChat(chatitem.getPacketID(), chatMessage.getTagId());
            } else {
                removeGroupMessage(chatitem);
            }
        }
        ChatUtils.notfyChatOrConcernedClass(72, chatMessage);
    }

    @Override
    public void onGroupChatDelivered(long senderId, long groupId, String packetId) {
        // Group delivery is only logged. onGroupChatSent is what moves a group row to status 1.
        ShareHelper.infoLog(logTag, "onGroupChatDelivered : friendId = " + senderId + ", groupId = " + groupId);
    }

    @Override
    public void onGroupChatReceived(long senderId, long groupId, String packetId, int messageType, String message, long messageDate, boolean isOnlineMessage) {
        // New group messages use packet type 63.
        handleGroupMessage(senderId, groupId, packetId, messageType, message, messageDate, 63, isOnlineMessage);
    }

    @Override
    public void onGroupChatRegisterSuccess(long groupId, long userId, String requestId) {
        ShareHelper.infoLog(logTag, "onGroupChatRegisterSuccess : groupId = " + groupId);
    }

    @Override
    public void onGroupChatRegisterFailure(long groupId, String requestId) {
        ShareHelper.infoLog(logTag, "onGroupChatRegisterFailure : groupId = " + groupId);
    }

    /**
     * Writes status 100 whatever the row's current status is, then broadcasts -101.
     */
    @Override
    public void onGroupChatFailedToSend(long groupId, String packetId) {
        chatDatabase.updateGroupChatTable(packetId, 100);
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setTagId(groupId);
        chatMessage.setPacketID(packetId);
        ChatUtils.notfyChatOrConcernedClass(-101, chatMessage);
    }

    /**
     * Finishes a pending remove or leave taken from ChatCache by request id. A removal marks the
     * first id in the member list as REMOVED. A leave sets the group's active flag to 1 and marks
     * the DTO's user as LEAVE. The message type is then overwritten with 2, so the stored record
     * no longer carries the removal or leave code. senderId serves as the group id for the
     * clear-conversation delete, and a failed delete skips storing and broadcasting.
     */
    @Override
    public void onGroupMemberRemoveLeaveRequestStatus(long senderId, String requestId, boolean status, boolean isClearConversation) {
        if (status) {
            ChatMessageDTO chatMessage = ChatCache.getInstance().removeChatMessageDTO(requestId);
            if (chatMessage != null) {
                GroupStore groupStore = new GroupStore();
                chatMessage.setPacketType(53);

                if (chatMessage.getMessageType() == MemberType.REMOVED.getType()) {
                    groupStore.updateGroupMemberType(chatMessage.getTagId(), chatMessage.getMemberIDList().get(0),
                            MemberType.REMOVED.getType());
                } else if (chatMessage.getMessageType() == MemberType.LEAVE.getType()) {
                    groupStore.updateGroupIsActive(chatMessage.getTagId(), 1);
                    groupStore.updateGroupMemberType(chatMessage.getTagId(), chatMessage.getUserId(), MemberType.LEAVE.getType());
                }

                chatMessage.setMessageType(2);
                if (isClearConversation) {
                    if (groupStore.deleteGroupByGroupId(senderId)) {
                        chatDatabase.addGroupHistory(chatMessage);
                        ChatUtils.notfyChatOrConcernedClass(53, chatMessage);
                    }
                } else {
                    chatDatabase.addGroupHistory(chatMessage);
                    ChatUtils.notfyChatOrConcernedClass(53, chatMessage);
                }
            }
        }
    }

    @Override
    public void onGroupMemberAddRequestStatus(long senderId, String requestId, boolean status, ArrayList<MemberDTO> list) {
        // Nothing is stored. The DTO carries this account as user, the callback's senderId as tag,
        // and the request id as packet id and date source. Success broadcasts 52 and failure 43.
        if (list == null) {
            return;
        }
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setUserId(UserHelper.getInstance(App.getContext()).getUserTableId());
        chatMessage.setTagId(senderId);
        chatMessage.setPacketID(requestId);
        chatMessage.setMessageDate(ChatUtils.getMessageDateFromPacketId(requestId));
        chatMessage.setMemberDTOList(list);

        if (status) {
            ChatUtils.notfyChatOrConcernedClass(52, chatMessage);
        } else {
            ChatUtils.notfyChatOrConcernedClass(43, chatMessage);
        }
    }

    @Override
    public void onGroupChatMessageSeenListReceived(long senderId, String packetId, ArrayList<MemberDTO> list) {
        // Only a non-empty seen list is broadcast, as 78; otherwise the absence is logged.
        if (list != null && list.size() > 0) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setPacketID(packetId);
            chatMessage.setTagId(senderId);
            chatMessage.setMemberDTOList(list);
            chatMessage.setPacketType(78);
            ChatUtils.notfyChatOrConcernedClass(78, chatMessage);
        } else {
            ShareHelper.infoLog(logTag, "onGroupChatMessageSeenListReceived : No Member seen");
        }
    }

    @Override
    public void onGroupInformationWithMembersRequestStatus(long senderId, String requestId, boolean status) {
    }

    @Override
    public void onGroupInformationActivityFromHistoryMessageReceived(long groupId, ArrayList<GroupActivityDTO> list, int direction) {
        // History activities pass true as byNewActivity, which skips the time sort in
        // handleGroupActivities, and they use no load-more marker.
        handleGroupActivities(true, groupId, new ArrayList<ChatMessageDTO>(), list, direction, false, null);
    }

    @Override
    public void onGroupInformationActivityReceived(ArrayList<GroupActivityDTO> list) {
        // Turns live group activities into event DTOs and broadcasts them together as 80, even
        // when none were built. Types 0, 2 and 7 become removals, 1 an addition, 3 a name change,
        // 4 a member-type change and 5 a picture change. Type 6 only requests fresh group
        // information, and unknown types are skipped. Unlike handleGroupActivities, each DTO is
        // tagged with the activity's own group id, and no existence check is made.
        if (list == null) {
            return;
        }
        ArrayList<ChatMessageDTO> activityMessages = new ArrayList<>();
        for (GroupActivityDTO dto : list) {
            ChatMessageDTO chatMessage;
            switch (dto.getActivityType()) {
                case 0:
                case 2:
                case 7:
                    chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(53);
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageDate(dto.getUpdateTime());
                    chatMessage.setTagId(dto.getGroupId());
                    chatMessage.setUserId(dto.getChangedByUserId());
                    ArrayList<Long> memberIds = new ArrayList<>();
                    memberIds.add(dto.getMemberIdentity());
                    chatMessage.setMemberIDList(memberIds);
                    // When type 7 removes this account, a message is produced only if the local
                    // group row was deleted.
                    if (dto.getActivityType() == 7
                            && dto.getMemberIdentity() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                        if (new GroupStore().deleteGroupByGroupId(dto.getGroupId())) {
                            GroupEventMessages.doTaskForRemovingMember(chatMessage);
                            activityMessages.add(chatMessage);
                        }
                    } else {
                        GroupEventMessages.doTaskForRemovingMember(chatMessage);
                        activityMessages.add(chatMessage);
                    }
                    break;
                case 1:
                    chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(51);
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageDate(dto.getUpdateTime());
                    chatMessage.setTagId(dto.getGroupId());
                    long addedByUserId = dto.getChangedByUserId();
                    chatMessage.setUserId(addedByUserId);
                    MemberDTO newMember = new MemberDTO();
                    newMember.setMemberIdentity(dto.getMemberIdentity());
                    newMember.setRingId(dto.getRingId());
                    newMember.setFullName(dto.getGroupNameOrUrlString());
                    newMember.setStatus(dto.getMemberType());
                    newMember.setAddedBy(addedByUserId);
                    ArrayList<MemberDTO> addedMembers = new ArrayList<>();
                    addedMembers.add(newMember);
                    chatMessage.setMemberDTOList(addedMembers);
                    GroupEventMessages.doTaskForAddingMember(chatMessage);
                    // When this account is the member added, the full group information is
                    // requested; its reply arrives in onGroupInformationWithMembersReceived.
                    if (dto.getMemberIdentity() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                        ChatManager.getInstance().getGroupInformationWithMembers(dto.getGroupId());
                    }
                    activityMessages.add(chatMessage);
                    break;
                case 3:
                    chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(46);
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageDate(dto.getUpdateTime());
                    chatMessage.setTagId(dto.getGroupId());
                    chatMessage.setUserId(dto.getChangedByUserId());
                    chatMessage.setTagName(dto.getGroupNameOrUrlString());
                    GroupEventMessages.doTaskForUpdatingGroupName(chatMessage);
                    activityMessages.add(chatMessage);
                    break;
                case 4:
                    chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(55);
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageDate(dto.getUpdateTime());
                    chatMessage.setTagId(dto.getGroupId());
                    long changedByUserId = dto.getChangedByUserId();
                    chatMessage.setUserId(changedByUserId);
                    MemberDTO changeMemberType = new MemberDTO();
                    changeMemberType.setMemberIdentity(dto.getMemberIdentity());
                    changeMemberType.setFullName(dto.getGroupNameOrUrlString());
                    changeMemberType.setStatus(dto.getMemberType());
                    changeMemberType.setAddedBy(changedByUserId);
                    ArrayList<MemberDTO> memberList = new ArrayList<>();
                    memberList.add(changeMemberType);
                    chatMessage.setMemberDTOList(memberList);
                    GroupEventMessages.doTaskForChangingMemberType(chatMessage);
                    activityMessages.add(chatMessage);
                    break;
                case 5:
                    chatMessage = new ChatMessageDTO();
                    chatMessage.setPacketType(46);
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageDate(dto.getUpdateTime());
                    chatMessage.setTagId(dto.getGroupId());
                    chatMessage.setUserId(dto.getChangedByUserId());
                    chatMessage.setGroupPictureUrl(dto.getGroupNameOrUrlString());
                    GroupEventMessages.doTaskForUpdatingGroupPicture(chatMessage);
                    activityMessages.add(chatMessage);
                    break;
                case 6:
                    ChatManager.getInstance().getGroupInformationWithMembers(dto.getGroupId());
                    break;
                default:
                    break;
            }
        }
        ChatMessageDTO msgObj = new ChatMessageDTO();
        msgObj.setMessageList(activityMessages);
        msgObj.setPacketType(80);
        ChatUtils.notfyChatOrConcernedClass(80, msgObj);
    }

    @Override
    public void onSyncGroupHistoryMessageReceiveCompleted(long groupId, String requestedPacketId, int direction) {
        ShareHelper.infoLog(logTag, "onSyncGroupHistoryMessageReceiveCompleted : groupId = " + groupId + "requestedPktId:" + requestedPacketId + ":direction:" + direction);
    }

    @Override
    public void onSyncGroupHistoryMessageRequestStatus(long senderId, String requestId, long fromTime, int direction, boolean requestStatus) {
        DateUtils.getDate(fromTime, "dd/MM hh:mm aa");
        // Only a successful request in direction 2 moves the group's sync time to fromTime.
        if (requestStatus && direction == 2) {
            MessageViewFactory.setUpGroupMessageSyncTime(senderId, fromTime);
        }
    }

    @Override
    public void onSyncGroupHistoryMessageReceived(long senderId, String packetId, ArrayList<SDKMessageDTO> list, ArrayList<GroupActivityDTO> activity, long fromTime, int direction) {
        ArrayList<ChatMessageDTO> groupHistory = new ArrayList<>();
        ArrayList<ChatMessageDTO> groupActivityHistory = new ArrayList<>();
        // In direction 1, the stored row for packetId, if any, goes at the head of both outgoing
        // lists and is removed from the database.
        if (direction == 1) {
            ChatMessageDTO chatItem = chatDatabase.getGroupChatMessageDTOs(packetId);
            if (chatItem != null) {
                groupHistory.add(chatItem);
                groupActivityHistory.add(chatItem);
                chatDatabase.deleteGroupChat(packetId, senderId);
            }
        }
        ChatMessageDTO loadMore = null;
        // A batch of 10 or more messages plus activities adds a load-more marker dated fromTime -
        // 1 to both lists. For example, 7 messages and 3 activities add it; 9 in all do not.
        if ((list.size() + activity.size()) >= 10) {
            loadMore = ChatUtils.makeLoadMoreGroupMessage(senderId, UserHelper.getInstance(App.getContext()).getUserTableId(), fromTime - 1);
            groupHistory.add(loadMore);
            groupActivityHistory.add(loadMore);
        }
        // Messages and activities are handled separately, each sending its own notification (111
        // and 80), and an empty part is skipped. Either helper can remove the marker when its part
        // overlaps stored rows.
        if (list.size() > 0) {
            handleGroupHistoryMessages(senderId, groupHistory, list, direction, true, loadMore);
        }
        if (activity.size() > 0) {
            handleGroupActivities(false, senderId, groupActivityHistory, activity, direction, true, loadMore);
        }
    }

    @Override
    public void onGroupHistoryMessageReceived(long senderId, ArrayList<SDKMessageDTO> list, int direction) {
        // Live group history uses the helper with a fresh list and no marker.
        handleGroupHistoryMessages(senderId, new ArrayList<ChatMessageDTO>(), list, direction,
                false, null);
    }

    @Override
    public void onGroupChatConversationListReceived(ArrayList<SDKMessageDTO> list, boolean messageOfLogic) {

        // Groups not yet in the store trigger a group-information request. Types 1 and 14 only
        // move the current user's conversation limit. Other rows bump the chat counter when they
        // have unread messages and are stored, type 0 with the deleted-both-sides text. No
        // notification follows the batch, unlike the friend conversation list.
        if (list == null) {
            return;
        }
        String msg;
        GroupStore groupStore = new GroupStore();

        for (SDKMessageDTO dto : list) {
            int messageType = dto.getMessageType();
            msg = dto.getMessage();
            ChatMessageDTO message = new ChatMessageDTO();
            message.setUserId(dto.getSenderId());
            message.setTagId(dto.getGroupId());
            message.setMessageDate(dto.getMessageDate());
            message.setPacketID(dto.getPacketId());
            message.setMessageType(messageType);
            message.setMessage(msg);

            if (!groupStore.isGroupExist(message.getTagId())) {
                ChatManager.getInstance().getGroupInformationWithMembers(message.getTagId());
            }
            if (messageType == 1 || messageType == 14) {
                MessageViewFactory.setConversationLimit(UserHelper.getInstance(App.getContext()).getUserTableId());
            } else {
                if (dto.getUnreadCount() > 0) {
                    ChatUtils.updateChatCounter("onGroupChatConversationListReceived", UserHelper.getInstance(App.getContext()).getUserTableId(), message.getTagId());
                }
                if (message.getMessageType() == 0) {
                    msg = App.getContext().getResources().getString(R.string.chat_deleted_both_receiver);
                    message.setMessage(msg);
                    chatDatabase.addGroupChatLogFromConversation(message, messageOfLogic);
                } else if (message.getMessageType() != 1) {
                    chatDatabase.addGroupChatLogFromConversation(message, messageOfLogic);
                }
            }
        }
    }

    @Override
    public void onSyncFriendHistoryMessageReceiveCompleted(long receiverId, long senderId, String requestedPacketId, int direction) {
        ShareHelper.infoLog(logTag, "onSyncFriendHistoryMessageReceiveCompleted : friendId = " + senderId + "currentReceiverIdPass:" + receiverId + ":requestedPktId:" + requestedPacketId + ":direction:" + direction);
    }

    @Override
    public void onSyncFriendHistoryMessageRequestStatus(long receiverId, long senderId, String requestId, long fromTime, int direction, boolean requestStatus) {
        // A successful direction-2 request sets this friend's sync time to fromTime.
        if (requestStatus && direction == 2) {
            DateUtils.getDate(fromTime, "dd/MM hh:mm aa");
            MessageViewFactory.setUpFriendMessageSyncTime(senderId, receiverId, fromTime);
        }
    }

    @Override
    public void onSyncFriendHistoryMessageReceived(long receiverId, long senderId, String packetId, ArrayList<SDKMessageDTO> list, long fromTime, int direction) {
        // Mirrors the group sync handler for one friend. A direction-1 anchor row moves to the
        // head of the list and leaves the database, and 10 or more messages add a load-more marker
        // at fromTime - 1. The helper runs even for an empty batch, so listeners still get a 98
        // notification.
        ArrayList<ChatMessageDTO> historyMessages = new ArrayList<>();
        if (direction == 1) {
            ChatMessageDTO chatItem = chatDatabase.getFriendChatMessageDTOs(packetId);
            if (chatItem != null) {
                historyMessages.add(chatItem);
                chatDatabase.deleteFriendChat(packetId, senderId, receiverId, "onSyncFriendHistoryMessageReceived");
            }
        }
        ChatMessageDTO loadMore = null;
        if ((list.size()) >= 10) {
            loadMore = ChatUtils.makeLoadMoreMessage(senderId, receiverId, fromTime - 1);
            historyMessages.add(loadMore);
        }
        handleFriendHistoryMessages(receiverId, historyMessages, senderId, list, direction, true, loadMore);
    }

    @Override
    public void onConversationListDeleteRequestStatus(long receiverId, String requestId, boolean requestStatus) {
        ShareHelper.infoLog(logTag, "onConversationListDeleteRequestStatus : friendId = " + receiverId + ", groupId = " + receiverId + ":status:" + requestStatus);
    }

    @Override
    public void onChatConversationListRequestStatus(long receiverIdPass, long friendId, String requestId, boolean status) {
        ShareHelper.infoLog(logTag, "onChatConversationListRequestStatus:currentReceiverId:" + receiverIdPass + ":friendOrGroupId:" + friendId + ":status:" + status);
    }

    @Override
    public void onChatConversationListCompleted(long receiverId, boolean status) {
        // Marks the end of a conversation-list load for the owner, broadcast as -114.
        ChatMessageDTO msgObj = new ChatMessageDTO();
        msgObj.setPacketType(-114);
        msgObj.setOwnerId(receiverId);
        ChatUtils.notfyChatOrConcernedClass(-114, msgObj);
    }

    @Override
    public void onSyncConversationRequestStatus(long userId, String requestId, long fromTime, boolean status) {
        // On success, the user's conversation sync time becomes fromTime.
        if (status) {
            DateUtils.getDate(fromTime, "dd/MM hh:mm aa");
            MessageViewFactory.setUpConversationSyncTime(userId, fromTime);
        }
    }

    @Override
    public void onNetworkDataCounted(DataCounter dataCounter) {
        // Copies the SDK's sent and received byte totals into NetworkUsageCounter.
        NetworkUsageCounter.setSentMessageByte(dataCounter.getDataSent());
        NetworkUsageCounter.setReceiveMessageByte(dataCounter.getDataReceived());
    }

    @Override
    public void shouldCheckOfflineServerAddress() {
        // Requests the offline server port while the app is running. Exceptions are dropped.
        if (!App.isAppRunning) {
            return;
        }
        try {
            RequestSender.sendOfflinePortRequest(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onSDKError(int errorCode, String errorMessage) {
        // SDK errors are only logged.
        ShareHelper.infoLog("LIVE_CHAT", logTag + "Error from SDK: ErrorType = " + errorCode + ", message = " + errorMessage);
    }

    @Override
    public void onServerTimeSynced(long time) {
        ShareHelper.infoLog(logTag, "onServerTimeSynced : time = " + time);
    }

    @Override
    public void onFriendChatMediaDownloadCompleted(long receiverId, long senderId, String mediaId, String packetId, int messageType, int size) {
        // Drops deleted-marker packets and unknown ones. For types other than 8, the file is
        // copied to the gallery when the sender's save-images setting is on and the sender is not
        // this account. Otherwise it is renamed to a .nomedia name, and the recorded path switches
        // whenever that file exists after the rename attempt. The row then gets status 2 with the
        // final path and is stored before the -28 notification is posted.
        if (ignoredFriendPacketIds.contains(packetId)) {
            return;
        }
        ChatMessageDTO message = chatDatabase.getFriendChatMessageDTOs(packetId);
        if (message == null) {
            return;
        }
        message.setOwnerId(receiverId);
        String localMediaPath = mediaId;
        if (messageType != 8) {
            if (ChatSettings.isImageSaveCheckedByUId(message.getUserId()) && !ChatUtils.isOwner(message.getUserId())) {
                ChatUtils.addPictureToGallery(App.getContext(), mediaId);
            } else {
                File mFileName = new File(mediaId);
                // Everything from the last '.' in the file name is replaced, and a name without
                // one gets the suffix appended. For example,
                // "/x/y/photo.jpg" becomes "/x/y/photo.nomedia".
                int index = mFileName.getAbsolutePath().lastIndexOf(".");
                if (index <= mFileName.getAbsolutePath().lastIndexOf(File.separator)) {
                    index = mFileName.getAbsolutePath().length();
                }
                String path = mFileName.getAbsolutePath().substring(0, index);
                mFileName.getAbsolutePath().substring(index);
                File noMediaFile = new File(path + ".nomedia");
                try {
                    mFileName.renameTo(noMediaFile);
                    if (noMediaFile.exists()) {
                        localMediaPath = noMediaFile.getAbsolutePath();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        setDownloadStatusDownloaded(message, localMediaPath);
        chatDatabase.addFriendHistory(message, receiverId);
        // on the main thread, as a failure is: the tap that accepted the download draws its own state first
        final ChatMessageDTO downloaded = message;
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ChatUtils.notfyChatOrConcernedClass(-28, downloaded);
            }
        });
    }

    @Override
    public void onGroupChatSent(long receiverId, String packetId, boolean isOfflinePacket) {
        // receiverId is the group here, used as the tag and for the group sync time. An unknown
        // packet, a row already at 3 or 1, or an offline packet is left alone, so a late sent
        // report cannot move a seen message back to 1.
        ChatMessageDTO message = chatDatabase.getGroupChatMessageDTOs(packetId);
        if (message != null) {
            int messageStatus = message.getMessageStatus();
            if (messageStatus != 3 && messageStatus != 1 && !isOfflinePacket) {
                long myUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
                ChatMessageDTO chatMessage = new ChatMessageDTO();
                chatMessage.setPacketID(packetId);
                chatMessage.setTagId(receiverId);

                chatInfoDao.updateDeliveredTime(packetId, receiverId);

                chatDatabase.updateGroupChatTable(chatMessage.getPacketID(), 1);

                MessageViewFactory.setUpGroupMessageSyncTime(receiverId, ChatManager.getInstance().getCurrentServerSyncedTime());
                MessageViewFactory.setUpConversationSyncTime(myUserId, ChatManager.getInstance().getCurrentServerSyncedTime());
                ChatUtils.notfyChatOrConcernedClass(69, chatMessage);
            }
        }
    }

    @Override
    public void onGroupChatMediaTransferCanceled(long senderId, long groupId, long uploaderId, String filePath, String packetId, boolean isUpload, boolean isRetry) {
        // Uses the same status codes as the friend cancel handler, but the retry case asks
        // UserHelper.isMySelf about the uploader. Both branches persist the status and broadcast
        // -61.
        if (ignoredGroupPacketIds.contains(packetId)) {
            return;
        }
        if (!isUpload) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setTagId(groupId);
            chatMessage.setPacketID(packetId);

            if (isRetry) {
                if (UserHelper.getInstance(App.getContext()).isMySelf(uploaderId)) {
                    chatMessage.setFile_down_status(17);
                } else {
                    chatMessage.setFile_down_status(18);
                }
            } else {
                chatMessage.setFile_down_status(20);
            }

            chatDatabase.updateGroupChatFIleDounStatus(packetId, chatMessage.getFile_down_status());
            ChatUtils.notfyChatOrConcernedClass(-61, chatMessage);
        } else {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setUserId(senderId);
            chatMessage.setTagId(groupId);
            chatMessage.setPacketID(packetId);
            chatMessage.setFile_down_status(16);

            chatDatabase.updateGroupChatFIleDounStatus(packetId, chatMessage.getFile_down_status());
            ChatUtils.notfyChatOrConcernedClass(-61, chatMessage);
        }
    }

    /**
     * The public-room callbacks from here on only log or do nothing.
     */
    @Override
    public void onPublicRoomChatReceived(String roomId, long senderId, String packetId, int messageType, String message, long messageTime, String senderName, String senderProfileUrl) {
    }

    @Override
    public void onPublicRoomInformationReceived(String roomId, String roomName, String roomImage, String requestId) {
        ShareHelper.infoLog(logTag, "onPublicRoomInformationReceived");
    }

    @Override
    public void onPublicRoomListReceived(ArrayList<RoomDTO> list, boolean pivotStatus) {
    }

    @Override
    public void onPublicRoomChatTyping(String roomId, long senderId, String senderName) {
    }

    @Override
    public void onPublicChatDeleteRequestStatus(String roomId, String requestId, boolean requestStatus) {
        ShareHelper.infoLog(logTag, "onPublicChatDeleteRequestStatus : roomId = " + roomId + ", requestStatus = " + requestStatus);
    }

    @Override
    public void onPublicRoomChatDelivered(String roomId, String packetId, boolean existing) {
    }

    @Override
    public void onPublicRoomChatFailedToSend(String roomId, String packetId) {

    }

    @Override
    public void onPublicRoomChatHistoryReceived(String roomId, ArrayList<SDKMessageDTO> list) {
    }

    @Override
    public void onPublicRoomChatHistoryCompleted(String roomId) {
    }

    @Override
    public void onPublicRoomChatHistoryRequestStatus(String roomId, String requestId, boolean status) {
        ShareHelper.infoLog(logTag, "onPublicRoomChatHistoryRequestStatus");
    }

    @Override
    public void onPublicRoomInformationRequestFailed(String requestId, String status) {
        ShareHelper.infoLog(logTag, "onPublicRoomInformationRequestFailed");
    }

    @Override
    public void onShadowIdsInfoRequestFailed(String registrationId) {
    }

    @Override
    public void onShadowIdsInfoResponseReceived(ArrayList<PublicChatMemberDTO> list) {
    }

    @Override
    public void onPublicChatMemberListReceived(String roomId, String registrationId, ArrayList<PublicChatMemberDTO> list) {
    }

    @Override
    public void onPublicChatMessageReported(String roomId, String packetId, long reporterId) {
        ShareHelper.infoLog(logTag, "onPublicChatMessageReported : roomId = " + roomId);
    }

    @Override
    public void onPublicChatMessageDeleted(String roomId, ArrayList<String> packetList) {
    }

    @Override
    public void onPublicChatMessageUnliked(String messageId, String roomId, long userId) {
    }

    @Override
    public void onPublicChatLikeMemberListReceived(String roomId, String packetId, ArrayList<PublicChatMemberDTO> list) {
    }

    @Override
    public void onPublicChatLikeMemberListRequestStatus(String messageId, String roomId, boolean status) {
    }

    @Override
    public void onPublicChatCategoryListReceived(ArrayList<String> list) {
    }

    @Override
    public void onPublicChatCategoryListRequestStatus(String pivotString, boolean status) {
    }

    @Override
    public void onPublicChatMessageLiked(String messageId, String roomId, long userId) {
    }

    @Override
    public void onPublicChatMemberCountChanged(String roomId, int memberCount) {
    }

    @Override
    public void onPublicChatLikeUnlikeRequestStatus(String messageId, String roomId, String requestId, boolean status, boolean liked) {
    }

    @Override
    public void onPublicChatReportRequestStatus(String messageId, String roomId, String requestId, boolean status) {
    }

    @Override
    public void onPublicRoomChatEdited(String roomId, long senderId, String packetId, int messageType, String message,
                                       long messageDate, String senderName, String senderProfileUrl) {
    }

    @Override
    public void onPublicRoomChatRegisterSuccess(String roomId, String registrationId, int historyCount, long syncTime) {
    }

    @Override
    public void onBlocked(long senderId, long receiverId, long date, boolean status) {
        // Acts only when MessageViewFactory accepts the event date as a new block or unblock
        // update time. If this account is the blocker, the other party becomes the DTO's user. If
        // the other party blocked this account, that is recorded with addToBlockByFriend. Either
        // way 27 is broadcast.
        if (MessageViewFactory.setBlockUnblockUpdateTime(date, "onBlocked")) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setPacketType(27);
            if (ChatUtils.isOwner(senderId)) {
                chatMessage.setUserId(receiverId);
                chatMessage.setOwnerId(senderId);
            } else {
                chatMessage.setUserId(senderId);
                chatMessage.setOwnerId(receiverId);
                ChatUtils.addToBlockByFriend(senderId, receiverId);
            }

            ChatUtils.notfyChatOrConcernedClass(27, chatMessage);
        }
    }

    @Override
    public void onBlockUnblockRequestStatus(long senderId, long receiverId, String packetId, long date, boolean status, boolean isBlock) {

        // Reports the outcome of this account's block or unblock request to activities as 1023 in
        // every case. A successful request whose date is accepted copies isBlock and the cached
        // profile's friend flag into the item, then removes the profile from the block-friend map.
        // A failed request sets success false. A successful request whose date is rejected sends
        // the item with success left as constructed.
        StickerItem item = new StickerItem();
        item.setFriendUtId(receiverId);
        item.setOwnerId(senderId);
        if (status) {
            if (MessageViewFactory.setBlockUnblockUpdateTime(date, "onBlockUnblockRequestStatus")) {
                item.setSuccess(true);
                FriendProfile fp = ChatCache.getInstance().getBlockFriendMap().get(receiverId);
                // Both branches copy fp.isFriend() unchanged; only the block flag differs.
                if (isBlock) {
                    item.setBlock(true);
                    if (!fp.isFriend()) {
                        item.setFriend(false);
                    } else {
                        item.setFriend(true);
                    }
                } else {
                    item.setBlock(false);
                    if (!fp.isFriend()) {
                        item.setFriend(false);
                    } else {
                        item.setFriend(true);
                    }
                }
                ChatCache.getInstance().getBlockFriendMap().remove(receiverId);
            }
        } else {
            item.setSuccess(false);
        }

        ActivityListenerRegistry.getInstence().notifyActivity(1023, item);
    }

    @Override
    public void onActivaeOrDeactivateUserAccountStatus(long status, String actionType, boolean status1, boolean status2) {
    }

    @Override
    public void onUnblocked(long actorId, long requesterId, long refreshTime) {
        // Time-gated like onBlocked. The actor is removed from the block-by-friend record, and 28
        // is broadcast with the requester as owner.
        if (MessageViewFactory.setBlockUnblockUpdateTime(refreshTime, "onUnblocked")) {
            ChatMessageDTO chatMessage = new ChatMessageDTO();
            chatMessage.setPacketType(28);
            chatMessage.setUserId(actorId);
            chatMessage.setOwnerId(requesterId);
            ChatUtils.removeFromBlockByFriend(actorId, requesterId);
            ChatUtils.notfyChatOrConcernedClass(28, chatMessage);
        }
    }

    @Override
    public void shouldUpdateAppSessionID() {
        // The IP request runs first; if it throws, the session update is skipped as well.
        try {
            RequestSender.sendGetRealIP();
            ChatManager.getInstance().updateSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void shouldUpdateUserPassword() {
        // Re-sends the stored password only for a logged-in user (table id not 0) with a non-empty
        // saved value.
        long userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
        String password = PrefsManager.getString("encrpt_password", null);
        if (userTableId != 0 && !TextUtils.isEmpty(password)) {
            ChatManager.getInstance().updatePassword(password);
        }
    }

    @Override
    public void onPublicRoomChatRegistrationExpired(String roomId) {

    }

    @Override
    public void onPublicRoomMemberListRequestStatus(String roomId, String requestId, boolean status) {
        ShareHelper.infoLog(logTag, "onPublicRoomMemberListRequestStatus");
    }

    @Override
    public void shouldCheckServerAddressForRoom(String roomId) {

    }

    @Override
    public void onMyGroupListReceiveCompleted() {
        ShareHelper.infoLog(logTag, "onMyGroupListReceiveCompleted ");
    }

    @Override
    public void onPublicRoomListRequestStatus(String requestId, boolean status) {
        ShareHelper.infoLog(logTag, "onPublicRoomListRequestStatus");
    }

    @Override
    public void onMyGroupListPagingReceived(ArrayList<GroupDTO> list, String pivotGroupId, int pagingDirection) {
        // A null pivot drops the whole page, list included. Otherwise the pivot and direction are
        // saved before the groups are processed.
        if (pivotGroupId != null) {
            MessageViewFactory.setLastPivotGroupId(pivotGroupId, pagingDirection);
            onMyGroupListReceived(list);
        }
    }

    @Override
    public void onMyGroupListReceived(ArrayList<GroupDTO> list) {
        if (list == null) {
            return;
        }

        // Requests full information for each listed group, then records the group update time.
        for (GroupDTO dto : list) {
            ChatManager.getInstance().getGroupInformationWithMembers(dto.getGroupId());
        }
        MessageViewFactory.setGroupUpdateTime(ChatManager.getInstance().getCurrentServerSyncedTime());
    }

    @Override
    public void onPublicRoomChatRegisterFailure(String roomId, String requestId) {
        ShareHelper.infoLog(logTag, "onPublicRoomChatRegisterFailure : roomId = " + roomId);
    }

    /**
     * Rewrites the message body to point at the local file, keeps its caption, and sets status 2.
     * Types 8, 9 and 23 are stored with dimensions 0 and 0. Other files are read for bounds only:
     * inJustDecodeBounds loads no pixels but fills outHeight and outWidth. The owner and non-owner
     * branches do the same work.
     */
    public void setDownloadStatusDownloaded(ChatMessageDTO message, String mediaId) {

        if (ChatUtils.isOwner(message.getUserId())) {
            if ((message.getMessageType() == 8 || message.getMessageType() == 9 || message.getMessageType() == 23)) {
                message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), 0, 0));
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(mediaId, bmOptions);
                int photoH = bmOptions.outHeight;
                int photoW = bmOptions.outWidth;
                message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), photoH, photoW));
            }
        } else {
            if ((message.getMessageType() == 8 || message.getMessageType() == 9 || message.getMessageType() == 23)) {
                message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), 0, 0));
            } else {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mediaId, bmOptions);
                int photoH = bmOptions.outHeight;
                int photoW = bmOptions.outWidth;
                message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), photoH, photoW));
            }
        }
        message.setFile_down_status(2);
    }

    /**
     * Group counterpart of setDownloadStatusDownloaded. Only types 8 and 9 skip the bounds read,
     * so type 23 is decoded here.
     */
    public void setGroupDownloadStatusDownload(ChatMessageDTO message, String mediaId) {
        if ((message.getMessageType() == 8 || message.getMessageType() == 9)) {
            message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), 0, 0));
        } else {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mediaId, bmOptions);
            int photoH = bmOptions.outHeight;
            int photoW = bmOptions.outWidth;
            message.setMessage(MessageViewFactory.makeMultimediaMessage(mediaId, MessageViewFactory.getOnlyCaptionFromMessage(message.getMessage()), photoH, photoW));
        }
        message.setFile_down_status(2);
    }

    /**
     * Stores and announces a friend's incoming media. With the auto-download preference on, or for
     * type 8 whatever the preference, the download is accepted at once and the status is 12.
     * Otherwise the status is 11 and waits for the user. The receiver becomes the owner, and the
     * row is written before listeners hear of it under packetType.
     */
    private void handleFriendIncomingMedia(long senderId, long receiverId, String packetId, int messageType,
                                           int timeout, String message, String caption, long messageDate, boolean isSecret, boolean isOnlineMessage, int packetType) {

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(packetType);
        chatMessage.setUserId(senderId);
        chatMessage.setFriendId(receiverId);
        chatMessage.setPacketID(packetId);
        chatMessage.setMessageType(messageType);
        chatMessage.setTimeout(timeout);
        chatMessage.setMessage(message);
        chatMessage.setCaption(caption);
        chatMessage.setMessageDate(messageDate);
        if (Boolean.valueOf(PrefsStore.getBoolean("prefautodownload", false))) {
            ChatManager.getInstance().acceptChatMedia(chatMessage.getPacketID());
            chatMessage.setFile_down_status(12);
        } else {
            if (messageType == 8) {
                chatMessage.setFile_down_status(12);
                ChatManager.getInstance().acceptChatMedia(chatMessage.getPacketID());
            } else {
                chatMessage.setFile_down_status(11);
            }
        }
        chatMessage.setSecretVisibilityOrActivityType(isSecret);
        chatMessage.setIsOnlineMessage(isOnlineMessage);

        chatMessage.setOwnerId(receiverId);
        chatDatabase.addFriendHistory(chatMessage, receiverId);

        ChatUtils.notfyChatOrConcernedClass(packetType, chatMessage);

    }

    private void handleGroupMessage(long senderId, long groupId, String packetId, int messageType,
                                    String message, long messageDate,
                                    int packetType, boolean isOnlineMessage) {

        // Handles live and edited group messages. Online messages move the group and conversation
        // sync times before the ignore check, so a packet already turned into a deleted marker
        // still advances them but is otherwise dropped.
        long receiverId = UserHelper.getInstance(App.getContext()).getUserTableId();

        if (isOnlineMessage) {
            MessageViewFactory.setUpGroupMessageSyncTime(groupId, ChatManager.getInstance().getCurrentServerSyncedTime());
            MessageViewFactory.setUpConversationSyncTime(receiverId, ChatManager.getInstance().getCurrentServerSyncedTime());
        }

        if (ignoredGroupPacketIds.contains(packetId)) {
            return;
        }

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(packetType);
        chatMessage.setUserId(senderId);
        chatMessage.setPacketID(packetId);
        chatMessage.setGroupMessage(true);
        chatMessage.setTagId(groupId);
        chatMessage.setMessageType(messageType);
        chatMessage.setMessage(message);
        chatMessage.setMessageDate(messageDate);
        chatMessage.setIsOnlineMessage(isOnlineMessage);

        // Type 0 is a deletion: this account's own message is removed, and anyone else's becomes a
        // marker. Nothing reaches the notification manager for it.
        if (messageType == 0) {
            if (senderId == receiverId) {
                chatDatabase.deleteGroupChat(chatMessage.getPacketID(), chatMessage.getTagId());
            } else {
                /*set this message as deleted item marker*/
                removeGroupMessage(chatMessage);
            }
        } else {
            // For media types, the incoming body is the remote URL, merged with any stored row. A
            // stored 2 keeps the local body and 2; 17 and 12 are kept; 18, 11 and 15 become 10
            // except for type 8; anything else keeps only the URL. Example: a stored 2 with body
            // "/sd/a.jpg" stays 2 and shows "/sd/a.jpg", with the incoming URL kept as remote.
            if (messageType == 9 || messageType == 10
                    || messageType == 7 || messageType == 23
                    || messageType == 8) {
                ChatMessageDTO dbMessage = ChatDatabase.getChatSmsDatabaseInstance().getGroupChatMessageDTOs(chatMessage.getPacketID());

                if (dbMessage != null) {
                    if (dbMessage.getFile_down_status() == 2) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(2);
                        chatMessage.setMessage(dbMessage.getMessage());
                    } else if (dbMessage.getFile_down_status() == 17) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(dbMessage.getFile_down_status());
                    } else if (dbMessage.getFile_down_status() == 12) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(12);
                    } else if (dbMessage.getFile_down_status() == 18
                            || dbMessage.getFile_down_status() == 11
                            || dbMessage.getFile_down_status() == 15) {
                        if (dbMessage.getMessageType() == 8) {
                            chatMessage.setRemoteUrl(chatMessage.getMessage());
                        } else {
                            chatMessage.setRemoteUrl(chatMessage.getMessage());
                            chatMessage.setFile_down_status(10);
                        }

                    } else {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                    }
                } else {
                    chatMessage.setRemoteUrl(chatMessage.getMessage());
                }
            }

            // Takes the group name from the group store and passes the DTO to
            // chatNotificationManager.setData. This method itself writes nothing to the chat
            // database for a message that is not a deletion.
            GroupStore gs = new GroupStore();
            chatMessage.setTagName(gs.getGroupByTagId(chatMessage.getTagId()).getTgn());

            chatNotificationManager.setData(chatMessage, ChatNotificationManager.ChatType.GROUP,
                    GroupChatActivity.class.getCanonicalName(),
                    packetType,
                    UserHelper.getInstance(App.getContext()).getUserTableId());
        }
    }

    private void handleFriendMessage(long ownerId, long senderId, long friendUtId, String packetId,
                                     int messageType,
                                     int timout, String messageBody,
                                     long messageDate, boolean isSecret, boolean isOnlineMessage, int packetType) {

        // Shared by live and edited friend messages. Online messages move the friend and
        // conversation sync times before the ignore check; the friend is whichever of senderId and
        // friendUtId is not the owner.
        if (isOnlineMessage) {
            MessageViewFactory.setUpFriendMessageSyncTime((ownerId == senderId ? friendUtId : senderId), ownerId, ChatManager.getInstance().getCurrentServerSyncedTime());
            MessageViewFactory.setUpConversationSyncTime(ownerId, ChatManager.getInstance().getCurrentServerSyncedTime());
        }

        if (ignoredFriendPacketIds.contains(packetId)) {
            return;
        }

        // Offline call logs are dropped before any DTO is built.
        if (!isOnlineMessage && messageType == 16) {
            return;
        }
        // A live call log from the caller reads as the callee's call, as in the history: with
        // duration 0, 1 becomes 3 (missed) and 4 becomes 6; otherwise 1 becomes 2 and 4 becomes 5.
        if (messageType == 16 && senderId != ownerId) {
            int callType = ChatUtils.getCallTypeInt(messageBody);
            long duration = ChatUtils.getCallDuration(messageBody);
            if (callType == 1 || callType == 4) {
                messageBody = ChatUtils.makeCallJsonString(callType + (duration == 0 ? 2 : 1), duration);
            }
        }

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setOwnerId(ownerId);
        chatMessage.setPacketType(packetType);
        chatMessage.setUserId(senderId);
        chatMessage.setFriendId(friendUtId);
        chatMessage.setPacketID(packetId);
        chatMessage.setMessageType(messageType);
        chatMessage.setTimeout(timout);
        chatMessage.setMessage(messageBody);
        chatMessage.setMessageDate(messageDate);
        chatMessage.setSecretVisibilityOrActivityType(isSecret);
        chatMessage.setIsOnlineMessage(isOnlineMessage);

        // Screen-capture events show a fixed resource string instead of their body.
        if (messageType == 17) {
            chatMessage.setMessage(App.getContext().getResources().getString(R.string.screen_capture));
        }

        // A message sent by the owner and seen here is set to status 2, unless it already reached
        // 2, 3 or 4, so this path never lowers its status.
        if (senderId == ownerId) {
            int statusOfDb = chatDatabase.getFriendChatStatus(chatMessage.getPacketID());
            if (statusOfDb != 3
                    && statusOfDb != 2
                    && statusOfDb != 4) {
                chatDatabase.updateFriendChatTable(chatMessage.getPacketID(), 2);
                chatMessage.setMessageStatus(2);
            }
        }

        if (messageType == 0) {
            if (senderId == ownerId) {
                chatDatabase.deleteFriendChat(chatMessage.getPacketID(), chatMessage.getFriendId(),
                        ownerId, "doTaskForReceivingSingleChat");
            } else {
                /* set this message as deleted item marker*/
                removeFriendMessage(chatMessage, ownerId);
            }
        } else {
            // Same merge with the stored row as in handleGroupMessage, keyed on the friend table.
            if (messageType == 9 || messageType == 10
                    || messageType == 7 || messageType == 23
                    || messageType == 8) {
                ChatMessageDTO dbMessage = ChatDatabase.getChatSmsDatabaseInstance().getFriendChatMessageDTOs(chatMessage.getPacketID());

                if (dbMessage != null) {
                    if (dbMessage.getFile_down_status() == 2) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(2);
                        chatMessage.setMessage(dbMessage.getMessage());
                    } else if (dbMessage.getFile_down_status() == 17) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(dbMessage.getFile_down_status());
                    } else if (dbMessage.getFile_down_status() == 12) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setFile_down_status(12);
                    } else if (dbMessage.getFile_down_status() == 18 ||
                            dbMessage.getFile_down_status() == 11 ||
                            dbMessage.getFile_down_status() == 15) {
                        if (dbMessage.getMessageType() == 8) {
                            chatMessage.setRemoteUrl(chatMessage.getMessage());
                        } else {
                            chatMessage.setRemoteUrl(chatMessage.getMessage());
                            chatMessage.setFile_down_status(10);
                        }
                    } else {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                    }
                } else {
                    chatMessage.setRemoteUrl(chatMessage.getMessage());
                }
            }
            // Hands the result to chatNotificationManager.setData with the owner id. A deletion
            // never gets this far.
            chatNotificationManager.setData(chatMessage, ChatNotificationManager.ChatType.FRIEND,
                    SingleFriendChatActivity.class.getCanonicalName(), packetType, ownerId);
        }
    }

    /**
     * Stores new history packets and reports the batch as 98. Each entry's owner is its receiver
     * when that is this account, otherwise its sender; the last entry's owner goes on the
     * notification, or receiverId for an empty batch. A blocked sender returns from the whole
     * method, so later entries are skipped and no notification is sent. Existence is checked by
     * packet id, type and packet type 7 or 6.
     */
    private void handleFriendHistoryMessages(long receiverId,
                                             ArrayList<ChatMessageDTO> list,
                                             long senderId,
                                             ArrayList<SDKMessageDTO> messageList,
                                             int direction, boolean fromPartialSync, ChatMessageDTO loadMore) {

        if (messageList == null) {
            return;
        }
        int messageType;
        String msg;
        ChatMessageDTO chatMessage;
        long ownerIdLocal = receiverId;

        for (SDKMessageDTO dto : messageList) {
            messageType = dto.getMessageType();

            msg = dto.getMessage();

            ownerIdLocal = ChatUtils.isOwner(dto.getReceiverId()) ? dto.getReceiverId() : dto.getSenderId();
            if (dto.getSenderId() != ownerIdLocal) {
                if (isMessageBlocked(dto.getSenderId(), ownerIdLocal)) {
                    return;
                }
            }

            boolean isExist = chatDatabase.isThisFriendMessageExists(dto.getPacketId(), messageType,
                    dto.getIsEdited() ? 7 : 6, ownerIdLocal);

            if (!isExist) {
                // Call logs are rebuilt by ChatUtils.setCallMessageFromOfflineServer and only
                // listed here, not stored.
                if (messageType == 16) {
                    ChatMessageDTO message = ChatUtils.setCallMessageFromOfflineServer(dto.getSenderId(), dto.getReceiverId(),
                            dto.getPacketId(), dto.getMessageDate(), msg);
                    if (message != null) {
                        list.add(message);
                    }

                } else {
                    chatMessage = new ChatMessageDTO();
                    if (dto.getIsEdited()) {
                        chatMessage.setPacketType(7);
                    } else {
                        chatMessage.setPacketType(98);
                    }
                    chatMessage.setUserId(dto.getSenderId());
                    chatMessage.setFriendId(dto.getReceiverId());
                    chatMessage.setPacketID(dto.getPacketId());
                    chatMessage.setMessageType(messageType);
                    chatMessage.setTimeout(dto.getTimeOut());
                    chatMessage.setMessage(msg);
                    chatMessage.setOwnerId(ownerIdLocal);
                    chatMessage.setMessageDate(dto.getMessageDate());
                    chatMessage.setSecretVisibilityOrActivityType(dto.isIsSecretVisible());
                    chatMessage.setMessageStatus(dto.getMessageStatus());

                    // Media keep the raw body as remote URL, show it with the base URL prepended,
                    // and start at status 1.
                    if (messageType == 9 || messageType == 10
                            || messageType == 7 || messageType == 23
                            || messageType == 8) {
                        chatMessage.setRemoteUrl(chatMessage.getMessage());
                        chatMessage.setMessage(MessageViewFactory.addBaseUrlToMessage(chatMessage.getMessage()));
                        chatMessage.setFile_down_status(1);
                    }

                    // Types 1 and 14 only set the down-scroll packet id. They are neither stored
                    // nor listed.
                    if (messageType == 1 || messageType == 14) {
                        MessageViewFactory.setUpDownScrollPacketId(ChatUtils.isOwner(chatMessage.getUserId()) ? chatMessage.getFriendId() : chatMessage.getUserId(), chatMessage.getPacketID(), ownerIdLocal);
                    } else {
                        if (messageType == 17) {
                            chatMessage.setMessage(App.getContext().getResources().getString(R.string.screen_capture));
                        }
                        // Deleting one's own message sets the down-scroll id and removes the row;
                        // another party's deletion becomes a -8 marker stored in the database.
                        // Both are listed.
                        if (messageType == 0) {
                            if (ChatUtils.isOwner(chatMessage.getUserId())) {
                                MessageViewFactory.setUpDownScrollPacketId(chatMessage.getFriendId(), chatMessage.getPacketID(), ownerIdLocal);
                                chatDatabase.deleteFriendChat(chatMessage.getPacketID(), chatMessage.getFriendId(),
                                        ownerIdLocal, "friendHistoryMessageProcess");
                            } else {
                                chatMessage.setFile_down_status(-8);
                                chatDatabase.addFriendHistory(chatMessage, ownerIdLocal);
                            }
                        } else {
                            chatDatabase.addFriendHistory(chatMessage, ownerIdLocal);
                        }
                        list.add(chatMessage);
                    }
                }
            } else {
                // During a partial sync, meeting a packet that is already stored removes the
                // load-more marker from the list and deletes its row. Later overlaps in the same
                // batch repeat that removal.
                if (fromPartialSync && loadMore != null) {
                    list.remove(loadMore);
                    chatDatabase.deleteFriendChat(loadMore.getPacketID(), senderId, ownerIdLocal,
                            "friendHistoryMessageProcess");
                }
            }
        }

        chatMessage = new ChatMessageDTO();
        chatMessage.setMessageList(list);
        chatMessage.setScroll(direction);
        chatMessage.setOwnerId(ownerIdLocal);
        chatMessage.setPacketType(98);

        ChatUtils.notfyChatOrConcernedClass(98, chatMessage);
    }

    /**
     * Group counterpart of handleFriendHistoryMessages. senderId is the group id, existence is
     * checked with packet type 64 or 63, and new rows get status 3. Unlike the friend helper,
     * every new packet is listed, types 1 and 14 included, after they set the down-scroll id. The
     * batch goes out as 111 tagged with the group.
     */
    private void handleGroupHistoryMessages(long senderId, ArrayList<ChatMessageDTO> list,
                                            ArrayList<SDKMessageDTO> messageList, int direction,
                                            boolean fromPartialSync, ChatMessageDTO loadMore) {

        if (messageList == null) {
            return;
        }

        String msg;
        int messageType;
        long receiverId = UserHelper.getInstance(App.getContext()).getUserTableId();
        for (SDKMessageDTO dto : messageList) {
            messageType = dto.getMessageType();
            boolean isExist = chatDatabase.isThisGroupMessageExists(dto.getPacketId(), messageType,
                    dto.getIsEdited() ? 64 : 63);

            if (!isExist) {
                msg = dto.getMessage();
                ChatMessageDTO chatMessage = new ChatMessageDTO();
                if (dto.getIsEdited()) {
                    chatMessage.setPacketType(64);
                } else {
                    chatMessage.setPacketType(111);
                }

                chatMessage.setUserId(dto.getSenderId());
                chatMessage.setTagId(senderId);
                chatMessage.setPacketID(dto.getPacketId());
                chatMessage.setMessageType(messageType);
                chatMessage.setMessage(msg);
                chatMessage.setMessageDate(dto.getMessageDate());
                chatMessage.setMessageStatus(3);

                if (messageType == 9 || messageType == 10
                        || messageType == 7 || messageType == 23
                        || messageType == 8) {
                    chatMessage.setRemoteUrl(chatMessage.getMessage());
                    chatMessage.setMessage(MessageViewFactory.addBaseUrlToMessage(chatMessage.getMessage()));
                    chatMessage.setFile_down_status(1);
                }

                if (messageType == 1 || messageType == 14) {
                    MessageViewFactory.setUpDownScrollPacketId(chatMessage.getTagId(), chatMessage.getPacketID(), receiverId);
                } else {
                    // Deleting one's own message removes the row; another member's deletion is
                    // stored as a -8 marker.
                    if (messageType == 0) {
                        if (chatMessage.getUserId() == receiverId) {
                            MessageViewFactory.setUpDownScrollPacketId(chatMessage.getTagId(), chatMessage.getPacketID(), receiverId);
                            chatDatabase.deleteGroupChat(chatMessage.getPacketID(), chatMessage.getTagId());
                        } else {
                            chatMessage.setFile_down_status(-8);
                            chatDatabase.addGroupHistory(chatMessage);
                        }
                    } else {
                        chatDatabase.addGroupHistory(chatMessage);
                    }
                }
                list.add(chatMessage);

            } else {
                // Same overlap rule as the friend helper: the load-more marker leaves the list and
                // its row is deleted.
                if (fromPartialSync && loadMore != null) {
                    list.remove(loadMore);
                    chatDatabase.deleteGroupChat(loadMore.getPacketID(), senderId);
                }
            }
        }

        ChatMessageDTO msgObj = new ChatMessageDTO();
        msgObj.setMessageList(list);
        msgObj.setScroll(direction);
        msgObj.setTagId(senderId);
        msgObj.setPacketType(111);

        ChatUtils.notfyChatOrConcernedClass(111, msgObj);
    }

    /**
     * Group counterpart of handleFriendIncomingMedia, with the same auto-download rule: the
     * preference on, or type 8, gives 12 and an immediate accept, otherwise 11. The message is
     * marked online, stored, then broadcast under packetType.
     */
    public void doTaskForReceivingGroupFileTransfer(long senderId, long groupId, String packetId,
                                                    int messageType, String message, String caption, long messageDate,
                                                    int packetType) {
        UserHelper.getInstance(App.getContext()).getUserTableId();
        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(packetType);
        chatMessage.setGroupMessage(true);
        chatMessage.setUserId(senderId);
        chatMessage.setTagId(groupId);
        chatMessage.setPacketID(packetId);
        chatMessage.setMessageType(messageType);
        chatMessage.setMessage(message);
        chatMessage.setCaption(caption);
        chatMessage.setMessageDate(messageDate);
        chatMessage.setIsOnlineMessage(true);

        if (Boolean.valueOf(PrefsStore.getBoolean("prefautodownload", false))) {
            ChatManager.getInstance().acceptChatMedia(chatMessage.getPacketID());
            chatMessage.setFile_down_status(12);
        } else {
            if (messageType == 8) {
                chatMessage.setFile_down_status(12);
                ChatManager.getInstance().acceptChatMedia(chatMessage.getPacketID());
            } else {
                chatMessage.setFile_down_status(11);
            }
        }

        chatDatabase.addGroupHistory(chatMessage);
        ChatUtils.notfyChatOrConcernedClass(packetType, chatMessage);
    }

    /**
     * Package-level access to the live list itself, not a copy.
     */
    ArrayList<ChatReceiveListener> getActionListeners() {
        return actionListeners;
    }

    /**
     * A listener that is already registered, compared by equals, is not added again.
     */
    public void addActionReceiveListener(ChatReceiveListener chatReceiveListener) {
        synchronized (actionListeners) {
            if (actionListeners == null) {
                actionListeners = new ArrayList<>();
            }
            if (!actionListeners.contains(chatReceiveListener)) {
                actionListeners.add(chatReceiveListener);
            }
        }
    }

    /**
     * Removes the listener only if it is present.
     */
    public void removeActionReceiveListener(ChatReceiveListener chatReceiveListener) {
        synchronized (actionListeners) {
            if (actionListeners == null) {
                actionListeners = new ArrayList<>();
            }
            if (actionListeners.contains(chatReceiveListener)) {
                actionListeners.remove(chatReceiveListener);
            }
        }
    }

    /**
     * True when ChatUtils.isChatBlockByMe reports the pair as blocked; such a hit is logged.
     */
    private boolean isMessageBlocked(long senderId, long receiverId) {
        if (ChatUtils.isChatBlockByMe(senderId, receiverId)) {
            ShareHelper.infoLog(logTag, "isCheckAnonymousOrBlockMessage  friendId:" + senderId + ":currentReceiverId:" + receiverId);
            return true;
        }
        return false;
    }

    /**
     * After this device uploads a group file, the stored body's URL part is replaced using the
     * uploaded media id. The row is saved with status 7 and packet type 6, and a fresh DTO
     * carrying that URL as both body and remote URL is sent with packet type 63. Listeners then
     * get the updated stored item as -55.
     */
    private void handleGroupFileManifest(ChatMessageDTO item, String mediaId) {

        String remoteUrl = MessageViewFactory.getReplaceUrlPart(item.getMessage(), mediaId);
        item.setRemoteUrl(remoteUrl);
        item.setFile_down_status(7);
        item.setPacketType(6);
        chatDatabase.addGroupHistory(item);

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(63);
        chatMessage.setMessageType(item.getMessageType());

        chatMessage.setTimeout(item.getTimeout());
        chatMessage.setFile_down_status(7);
        chatMessage.setUserId(item.getUserId());
        chatMessage.setTagId(item.getTagId());
        chatMessage.setSecretVisibilityOrActivityType(item.getSecretVisibilityOrActivityType());
        chatMessage.setMessage(item.getRemoteUrl());
        chatMessage.setRemoteUrl(item.getRemoteUrl());
        chatMessage.setPacketID(item.getPacketID());
        chatMessage.setMessageDate(item.getMessageDate());
        ChatManager.getInstance().sendGroupChat(chatMessage);
        ChatUtils.notfyChatOrConcernedClass(-55, item);
    }

    /**
     * Friend counterpart of handleGroupFileManifest. The row is saved under owner utId with status
     * 7 and packet type 6, and a packet-type-6 copy is sent through sendSingleChat. The copy takes
     * the row's secret flag, forced on when the friend's secret timer setting is visible.
     * Listeners get the stored item as -25.
     */
    private void handleFriendFileManifest(ChatMessageDTO item, String mediaId, long utId) {
        String remoteUrl = MessageViewFactory.getReplaceUrlPart(item.getMessage(), mediaId);

        item.setOwnerId(utId);
        item.setRemoteUrl(remoteUrl);
        item.setFile_down_status(7);
        item.setPacketType(6);
        chatDatabase.addFriendHistory(item, utId);

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setPacketType(6);
        chatMessage.setMessageType(item.getMessageType());

        chatMessage.setTimeout(item.getTimeout());
        chatMessage.setFile_down_status(7);
        chatMessage.setUserId(item.getUserId());
        chatMessage.setFriendId(item.getFriendId());
        chatMessage.setSecretVisibilityOrActivityType(item.getSecretVisibilityOrActivityType());
        chatMessage.setMessage(item.getRemoteUrl());
        chatMessage.setRemoteUrl(item.getRemoteUrl());
        if (ChatSettings.isSecretTimerVisible(item.getFriendId(), ChatEventListener.logTag)) {
            chatMessage.setSecretVisibilityOrActivityType(true);
        }
        chatMessage.setPacketID(item.getPacketID());
        chatMessage.setMessageDate(item.getMessageDate());
        ChatManager.getInstance().sendSingleChat(chatMessage, utId);
        ChatUtils.notfyChatOrConcernedClass(-25, item);
    }

    /**
     * Turns a friend packet into a deleted marker (-8) and adds it to the ignore set first, so
     * transfer callbacks still arriving for it are dropped. With no stored row, the marker itself
     * is stored. With a row, its status becomes -8, audio for this receiver stops, an open image
     * viewer is closed by broadcast, and the file is deleted using the stored row.
     */
    private void removeFriendMessage(ChatMessageDTO item, long receiverId) {
        item.setFile_down_status(-8);
        ignoredFriendPacketIds.add(item.getPacketID());
        if (chatDatabase.getFriendChatMessage(item.getPacketID()) == null) {
            chatDatabase.addFriendHistory(item, receiverId);
        } else {
            chatDatabase.updateFriendChatFIleDounStatus(item.getPacketID(), -8);
            AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(receiverId);
            if (AndroidAppUtils.getCurrentTopActivity(App.getContext()).equals(ImageViewActivity.class.getCanonicalName())) {
                ChatUtils.removeImageViewPopupBroadcast(App.getContext());
            }
            MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(),
                    chatDatabase.getFriendChatMessage(item.getPacketID()));
        }
    }

    /**
     * Group counterpart of removeFriendMessage; the audio player is stopped for the current user's
     * id.
     */
    private void removeGroupMessage(ChatMessageDTO item) {
        item.setFile_down_status(-8);
        ignoredGroupPacketIds.add(item.getPacketID());
        if (chatDatabase.getGroupChatMessage(item.getPacketID()) == null) {
            chatDatabase.addGroupHistory(item);
        } else {
            chatDatabase.updateGroupChatFIleDounStatus(item.getPacketID(), -8);
            AudioMessageViewCreator.stopMediaPlayerIfBeingPlayed(UserHelper.getInstance(App.getContext()).getUserTableId());
            if (AndroidAppUtils.getCurrentTopActivity(App.getContext())
                    .equals(ImageViewActivity.class.getCanonicalName())) {
                ChatUtils.removeImageViewPopupBroadcast(App.getContext());
            }
            MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(),
                    chatDatabase.getGroupChatMessage(item.getPacketID()));
        }
    }

    /**
     * Package-level access to the live chat-log list.
     */
    ArrayList<ChatLogUpdateListener> getChatLogListeners() {
        return chatLogListeners;
    }

    /** Hands an event to every chat screen listening (ChatUtils.notfyChatOrConcernedClass). */
    void notifyChatReceiveListeners(int actionType, ChatMessageDTO messageDTO) {
        // The list is copied under the lock and dispatched outside it. A listener that adds or
        // removes itself during onChatReceive therefore changes only later dispatches, and no lock
        // is held while listeners run.
        ArrayList<ChatReceiveListener> listeners;
        synchronized (actionListeners) {
            listeners = new ArrayList<>(actionListeners);
        }
        for (ChatReceiveListener listener : listeners) {
            listener.onChatReceive(actionType, messageDTO);
        }
    }

    /** Hands a chat-log change to every chat-log screen listening (ChatUtils.notifyChatLog). */
    void notifyChatLogListeners(int action, ChatMessageDTO logDTO) {
        // Uses the same snapshot-then-dispatch pattern as notifyChatReceiveListeners.
        ArrayList<ChatLogUpdateListener> listeners;
        synchronized (chatLogListeners) {
            listeners = new ArrayList<>(chatLogListeners);
        }
        for (ChatLogUpdateListener listener : listeners) {
            listener.onChatLogUpdate(action, logDTO);
        }
    }

    /**
     * A chat-log listener that is already registered is not added a second time.
     */
    public void addChatLogActionListener(ChatLogUpdateListener chatLogUpdateListener) {

        synchronized (chatLogListeners) {
            if (chatLogListeners == null) {
                chatLogListeners = new ArrayList<>();
            }
            if (!chatLogListeners.contains(chatLogUpdateListener)) {
                chatLogListeners.add(chatLogUpdateListener);
            }
        }

    }

    public void removeChatLogActionReceiveListener(ChatLogUpdateListener chatLogUpdateListener) {
        synchronized (chatLogListeners) {
            if (chatLogListeners == null) {
                chatLogListeners = new ArrayList<>();
            }
            if (chatLogListeners.contains(chatLogUpdateListener)) {
                chatLogListeners.remove(chatLogUpdateListener);
            }
        }

    }

    /**
     * Picks the owner type set when the receiver is the account owner or the default page's user
     * table id, and the other set for anyone else. A failure while looking up the page is logged
     * and leaves the page id 0, so only the owner test applies. Example: type 12 is valid for the
     * owner's receiver but not for a third receiver.
     */
    public boolean isValidMessageType(int type, long receiverId) {

        long pageUtId = 0;
        try {
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()
                    && UserHelper.getInstance(App.getContext())
                    .getPageHelper()
                    .getDefaultPage() != null) {
                pageUtId = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(ChatEventListener.logTag, e);
        }

        if (receiverId == UserHelper.getInstance(App.getContext()).getOwnerUserTableId() || (pageUtId > 0 && pageUtId == receiverId)) {
            return allowedOwnerTypes.contains(type);
        } else {
            return allowedOtherTypes.contains(type);
        }
    }

    /**
     * Lazily creates the single instance. The second null check, under the class lock, keeps two
     * first callers that race from each building one.
     */
    public static ChatEventListener getInstance() {
        if (instance == null) {
            synchronized (ChatEventListener.class) {
                if (instance == null) {
                    instance = new ChatEventListener();
                }
            }
        }

        return instance;
    }

    /**
     * Builds group event messages from activities not yet stored, checked by packet id, and
     * broadcasts the list as 80 tagged with senderId, the group. In direction 2 each event goes
     * through GroupEventMessages' doTask helpers, as live events do. Other directions build the
     * text with the getText helpers and store it here. from_history is set to the inverse of
     * fromPartialSync.
     */
    private void handleGroupActivities(boolean byNewActivity, long senderId, ArrayList<ChatMessageDTO> list,
                                       ArrayList<GroupActivityDTO> messageList, int direction,
                                       boolean fromPartialSync, ChatMessageDTO loadMore) {
        if (messageList == null) {
            return;
        }

        long myUserId = UserHelper.getInstance(App.getContext()).getUserTableId();

        if (!byNewActivity) {
            // Sync batches are sorted oldest first, in place in the caller's list. The explicit
            // comparisons avoid the overflow that subtracting two long times and narrowing to int
            // could cause.
            Collections.sort(messageList, new Comparator<GroupActivityDTO>() {
                @Override
                public int compare(GroupActivityDTO lhs, GroupActivityDTO rhs) {
                    if (lhs.getUpdateTime() > rhs.getUpdateTime()) {
                        return 1;
                    } else if (lhs.getUpdateTime() < rhs.getUpdateTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        for (GroupActivityDTO dto : messageList) {
            boolean isExist = chatDatabase.isThisGroupMessageExists(dto.getPacketId());
            if (!isExist) {
                ChatMessageDTO chatMessage;
                String message;
                switch (dto.getActivityType()) {
                    case 0:
                    case 2:
                    case 7:
                        chatMessage = new ChatMessageDTO();
                        chatMessage.setPacketType(53);
                        chatMessage.setPacketID(dto.getPacketId());
                        chatMessage.setMessageDate(dto.getUpdateTime());
                        chatMessage.setTagId(senderId);
                        chatMessage.setUserId(dto.getChangedByUserId());
                        ArrayList<Long> memberIdList = new ArrayList<>();
                        memberIdList.add(dto.getMemberIdentity());
                        chatMessage.setMemberIDList(memberIdList);
                        // When type 7 removes this account, the event is kept only if the local
                        // group row was deleted.
                        if (dto.getActivityType() == 7 && dto.getMemberIdentity() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
                            GroupStore groupStore = new GroupStore();
                            if (groupStore.deleteGroupByGroupId(dto.getGroupId())) {
                                if (direction == 2) {
                                    GroupEventMessages.doTaskForRemovingMember(chatMessage);
                                } else {
                                    message = GroupEventMessages.getTextForRemovingMember(chatMessage);
                                    chatMessage.setMessage(message);
                                    // An empty removal text is not stored, but the event is still
                                    // listed.
                                    if (message.length() > 0) {
                                        chatDatabase.addGroupHistory(chatMessage);
                                    }
                                }
                                chatMessage.setFrom_history(!fromPartialSync);
                                list.add(chatMessage);
                            }
                        } else {
                            if (direction == 2) {
                                GroupEventMessages.doTaskForRemovingMember(chatMessage);
                            } else {
                                message = GroupEventMessages.getTextForRemovingMember(chatMessage);
                                chatMessage.setMessage(message);
                                if (message.length() > 0) {
                                    chatDatabase.addGroupHistory(chatMessage);
                                }
                            }
                            chatMessage.setFrom_history(!fromPartialSync);
                            list.add(chatMessage);
                        }
                        break;
                    case 1:
                        // A member who added themselves is not listed; only the down-scroll id is
                        // set.
                        if (dto.getChangedByUserId() != dto.getMemberIdentity()) {
                            chatMessage = new ChatMessageDTO();
                            chatMessage.setPacketType(51);
                            chatMessage.setPacketID(dto.getPacketId());
                            chatMessage.setMessageDate(dto.getUpdateTime());
                            chatMessage.setTagId(senderId);
                            long addedByUserId = dto.getChangedByUserId();
                            chatMessage.setUserId(addedByUserId);
                            MemberDTO newMember = new MemberDTO();
                            newMember.setMemberIdentity(dto.getMemberIdentity());
                            newMember.setRingId(dto.getRingId());
                            newMember.setFullName(dto.getGroupNameOrUrlString());
                            newMember.setStatus(dto.getMemberType());
                            newMember.setAddedBy(addedByUserId);
                            ArrayList<MemberDTO> memberDtoList = new ArrayList<>();
                            memberDtoList.add(newMember);
                            chatMessage.setMemberDTOList(memberDtoList);

                            if (direction == 2) {
                                GroupEventMessages.doTaskForAddingMember(chatMessage);
                            } else {
                                message = GroupEventMessages.getTextForAddingMember(chatMessage, memberDtoList);
                                chatMessage.setMessage(message);
                                chatDatabase.addGroupHistory(chatMessage);
                            }
                            chatMessage.setFrom_history(!fromPartialSync);
                            list.add(chatMessage);
                        } else {
                            MessageViewFactory.setUpDownScrollPacketId(senderId, dto.getPacketId(), myUserId);
                        }
                        break;
                    case 3:
                        chatMessage = new ChatMessageDTO();
                        chatMessage.setPacketType(46);
                        chatMessage.setPacketID(dto.getPacketId());
                        chatMessage.setMessageDate(dto.getUpdateTime());
                        chatMessage.setTagId(senderId);
                        chatMessage.setUserId(dto.getChangedByUserId());
                        chatMessage.setTagName(dto.getGroupNameOrUrlString());
                        if (direction == 2) {
                            GroupEventMessages.doTaskForUpdatingGroupName(chatMessage);
                        } else {
                            message = GroupEventMessages.getTextForUpdatingGroupName(chatMessage);
                            chatMessage.setMessage(message);
                            chatDatabase.addGroupHistory(chatMessage);
                        }
                        chatMessage.setFrom_history(!fromPartialSync);
                        list.add(chatMessage);
                        break;
                    case 4:
                        chatMessage = new ChatMessageDTO();
                        chatMessage.setPacketType(55);
                        chatMessage.setPacketID(dto.getPacketId());
                        chatMessage.setMessageDate(dto.getUpdateTime());
                        chatMessage.setTagId(senderId);
                        long changedByUserId = dto.getChangedByUserId();
                        chatMessage.setUserId(changedByUserId);
                        MemberDTO changeMemberType = new MemberDTO();
                        changeMemberType.setMemberIdentity(dto.getMemberIdentity());
                        changeMemberType.setFullName(dto.getGroupNameOrUrlString());
                        changeMemberType.setStatus(dto.getMemberType());
                        changeMemberType.setAddedBy(changedByUserId);
                        ArrayList<MemberDTO> memberList = new ArrayList<MemberDTO>();
                        memberList.add(changeMemberType);
                        chatMessage.setMemberDTOList(memberList);
                        if (direction == 2) {
                            GroupEventMessages.doTaskForChangingMemberType(chatMessage);
                        } else {
                            message = GroupEventMessages.getTextForChangingMemberType(chatMessage);
                            chatMessage.setMessage(message);
                            chatDatabase.addGroupHistory(chatMessage);
                        }
                        chatMessage.setFrom_history(!fromPartialSync);
                        list.add(chatMessage);
                        break;
                    case 5:
                        chatMessage = new ChatMessageDTO();
                        chatMessage.setPacketType(46);
                        chatMessage.setPacketID(dto.getPacketId());
                        chatMessage.setMessageDate(dto.getUpdateTime());
                        chatMessage.setTagId(senderId);
                        chatMessage.setUserId(dto.getChangedByUserId());
                        chatMessage.setGroupPictureUrl(dto.getGroupNameOrUrlString());

                        if (direction == 2) {
                            GroupEventMessages.doTaskForUpdatingGroupPicture(chatMessage);
                        } else {
                            message = GroupEventMessages.getTextForUpdatingGroupPicture(chatMessage);
                            chatMessage.setMessage(message);
                            chatDatabase.addGroupHistory(chatMessage);
                        }
                        chatMessage.setFrom_history(!fromPartialSync);
                        list.add(chatMessage);
                        break;
                    case 6:
                        // Type 6 only sets the down-scroll id and produces no message.
                        MessageViewFactory.setUpDownScrollPacketId(senderId, dto.getPacketId(), myUserId);
                        break;
                    default:
                        break;
                }
            } else {
                // Overlap with stored rows removes the load-more marker, as in the history
                // helpers.
                if (fromPartialSync && loadMore != null) {
                    list.remove(loadMore);
                    chatDatabase.deleteGroupChat(loadMore.getPacketID(), senderId);
                }
            }
        }

        ChatMessageDTO chatMessage = new ChatMessageDTO();
        chatMessage.setMessageList(list);
        chatMessage.setScroll(direction);
        chatMessage.setTagId(senderId);
        chatMessage.setPacketType(80);
        ChatUtils.notfyChatOrConcernedClass(80, chatMessage);
    }
}
