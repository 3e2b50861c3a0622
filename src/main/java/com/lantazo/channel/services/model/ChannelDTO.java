/*
 * Holds one channel's data as a plain bean that can be serialized, ordered by creation time and
 * handled as a LiveItem. Most accessors only read or write their field, but a few setters also
 * keep other fields in step. setChannelId parses the id string into channelUUID, and
 * getPublisherId later reads the low 64 bits of that UUID. The profile and cover image URL setters
 * each rebuild a matching full URL by putting ServerUrls' image base in front. Those derived
 * values are only refreshed when their source setter runs, so the order of set calls decides what
 * they hold.
 */
package com.lantazo.channel.services.model;

import android.text.TextUtils;

import com.lantazo.live.services.model.LiveItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Model class to store channel information
 */
public class ChannelDTO implements Serializable, Comparable<ChannelDTO>, LiveItem {

    /**
     * Log tag that getPublisherId passes to ShareHelper.errorLog on each call that finds a UUID.
     */
    private static final String TAG = "ChannelDTO";

    /**
     * Filled by setChannelId when the id is non-empty, or set directly by setChannelUUID.
     * getPublisherId reads it, and stays null and returns 0 until one of these runs.
     */
    private UUID channelUUID;

    private boolean hasFlw;

    private int gnIndx;

    private String channelId;
    private long channelOwnerId;
    private long channelViewStartTime;

    private String channelTitle;
    private String nowPlayingMediaTitle;
    private String audioChannelThumbImgUrl;
    private String channelDescription;

    /**
     * Null until setChannelCategoryDTOList runs. The getter hands back this same list reference,
     * so changes made by a caller show up here.
     */
    private ArrayList<ChannelCategoryDTO> channelCategoryDTOList;

    private String profileImageUrl;
    /**
     * Starts as "" and setProfileImageUrlWithPrefix only ever assigns "" or a concatenation, so
     * getProfileImageUrlWithPrefix never returns null.
     */
    private String profileImageUrlWithPrefix = "";
    private int profileImageHeight, profileImageWidth;
    private String profileImageId;

    private String coverImageUrl;
    /**
     * Starts as "" and is only reassigned by setCoverImageUrlWithPrefix, so its getter never
     * returns null.
     */
    private String coverImageUrlWithPrefix = "";
    private String coverImageId;
    private int coverImageHeight, coverImageWidth, coverImageXaxisPosition, coverImageYaxisPosition;

    private int channelStatus;

    /**
     * Like the category list, this is null by default and shared by reference with whoever set it
     * or reads it.
     */
    private ArrayList<ChannelMediaDTO> channelMediaDTOList;
    private long subscriberCount;
    private int channelType;
    private int catagoryId;
    /**
     * isSubscribed reads this field. Any value above zero counts as subscribed, and zero or a
     * negative time does not.
     */
    private long subscriptionTime;
    private boolean isFolloing;
    private long creationTime;
    private String country;
    private long totalViewerCount;
    private String channelIp;
    private int channelPort;
    private String streamServerIp;
    private int streamServerPort;
    private boolean isVerified;
    private boolean isChannelShareable;
    private int codec;
    private int regType;

    /**
     * Creates an empty instance: numbers are 0, flags false, objects null and the two prefixed
     * URLs "". The setters fill it in afterwards.
     */
    public ChannelDTO() {
    }

    public UUID getChannelUUID() {
        return channelUUID;
    }

    public String getAudioChannelThumbImgUrl() {
        return audioChannelThumbImgUrl;
    }

    public int getCatagoryId() {
        return catagoryId;
    }

    public ArrayList<ChannelCategoryDTO> getChannelCategoryDTOList() {
        return channelCategoryDTOList;
    }

    public String getChannelDescription() {
        return channelDescription;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelIp() {
        return channelIp;
    }

    public ArrayList<ChannelMediaDTO> getChannelMediaDTOList() {
        return channelMediaDTOList;
    }

    public long getChannelOwnerId() {
        return channelOwnerId;
    }

    public int getChannelPort() {
        return channelPort;
    }

    public int getChannelStatus() {
        return channelStatus;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public int getChannelType() {
        return channelType;
    }

    public long getChannelViewStartTime() {
        return channelViewStartTime;
    }

    public int getCodec() {
        return codec;
    }

    public String getCountry() {
        return country;
    }

    public int getCoverImageHeight() {
        return coverImageHeight;
    }

    public String getCoverImageId() {
        return coverImageId;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getCoverImageUrlWithPrefix() {
        return coverImageUrlWithPrefix;
    }

    public int getCoverImageWidth() {
        return coverImageWidth;
    }

    public int getCoverImageXaxisPosition() {
        return coverImageXaxisPosition;
    }

    public int getCoverImageYaxisPosition() {
        return coverImageYaxisPosition;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getGnIndx() {
        return gnIndx;
    }

    public String getNowPlayingMediaTitle() {
        return nowPlayingMediaTitle;
    }

    public int getProfileImageHeight() {
        return profileImageHeight;
    }

    public String getProfileImageId() {
        return profileImageId;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getProfileImageUrlWithPrefix() {
        return profileImageUrlWithPrefix;
    }

    public int getProfileImageWidth() {
        return profileImageWidth;
    }

    /**
     * Returns the least significant 64 bits of channelUUID, or 0 when no UUID has been set. For
     * example, a channelId of 00000000-0000-0000-0000-00000000002a gives 42. Both halves of the
     * UUID go to ShareHelper.errorLog each time, so calling this often adds a log line per call.
     */
    public long getPublisherId() {
        if (channelUUID != null) {
            ShareHelper.errorLog(TAG, "ChannelDTO LastSignificant Bit: " + channelUUID.getLeastSignificantBits() + " MostSignificant Bits: " + channelUUID.getMostSignificantBits());
            return channelUUID.getLeastSignificantBits();
        } else {
            return 0;
        }
    }

    public int getRegType() {
        return regType;
    }

    public String getStreamServerIp() {
        return streamServerIp;
    }

    public int getStreamServerPort() {
        return streamServerPort;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public long getSubscriptionTime() {
        return subscriptionTime;
    }

    public long getTotalViewerCount() {
        return totalViewerCount;
    }

    public boolean isChannelShareable() {
        return isChannelShareable;
    }

    public boolean isFolloing() {
        return isFolloing;
    }

    public boolean isHasFlw() {
        return hasFlw;
    }

    /**
     * Computed from subscriptionTime rather than stored, so it always agrees with the latest
     * setSubscriptionTime. 0 gives false and 1 gives true.
     */
    public boolean isSubscribed() {
        return subscriptionTime > 0;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setAudioChannelThumbImgUrl(String audioChannelThumbImgUrl) {
        this.audioChannelThumbImgUrl = audioChannelThumbImgUrl;
    }

    public void setCatagoryId(int catagoryId) {
        this.catagoryId = catagoryId;
    }

    public void setChannelCategoryDTOList(ArrayList<ChannelCategoryDTO> channelCategoryDTOList) {
        this.channelCategoryDTOList = channelCategoryDTOList;
    }

    public void setChannelDescription(String channelDescription) {
        this.channelDescription = channelDescription;
    }

    /**
     * The raw string is stored first and then parsed. A null or empty id leaves the previous
     * channelUUID in place instead of clearing it. A non-empty string that is not in UUID form
     * makes UUID.fromString throw IllegalArgumentException, after channelId has already been
     * replaced.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
        if (!TextUtils.isEmpty(channelId)) {
            setChannelUUID(UUID.fromString(channelId));
        }
    }

    public void setChannelIp(String channelIp) {
        this.channelIp = channelIp;
    }

    public void setChannelMediaDTOList(ArrayList<ChannelMediaDTO> channelMediaDTOList) {
        this.channelMediaDTOList = channelMediaDTOList;
    }

    public void setChannelOwnerId(long channelOwnerId) {
        this.channelOwnerId = channelOwnerId;
    }

    public void setChannelPort(int channelPort) {
        this.channelPort = channelPort;
    }

    public void setChannelShareable(boolean channelShareable) {
        isChannelShareable = channelShareable;
    }

    public void setChannelStatus(int channelStatus) {
        this.channelStatus = channelStatus;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * Changes only the UUID. channelId is not rewritten, so after this call the two can describe
     * different channels.
     */
    public void setChannelUUID(UUID channelUUID) {
        this.channelUUID = channelUUID;
    }

    public void setChannelViewStartTime(long channelViewStartTime) {
        this.channelViewStartTime = channelViewStartTime;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCoverImageHeight(int coverImageHeight) {
        this.coverImageHeight = coverImageHeight;
    }

    public void setCoverImageId(String coverImageId) {
        this.coverImageId = coverImageId;
    }

    /**
     * Setting the relative cover path also recomputes coverImageUrlWithPrefix, which keeps the
     * pair in step.
     */
    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
        setCoverImageUrlWithPrefix();
    }

    /**
     * Rebuilds the full cover URL from the current coverImageUrl. A null or empty path gives "".
     * Otherwise the result is the image server base plus the path, so base B and path c/1.jpg give
     * Bc/1.jpg with no separator added. The base is read only at this moment, so a later change of
     * base needs another call here.
     */
    public void setCoverImageUrlWithPrefix() {
        if (TextUtils.isEmpty(coverImageUrl)) {
            coverImageUrlWithPrefix = "";
        } else {
            coverImageUrlWithPrefix = ServerUrls.getImageServerBaseUrl() + coverImageUrl;
        }
    }

    public void setCoverImageWidth(int coverImageWidth) {
        this.coverImageWidth = coverImageWidth;
    }

    public void setCoverImageXaxisPosition(int coverImageXaxisPosition) {
        this.coverImageXaxisPosition = coverImageXaxisPosition;
    }

    public void setCoverImageYaxisPosition(int coverImageYaxisPosition) {
        this.coverImageYaxisPosition = coverImageYaxisPosition;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void setFolloing(boolean folloing) {
        isFolloing = folloing;
    }

    public void setGnIndx(int gnIndx) {
        this.gnIndx = gnIndx;
    }

    public void setHasFlw(boolean hasFlw) {
        this.hasFlw = hasFlw;
    }

    public void setNowPlayingMediaTitle(String nowPlayingMediaTitle) {
        this.nowPlayingMediaTitle = nowPlayingMediaTitle;
    }

    public void setProfileImageHeight(int profileImageHeight) {
        this.profileImageHeight = profileImageHeight;
    }

    public void setProfileImageId(String profileImageId) {
        this.profileImageId = profileImageId;
    }

    /**
     * Recomputes profileImageUrlWithPrefix at once from the new path.
     */
    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
        setProfileImageUrlWithPrefix();
    }

    /**
     * Builds the profile URL by the same rule as the cover version. An empty path gives "", and
     * any other path gets the image server base, read now, in front of it.
     */
    public void setProfileImageUrlWithPrefix() {
        if (TextUtils.isEmpty(profileImageUrl)) {
            profileImageUrlWithPrefix = "";
        } else {
            profileImageUrlWithPrefix = ServerUrls.getImageServerBaseUrl() + profileImageUrl;
        }
    }

    public void setProfileImageWidth(int profileImageWidth) {
        this.profileImageWidth = profileImageWidth;
    }

    public void setRegType(int regType) {
        this.regType = regType;
    }

    public void setStreamServerIp(String streamServerIp) {
        this.streamServerIp = streamServerIp;
    }

    public void setStreamServerPort(int streamServerPort) {
        this.streamServerPort = streamServerPort;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }

    public void setSubscriptionTime(long subscriptionTime) {
        this.subscriptionTime = subscriptionTime;
    }

    public void setTotalViewerCount(long totalViewerCount) {
        this.totalViewerCount = totalViewerCount;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    /**
     * Lists every field, including both lists through their own toString, which can make long
     * output. Null strings appear as null inside the quotes.
     */
    @Override
    public String toString() {
        return "ChannelDTO{" +
                "channelUUID=" + channelUUID +
                ", hasFlw=" + hasFlw +
                ", gnIndx=" + gnIndx +
                ", channelId='" + channelId + '\'' +
                ", channelOwnerId=" + channelOwnerId +
                ", channelViewStartTime=" + channelViewStartTime +
                ", channelTitle='" + channelTitle + '\'' +
                ", nowPlayingMediaTitle='" + nowPlayingMediaTitle + '\'' +
                ", audioChannelThumbImgUrl='" + audioChannelThumbImgUrl + '\'' +
                ", channelDescription='" + channelDescription + '\'' +
                ", channelCategoryDTOList=" + channelCategoryDTOList +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", profileImageUrlWithPrefix='" + profileImageUrlWithPrefix + '\'' +
                ", profileImageHeight=" + profileImageHeight +
                ", profileImageWidth=" + profileImageWidth +
                ", profileImageId='" + profileImageId + '\'' +
                ", coverImageUrl='" + coverImageUrl + '\'' +
                ", coverImageUrlWithPrefix='" + coverImageUrlWithPrefix + '\'' +
                ", coverImageId='" + coverImageId + '\'' +
                ", coverImageHeight=" + coverImageHeight +
                ", coverImageWidth=" + coverImageWidth +
                ", coverImageXaxisPosition=" + coverImageXaxisPosition +
                ", coverImageYaxisPosition=" + coverImageYaxisPosition +
                ", channelStatus=" + channelStatus +
                ", channelMediaDTOList=" + channelMediaDTOList +
                ", subscriberCount=" + subscriberCount +
                ", channelType=" + channelType +
                ", catagoryId=" + catagoryId +
                ", subscriptionTime=" + subscriptionTime +
                ", isFolloing=" + isFolloing +
                ", creationTime=" + creationTime +
                ", country='" + country + '\'' +
                ", totalViewerCount=" + totalViewerCount +
                ", channelIp='" + channelIp + '\'' +
                ", channelPort=" + channelPort +
                ", streamServerIp='" + streamServerIp + '\'' +
                ", streamServerPort=" + streamServerPort +
                ", isVerified=" + isVerified +
                ", isChannelShareable=" + isChannelShareable +
                ", codec=" + codec +
                ", regType=" + regType +
                '}';
    }

    /**
     * Uses explicit comparisons instead of returning a subtraction. A long difference cast to int
     * could overflow or lose its sign. For example, times 100 and 250 give -1, and 250 and 100
     * give 1. A null argument throws NullPointerException when its creation time is read.
     */
    @Override
    public int compareTo(ChannelDTO channelDTO) {
        // Orders by creation time, oldest first. Equal times give 0.
        if (this.getCreationTime() > channelDTO.getCreationTime()) {
            return 1;
        } else if (this.getCreationTime() < channelDTO.getCreationTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the fixed value 2 for every instance, whatever channelType or any other field holds.
     */
    @Override
    public int getLiveItemType() {
        return 2;
    }
}
