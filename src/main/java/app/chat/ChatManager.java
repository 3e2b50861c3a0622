/*
 * Wraps one Chat SDK instance for the app. The private constructor gathers eight storage
 * directories, the stored encryption password, the owner's identity and the server addresses,
 * calls Chat.initChat, and registers ChatEventListener; getInstance creates this object on first
 * use. Most methods pass one call to the SDK, taking ids from a ChatMessageDTO, from UserHelper or
 * from their arguments. The group-changing calls write the SDK's new packet id and the
 * server-synced time back into the DTO and cache it in ChatCache. cleanUp and destroyObject both
 * end in chat.cleanUp, but only destroyObject clears the static instance, so the next getInstance
 * initialises the SDK again.
 */
package app.chat;

import com.lantazo.imsdk.Chat;
import com.lantazo.imsdk.ConversationDTO;
import com.lantazo.imsdk.FriendInformation;
import com.lantazo.imsdk.GroupInformation;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.imsdk.PacketTimeId;
import com.lantazo.imsdk.SeenPacketDTO;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.multimedia.MultimediaSender;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import app.chat.database.ChatDatabase;
import app.chat.database.GroupStore;
import chat.message.ChatCache;
import chat.message.ChatMessageDTO;
import chat.ui.SingleChatMessageQueue;
import com.lantazo.messenger.common.ChatMessageItem;
import app.friends.UserHelper;
import app.groupchat.upload.GroupMediaUploader;

import java.util.ArrayList;

public class ChatManager {
    /**
     * Assigned once in the constructor from Chat.getInstance() and used by every instance method.
     */
    private Chat chat;

    /**
     * Read without a lock in getInstance and isInstanceExist, and set back to null by
     * destroyObject.
     */
    private static volatile ChatManager chatManager;

    private ChatManager() {
        ChatUtils.getSentImagePath();
        // Directory order: SDK path, app storage path, then the three save directories and the
        // three secret save directories for images, audio and video.
        ArrayList<String> URLS = new ArrayList();
        URLS.add(ChatUtils.getImSdkPath());
        URLS.add(ChatUtils.getAppStoragePath());
        URLS.add(ChatUtils.chatFileSaveDirectory("/ringID_images").getAbsolutePath());
        URLS.add(ChatUtils.chatFileSaveDirectory("/ringID_audio").getAbsolutePath());
        URLS.add(ChatUtils.chatFileSaveDirectory("/ringID_video").getAbsolutePath());
        URLS.add(ChatUtils.chatFileSecretSaveDirectory("/ringID_images").getAbsolutePath());
        URLS.add(ChatUtils.chatFileSecretSaveDirectory("/ringID_audio").getAbsolutePath());
        URLS.add(ChatUtils.chatFileSecretSaveDirectory("/ringID_video").getAbsolutePath());

        // Read with an empty-string default and passed to initChat unchanged.
        String encrptPassword = PrefsManager.getString("encrpt_password", "");

        ArrayList<Long> userPageIds = ChatUtils.getMyPageIdList();
        // initChat receives the owner table id and full name, the offline IM server address, the
        // auth server address and com port, the session id, the upload URL, the image base URL,
        // the directory list, the password and the page ids; the other positional constants are
        // passed as they stand.
        Chat.initChat(
                UserHelper
                        .getInstance(
                                App.getContext()).getOwnerUserTableId(),
                UserHelper
                        .getInstance(
                                App.getContext())
                        .getUserProfile()
                        .getFullName(),
                ServerUrls.getOfflineImIp(),
                ServerUrls.getOfflineImPort(),
                ServerUrls.getAuthServerIp(),
                ServerUrls.getComPort(), 2,
                ServerUrls.getSessionId(),
                Integer.parseInt("256"),
                0,
                URLS, ChatUrls
                        .FILEUPLOADURL(),
                ChatUrls.getImageBaseUrl(),
                false, encrptPassword, 8, userPageIds);

        // The instance is fetched only after initChat has received these settings.
        chat = Chat.getInstance();
        chat.setLogEnabled(false);
        // Registering chat event listener
        ChatEventListener chatEventListener = ChatEventListener.getInstance();
        chat.registerEventHandler(chatEventListener);
    }

    /**
     * Before the SDK is shut down, pending messages of the user and of every owned page are marked
     * failed in the local database, and each registered group's activity time is saved.
     */
    public void cleanUp() {
        // Read with default 1; destroyObject and sendNonFriendChatUnregister read the same
        // preference the same way.
        int mood = PrefsManager.getInt("prefMoodInt", 1);
        setPendingMessageFailed(UserHelper.getInstance(App.getContext()).getUserTableId());
        ArrayList<Long> pageUserTableIdList = ChatUtils.getMyPageIdList();
        for (Long pid : pageUserTableIdList) {
            setPendingMessageFailed(pid);
        }

        ArrayList<GroupInformation> groupInformations = chat.getRegisteredGroupList();
        GroupStore groupStore = new GroupStore();
        for (GroupInformation groupInformation : groupInformations) {
            groupStore.addOrUpdateGroupActivityTime(groupInformation);
        }

        // Runs last, so the pending and registered-group lists above are read from the SDK before
        // this call; unlike destroyObject, the static instance is kept.
        chat.cleanUp(mood);
    }

    public long generatedGroupId() {
        return chat.generateGroupId();
    }

    /**
     * Uses the given time; the overload below lets the SDK choose the time, and the no-argument
     * overload uses the owner table id.
     */
    public PacketTimeId generatePacketIdWithTime(long userTableId, long time) {
        return chat.generatePacketId(userTableId, time);
    }

    public PacketTimeId generatePacketId(long userTableId) {
        return chat.generatePacketId(userTableId);
    }

    public PacketTimeId generatePacketId() {
        return chat.generatePacketId(UserHelper.getInstance(
                App.getContext()).getOwnerUserTableId());
    }

    public boolean acceptChatMedia(String mediaKey) {
        return chat.acceptChatMedia(mediaKey);
    }

    public void addUserPage(long pageId) {
        chat.addUserPage(pageId);
    }

    /**
     * Offline variant: caption is empty, duration is 0, and no history request follows.
     */
    public void registerFriendChatFromOffline(long ownerTableId, String ownerName, long friendTableId,
                                              int subType, int captionType, int actualDataType, String msgBody,
                                              int roomId, int secret, String pivotPacketId,
                                              String metaInfo, long timeout, int audio) {
        chat.registerFriendChat(ownerTableId, ownerName, friendTableId, pivotPacketId, metaInfo, "", 0,
                actualDataType, msgBody, roomId, subType, captionType, secret, timeout, audio);
    }

    public void registerFriendChat(long ownerTableId, String ownerName, long friendTableId, int subType,
                                   int captionType, int roomId, String caption, int duration,
                                   int actualDataType, final String msgBody, int secret, String pivotPacketId,
                                   String metaInfo, long timeout, int audio) {
        chat.registerFriendChat(ownerTableId, ownerName, friendTableId, pivotPacketId, metaInfo, caption, duration,
                actualDataType, msgBody, roomId, subType, captionType, secret, timeout, audio);
        // Right after registration, a downward history request is sent for the same friend and
        // owner.
        ChatHistoryRequests.sendFriendHistoryDownRequest(friendTableId, ownerTableId);
    }

    public void registerGroupChat(long groupTableId, String groupName, int subscribe, long userTableId, int totalSubScriber) {
        chat.registerGroupChat(groupTableId, groupName, subscribe, userTableId);
        // Registration is followed by a group history request for the same group.
        ChatHistoryRequests.sendGroupHistoryDownRequest(groupTableId);
    }

    /**
     * Requests one page of 10 groups after the last pivot group id that MessageViewFactory holds
     * for pageType, under a new packet id made from the user table id.
     */
    public void getMyGroup(int pageType) {
        long ownertableId = UserHelper.getInstance(App.getContext()).getUserTableId();
        String lastPivotGroupId = MessageViewFactory.getLastGroupPivotId(pageType);
        PacketTimeId packetTimeId = generatePacketId(ownertableId);
        String packetId = packetTimeId.getPacketId();
        chat.getMyGroupListPaging(ownertableId, packetId, lastPivotGroupId, 10, pageType);
    }

    public void createGroup(long ownerTableId, String groupName, String profileImage,
                            ArrayList<MemberDTO> selectedMemeberList) {
        chat.createGroup(ownerTableId, groupName, profileImage, selectedMemeberList);
    }

    public GroupInformation getGroupInformation(long groupTableId) {
        return chat.getGroupInformation(groupTableId);
    }

    public void sendSingleChat(ChatMessageDTO chatMessageDTO, long ownerTableId) {
        chat.sendFriendChat(chatMessageDTO.getPacketID(), ownerTableId, chatMessageDTO.getFriendId(),
                chatMessageDTO.getMessageType(), chatMessageDTO.getTimeout(), chatMessageDTO.getMessage(),
                chatMessageDTO.getMessageDate(), chatMessageDTO.getSecretVisibilityOrActivityType());
    }

    /**
     * Maps the DTO fields exactly as sendSingleChat does and differs only in calling
     * editFriendChat.
     */
    public void sendEditSingleChat(ChatMessageDTO chatMessageDTO, long ownerTableId) {
        chat.editFriendChat(chatMessageDTO.getPacketID(), ownerTableId, chatMessageDTO.getFriendId(),
                chatMessageDTO.getMessageType(), chatMessageDTO.getTimeout(), chatMessageDTO.getMessage(),
                chatMessageDTO.getMessageDate(), chatMessageDTO.getSecretVisibilityOrActivityType());
    }

    public void sendGroupChat(ChatMessageDTO chatMessageDTO) {
        // The DTO's tag id is passed as the group target, as in the other group methods.
        chat.sendGroupChat(chatMessageDTO.getPacketID(),
                chatMessageDTO.getTagId(),
                chatMessageDTO.getMessageType(), chatMessageDTO.getMessage(),
                chatMessageDTO.getMessageDate());
    }

    public void sendEditGroupChat(ChatMessageDTO chatMessageDTO) {
        chat.editGroupChat(chatMessageDTO.getPacketID(),
                chatMessageDTO.getTagId(),
                chatMessageDTO.getMessageType(),
                chatMessageDTO.getMessage(),
                chatMessageDTO.getMessageDate());
    }

    public long getCurrentServerSyncedTime() {
        return chat.getCurrentServerSyncedTime();
    }

    public FriendInformation getFriendInformation(long ownertableId, long friendTableId) {
        // The SDK takes the friend id first, so the arguments are swapped here; isRegisterFriend
        // does the same.
        return chat.getFriendInformation(friendTableId, ownertableId);
    }

    public void getGroupInformationWithMembers(long groupTableId) {
        chat.getGroupInformationWithMembers(groupTableId);
    }

    public long getMessageDateFromPacketId(String packetId) {
        return chat.getTimeFromPacketId(packetId);
    }

    public ArrayList<Long> getRegisteredFriendsList(long ownerTableId) {
        return chat.getRegisteredFriendsList(ownerTableId);
    }

    public boolean isRegisterFriend(long ownerTableId, long friendTableId) {
        return chat.isExistsFriendConnection(friendTableId, ownerTableId);
    }

    public boolean isRegisterGroup(long groupTableId) {
        return chat.isExistsGroupConnection(groupTableId);
    }

    /**
     * Pages history from the DTO's packet id as pivot, with its scroll value and packet count.
     */
    public void sendFriendHistoryRequest(ChatMessageDTO chatMessageDTO, long ownerTableId) {
        chat.requestFriendChatHistory(ownerTableId, chatMessageDTO.getFriendId(), chatMessageDTO.getPacketID(),
                chatMessageDTO.getScroll(), chatMessageDTO.getNumberOfPacket());
    }

    public void sendGroupHistoryRequest(ChatMessageDTO chatMessageDTO) {
        chat.requestGroupChatHistory(chatMessageDTO.getTagId(), chatMessageDTO.getPacketID(),
                chatMessageDTO.getScroll(), chatMessageDTO.getNumberOfPacket());
    }

    /**
     * For each registered connection of the caller that UserHelper does not report as a friend,
     * the chat is unregistered with the constant 3 and the stored mood; an empty list does
     * nothing.
     */
    public void sendNonFriendChatUnregister(long theCallerId) {
        int mood = PrefsManager.getInt("prefMoodInt", 1);
        for (Long nonFriendId : getRegisteredFriendsList(theCallerId)) {
            if (!UserHelper.getInstance(App.getContext())
                    .isFriend(nonFriendId)) {
                chat.unregisterFriendChat(theCallerId, nonFriendId,
                        3, mood);
            }
        }
    }

    public void deleteConversation(ArrayList<ConversationDTO> conversationBunchDTO,
                                   long userTableId) {
        chat.deleteConversation(userTableId, conversationBunchDTO);
    }

    public void addGroupMembers(ChatMessageDTO chatMessageDTO) {
        chat.addGroupMembers(chatMessageDTO.getTagId(), chatMessageDTO.getMemberDTOList());
    }

    /**
     * The SDK returns a PacketTimeId. Its packet id replaces the DTO's id before the date is set
     * and the DTO is cached under that id, so the cache key is the new id. The four methods below
     * follow the same steps.
     */
    public void removeGroupMembers(ChatMessageDTO chatMessageDTO) {
        chatMessageDTO.setPacketID(chat.removeGroupMembers(chatMessageDTO.getTagId(),
                chatMessageDTO.getMemberIDList()).getPacketId());
        chatMessageDTO.setMessageDate(chat.getCurrentServerSyncedTime());
        ChatCache.getInstance().setChatMessageDTO(chatMessageDTO.getPacketID(), chatMessageDTO);
    }

    public void changeGroupName(ChatMessageDTO chatMessageDTO) {
        chatMessageDTO.setPacketID(chat.changeGroupName(chatMessageDTO.getTagId(),
                chatMessageDTO.getTagName()).getPacketId());
        chatMessageDTO.setMessageDate(chat.getCurrentServerSyncedTime());
        ChatCache.getInstance().setChatMessageDTO(chatMessageDTO.getPacketID(), chatMessageDTO);
    }

    public void changeGroupPicture(ChatMessageDTO chatMessageDTO) {
        chatMessageDTO.setPacketID(chat.changeGroupUrl(chatMessageDTO.getTagId(),
                chatMessageDTO.getGroupPictureUrl()).getPacketId());
        chatMessageDTO.setMessageDate(chat.getCurrentServerSyncedTime());
        ChatCache.getInstance().setChatMessageDTO(chatMessageDTO.getPacketID(), chatMessageDTO);
    }

    public void changeGroupMemberStatus(ChatMessageDTO chatMessageDTO) {
        chatMessageDTO.setPacketID(chat.changeGroupMemberStatus(chatMessageDTO.getTagId(),
                chatMessageDTO.getMemberDTOList()).getPacketId());
        chatMessageDTO.setMessageDate(chat.getCurrentServerSyncedTime());
        ChatCache.getInstance().setChatMessageDTO(chatMessageDTO.getPacketID(), chatMessageDTO);
    }

    public void leaveGroup(ChatMessageDTO chatMessageDTO, boolean isBlock) {
        chatMessageDTO.setPacketID(chat.leaveGroup(chatMessageDTO.getTagId(), isBlock).getPacketId());
        chatMessageDTO.setMessageDate(chat.getCurrentServerSyncedTime());
        ChatCache.getInstance().setChatMessageDTO(chatMessageDTO.getPacketID(), chatMessageDTO);

    }

    /**
     * Wraps a single conversation with type 3 and this friend id, and marks it seen for the given
     * owner.
     */
    public void sendFriendChatMarkAsRead(long friendTableId, long ownerTableId) {
        ConversationDTO conversationDTO = new ConversationDTO();
        conversationDTO.setConversationType(3);
        conversationDTO.setFriendId(friendTableId);
        ArrayList<ConversationDTO> list = new ArrayList<>();
        list.add(conversationDTO);
        chat.markConversationSeen(ownerTableId, list);
    }

    /**
     * Same as the friend version but with type 4 and a group id, and it always uses the current
     * user table id as owner.
     */
    public void sendGroupChatMarkAsRead(long groupId) {
        ConversationDTO conversationDTO = new ConversationDTO();
        conversationDTO.setConversationType(4);
        conversationDTO.setGroupId(groupId);
        ArrayList<ConversationDTO> list = new ArrayList<>();
        list.add(conversationDTO);
        chat.markConversationSeen(UserHelper
                .getInstance(App.getContext()).getUserTableId(), list);
    }

    public String deleteFriendChat(long userTableId, long friendTableId, ArrayList<String> packetIdList, int opType) {
        // Returns the packet id of the delete operation that the SDK created.
        return chat.deleteFriendChatMessage(userTableId, friendTableId, packetIdList, opType).getPacketId();
    }

    public void deleteGroupChatMessage(long groupId, ArrayList<String> packetIdList) {
        chat.deleteGroupChatMessage(groupId, packetIdList);
    }

    /**
     * All four cancel methods call the same SDK method; only the key tells the transfers apart.
     */
    public void cancelFriendDownloadFile(String downloadingKey) {
        chat.cancelChatMediaTransfer(downloadingKey);
    }

    public void cancelGroupDownloadFile(String downloadingKey) {
        chat.cancelChatMediaTransfer(downloadingKey);
    }

    public void cancelFriendUploadFile(String uploadingKey) {
        chat.cancelChatMediaTransfer(uploadingKey);
    }

    public void cancelGroupUploadFile(String uploadingKey) {
        chat.cancelChatMediaTransfer(uploadingKey);
    }

    /**
     * After the file is handed to the SDK, its name is added to MultimediaSender.pendingPaths.
     */
    public void startFriendUploadFile(long friendId, String fileName, int subType, String userName,
                                      String key, int width, int height, int duration,
                                      long actualTime, boolean isUrl, final long userTableId) {
        chat.sendFriendChatMedia(userTableId, friendId, fileName, subType, userName, key, width, height,
                duration, actualTime, isUrl);
        MultimediaSender.pendingPaths.add(fileName);
    }

    public void startGrouppUploadFile(long groupTableId, String downloadingKey,
                                      int subType, String userName, String key,
                                      int width, int height, long duration) {
        chat.sendGroupChatMedia(groupTableId, downloadingKey, subType, userName, key, width,
                height, duration);
        // The group variant records downloadingKey, not a file name, in
        // GroupMediaUploader.selectedNames.
        GroupMediaUploader.selectedNames.add(downloadingKey);
    }

    public boolean strtDownloadFriendChatFile(long friendId, String url, int subType,
                                              String downloadingKey, int width, long actualTime) {
        // Returns the SDK's boolean; actualTime moves to the first position in the SDK call.
        return chat.downloadFriendChatMedia(actualTime, friendId, url, downloadingKey, subType, width);
    }

    public boolean strtDownloadGroupChatFile(long groupId, long init,
                                             String url, int subType, String fileName) {
        return chat.downloadGroupChatMedia(groupId, init, url, fileName, subType);
    }

    /**
     * The volatile field is checked, then the class lock is taken and the field checked again, so
     * concurrent first callers build one ChatManager and call initChat once.
     */
    public static ChatManager getInstance() {
        if (chatManager == null) {
            synchronized (ChatManager.class) {
                if (chatManager == null) {
                    chatManager = new ChatManager();
                }
            }
        }
        return chatManager;
    }

    /**
     * A sticker set finished downloading: the open chat list is redrawn (queue operation 7), so
     * its sticker messages of that set show their images.
     */
    public static void onStickerDownloaded(int categoryId) {
        ChatMessageItem refresh = new ChatMessageItem();
        refresh.setmOperationTipe(7);
        SingleChatMessageQueue.getInstance().add(refresh);
        SingleChatMessageQueue.getInstance().startProcess();
    }

    public static boolean isInstanceExist() {
        return chatManager != null;
    }

    /**
     * Does nothing when no instance exists; otherwise shuts the SDK down through destroyObject.
     */
    public static void isInstanceNullandClear() {
        if (chatManager != null) {
            chatManager.destroyObject();
        }
    }

    /**
     * After chat.cleanUp the static field is null, so isInstanceExist returns false and the next
     * getInstance runs the constructor and initChat again.
     */
    public void destroyObject() {
        int mood = PrefsManager.getInt("prefMoodInt", 1);
        chat.cleanUp(mood);
        chatManager = null;
    }

    public void updatePassword(String password) {
        chat.updateUserPassword(password);
    }

    public void updateSession() {
        // Sends the session id that ServerUrls currently holds.
        chat.updateAppSessionID(ServerUrls.getSessionId());
    }

    public void setOfflineIpPort(String ip, int port) {
        chat.setOfflineServer(ip, port);
    }

    public void sendFriendTypingPacket(long ownerTableId, long friendTableId) {
        chat.typingFriendChat(ownerTableId, friendTableId);
    }

    public void sendGroupTypingPacket(long groupId) {
        chat.typingGroupChat(groupId);
    }

    /**
     * Acts only when a friend connection is registered for the pair. A packet id and time are made
     * from blockedId, a profile marked as friend is stored in the block map under blockerId, and
     * blockFriend runs with deleteAll false.
     */
    public void sendBlockPacketToFriend(long blockerId, String blockMessage, long blockedId) {

        if (isRegisterFriend(blockerId, blockedId)) {
            PacketTimeId packetTimeId = generatePacketId(blockedId);
            String packetId = packetTimeId.getPacketId();
            long packetTime = packetTimeId.getTime1970();

            FriendProfile friendProfile = new FriendProfile();
            friendProfile.setFriend(true);
            ChatCache.getInstance().getBlockFriendMap()
                    .put(blockerId, friendProfile);

            blockFriend(blockedId, packetId, blockerId, packetTime, false);

        }

    }

    /**
     * Unlike the block methods, unblocking sends without checking that a connection is registered.
     */
    public void sendUnBlockPacketToFriend(long blockerId, String blockMessage, long blockedId) {

        PacketTimeId packetTimeId = generatePacketId(blockedId);
        String packetId = packetTimeId.getPacketId();
        long packetTime = packetTimeId.getTime1970();

        FriendProfile friendProfile = new FriendProfile();
        friendProfile.setFriend(true);
        ChatCache.getInstance().getBlockFriendMap()
                .put(blockerId, friendProfile);

        unblockFriend(blockedId, packetId, blockerId, packetTime);
    }

    /**
     * Stores the caller's profile in the block map instead of a new one, and otherwise follows
     * sendBlockPacketToFriend.
     */
    public void sendBlockPacketToNonFriend(FriendProfile friendProfile, long blockerId,
                                           String blockMessage,
                                           long blockedId) {

        if (isRegisterFriend(blockerId, blockedId)) {

            PacketTimeId packetTimeId = generatePacketId(blockedId);
            String packetId = packetTimeId.getPacketId();
            long packetTime = packetTimeId.getTime1970();

            ChatCache.getInstance().getBlockFriendMap()
                    .put(blockerId, friendProfile);

            blockFriend(blockedId, packetId, blockerId, packetTime, false);

        }

    }

    public void sendUnBlockPacketToNonFriend(long blockerId, String blockMessage,
                                             long blockedId) {
        PacketTimeId packetTimeId = generatePacketId(blockedId);
        String packetId = packetTimeId.getPacketId();
        long packetTime = packetTimeId.getTime1970();

        // This profile is marked not blocked, where sendUnBlockPacketToFriend marks it as a
        // friend.
        FriendProfile friendProfile = new FriendProfile();
        friendProfile.setBlock(false);
        ChatCache.getInstance().getBlockFriendMap()
                .put(blockerId, friendProfile);
        unblockFriend(blockedId, packetId, blockerId, packetTime);

    }

    public void sendSeenPacket(long frndTableId, long ownerTableId,
                               ArrayList<SeenPacketDTO> list,
                               ArrayList<String> checkUserList, String userIdentity) {
        // Only the two table ids and the seen list are passed to the SDK, owner first.
        chat.seenFriendChat(ownerTableId, frndTableId, list);
    }

    private void blockFriend(long blockerTableId, String blockPacketId, long blockedTableId,
                             long blockTime1970, boolean deleteAll) {
        chat.blockFriend(blockerTableId, blockPacketId, blockedTableId, blockTime1970, deleteAll);
    }

    private void unblockFriend(long blockerTableId, String blockPacketId, long blockedTableId,
                               long blockTime1970) {
        chat.unblockFriend(blockerTableId, blockPacketId, blockedTableId, blockTime1970);
    }

    public void dontSendPendingMessages(long userTableId, long friendTableId) {
        chat.dontSendPendingMessages(userTableId, friendTableId);
    }

    // Marks every message still pending in the SDK with status 100 in the local database
    private void setPendingMessageFailed(long friendTableId) {
        // Called from cleanUp with the user's own id and each page id; when nothing is pending, no
        // rows are updated.
        ArrayList<String> packetIds = chat.getPendingFriendMessages(
                friendTableId);
        ChatDatabase chatDatabase = ChatDatabase.getChatSmsDatabaseInstance();
        for (String packetId : packetIds) {
            chatDatabase.updateFriendChatTable(packetId, 100);
        }

    }

    public void getConversationList(String saveChatIdentity, long useRid) {
        // The limit for this user comes from MessageViewFactory; the other arguments are the fixed
        // 1, 20 and 0.
        int version = MessageViewFactory.getConversationLimit(useRid);

        chat.getConversationList(useRid, 1, version, 20, 0);
    }

    /**
     * Sends a sync-conversation request for the current user first, then one for each owned page.
     */
    public void requestForOfflineMessage(String saveChatIdentity) {
        ChatHistoryRequests.sendSyncConversationRequest(UserHelper.getInstance(App.getContext()).getUserTableId());
        ArrayList<Long> pageUserTableIdList = ChatUtils.getMyPageIdList();
        for (Long pid : pageUserTableIdList) {
            ChatHistoryRequests.sendSyncConversationRequest(pid);

        }

    }

    public void getFriendMessageStatus(long theirTableId, ArrayList<String> packetIds, long userTableId) {
        chat.getFriendMessageStatus(userTableId, theirTableId, packetIds);
    }

    public void getGroupMessageSeenList(long groupTableId, String packetId) {
        chat.getGroupMessageSeenList(groupTableId, packetId);
    }

    public void sendCallMessage(long userRid, long otherRid, String friendIdentity, long friendTime,
                                String callVideoId) {
        chat.sendFriendCallLogMessage(userRid, otherRid, friendIdentity, friendTime, callVideoId);
    }

    public void sendCallBusyMessage(long userRid, long otherRid, String friendIdentity, long friendTime,
                                    String callVideoId) {
        chat.sendFriendCallBusyMessage(userRid, otherRid, friendIdentity, friendTime, callVideoId);
    }

    public void sendGroupChatSeenRequest(ArrayList<String> messageIdList, ChatMessageDTO chatMessageDTO) {
        chat.seenGroupChat(chatMessageDTO.getTagId(), messageIdList);

    }

    public void sendSyncedConversation(long senderMobileUserTableId,
                                       long lastUserMoodTime) {
        // A new packet id from the owner table id is sent with the last mood time.
        String packetIdNow = generatePacketId().getPacketId();
        DateUtils
                .getDate(lastUserMoodTime,
                        "dd/MM hh:mm aa");
        chat.getSyncedConversation(senderMobileUserTableId, packetIdNow, lastUserMoodTime);
    }

    /**
     * Automatic sync: a new packet id is made from useRId, and the request asks for 10 messages
     * with mode 2; the button-press methods below use the caller's packet id and mode 1.
     */
    public void sendSyncedFriendHistoryMessage(long useRId, long friendTableId, long lastMessageTime) {
        PacketTimeId packtIdtime = generatePacketId(useRId);
        String packetId = packtIdtime.getPacketId();

        DateUtils.getDate(lastMessageTime, "dd/MM hh:mm aa");

        chat.getSyncedFriendHistoryMessage(useRId, friendTableId, packetId, lastMessageTime,
                10, 2);
    }

    public void sendSyncedGroupHistoryMessage(long useRId, long groupTableId, long lastMessageTime) {
        PacketTimeId pTidMtime = generatePacketId(useRId);
        String packetId = pTidMtime.getPacketId();
        long lastMessageTimes = lastMessageTime;
        DateUtils.getDate(lastMessageTimes, "dd/MM hh:mm aa");

        chat.getSyncedGroupHistoryMessage(useRId, groupTableId, packetId, lastMessageTimes,
                10, 2);
    }

    public void sendSyncGroupHistoryFromButtonPress(long groupTableId, String packetId, long lastMessageTime) {

        DateUtils.getDate(lastMessageTime, "dd/MM hh:mm aa");

        // Uses the current user table id as requester, unlike the friend button-press variant,
        // which takes useRId.
        chat.getSyncedGroupHistoryMessage(UserHelper
                .getInstance(App.getContext()).getUserTableId(), groupTableId, packetId,
                lastMessageTime, 10, 1);
    }

    public void sendSyncFriendHistoryFromButtonPress(long useRId, long friendTableId, String packetId, long lastMessageTime) {
        DateUtils.getDate(lastMessageTime, "dd/MM hh:mm aa");
        chat.getSyncedFriendHistoryMessage(useRId, friendTableId, packetId, lastMessageTime, 10, 1);

    }
}
