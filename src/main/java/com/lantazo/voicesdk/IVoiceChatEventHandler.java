/*
 * Declares the callbacks an implementation must supply to receive raw packets, audio and video
 * buffers, and live-streaming, viewer, gift and status events. The interface has no default
 * methods, so an implementing class must define every callback, even those it ignores. Several
 * callbacks deliver viewer rankings as ArrayList<ViewerDTO>, some with a reset flag alongside.
 */
package com.lantazo.voicesdk;

import java.util.ArrayList;

public interface IVoiceChatEventHandler {

    /**
     * The array and its length arrive as separate arguments, and nothing in the signature ties the
     * length to the array size, so check it before indexing.
     */
    void notifyClientMethodWithPacket(int packetType, byte[] bytes, int length);

    void notifyClientMethodWithAudioPacketData(int packetType, byte[] bytes, int length);

    /**
     * Audio here comes as 16-bit short samples, unlike the byte arrays of the packet callbacks
     * above.
     */
    void notifyClientMethodWithAudioData(int audioCodec, short[] audioBuffer, int length);

    void notifyClientMethodWithVideoNotification(int arg1, int arg2);

    /**
     * Frames come as a byte buffer plus width, torch, type, angle and a byte count; unlike the
     * live-streaming frame callback below, no height is passed.
     */
    void notifyClientMethodWithVideoData(int width, byte[] buffer, int torch, int type, int angle, int dataBytes);

    void notifyClientMethodWithLiveStreamingVideoData(int callerId, byte[] buffer, int width, int height, int pixels,
            int type, int angle, int dataBytes);

    void notifyClientMethodWithLiveStreamingAudioData(int callerId, short[] buffer, int length);

    void onViewerUnregister(long viewerId, long publisherId, int reason);

    void onPublisherUnregister(long publisherId, int onlineViewers, int vipViewers, int celebrityViewers,
            long timestamp);

    void onActionFailed(long dataId, int statusCode, String message);

    void onServerNotification(String message);

    void onViewerVoteToPublisher(long viewerId, long publisherId, String fullName, String profileImage, int reason,
            int score, int level, int totalVotes, int viewerStatus);

    void onViewerRegisterSuccessful(long viewerId, int registerTime);

    /**
     * ViewerDTO has setters, so an implementation that changes entries of this list changes the
     * very objects it was handed.
     */
    void onTopViewerListUpdate(long time, ArrayList<ViewerDTO> viewerList);

    /**
     * The reset flag comes with list updates here and in the admin, event-contributor and
     * coin-type callbacks; the top viewer, donation and level-and-star list callbacks have no such
     * flag.
     */
    void onTopContributorListUpdate(long time, ArrayList<ViewerDTO> viewerList, boolean reset);

    void onViewerRegisterFailure(long viewerId);

    void onNetworkStrengthUpdate(int strength);

    void onViewerUnregisterConfirmation(long viewerId, String statusId, boolean success);

    void onViewerInfoRequest(long viewerId, long publisherId);

    void onPublisherNotAvailable(long publisherId);

    void onCallChargeForLiveCall(long time, long amount, int callType);

    void onPublisherAdminListUpdate(long time, ArrayList<ViewerDTO> viewerList, boolean reset);

    void onPublisherLiveStatus(long time, int status);

    void onNetworkUsage(long timestamp, long sent, long received, long sentDelta, long receivedDelta,
            long statisticsInterval);

    void onLiveNetworkUsage(long timestamp, int mediaType, long sent, long received);

    void onLiveStreamingNoStreamData(long streamTime);

    void onEventTopContributorListUpdate(long createTime, ArrayList<ViewerDTO> viewerList, boolean reset);

    void onTopLevelAndStarViewerListUpdate(long streamTime, ArrayList<ViewerDTO> viewerList, int requestType);

    /**
     * Twelve parameters carry one viewer's details and a list together; several adjacent ones are
     * ints, so a mixed-up order still compiles.
     */
    void onTopLevelAndStarViewerCountUpdate(long streamTime, int topLevelViewerCount, long viewerId,
            String fullName, String profileImage, int level, int star, int onlineLevelViewerCount,
            int onlineStarViewerCount, ArrayList<ViewerDTO> topViewerList, int newLevelViewerCount,
            int newStarViewerCount);

    void onPublisherStatus(long livePublisherId, int presence, int mood, int deviceType, int recordStatus,
            int videoCount, int animationAndSound, long publicationTime, String busyMessage, int streamType,
            int chatStatus);

    void onLiveCoinGift(long senderId, long receiverId, String senderName, String senderProfileImage, int packageId,
            int packageCount, int statusCode, long amount, String packetId, float ringBitAmount, int coinType,
            boolean refreshBalance);

    void onGeneralEncryptedPacket(long senderId, String packet);

    void onGeneralCallInfoPacketEvent(long livePublisherId, long senderId, int eventType, String message);

    void onDonationCollectionListUpdate(long time, ArrayList<ViewerDTO> viewerList);

    void onLiveCallConnectedStatus(long livePublisherId, long senderId, int connectionStatus, String fullName,
            String profileImage, int mediaType, long sessionId, int audioCodec);

    void onSDKEvent(int eventType);

    void onTopContributorsByCoinType(long publisherId, int coinType, ArrayList<ViewerDTO> viewerList, boolean reset);

    /**
     * receiverId is a String while senderId is a long, unlike the long ids used elsewhere in this
     * interface.
     */
    void onLiveViewerBlocked(long callTrackId, long senderId, String receiverId, String customMsg, int actionId,
            int status, long unbanDuration, String unbanMsg);

    void onLiveInfoMessage(long livePublisherId, long senderId, String fullName, int userAccountType, int viewerCount,
            int giftCount, String message, int messageType);

    void onLiveGift(long livePublisherId, long senderId, String fullName, String profileImage, int liveGiftType,
            int status, long fxsAmount, String message, int packageId, int packageCount, boolean refreshBalance);

    void onPopUpInfoResponse(long livePublisherId, int infoType, String message);

    void onInviteFromAdmin(long livePublisherId, long senderId, int inviteType, String senderName,
            String profileImage, long viewerId, String viewerName, String viewerImage, int mediaType);

    /**
     * statusCode is a long, and followers and likes are floats, while the viewer counts are ints.
     */
    void onReceivingPublisherSummary(long statusCode, int coins, int rewardBalance, int onlineViewers,
            int vipViewers, int celebrityViewers, int generalViewers, int unusedViewers, int duration,
            float followers, float likes);

    void onNowPlayingMedia(long livePublisherId, String filename, String url, int isRecorded);

    void onIncomingLiveCall(long livePublisherId, long senderId, int mediaType, String fullName, String profileImage);

    /**
     * alarmType is an int array paired with count, following the array-plus-length pattern of the
     * buffer callbacks.
     */
    void notifyClientMethodWithAudioAlarm(int alarmEvent, int[] alarmType, int count);

    /**
     * The session is identified by a String here, whereas CallProperty.getSessionId returns a
     * long.
     */
    void onMediaStreamDataPlayTime(String sessionId, long playTime);
}
