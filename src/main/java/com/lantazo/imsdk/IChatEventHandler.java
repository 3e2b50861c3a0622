/*
 * Declares the events the chat SDK reports to the app, for friend conversations, groups,
 * live-stream chats and public rooms, plus blocking, account, network, time and server-address
 * events. Callbacks carry plain ids and this package's DTOs (SDKMessageDTO, SeenPacketDTO,
 * MemberDTO, GroupActivityDTO, PublicChatMemberDTO) or RoomDTO from the live services model. Many
 * operations are split in two: a callback with a requestId and boolean status for the request
 * itself, and separate callbacks that deliver the data. No method has a default body, so an
 * implementation must define every one.
 */
package com.lantazo.imsdk;

import java.util.ArrayList;

import com.lantazo.live.services.model.RoomDTO;

/**
 * Callbacks of the chat SDK. Chat calls them from its own receive thread when a chat packet
 * arrives from the server or when a request it made changes state; an app registers one handler
 * with Chat.registerEventHandler.
 */
public interface IChatEventHandler {
    /**
     * Takes exactly the same parameters as onFriendChatEdited, so an implementation can send both
     * through one code path keyed by packetId.
     */
    void onFriendChatReceived(long receiverId, long senderId, String packetId, int messageType, int timeout, String messageBody, long messageDate, boolean isSecret, boolean isOnlineMessage, boolean singleChatIdle);

    void onFriendChatEdited(long receiverId, long senderId, String packetId, int messageType, int timeout, String messageBody, long messageDate, boolean isSecret, boolean isOnlineMessage, boolean singleChatIdle);

    /**
     * Media arrives as a fileUrl with caption, width and height instead of a message body;
     * onFriendFileManifestUploaded carries the same media fields but no messageDate or isSecret.
     */
    void onFriendIncomingChatMedia(long receiverId, long senderId, String fileUrl, String packetId, int messageType, int timeout, long messageDate, boolean isSecret, String caption, int width, int height);

    void onFriendFileManifestUploaded(long receiverId, long senderId, String packetId, String fileUrl, int messageType, int timeout, String caption, int width, int height);

    void onFriendChatTyping(long receiverId, long senderId, boolean singleChatIdle);

    /**
     * packetIdList can hold several messages, so one event may remove many entries at once.
     */
    void onFriendChatDeleted(long receiverId, long senderId, ArrayList<String> packetIdList, boolean singleChatIdle);

    /**
     * isUpload separates upload progress from download progress for the same filePath and
     * packetId; percentage is a double, not a whole number.
     */
    void onFriendChatMediaTransferProgress(long receiverId, long senderId, String filePath, double percentage, boolean isUpload, String packetId);

    void onFriendChatMediaTransferCanceled(long receiverId, long senderId, long uploaderId, String filePath, String packetId, boolean isUpload, boolean isRetry);

    /**
     * Besides the canceled callback above, a failure can itself carry isCancelled, so both
     * callbacks may need to be handled for a cancelled transfer; retryable tells whether to offer
     * a retry.
     */
    void onFriendChatMediaTransferFailed(long receiverId, long senderId, String filePath, String packetId, boolean isCancelled, boolean retryable);

    void onFriendChatDelivered(long receiverId, long senderId, String packetId, boolean retryable, boolean isOfflinePacket, boolean isOnlineMessage);

    void onFriendChatFailedToSend(long receiverId, long senderId, String packetId, boolean singleChatIdle);

    /**
     * Each SeenPacketDTO in seenList has its own packetId, status and time, so one call can move
     * several messages to different statuses.
     */
    void onFriendChatSeen(long receiverId, long senderId, ArrayList<SeenPacketDTO> seenList, boolean singleChatIdle);

    /**
     * Each FriendMessageStatusDTO pairs a packetId with its messageStatus and updateDate, as
     * read-only values with getters only.
     */
    void onFriendMessagesStatusReceived(long receiverId, long senderId, ArrayList<FriendMessageStatusDTO> list);

    void onFriendChatSeenConfirmed(long receiverId, long senderId, ArrayList<SeenPacketDTO> list, boolean singleChatIdle);

    void onFriendChatIdle(long receiverId, boolean singleChatIdle);

    /**
     * The shouldCheck and shouldUpdate callbacks return void, so any answer the app works out must
     * go back to the SDK through some other call.
     */
    void shouldCheckFriendPresence(long receiverId, long senderId, boolean fromHistoryRequest, int profileType);

    void shouldCheckServerAddressForFriend(long receiverId, long senderId, boolean freshStart);

    /**
     * direction is the same int handed to onFriendHistoryMessageReceived, so a completion can be
     * matched to the batches fetched in that direction.
     */
    void onFriendHistoryCompleted(long receiverIdPass, long senderId, int direction);

    void onFriendHistoryMessageRequestStatus(long receiverId, long senderId, String requestedPacketId, boolean status);

    void onFriendHistoryMessageReceived(long receiverId, long senderId, ArrayList<SDKMessageDTO> list, int direction);

    /**
     * The list holds SDKMessageDTO entries; messageOfLogic is passed through as it stands.
     */
    void onFriendChatConversationListReceived(long receiverId, ArrayList<SDKMessageDTO> list, boolean messageOfLogic);

    void onChatMediaTransferDirectoryError(String message);

    void onFriendChatSent(long receiverId, long senderId, String packetId, boolean singleChatIdle);

    void onFriendChatRegisterSuccess(long receiverId, long senderId, long groupId, String requestId, boolean singleChatIdle);

    void onFriendChatRegisterFailure(long receiverId, long senderId, String requestId, boolean singleChatIdle);

    void onFriendRegistrationExpired(long receiverId, long senderId, boolean singleChatIdle);

    void onConversationListMarkAsSeenRequestStatus(long receiverId, String requestId, boolean status);

    /**
     * One status callback covers several kinds of delete: isFriendDeleteAction and
     * deletePacketType tell which kind the packetIdList belongs to.
     */
    void onFriendChatDeleteRequestStatus(long receiverId, long senderId, String requestId, ArrayList<String> packetIdList, boolean status, boolean isFriendDeleteAction, int deletePacketType);

    /**
     * Carries two chat-permission ints, one for each side, plus userStatus and profileType, so the
     * app can show why chat with this friend stopped.
     */
    void onFriendUnregistered(long receiverId, long senderId, int allowChatWhenMyStatus, int allowChatWhenFriendStatus, boolean userStatus, int profileType);

    /**
     * Live-stream chat is keyed by publisherId rather than a receiver or group id; mimetype comes
     * with each message.
     */
    void onLiveStreamChatReceived(long publisherId, long senderId, String packetId, int messageType, String message, long messageDate, String mimetype);

    void onLiveStreamChatDelivered(long publisherId, String packetId);

    void onLiveStreamChatFailedToSend(long publisherId, String packetId);

    void onLiveStreamChatTyping(long publisherId, long senderId);

    /**
     * blockType is a String here and in the live-stream register callbacks, not an int.
     */
    void onLiveStreamChatBlockUserRequestStatus(long publisherId, String blockType);

    void onLiveStreamChatUserBlocked(long publisherId, long blockedId);

    void onLiveStreamChatRegisterSuccess(long publisherId, String blockType);

    void onLiveStreamChatRegisterFailure(long publisherId, String blockType);

    void onLiveStreamChatRegistrationExpired(long publisherId);

    void shouldCheckServerAddressForLiveStreamChat(long publisherId);

    void onGroupChatEdited(long senderId, long groupId, String packetId, int messageType, String message, long messageDate, boolean isOnlineMessage);

    void onGroupHistoryCompleted(long groupId, int direction);

    void onGroupHistoryMessageRequestStatus(long groupId, String requestId, boolean status);

    void onGroupIncomingChatMedia(long senderId, long groupId, String fileUrl, String packetId, int messageType, long messageDate, String caption, int width, int height);

    void onGroupFileManifestUploaded(long groupId, String packetId, String fileUrl, int messageType, String caption, int width, int height);

    void onGroupChatTyping(long senderId, long groupId);

    void onGroupChatIdle(long senderId, long groupId);

    void onGroupChatMediaTransferProgress(long senderId, long groupId, String requestId, double percentage, boolean isUpload, String packetId);

    void onGroupChatMediaDownloadCompleted(long senderId, long groupId, String mediaId, String packetId, int messageType);

    void onGroupChatMediaTransferFailed(long senderId, long groupId, String filePath, String packetId, boolean isCancelled, boolean retryable);

    /**
     * userIds is a list of boxed Long values; isClearConversation also appears in
     * onGroupMemberRemoveLeaveRequestStatus.
     */
    void onGroupMemberRemovedOrLeft(long senderId, long groupId, ArrayList<Long> userIds, String packetId, boolean isClearConversation);

    /**
     * Each MemberDTO carries the member's id, name, ring id, member type in status and addedBy;
     * onGroupMemberStatusChanged uses the same list type.
     */
    void onGroupMemberAdded(long senderId, long groupId, ArrayList<MemberDTO> memberIdentityDTOList, String packetId);

    void onGroupMemberStatusChanged(long senderId, long groupId, ArrayList<MemberDTO> memberIdentityDTOList, String packetId);

    void onGroupNameChanged(String packetId, long updaterUserId, long groupId, String groupName);

    void onGroupUrlChanged(String packetId, long userId, long groupId, String groupUrl);

    void onGroupMemberStatusChangeRequestStatus(long groupId, String requestId, boolean status);

    void onGroupInformationChangeRequestStatus(long groupId, String requestId, boolean status);

    void onGroupInformationWithMembersReceived(long groupId, String groupName, String groupUrl, ArrayList<MemberDTO> memberIdentityDTOList);

    void onGroupCreated(long groupId, String groupName, boolean sessionUser);

    void onGroupRegistrationExpired(long groupId, long status);

    void shouldCheckServerAddressForGroup(long groupId);

    /**
     * Takes a senderId and packet list but no groupId, so the app must find the group from the
     * packet ids.
     */
    void onGroupChatSeen(long senderId, ArrayList<String> packetList);

    void onGroupChatSeenRequestStatus(long groupId, ArrayList<String> packetIdList, boolean status);

    void onGroupChatDeleteRequestStatus(long groupId, String requestId, ArrayList<String> packetIdList, boolean status);

    void onGroupChatDeleted(long senderId, long groupId, ArrayList<String> packetIdList);

    void onGroupChatDelivered(long senderId, long groupId, String packetId);

    void onGroupChatReceived(long senderId, long groupId, String packetId, int messageType, String message, long messageDate, boolean isOnlineMessage);

    void onGroupChatRegisterSuccess(long groupId, long userId, String requestId);

    void onGroupChatRegisterFailure(long groupId, String requestId);

    void onGroupChatFailedToSend(long groupId, String packetId);

    void onGroupMemberRemoveLeaveRequestStatus(long senderId, String requestId, boolean status, boolean isClearConversation);

    void onGroupMemberAddRequestStatus(long senderId, String requestId, boolean status, ArrayList<MemberDTO> list);

    /**
     * In this list each MemberDTO's seenTime is filled in, which MemberDTO exposes through a
     * getter only.
     */
    void onGroupChatMessageSeenListReceived(long senderId, String packetId, ArrayList<MemberDTO> list);

    void onGroupInformationWithMembersRequestStatus(long senderId, String requestId, boolean status);

    /**
     * The history variant gives a groupId and direction; the live variant
     * onGroupInformationActivityReceived gives only the list, so there each GroupActivityDTO's own
     * groupId must be used.
     */
    void onGroupInformationActivityFromHistoryMessageReceived(long groupId, ArrayList<GroupActivityDTO> list, int direction);

    void onGroupInformationActivityReceived(ArrayList<GroupActivityDTO> list);

    void onSyncGroupHistoryMessageReceiveCompleted(long groupId, String requestedPacketId, int direction);

    void onSyncGroupHistoryMessageRequestStatus(long senderId, String requestId, long fromTime, int direction, boolean requestStatus);

    /**
     * One sync batch can carry both messages and group activities, along with the fromTime and
     * direction of the request.
     */
    void onSyncGroupHistoryMessageReceived(long senderId, String packetId, ArrayList<SDKMessageDTO> list, ArrayList<GroupActivityDTO> activity, long fromTime, int direction);

    void onGroupHistoryMessageReceived(long senderId, ArrayList<SDKMessageDTO> list, int direction);

    void onGroupChatConversationListReceived(ArrayList<SDKMessageDTO> list, boolean messageOfLogic);

    void onSyncFriendHistoryMessageReceiveCompleted(long receiverId, long senderId, String requestedPacketId, int direction);

    void onSyncFriendHistoryMessageRequestStatus(long receiverId, long senderId, String requestId, long fromTime, int direction, boolean requestStatus);

    void onSyncFriendHistoryMessageReceived(long receiverId, long senderId, String packetId, ArrayList<SDKMessageDTO> list, long fromTime, int direction);

    void onConversationListDeleteRequestStatus(long receiverId, String requestId, boolean requestStatus);

    void onChatConversationListRequestStatus(long receiverIdPass, long friendId, String requestId, boolean status);

    void onChatConversationListCompleted(long receiverId, boolean status);

    void onSyncConversationRequestStatus(long userId, String requestId, long fromTime, boolean status);

    /**
     * DataCounter exposes only getters, so the handler can read dataSent and dataReceived but not
     * reset them.
     */
    void onNetworkDataCounted(DataCounter dataCounter);

    void shouldCheckOfflineServerAddress();

    /**
     * Reports errors not tied to a particular request, as an int code with a message.
     */
    void onSDKError(int errorCode, String errorMessage);

    void onServerTimeSynced(long time);

    void onFriendChatMediaDownloadCompleted(long receiverId, long senderId, String mediaId, String packetId, int messageType, int size);

    void onGroupChatSent(long receiverId, String packetId, boolean isOfflinePacket);

    void onGroupChatMediaTransferCanceled(long senderId, long groupId, long uploaderId, String filePath, String packetId, boolean isUpload, boolean isRetry);

    /**
     * Public rooms are keyed by a String roomId instead of a long, and each message brings the
     * sender's name and profile URL along.
     */
    void onPublicRoomChatReceived(String roomId, long senderId, String packetId, int messageType, String message, long messageTime, String senderName, String senderProfileUrl);

    void onPublicRoomInformationReceived(String roomId, String roomName, String roomImage, String requestId);

    /**
     * pivotStatus comes with the room list for paging; onPublicRoomListRequestStatus reports the
     * request's own success.
     */
    void onPublicRoomListReceived(ArrayList<RoomDTO> list, boolean pivotStatus);

    void onPublicRoomChatTyping(String roomId, long senderId, String senderName);

    void onPublicChatDeleteRequestStatus(String roomId, String requestId, boolean requestStatus);

    void onPublicRoomChatDelivered(String roomId, String packetId, boolean existing);

    void onPublicRoomChatFailedToSend(String roomId, String packetId);

    void onPublicRoomChatHistoryReceived(String roomId, ArrayList<SDKMessageDTO> list);

    void onPublicRoomChatHistoryCompleted(String roomId);

    void onPublicRoomChatHistoryRequestStatus(String roomId, String requestId, boolean status);

    void onPublicRoomInformationRequestFailed(String requestId, String status);

    void onShadowIdsInfoRequestFailed(String registrationId);

    void onShadowIdsInfoResponseReceived(ArrayList<PublicChatMemberDTO> list);

    void onPublicChatMemberListReceived(String roomId, String registrationId, ArrayList<PublicChatMemberDTO> list);

    void onPublicChatMessageReported(String roomId, String packetId, long reporterId);

    void onPublicChatMessageDeleted(String roomId, ArrayList<String> packetList);

    void onPublicChatMessageUnliked(String messageId, String roomId, long userId);

    void onPublicChatLikeMemberListReceived(String roomId, String packetId, ArrayList<PublicChatMemberDTO> list);

    void onPublicChatLikeMemberListRequestStatus(String messageId, String roomId, boolean status);

    void onPublicChatCategoryListReceived(ArrayList<String> list);

    void onPublicChatCategoryListRequestStatus(String pivotString, boolean status);

    void onPublicChatMessageLiked(String messageId, String roomId, long userId);

    void onPublicChatMemberCountChanged(String roomId, int memberCount);

    /**
     * One callback reports both like and unlike requests; liked tells which one the status belongs
     * to.
     */
    void onPublicChatLikeUnlikeRequestStatus(String messageId, String roomId, String requestId, boolean status, boolean liked);

    void onPublicChatReportRequestStatus(String messageId, String roomId, String requestId, boolean status);

    void onPublicRoomChatEdited(String roomId, long senderId, String packetId, int messageType, String message, long messageDate, String senderName, String senderProfileUrl);

    /**
     * historyCount and syncTime describe the history available right after registering.
     */
    void onPublicRoomChatRegisterSuccess(String roomId, String registrationId, int historyCount, long syncTime);

    void onBlocked(long senderId, long receiverId, long date, boolean status);

    /**
     * isBlock tells a block request from an unblock request, since both report here.
     */
    void onBlockUnblockRequestStatus(long senderId, long receiverId, String packetId, long date, boolean status, boolean isBlock);

    void onActivaeOrDeactivateUserAccountStatus(long status, String actionType, boolean status1, boolean status2);

    void onUnblocked(long actorId, long requesterId, long refreshTime);

    void shouldUpdateAppSessionID();

    void shouldUpdateUserPassword();

    void onPublicRoomChatRegistrationExpired(String roomId);

    void onPublicRoomMemberListRequestStatus(String roomId, String requestId, boolean status);

    void shouldCheckServerAddressForRoom(String roomId);

    void onMyGroupListReceiveCompleted();

    void onPublicRoomListRequestStatus(String requestId, boolean status);

    /**
     * pivotGroupId is a String, although GroupDTO ids are longs; pagingDirection gives the paging
     * direction.
     */
    void onMyGroupListPagingReceived(ArrayList<GroupDTO> list, String pivotGroupId, int pagingDirection);

    void onMyGroupListReceived(ArrayList<GroupDTO> list);

    void onPublicRoomChatRegisterFailure(String roomId, String requestId);
}
