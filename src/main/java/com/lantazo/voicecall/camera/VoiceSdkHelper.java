package com.lantazo.voicecall.camera;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.friends.UserHelper;

/**
 * Static front for the call side of VoiceChat: starting and releasing the SDK, ending a call and
 * the gain and echo settings of the running call. The live-streaming requests are in
 * com.lantazo.live.utils.VoiceSdkHelper.
 */
public class VoiceSdkHelper {
	private static final String sdkTag = "VoiceSdkHelper";

	/**
	 * Call ids that a call helper is registered for. An incoming call whose id is here gets no
	 * incoming screen; the map is emptied on logout.
	 */
	private static final Map<String, Object> callHelperMap = new ConcurrentHashMap<>();

	public static Map<String, Object> getCallHelperMap() {
		return callHelperMap;
	}

	/**
	 * Starts (or re-initialises) the SDK for the signed-in identity, the active page when one is
	 * switched in. VoiceCallEventHandler receives its events.
	 */
	public static void initiateVoiceSdk() {
		initiateVoiceSdk(UserHelper.getInstance(App.getContext()).getUserTableId());
	}

	/**
	 * Starts (or re-initialises) the SDK for the given identity, such as a page that places or
	 * takes the call. An id of 0 is refused by the SDK and changes nothing.
	 */
	public static void initiateVoiceSdk(long userTableId) {
		try {
			int result = VoiceChat.initVoiceChat(userTableId, VoiceCallEventHandler.getInstance());
			ShareHelper.debugLog(sdkTag, "initiateVoiceSdk " + userTableId + " result " + result);
		} catch (Throwable ex) {
			ShareHelper.errorLog(sdkTag, "initiateVoiceSdk " + ex.toString());
		}
	}

	/**
	 * Releases the native SDK instance. The next request builds a new one for the stored identity.
	 */
	public static void cleanUpVoiceSdk() {
		try {
			VoiceChat.CleanUp();
		} catch (Throwable ex) {
			ShareHelper.errorLog(sdkTag, "cleanUpVoiceSdk " + ex.toString());
		}
	}

	/**
	 * Ends the call with the friend: a connected call says bye, an unanswered outgoing call is
	 * cancelled and an unanswered incoming call is refused as busy. The call is marked ended first,
	 * so SDK events that arrive afterwards end it again instead of reviving it.
	 */
	public static void callEnd(long friendId, String friendName, int callingMode, long userId) {
		ShareHelper.debugLog(sdkTag, "callEnd friendId " + friendId + " name " + friendName + " mode " + callingMode + " userId " + userId);
		CallState.getInstace().setCallEnded(true);
		try {
			if (CallProperty.getInstance().isConnected()) {
				VoiceChat.getInstance().Bye(friendId);
			} else if (CallState.getInstace().isOutGoingCall()) {
				VoiceChat.getInstance().Cancel(friendId);
			} else {
				VoiceChat.getInstance().Busy(friendId);
			}
		} catch (Exception ex) {
			initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}

	/**
	 * A new call starts with no saved gain and the echo canceller off.
	 */
	public static void resetGainAndEcho() {
		CallState.getInstace().setSavedGainLevel(-1);
		CallUtils.isEchoCancelEnabled = false;
	}

	public static void setEchocanceller(boolean enabled) {
		CallUtils.isEchoCancelEnabled = enabled;
		try {
			VoiceChat.getInstance().SetEchoCanceller(CallProperty.getInstance().getFriendIdentity(), enabled);
		} catch (Exception ex) {
			initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}

	/**
	 * Gain -1 is the SDK default; 10 to 12 raise it. The loudspeaker flag goes with it.
	 */
	public static void setGain(int gain, boolean isLoudSpeaker) {
		try {
			VoiceChat.getInstance().SetVolume(CallProperty.getInstance().getFriendIdentity(), gain, isLoudSpeaker);
		} catch (Exception ex) {
			initiateVoiceSdk();
			ShareHelper.printStackTrace(sdkTag, ex);
		}
	}
}
