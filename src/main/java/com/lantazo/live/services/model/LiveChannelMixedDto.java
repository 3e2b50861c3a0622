/*
 * Holds the data for one live channel, including ids, counts, flags, title and image, and the
 * server address and port pairs for streaming and viewing. Most members are plain getters and
 * setters. Two setters also fill a second field, so the order of calls matters: setUtId copies its
 * value into channelOwnerId, and setStreamId parses a non-empty stream id into the uuid field. No
 * setter checks its input, so unset reference fields stay null.
 */
package com.lantazo.live.services.model;

import android.text.TextUtils;

import java.util.UUID;

public class LiveChannelMixedDto {
    /**
     * Set both directly and through setUtId; whichever call comes last decides the value.
     */
    private long channelOwnerId;
    private int channelType;
    private String country;
    private long followerCount;
    private int giftOn;
    private boolean isFollowing;
    private boolean isLive;
    private String name;
    private String profileImgUrl;
    private String ringID;
    private long startTime;
    private String streamId;
    private String streamingServerIp;
    private int streamingServerPort;
    private long subscriberCount;
    private String title;
    private int userType;
    private long utId;
    /**
     * Derived from streamId by setStreamId when that id is non-empty; an empty or null id leaves
     * the previous uuid in place.
     */
    private UUID uuid;
    private long viewCount;
    private String viewerServerIp;
    private int viewerServerPort;

    public long getChannelOwnerId() {
        return this.channelOwnerId;
    }

    public int getChannelType() {
        return this.channelType;
    }

    public String getCountry() {
        return this.country;
    }

    public long getFollowerCount() {
        return this.followerCount;
    }

    public int getGiftOn() {
        return this.giftOn;
    }

    public String getName() {
        return this.name;
    }

    public String getProfileImgUrl() {
        return this.profileImgUrl;
    }

    public String getRingID() {
        return this.ringID;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public String getStreamId() {
        return this.streamId;
    }

    public String getStreamingServerIp() {
        return this.streamingServerIp;
    }

    public int getStreamingServerPort() {
        return this.streamingServerPort;
    }

    public long getSubscriberCount() {
        return this.subscriberCount;
    }

    public String getTitle() {
        return this.title;
    }

    public int getUserType() {
        return this.userType;
    }

    public long getUtId() {
        return this.utId;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public long getViewCount() {
        return this.viewCount;
    }

    public String getViewerServerIp() {
        return this.viewerServerIp;
    }

    public int getViewerServerPort() {
        return this.viewerServerPort;
    }

    public boolean isFollowing() {
        return this.isFollowing;
    }

    public boolean isLive() {
        return this.isLive;
    }

    public void setChannelOwnerId(long channelOwnerId) {
        this.channelOwnerId = channelOwnerId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public void setGiftOn(int giftOn) {
        this.giftOn = giftOn;
    }

    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public void setRingID(String ringID) {
        this.ringID = ringID;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The string is stored before it is parsed. A non-UUID value such as abc makes UUID.fromString
     * throw IllegalArgumentException after streamId has already changed, leaving uuid as it was.
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
        if (!TextUtils.isEmpty(streamId)) {
            setUuid(UUID.fromString(streamId));
        }
    }

    public void setStreamingServerIp(String streamingServerIp) {
        this.streamingServerIp = streamingServerIp;
    }

    public void setStreamingServerPort(int streamingServerPort) {
        this.streamingServerPort = streamingServerPort;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Also overwrites channelOwnerId, so only a later setChannelOwnerId call can make the two
     * differ; the reverse order leaves both equal to utId.
     */
    public void setUtId(long utId) {
        this.utId = utId;
        setChannelOwnerId(utId);
    }

    /**
     * Sets uuid directly without touching streamId, so the two can disagree after this call.
     */
    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public void setViewerServerIp(String viewerServerIp) {
        this.viewerServerIp = viewerServerIp;
    }

    public void setViewerServerPort(int viewerServerPort) {
        this.viewerServerPort = viewerServerPort;
    }
}
