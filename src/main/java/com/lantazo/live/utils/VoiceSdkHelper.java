/*
 * Static wrappers pass live-streaming, live-call and gift actions to the VoiceChat singleton and
 * hand nothing back to the caller. Most wrap the SDK call in a catch for any Exception, then
 * re-initialise the SDK through the camera package's VoiceSdkHelper and log the stack trace.
 * generalGetRequest, mediaStreamPause and mediaStreamSeek have no such catch. Several wrappers
 * read stored preferences on each call, such as ghost mode and mood, and may override a priority
 * argument before forwarding it. The only shared state is the log tag and the static extraScore.
 */
package com.lantazo.live.utils;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

public class VoiceSdkHelper
{
	/**
	 * Tag used for every stack trace and debug line written by this class.
	 */
	static String sdkTag = "SDKCommunicationHelper";

	/**
	 * The string is forwarded unchanged. If the SDK throws, it is re-initialised and the error
	 * logged, but the packet is not resent and the caller gets no signal that sending failed. Most
	 * wrappers below follow this same pattern.
	 */
	public static void SendGeneralEncryptedPacket(long streamId, String serializedString)
	{
		try
		{
			VoiceChat.getInstance().SendGeneralEncryptedPacket(streamId, serializedString);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * Differs from answerLiveCallAsVideo only in the second SDK argument, which is 1 here and 2
	 * there. stateFlag passes through unchanged.
	 */
	public static void answerLiveCallAsAudio(long callId, int stateFlag)
	{
		try
		{
			VoiceChat.getInstance().AnswerLiveCall(callId, 1, stateFlag);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void answerLiveCallAsVideo(long callId, int stateFlag)
	{
		try
		{
			VoiceChat.getInstance().AnswerLiveCall(callId, 2, stateFlag);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * Busy and bye take only the call id and read no preferences.
	 */
	public static void busyLiveCall(long callId)
	{
		try
		{
			VoiceChat.getInstance().BusyLiveCall(callId);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void byeLiveCall(long callId)
	{
		try
		{
			VoiceChat.getInstance().ByeLiveCall(callId);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * With no catch here, an SDK exception reaches the caller and no re-initialisation happens.
	 * getDonationList, getTopContributors and viewerList send this same request with the option
	 * fixed at 4, 3 and 1.
	 */
	public static void generalGetRequest(long streamId, int cmd, int option)
	{
		VoiceChat.getInstance().GeneralGetRequest(streamId, cmd, option);
	}
	public static void getDonationList(long streamId, int cmd)
	{
		try
		{
			VoiceChat.getInstance().GeneralGetRequest(streamId, cmd, 4);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void getTopContributors(long streamId, int cmd)
	{
		try
		{
			VoiceChat.getInstance().GeneralGetRequest(streamId, cmd, 3);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void interrupt()
	{
		try
		{
			// interrupt sends 2 and interruptOver sends 1. The session id is read from
			// CallProperty at the moment of each call, so it reflects whichever live session is
			// current then.
			VoiceChat.getInstance().StreamPlayPause(2, CallProperty.getInstance().getSessionIdForLiveStreaming());
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void interruptOver()
	{
		try
		{
			VoiceChat.getInstance().StreamPlayPause(1, CallProperty.getInstance().getSessionIdForLiveStreaming());
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void inviteFromAdmin(long channelId, long userId, int eventType, String guiId, String message, long time, String fullName,
			String profileImage, int coverImageId)
	{
		try
		{
			// The nine arguments are forwarded in the same order, without checks.
			VoiceChat.getInstance().InviteFromAdmin(channelId, userId, eventType, guiId, message, time, fullName, profileImage, coverImageId);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void liveViewerBlock(long userId, long blockingTime, String guiId, String fullName, int whoToBlock, int gender, long actualBlockingTime,
			String reason)
	{
		try
		{
			VoiceChat.getInstance().LiveViewerBlock(userId, blockingTime, guiId, fullName, whoToBlock, gender, actualBlockingTime, reason);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * Like generalGetRequest, this and mediaStreamSeek let any SDK exception propagate to the
	 * caller.
	 */
	public static void mediaStreamPause(long mediaServerShiftTime)
	{
		VoiceChat.getInstance().MediaStreamPause(mediaServerShiftTime);
	}
	public static void mediaStreamRegister(String sessionId, int streamId, String ip, String playUrl, long mediaServerStartTime, int len, int width)
	{
		try
		{
			// sessionId and playUrl are passed as given; nothing here checks them for null or
			// empty.
			VoiceChat.getInstance().MediaStreamRegister(sessionId, streamId, ip, playUrl, mediaServerStartTime, len, width);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void mediaStreamSeek(long mediaServerShiftTime)
	{
		VoiceChat.getInstance().MediaStreamSeek(mediaServerShiftTime);
	}
	public static void publisherRegister(String sessionId, int callType, String guiId, int sendingPort, String message, String fullName, int flag,
			int resolution, int videoFormat, int streamType, long time, int publisherType, double score)
	{
		// The double is narrowed to float before the SDK call, so extra precision is dropped and a
		// value beyond float range becomes infinity.
		float liveStreamScore = (float) score;
		try
		{
			// flag 1 selects stream kind 5, anything else 4
			int isHost = flag == 1 ? 5 : 4;
			// flag reaches the SDK twice, once mapped and once raw. Flag 1 sends 5 and 1; flag 0
			// sends 4 and 0.
			VoiceChat.getInstance().PublisherRegister(sessionId, callType, guiId, sendingPort, message, fullName, isHost, flag,
					resolution, videoFormat, streamType, time, publisherType, liveStreamScore);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void publisherUnregister(long sessionId, long onBehalfId, long streamDuration)
	{
		try
		{
			// Each long is narrowed to int by dropping its high 32 bits, so 4294967301 (2^32 + 5)
			// arrives as 5.
			VoiceChat.getInstance().PublisherUnregister((int) sessionId, (int) onBehalfId, (int) streamDuration);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * Starts at 0.0f and is sent as the trailing score by sendPublisherExtraInfo and
	 * sendViewerContributionToPublisher.
	 */
	static float extraScore = 0.0f;

	/**
	 * Type 2 goes to sendLiveGoldCoinGift, which checks ghost mode on its own. Other types check
	 * it here. In both paths the preference is read on every call, so a change applies from the
	 * next gift.
	 */
	public static void sendLiveGift(long giftAdminUserIdentity, String iImageLowEndFullName, String iImageHighEndFullName, int giftItemType,
			int giftActionType, long giftingProfileUserIdentity, String giftingName,

			int giftAmount, int isHost, int giftType, double extraLiveStreamScore)
	{
		ShareHelper.debugLog(sdkTag, "sendLiveGoldCoinGift " + giftType + " giftAmount " + giftAmount + " goldCoinAmount " + extraLiveStreamScore);
		// gift type 2 is sent as a coin gift
		if(giftType == 2)
		{
			sendLiveGoldCoinGift(giftAdminUserIdentity, iImageLowEndFullName, iImageHighEndFullName, giftItemType, giftActionType, giftingProfileUserIdentity,
					giftingName, giftType, (float) extraLiveStreamScore, isHost);
		}
		else
		{
			try
			{
				// A missing preference reads as 0, so ghost mode is on only when the stored value
				// is exactly 1.
				int isGhostMod = PrefsManager.getInt("prefghostmode", 0);
				// in ghost mode the sender is always reported with priority 10
				if(isGhostMod == 1)
				{
					isHost = 10;
				}
				VoiceChat.getInstance().SendLiveGift(giftAdminUserIdentity, iImageLowEndFullName, iImageHighEndFullName, giftItemType, giftActionType,
						giftingProfileUserIdentity, giftingName, giftAmount, isHost);
			}
			catch(Exception ex)
			{
				com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
				ShareHelper.printStackTrace(sdkTag, ex);
			}
		}
	}
	public static void sendLiveGoldCoinGift(long giftAdminUserIdentity, String iImageLowEndFullName, String iImageHighEndFullName, final int giftItemType,
			final int giftActionType, long giftingProfileUserIdentity, String giftingName, final int giftAmount, final float extraLiveStreamScore,
			final int isHost)
	{
		try
		{
			ShareHelper.debugLog(sdkTag, "sendLiveGoldCoinGift " + giftAmount + " " + extraLiveStreamScore);
			int isGhostMod = PrefsManager.getInt("prefghostmode", 0);
			// The two branches are identical except for the last argument, which is 10 in ghost
			// mode and isHost otherwise.
			if(isGhostMod == 1)
			{
				VoiceChat.getInstance().SendLiveCoinGift(giftAdminUserIdentity, iImageLowEndFullName, iImageHighEndFullName, giftItemType, giftActionType,
						giftAmount, giftingProfileUserIdentity, giftingName, extraLiveStreamScore, 10);
			}
			else
			{
				VoiceChat.getInstance().SendLiveCoinGift(giftAdminUserIdentity, iImageLowEndFullName, iImageHighEndFullName, giftItemType, giftActionType,
						giftAmount, giftingProfileUserIdentity, giftingName, extraLiveStreamScore, isHost);
			}
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendLiveInfoMessage(long sessionId, String fullName, int type, int isSpeaker, int isFollowing, String fromId, int priority)
	{
		try
		{
			// ghost mode only affects messages of kind 2 and 9
			if(isFollowing == 2 || isFollowing == 9)
			{
				int isGhostMod = PrefsManager.getInt("prefghostmode", 0);
				if(isGhostMod == 1)
				{
					priority = 10;
				}
			}
			// For any isFollowing value other than 2 or 9, the caller's priority is sent unchanged
			// even with ghost mode on.
			VoiceChat.getInstance().SendLiveInfoMessage(sessionId, fullName, type, isSpeaker, isFollowing, fromId, priority);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendPopUpInfoRequest(int adType)
	{
		try
		{
			VoiceChat.getInstance().SendPopUpInfoRequest(adType);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendPublisherExtraInfo(int jitter, int packetLoss, int numOfHowl, int totalLaghLagropDuration, int possibleHoweling,
			int densityOfPacket, int codecPortSetup, int sdDataToServer, int streamQuality, long audioVideoSz, String token, int volume, float signalToNoiseRatio,
			boolean isNewCodecUsed, double extraLiveStreamScore)
	{
		// Besides narrowing the score to float, isNewCodecUsed is sent as 1 for true and 0 for
		// false. The static extraScore follows the score as the final argument.
		float liveStreamScore = (float) extraLiveStreamScore;
		try
		{
			VoiceChat.getInstance().SendPublisherExtraInfo(jitter, packetLoss, numOfHowl, totalLaghLagropDuration, possibleHoweling, densityOfPacket,
					codecPortSetup, sdDataToServer, streamQuality, audioVideoSz, token, volume, (signalToNoiseRatio), isNewCodecUsed ? 1 : 0, liveStreamScore,
					extraScore);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendViewerContributionToPublisher(long publisherIdentity, int viewerType, int role, int comingStatus, int coHostType, int giftMode,
			float giftAmount, int giftType, double extraLiveStreamScore)
	{
		float liveStreamScore = (float) extraLiveStreamScore;
		try
		{
			// Mood falls back to 1 when the preference was never stored. It is read on each call
			// and sent between giftType and the score.
			int mood = PrefsManager.getInt("prefMoodInt", 1);
			VoiceChat.getInstance().SendViewerContributionToPublisher(publisherIdentity, viewerType, role, comingStatus, coHostType, giftMode, giftAmount,
					giftType, mood, liveStreamScore, extraScore);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendViewerInfo(long sessionId, long userIdentity, String fullName, String imageUrl, int eventType, String message, String token,
			int isRejoinesViewerInLiveStreamingChannel, int isReregister, long time, int viewerType, int priority, int quality, int sendingPort, int gender,
			int liveStreamingEndTime, float packetResendRate, float packetArrivalRate)
	{
		try
		{
			VoiceChat.getInstance().SendViewerInfo(sessionId, userIdentity, fullName, imageUrl, eventType, message, token, isRejoinesViewerInLiveStreamingChannel,
					isReregister, time, viewerType, priority, quality, sendingPort, gender, liveStreamingEndTime, packetResendRate, packetArrivalRate);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void sendVoteToPublisher(long sessionId, String fullName, String imageUrl, long friendsProfileUserIdentity, int voteContentType, int eventType,
			int option, int isHost)
	{
		try
		{
			// Unlike in sendLiveInfoMessage, the ghost-mode override here applies to every vote
			// whatever its content type or event type.
			int isGhostMod = PrefsManager.getInt("prefghostmode", 0);
			if(isGhostMod == 1)
			{
				isHost = 10;
			}
			VoiceChat.getInstance().SendVoteToPublisher(sessionId, fullName, imageUrl, friendsProfileUserIdentity, voteContentType, eventType, option, isHost);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void setDeviceCapabilityResults(int havePortraitRes, int haveOtherRes, int keyFrmaeIntervalWrittenInServer, int frameIntervalWrittenInServer,
			int videoBitrateWrittenInServer)
	{
		try
		{
			// The five capability values are forwarded in order with no range checks.
			VoiceChat.getInstance().setDeviceCapabilityResults(havePortraitRes, haveOtherRes, keyFrmaeIntervalWrittenInServer, frameIntervalWrittenInServer,
					videoBitrateWrittenInServer);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void setGain(long sessionId, int volume, boolean isHostVolume)
	{
		try
		{
			// The volume is passed as given, with no clamping here. isHostVolume is forwarded as a
			// boolean.
			VoiceChat.getInstance().SetVolume(sessionId, volume, isHostVolume);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void setVideoResolution(int width, int height)
	{
		try
		{
			// Width and height are not validated or swapped for orientation before forwarding.
			VoiceChat.getInstance().setVideoResolution(width, height);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * This class keeps no view state, so calling showSelfCameraView or stopSelfCameraView twice
	 * just repeats the SDK call.
	 */
	public static void showSelfCameraView()
	{
		try
		{
			VoiceChat.getInstance().ShowSelfView();
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void startLiveCall(long callIdentity, int callType, String userName, String calleeUserName, int liveCalltype)
	{
		try
		{
			// The five call parameters pass through unchanged, and no preference is consulted.
			VoiceChat.getInstance().StartLiveCall(callIdentity, callType, userName, calleeUserName, liveCalltype);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void stopSelfCameraView()
	{
		try
		{
			VoiceChat.getInstance().StopSelfView();
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void viewerList(long streamId, int cmd)
	{
		try
		{
			// Option 1 is the only difference from getDonationList and getTopContributors.
			VoiceChat.getInstance().GeneralGetRequest(streamId, cmd, 1);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void viewerRegisterForChannel(long pushId, String message, int answerFlag, String ringId, String isHost, String userIdentity, int dataPort,
			int cspAuth, long dataHost)
	{
		try
		{
			// A new session id is built on each call from the auth server IP, an underscore and a
			// random packet id, so IP "h" and id "k" give "h_k". The communication port is read
			// from ServerUrls at the same moment.
			String sessionId = ServerUrls.getAuthServerIp() + "_" + SettingsState.getRandromWithoutUserIdentityPacketId();
			VoiceChat.getInstance().ViewerRegister(pushId, message, answerFlag, ringId, isHost, userIdentity, dataPort, sessionId,
					ServerUrls.getComPort(), dataPort, cspAuth, dataHost);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	public static void viewerRegisterForLiveStreaming(long seesionId, String message, int dataPort, String ringId, int isHost, String userIdentity,
			String pushId, String localIp, int streamMsgType, int cspAuth, long dataHost)
	{
		try
		{
			String sessionId = ServerUrls.getAuthServerIp() + "_" + SettingsState.getRandromWithoutUserIdentityPacketId();
			// The long seesionId parameter and the generated String sessionId are separate values,
			// and both are sent. streamMsgType is also sent twice, raw and mapped: 1 gives 5 and
			// anything else gives 4, the same mapping publisherRegister applies to flag.
			VoiceChat.getInstance().ViewerRegisterForLiveStreaming(seesionId, message, dataPort, ringId, isHost, userIdentity, pushId, localIp, sessionId,
					ServerUrls.getComPort(), streamMsgType, cspAuth,
					(streamMsgType == 1) ? 5 : 4, dataHost);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
	/**
	 * On failure the SDK is re-initialised and the error logged, so the caller cannot tell whether
	 * unregistration took place.
	 */
	public static void viewerUnregister(long streamId, int cspAuth)
	{
		try
		{
			VoiceChat.getInstance().ViewerUnregister(streamId);
		}
		catch(Exception ex)
		{
			com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
}
