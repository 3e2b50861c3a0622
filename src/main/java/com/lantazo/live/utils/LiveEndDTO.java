/*
 * Holds the summary of a finished live stream: viewer, follower, vote and coin counts, duration
 * and start time, publisher identity, and flags for how the stream ended. It has only getters and
 * setters, so any value not set keeps its field default. Being Serializable, it can travel as an
 * Intent extra or a Bundle value between screens.
 */
package com.lantazo.live.utils;

import java.io.Serializable;

public class LiveEndDTO implements Serializable {


    private boolean following;
    /**
     * Assigned explicitly, though false is already the default for a boolean field.
     */
    private boolean donation = false;
    private boolean publisherAlreadyEndLive;
    private boolean publisherEndByAdmin;
    private boolean interrupted;

    private long duration;
    private long startTime;
    private long utId;
    private long viewerCount;
    private long followerCount;
    private long voteCount;
    private long coinCount;
    private long roleId;

    private int profileType;

    private String publisherName;
    /**
     * This field and streamId start as empty strings, so their getters return non-null until a
     * setter passes null. publisherName, interruptedMsg and ringID start as null.
     */
    private String profileImgUrl = "";
    private String streamId = "";
    private String interruptedMsg;
    private String ringID;

    /**
     * Boxed, unlike the other numeric fields, so it can be null when never set. A caller that
     * unboxes it to long would then throw.
     */
    private Long roomId;

    public long getCoinCount() {
        return coinCount;
    }

    public long getDuration() {
        return duration;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public String getInterruptedMsg() {
        return interruptedMsg;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public int getProfileType() {
        return profileType;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getRingID() {
        return ringID;
    }

    public long getRoleId() {
        return roleId;
    }

    public Long getRoomId() {
        return roomId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStreamId() {
        return streamId;
    }

    public long getUtId() {
        return utId;
    }

    public long getViewerCount() {
        return viewerCount;
    }

    public long getVoteCount() {
        return voteCount;
    }

    public boolean isDonation() {
        return donation;
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isPublisherAlreadyEndLive() {
        return publisherAlreadyEndLive;
    }

    public boolean isPublisherEndByAdmin() {
        return publisherEndByAdmin;
    }

    public void setCoinCount(long coinCount) {
        this.coinCount = coinCount;
    }

    public void setDonation(boolean donation) {
        this.donation = donation;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public void setInterruptedMsg(String interruptedMsg) {
        this.interruptedMsg = interruptedMsg;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setProfileType(int profileType) {
        this.profileType = profileType;
    }

    public void setPublisherAlreadyEndLive(boolean publisherAlreadyEndLive) {
        this.publisherAlreadyEndLive = publisherAlreadyEndLive;
    }

    public void setPublisherEndByAdmin(boolean publisherEndByAdmin) {
        this.publisherEndByAdmin = publisherEndByAdmin;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setRingID(String ringID) {
        this.ringID = ringID;
    }

    public void setRoleId(long roleId) {
        this.roleId = roleId;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    public void setViewerCount(long viewerCount) {
        this.viewerCount = viewerCount;
    }

    public void setVoteCount(long voteCount) {
        this.voteCount = voteCount;
    }

    /**
     * Prints only some of the fields. It leaves out donation, publisherEndByAdmin, interrupted,
     * interruptedMsg, startTime, roleId, profileType and ringID, and it labels following and
     * publisherAlreadyEndLive with an "is" prefix.
     */
    @Override
    public String toString() {
        return "LiveEndDTO{" +
                "duration=" + duration +
                ", publisherName='" + publisherName + '\'' +
                ", isFollowing=" + following +
                ", utId=" + utId +
                ", viewerCount=" + viewerCount +
                ", followerCount=" + followerCount +
                ", voteCount=" + voteCount +
                ", coinCount=" + coinCount +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", roomId=" + roomId +
                ", streamId='" + streamId + '\'' +
                ", isPublisherAlreadyEndLive=" + publisherAlreadyEndLive +
                '}';
    }
}
