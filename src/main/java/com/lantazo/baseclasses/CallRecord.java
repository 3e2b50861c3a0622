/*
 * Mutable holder for one call-log entry, with plain getters and setters for its stored fields.
 * callId and headerTag are null until set, while message starts as an empty string.
 */
package com.lantazo.baseclasses;

public class CallRecord {
    private long callDuration;
    private int callType;
    private String callId;
    private long callingTime;
    private int callingMode;
    private long friendUtId;
    private int headerId;
    private String headerTag;
    private boolean content;
    private boolean permissionDenied;
    private String message = "";

    public long getCallDuration() {
        return callDuration;
    }

    public String getCallId() {
        return callId;
    }

    public int getCallType() {
        return callType;
    }

    public int getCallingMode() {
        return callingMode;
    }

    public long getCallingTime() {
        return callingTime;
    }

    public long getFriendUtId() {
        return friendUtId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public String getHeaderTag() {
        return headerTag;
    }

    public String getMessage() {
        return message;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    /**
     * Ignores its argument; no name is stored, so none can be read back.
     */
    public void setFullName(String loginCallId) {

    }
    public void setCallDuration(long callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCallingMode(int callingMode) {
        this.callingMode = callingMode;
    }

    public void setCallingTime(long callingTime) {
        this.callingTime = callingTime;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public void setFriendUtId(long friendUtId) {
        this.friendUtId = friendUtId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public void setHeaderTag(String headerTag) {
        this.headerTag = headerTag;
    }

    /**
     * Ignores the id; no field holds it.
     */
    public void setId(int id) {
    }

    /**
     * Ignores the logged user id; nothing is stored.
     */
    public void setLoggedUserId(String loggedUserId) {
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPermissionDenied(boolean permissionDenied) {
        this.permissionDenied = permissionDenied;
    }

    /**
     * Ignores the string; the calling time is only kept as the long passed to setCallingTime.
     */
    public void setStrCallingTime(String strCallingTime) {
    }
}
