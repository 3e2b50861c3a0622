/*
 * Plain mutable holder for the parameters of one call: voice server address and port, the friend
 * and callee ids, call id, call type, device, a peer-to-peer flag, and page and profile settings
 * for both sides. Each getter returns its field as last set, and fields never set keep Java
 * defaults (null for strings, zero for numbers).
 */
package com.lantazo.voicecall;

// Parameters of a call.
public class CallInfo {
	private String voiceServerIp;
	private int serverPort;
	private long friendId;
	private String callId;
	private int callType;
	private int device;
	private int p2pEnable;
	private long pageId;
	/**
	 * Package-private unlike the other fields, so classes in this package can read or write
	 * calleeId directly as well as through getCalleeId and setCalleeId.
	 */
	long calleeId;
	private int profileType;
	private long friendPageId;
	private int friendProfileType;
	public String getCallId() {
		return callId;
	}
	public int getCallType() {
		return callType;
	}
	public long getCalleeId() {
		return calleeId;
	}
	public int getDevice() {
		return device;
	}
	public long getFriendId() {
		return friendId;
	}
	public long getFriendPageId() {
		return friendPageId;
	}
	public int getFriendProfileType() {
		return friendProfileType;
	}
	public int getP2pEnable() {
		return p2pEnable;
	}
	public long getPageId() {
		return pageId;
	}
	public int getProfileType() {
		return profileType;
	}
	public int getServerPort() {
		return serverPort;
	}
	/**
	 * The getter and setter for voiceServerIp use the underscore name Voice_Server_Ip, so callers
	 * must use those names.
	 */
	public String getVoice_Server_Ip() {
		return voiceServerIp;
	}
	public void setCallId(String callId) {
		this.callId = callId;
	}
	public void setCallType(int callType) {
		this.callType = callType;
	}
	public void setCalleeId(long calleeId) {
		this.calleeId = calleeId;
	}
	public void setDevice(int device) {
		this.device = device;
	}
	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}
	public void setFriendPageId(long friendPageId) {
		this.friendPageId = friendPageId;
	}
	public void setFriendProfileType(int friendProfileType) {
		this.friendProfileType = friendProfileType;
	}
	public void setP2pEnable(int p2pEnable) {
		this.p2pEnable = p2pEnable;
	}
	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
	public void setProfileType(int profileType) {
		this.profileType = profileType;
	}
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public void setVoice_Server_Ip(String voiceServerIp) {
		this.voiceServerIp = voiceServerIp;
	}
	public void setIsDivertedCall(boolean b) {

	}
	public void setTransferId(long id) {
		
	}	
}
