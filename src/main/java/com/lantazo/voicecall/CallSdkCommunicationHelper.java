/*
 * Static bridge from the app to the VoiceChat singleton of the voice SDK. RegisterSDK gathers the
 * owner id and the session, auth host and port from ServerUrls and passes them with the caller's
 * call parameters to Register. The other methods each forward one call control (answer, busy, bye,
 * cancel, hold, unhold, camera and microphone state, speaker type, video start and end, audio and
 * video frames, trace parameters) to the matching VoiceChat method. Every method catches any
 * Exception and logs it under one tag, so SDK exceptions never reach the caller.
 */
package com.lantazo.voicecall;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.notification.CallEventBroadcaster;
import com.lantazo.voicecall.utils.CallEventInfo;
import com.lantazo.voicesdk.ApiStatus;
import com.lantazo.voicesdk.VoiceChat;

import app.friends.UserHelper;

/**
 * This class has some function for SDK. Using from this class we can call SDK function.
 * 
 * 
 */

public class CallSdkCommunicationHelper {
	
	/**
	 * Registers a call event with the voice SDK. An incoming register event (374) is dropped
	 * when the sender uses the same account; otherwise it is broadcast before registering.
	 */
	public static void RegisterSDK(int pEventName, long pFriendUtId, String pCallId,
			int pAvMedia, String callerPhone, int pCallType, int pCallingMode, int pServerPort,
			boolean pVideoMode, boolean hasImage, int pPlatform, String pDeviceToken,
			String pServerIp, long pPageId, boolean pCallFromOwner,
			long pFriendPageId, int pSSRCId, int pMyId, int pMyBV, boolean isP2pEnable,  
			int pSpeakerType, float pInputGainValue, float pOutputGainValue, int pSavedGainLevel, final long pRequestSendTime, final long pRequestReceiveTime) 
	{
		try 
		{
			long pMyUtId = UserHelper.getInstance(App.getContext()).getOwnerUserTableId();
			// direction stays 0 for event 374 and becomes 1 for every other event; it is passed to
			// Register alongside the gain and speaker settings.
			int direction=0;
			if (pEventName == 374) {
				if (CallEventInfo.getInstance().getSenderUsingSameRingID()) {
					return;
				} else {
					// The broadcast carries the local wall-clock time, not pRequestSendTime or
					// pRequestReceiveTime, which go to Register unchanged.
					CallEventBroadcaster.sendBarodcastForIncomingCallEvent(pFriendUtId, callerPhone, System.currentTimeMillis());
				}
			} else {
				direction = 1;
			}
			
			String sessionID = ServerUrls.getSessionId();
			// The owner user table id is passed as the auth server id, and the session id, host
			// and port are read from ServerUrls afresh on every registration.
			long _authServerId = pMyUtId;
			String _host = ServerUrls.getAuthServerIp();
			int _port = ServerUrls.getComPort();
	
			
			VoiceChat.getInstance().Register(pEventName, pFriendUtId, pCallId, pAvMedia, callerPhone, pCallType, pCallingMode,
					pServerPort, pVideoMode, hasImage, pPlatform, pDeviceToken, pServerIp, pPageId, pCallFromOwner, pFriendPageId, pSSRCId, pMyId, pMyBV,
					isP2pEnable, sessionID, _authServerId, _host, _port, pInputGainValue, pOutputGainValue, direction, 
					pSpeakerType, pSavedGainLevel, pRequestSendTime, pRequestReceiveTime);
	
		} catch (Exception e) 
		{
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}

	
	/**
	 * Returns the status from VoiceChat.Answer, or null if the call threw, so callers must check
	 * for null before using the result.
	 */
	public static ApiStatus answerCall(long pFriendUtId, int pCallMode) {
		ApiStatus _ApiStatus=null;
		try {
			_ApiStatus = VoiceChat.getInstance().Answer(pFriendUtId, pCallMode);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
		
		return _ApiStatus;
	}
	
	/**
	 * busyVoiceCall and busyWithMessage differ only in that the second also passes a type and
	 * message text to BusyWithMessage.
	 */
	public static void busyVoiceCall(long pFriendUtId) {
		try {
			VoiceChat.getInstance().Busy(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	
	public static void busyWithMessage(long pFriendUtId, String pType, String pBusyMessage) {
		try {
			VoiceChat.getInstance().BusyWithMessage(pFriendUtId, pType, pBusyMessage);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	
	public static void byeVoiceCall(long pFriendUtId) {
		try {
			VoiceChat.getInstance().Bye(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	
	public static void cancelCall(long pFriendUtId) {
		try {
			VoiceChat.getInstance().Cancel(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	
	public static void holdVoiceCall(long pFriendUtId) {
		try {
			VoiceChat.getInstance().Hold(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	/**
	 * Forwards the trace parameters to SetAudioCallParams exactly as given; this method adds no
	 * checks of its own.
	 */
	public static void mediaTraceInfo(int pFrom, int[] pParam, boolean pNetworkcheck, String pDeviceName, String pDeviceToken, String pIpv4Address) {
		try {
			VoiceChat.getInstance().SetAudioCallParams(pFrom, pParam, pNetworkcheck, pDeviceName, pDeviceToken, pIpv4Address);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	
	public static void notifyCameraMode(long pFriendUtId, boolean camMode) {
		try {
			VoiceChat.getInstance().NotifyCameraMode(pFriendUtId, camMode);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}

	public static void notifyMicroPhoneMode(long pFriendUtId, boolean microphoneMode) {
		try {
			VoiceChat.getInstance().NotifyMicrophoneMode(pFriendUtId, microphoneMode);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}

	/**
	 * Audio and video frames go straight to VoiceChat with the caller's buffer and size values;
	 * nothing here copies or checks them, and a failure only logs.
	 */
	public static void sendAudioData(long pFriendUtId, short[] audioBuffer, int pNumberOfReadBytes) {
		try {
			VoiceChat.getInstance().sendAudioData(pFriendUtId, audioBuffer, pNumberOfReadBytes);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	public static void sendVideoData(long pFriendUtId, byte[] cameraFrame, int pWidth, int pHeight, int pFormat) {
		try {
			VoiceChat.getInstance().sendVideoData(pFriendUtId, cameraFrame, pWidth, pHeight, pFormat);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	public static void setSpeakerType(long pFriendUtId, int pSpeakerType) {
		try {
			VoiceChat.getInstance().SetSpeakerType(pFriendUtId, pSpeakerType);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	public static void unholdVoiceCall(long pFriendUtId) {
		try {
			VoiceChat.getInstance().Unhold(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	/**
	 * videoEnd, videoSenderSideEnd and videoStart map one to one onto the SDK methods of the same
	 * names; none of them changes CallState.
	 */
	public static void videoEnd(long pFriendUtId) {
		try {
			VoiceChat.getInstance().VideoEnd(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	public static void videoSenderSideEnd(long pFriendUtId) {
		try {
			VoiceChat.getInstance().VideoSenderSideEnd(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}
	public static void videoStart(long pFriendUtId) {
		try {
			VoiceChat.getInstance().VideoStart(pFriendUtId);
		} catch (Exception e) {
			ShareHelper.printStackTrace("CallSDKCommunicationHelper", e);
		}
	}

}
