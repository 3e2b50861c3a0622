/*
 * Process-wide holder of the current call's settings and flags, reached through getInstace, which
 * creates the instance lazily on first use. Screens and helpers write fields through setters while
 * a call runs and read them elsewhere, for example CallLogHelper reading the call-access flag when
 * logging an outgoing call. destroy resets fields to their start values and clears the static
 * reference, so the next getInstace call builds a fresh object.
 */
package com.lantazo.voicecall;

import com.lantazo.ring.ShareHelper;

/**
 * Singleton holding the state of the current call.
 */

public class CallState {
	
	private String logTag = "CallHelper";
	
	/**
	 * Static reference set by getInstace and cleared by destroy; objects obtained before destroy
	 * stay usable but are no longer returned.
	 */
	private static CallState instance = null;

	/**
	 * Returns the existing instance or creates one with the field defaults below, such as
	 * callingMode 1 and savedGainLevel -1.
	 */
	public static CallState getInstace() {
		if (instance == null) {
			instance = new CallState();
		}
		return instance;
	}	
	private int callingMode = 1;
	/**
	 * callScreenActive, callEnded and onPause are plain flags; this class changes them only
	 * through their setters and destroy.
	 */
	private boolean callScreenActive = false;
	private boolean callEnded = false;
	private long friendUtId;
	private long friendPageId;
	
	private String friendFullName;
	private long chronometerTime = 0;
	private boolean sendAuthRequest = false;
	private boolean myVideoOn = false;
	private boolean onPause = false;
	private boolean outGoingCall = false;
	private int onlineStatus = 0;
	private int mood = 0;
	private String currentCallId = "";
	private boolean videoResolution = false;
	private String deviceToken = "";
	private int platForm;
	private boolean loudSpeakerOn = false;
	/**
	 * Starts at -1, and destroy restores -1, rather than 0 like the other numeric fields.
	 */
	private int savedGainLevel = -1;
	/**
	 * Package-private, so classes in this package can touch callType directly as well as through
	 * getCallType and setCallType.
	 */
	int callType;
	private boolean doStartCameraInLowRes = false;
	private boolean didUserLeaveFromActivity = false;
	private boolean friendCallAccessPermissionDenied = false;
	private boolean finishingActivity = false;
	private boolean unbindingService = false;
	private boolean switchedToVoiceCallBeforeAnswer = false;
	/**
	 * Logs, resets fields and nulls the static instance; strings go back to empty and numbers to
	 * 0, except callingMode, which returns to 1, and savedGainLevel, which returns to -1.
	 */
	public void destroy() {
		ShareHelper.debugLog(logTag, "destroy");
		callingMode = 1;
		callScreenActive = false;
		callEnded = false;
		chronometerTime = 0;
		sendAuthRequest = false;
		myVideoOn = false;
		onPause = false;
		outGoingCall = false;
		onlineStatus = 0;
		mood = 0;
	    currentCallId = "";
	    videoResolution = false;
	    deviceToken = "";
	    platForm = 0;
	    callType = 0;
	    friendUtId = 0;
	    friendFullName = "";
	    savedGainLevel = -1;
	    loudSpeakerOn = false;
	    doStartCameraInLowRes = false;
	    didUserLeaveFromActivity = false;
	    friendCallAccessPermissionDenied = false;
	    finishingActivity = false;
	    unbindingService = false;
		instance = null;
	}
		
	/**
	 * The getter drops the usual is prefix and shares the field's name, didUserLeaveFromActivity.
	 */
	public boolean didUserLeaveFromActivity() {
		return didUserLeaveFromActivity;
	}

	public int getCallType() {
		return callType;
	}
	
	public int getCallingMode() {
		return callingMode;
	}
	
	public long getChronometerTime() {
		return chronometerTime;
	}
	
	public String getCurrentCallId() {
		return currentCallId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
	
	public String getFriendFullName() {
		return friendFullName;
	}
	
	/**
	 * Prefers the page id when it is positive and otherwise falls back to the friend id: page 55
	 * with friend 7 gives 55, page 0 with friend 7 gives 7.
	 */
	public long getFriendOrPageIDForCurrentCall() {
		return friendPageId > 0 ? friendPageId : friendUtId;
	}

	public long getFriendPageID() {
		return friendPageId;
	}

	/**
	 * Every read here and every write in setFriendUtID is logged with the value.
	 */
	public long getFriendUtID() {
		ShareHelper.debugLog(logTag, "getFriendUtID " + friendUtId);
		return friendUtId;
	}
	
	public int getMood() {
		return mood;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public int getPlatForm() {
		return platForm;
	}

	public int getSavedGainLevel() {
		return savedGainLevel;
	}

	public boolean isCallEnded() {
		return callEnded;
	}

	public boolean isCallScreenActive() {
		return callScreenActive;
	}
	
	public boolean isDoStartCameraInLowRes() {
		return doStartCameraInLowRes;
	}

	public boolean isFinishingActivity() {
		return finishingActivity;
	}

	public boolean isFriendCallAccessPermissionDenied() {
		return friendCallAccessPermissionDenied;
	}

	public boolean isLoudSpeakerOn() {
		return loudSpeakerOn;
	}

	public boolean isMyVideoOn() {
		return myVideoOn;
	}

	public boolean isOnPause() {
		return onPause;
	}

	public boolean isOutGoingCall() {
		return outGoingCall;
	}
	
	public boolean isSendAuthRequest() {
		return sendAuthRequest;
	}
	
	
	public boolean isSwitchedtoVoiceCallBeforeAnswer() {
		return switchedToVoiceCallBeforeAnswer;
	}


	public boolean isUnbindingService() {
		return unbindingService;
	}


	/**
	 * The getter and setter for videoResolution use the spelling Resulotion, so callers must use
	 * that name.
	 */
	public boolean isVideoResulotion() {
		return videoResolution;
	}
	
	public void setCallEnded(boolean pCallEnded) {
		callEnded = pCallEnded;
	}
	
	public void setCallRinging(boolean pCallRinging){
		
	}
	
	public void setCallScreenActive(boolean pActiveness) {
		callScreenActive = pActiveness;
	}
	
	public void setCallType(int pCallType) {
		callType = pCallType;
	}
	
	public void setCallingMode(int pCallingMode) {
		callingMode = pCallingMode;
	}
	
	public void setChronometerTime(long pChronometerTime) {
		chronometerTime = pChronometerTime;
	}
	
	public void setCurrentCallId(String pCallId) {
		currentCallId = pCallId;
	}
	
	public void setDeviceToken(String pDeviceToken) {
		deviceToken = pDeviceToken;
	}

	public void setDidUserLeaveFromActivity(boolean didUserLeaveFromActivity) {
		this.didUserLeaveFromActivity = didUserLeaveFromActivity;
	}

	public void setDoStartCameraInLowRes(boolean doStartCameraInLowRes) {
		this.doStartCameraInLowRes = doStartCameraInLowRes;
	}

	public void setFinishingActivity(boolean finishingActivity) {
		this.finishingActivity = finishingActivity;
	}

	public void setFriendCallAccessPermissionDenied(boolean friendCallAccessPermissionDenied) {
		this.friendCallAccessPermissionDenied = friendCallAccessPermissionDenied;
	}

	public void setFriendFullName(String pFriendFullName) {
		this.friendFullName = pFriendFullName;
	}
	
	public void setFriendPageID(long pFriendId) {
		this.friendPageId = pFriendId;
	}
	
	public void setFriendUtID(long pFriendId) {
		ShareHelper.debugLog(logTag, "setFriendUtID friendUtID= "+pFriendId);
		friendUtId = pFriendId;
	}
	
	public void setLoudSpeakerOn(boolean loudSpeakerOn) {
		this.loudSpeakerOn = loudSpeakerOn;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public void setMyVideoOn(boolean pActiveness) {
		myVideoOn = pActiveness;
	}

	public void setOnPause(boolean pOnPause) {
		this.onPause = pOnPause;
	}

	public void setOnlineStatus(int indx) {
		this.onlineStatus = indx;
	}

	public void setOutGoingCall(boolean isCallFromMe) {
		this.outGoingCall = isCallFromMe;
	}

	public void setPlatForm(int pPlatForm) {
		this.platForm = pPlatForm;
	}

	public void setSavedGainLevel(int savedGainLevel) {
		this.savedGainLevel = savedGainLevel;
	}
	public void setSendAuthRequest(boolean pSendAuthRequest) {
		sendAuthRequest = pSendAuthRequest;
	}
	
	public void setUnbindingService(boolean unbindingService) {
		this.unbindingService = unbindingService;
	}

	public void setVideoResulotion(boolean pVideoResulotion) {
		videoResolution = pVideoResulotion;
	}
}
