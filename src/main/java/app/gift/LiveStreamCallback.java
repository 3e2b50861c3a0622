/*
 * Callback contract through which stream events reach the app: viewer and publisher registration,
 * gifts and votes, blocks, calls, status summaries, notifications and raw audio or playback data.
 * All but four methods take the stream id as a long first argument, which lets an implementer tell
 * events of different streams apart; notifyClientMethodWithAudioAlarm, insetSize,
 * onServerNotification and onMediaStreamDataPlayTime carry no stream id, and the last keys by a
 * String instead.
 */
package app.gift;

import com.lantazo.voicesdk.ViewerDTO;

import java.util.ArrayList;

public interface LiveStreamCallback {
    void onPublisherUnregister(long streamId, int reason, int viewerCount, int duration, long publisherId);

    void onPublisherAdminListUpdate(long streamId, ArrayList<ViewerDTO> adminList, boolean isAdded);

    void onViewerUnregister(long streamId, long viewerId, int viewerCount);

    void onTopLevelAndStarViewerListUpdate(long streamId, ArrayList<ViewerDTO> viewerList, int viewerType);

    /**
     * Carries a single viewer's details and a whole viewer list together, plus separate totals for
     * level and star viewers, so one call can update both counts and list.
     */
    void onTopLevelAndStarViewerCountUpdate(long streamId, int viewerCount, long viewerId, String viewerName, String profileImage, int level, int starCount, int status, int type, ArrayList<ViewerDTO> viewerList, int totalLevelViewers, int totalStarViewers);

    void onPopUpInfoResponse(long streamId, int popUpType, String message);

    void onViewerVoteToPublisher(long streamId, long viewerId, String viewerName, String profileImage, int voteCount, int level, int starCount, int badge, int voteType);

    void onLiveViewerBlocked(long streamId, long viewerId, String viewerName, String profileImage, int blockType, int duration, long blockedBy, String message);

    void onLiveInfoMessage(long streamId, long senderId, String senderName, int messageType, int level, int starCount, String message, int color);

    void onLiveGift(long streamId, long senderId, String senderName, String profileImage, int giftId, int quantity, long coinAmount, String giftName, int level, int starCount, boolean isAnonymous);

    void onActionFailed(long streamId, int actionType, String message);

    void onPublisherStatus(long streamId, int status, int viewerCount, int likeCount, int giftCount, int coinCount, int mediaType, long startTime, String title, int orientation, int deviceType);

    void onIncomingLiveCall(long streamId, long callerId, int callType, String callerName, String profileImage);

    void onLiveCallConnectedStatus(long streamId, long callerId, int status, String callerName, String profileImage, int callType, long callId, int charge);

    void onCallChargeForLiveCall(long streamId, long callerId, int charge);

    void onPublisherNotAvailable(long streamId);

    void onInviteFromAdmin(long streamId, long adminId, int inviteType, String adminName, String profileImage, long publisherId, String publisherName, String message, int mediaType);

    void onViewerRegisterFailure(long streamId);

    void onViewerUnregisterConfirmation(long streamId, String message, boolean success);

    void onViewerRegisterSuccessful(long streamId, int viewerCount);

    /**
     * Passes an int array with a separate length count, so an implementer should read length
     * entries rather than relying on alarmData.length.
     */
    void notifyClientMethodWithAudioAlarm(int eventType, int[] alarmData, int length);

    void insetSize(int width, int height);

    void onPublisherLiveStatus(long streamId, int status);

    void onReceivingPublisherSummary(long streamId, int viewerCount, int likeCount, int giftCount, int coinCount, int shareCount, int commentCount, int newFollowers, int duration, float rating);

    /**
     * Differs from onLiveGift in its types: giftId is a long and coinAmount an int here, the
     * reverse of onLiveGift, and it adds coinType and a float coinValue while dropping starCount.
     */
    void onLiveCoinGift(long streamId, long senderId, String senderName, String profileImage, int coinType, int coinAmount, int quantity, long giftId, String giftName, float coinValue, int level, boolean isAnonymous);

    void onGeneralEncryptedPacket(long streamId, String packet);

    void onServerNotification(String notification);

    void onLiveStreamingNoStreamData(long streamId);

    void onMediaStreamDataPlayTime(String streamKey, long playTime);
}
