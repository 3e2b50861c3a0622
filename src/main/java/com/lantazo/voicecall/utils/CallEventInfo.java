/*
 * Keeps one shared record of a call event: the caller's id, the friend's name, whether the sender
 * used the same ring id, and the event time. Code fills it through the setters and reads it
 * through the flag getter or toString. destroy clears every field and drops the shared instance,
 * so the next getInstance builds a new one with the flag back at false.
 */
package com.lantazo.voicecall.utils;

public class CallEventInfo {

	private static CallEventInfo callEventInfo;
	private Long callerUtId;
	private String friendName;
	private Boolean senderUsingSameRingId = false;
	private Long callEventTimeInMillis;

	private CallEventInfo() {

	}

	public static CallEventInfo getInstance() {
		if (callEventInfo == null) {
			callEventInfo = new CallEventInfo();
		}

		return callEventInfo;
	}

	public void destroy() {
		this.callerUtId = null;
		this.friendName = null;
		// A reference kept from before destroy returns null from getSenderUsingSameRingID, not
		// false.
		this.senderUsingSameRingId = null;
		this.callEventTimeInMillis = null;
		callEventInfo = null;
	}

	public Boolean getSenderUsingSameRingID() {
		return this.senderUsingSameRingId;
	}

	public void setCallEventTimeInMillis(Long time) {
		this.callEventTimeInMillis = time;
	}

	public void setCallerUtId(Long utId) {
		this.callerUtId = utId;
	}

	public void setFriendName(String name) {
		this.friendName = name;
	}

	public void setSenderUsingSameRingID(Boolean sameRingID) {
		this.senderUsingSameRingId = sameRingID;
	}

	@Override
	public String toString() {
		String info = "callerUtId: " + this.callerUtId +
				" friendName: " + this.friendName +
				" isSenderUsingSameRingID: " + this.senderUsingSameRingId +
				" callEventTimeInMillis: " + this.callEventTimeInMillis;

		return info;
	}
}
