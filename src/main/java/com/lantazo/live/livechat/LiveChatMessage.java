/*
 * Mutable holder for one live chat entry, filled field by field through setters and read back
 * through getters. Two setters do more than store: setMemberId recomputes the profile colour from
 * the new id, and setGiftAmountDouble switches giftType to 2. Order matters for the colour, since
 * getDefaultProfileColor returns 0 until setMemberId or setProfileColor has run. toString prints
 * most fields, including several that have no getter, but leaves out the gift amounts and
 * giftType.
 */
package com.lantazo.live.livechat;

import com.lantazo.baseclasses.Profile;

import java.util.Random;

public class LiveChatMessage {

    private int queueType;
    private String message;
    private String nameAndMessage;
    private long memberId;
    private long date;
    /**
     * Starts as an empty string, not null, so callers may read it before setGiftUrl runs.
     */
    private String giftUrl = "";
    private long giftId;
    private String name;
    private int viewType;
    private int messageType;
    /**
     * Empty string by default, like giftUrl, until setProfileImage replaces it.
     */
    private String profileImage = "";
    private int star;
    private int level;
    private boolean isBroadcaster;
    private int viewerType;
    /**
     * Holds an entry of Profile.PROFILE_COLORS chosen by setProfileColor; it is 0 until that runs.
     */
    private int profileColor;
    private String productSku;
    private String productPrice;
    private int blockStatus;
    private long blockedUserId;
    private boolean isDefaultTextExist;

    /**
     * Integer gift amount, kept apart from giftAmountDouble; setting it leaves giftType unchanged.
     */
    private int giftAmount;
    private double giftAmountDouble;
    // 1 by default, 2 once a double gift amount is set
    private int giftType = 1;
    private long publisherId;

    /**
     * Returns the colour computed by setProfileColor, or 0 if neither setMemberId nor
     * setProfileColor has been called.
     */
    public int getDefaultProfileColor() {
        return profileColor;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public double getGiftAmountDouble() {
        return giftAmountDouble;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public int getLevel() {
        return level;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getName() {
        return name;
    }

    public String getNameAndMessage() {
        return nameAndMessage;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public long getPublisherId() {
        return publisherId;
    }

    public int getQueueType() {
        return queueType;
    }

    public int getViewType() {
        return viewType;
    }

    public int getViewerType() {
        return viewerType;
    }

    public boolean isBroadcaster() {
        return isBroadcaster;
    }

    public boolean isDefaultTextExist() {
        return isDefaultTextExist;
    }

    public void setBroadcaster(boolean broadcaster) {
        isBroadcaster = broadcaster;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    public void setGiftAmountDouble(double giftAmountDouble) {
        // Switching to type 2 is one-way: no setter puts giftType back to 1, and setGiftAmount
        // never touches it.
        this.giftType = 2;
        this.giftAmountDouble = giftAmountDouble;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public void setIsDefaultTextExist(boolean isDefaultTextExist) {
        this.isDefaultTextExist = isDefaultTextExist;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
        // The colour depends on memberId, so it is recomputed every time the id changes; with a
        // positive id, repeated calls give the same colour.
        this.setProfileColor();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameAndMessage(String nameAndMessage) {
        this.nameAndMessage = nameAndMessage;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductSku(String productSku) {
        this.productSku = productSku;
    }

    // A known member gets a colour derived from the id, anyone else a random one
    public void setProfileColor() {
        // Ids of zero or below take the random branch. Example: memberId 13 gives 13 % 8 = 5, so
        // PROFILE_COLORS[5]; this branch indexes 0 to 7, so the array needs at least eight
        // entries.
        if (memberId > 0) {
            profileColor = Profile.PROFILE_COLORS[(int) (memberId % 8)];
        } else {
            // A new Random on each call, so a non-positive id can get a different colour every
            // time setProfileColor or setMemberId runs.
            Random random = new Random();
            profileColor = Profile.PROFILE_COLORS[random.nextInt(Profile.PROFILE_COLORS.length)];
        }
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setViewerType(int viewerType) {
        this.viewerType = viewerType;
    }

    @Override
    public String toString() {
        // The printed label is LiveChatMessageDTO, not the class name.
        return "LiveChatMessageDTO{" +
                "queueType=" + queueType +
                ", message='" + message + '\'' +
                ", nameAndMessage='" + nameAndMessage + '\'' +
                ", memberId=" + memberId +
                ", date=" + date +
                ", giftUrl='" + giftUrl + '\'' +
                ", giftId=" + giftId +
                ", name='" + name + '\'' +
                ", viewType=" + viewType +
                ", messageType=" + messageType +
                ", profileImage='" + profileImage + '\'' +
                ", star=" + star +
                ", level=" + level +
                ", isBroadcaster=" + isBroadcaster +
                ", viewerType=" + viewerType +
                ", profileColor=" + profileColor +
                ", productSku='" + productSku + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", blockStatus=" + blockStatus +
                ", blockedUserId=" + blockedUserId +
                ", isDefaultTextExist=" + isDefaultTextExist +
                ", publisherId=" + publisherId +
                '}';
    }
}
