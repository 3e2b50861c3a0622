/*
 * Carries one viewer entry: identity and display fields, a gift with its amount, and ranking
 * numbers such as rank, weight and sortValue. The gift amount lives in one of two fields, and
 * giftType says which one applies. profileColor is derived from viewerId rather than set directly:
 * setViewerId recomputes it, and getGhostProfileColor computes it on first read if it is still
 * zero. compareTo sorts entries by sortValue, largest first.
 */
package com.lantazo.live.services.model;

import androidx.annotation.NonNull;

import com.lantazo.baseclasses.Profile;

import java.util.Random;

public class StreamingViewerDTO implements Comparable<StreamingViewerDTO> {

    private long viewerId;
    private String viewerFullName;
    private String profileImageURL;
    private long addedTime;
    private long totalCount;
    private long giftId;
    private int giftAmount;
    private String giftUrl;
    private long publisherId;
    private int rank;
    private float totalContribution;
    private int totalStar;
    private int totalLevel;
    private int weight;
    private int sortValue;
    private int bubbleType;
    private int viewerType;
    /**
     * Zero means not yet computed; getGhostProfileColor uses that to decide whether to call
     * setProfileColor.
     */
    private int profileColor;
    private String giftName;
    private int giftType = 1; // 1 is giftAmount , 2 for giftAmountDouble
    private double giftAmountDouble;

    public long getAddedTime() {
        return addedTime;
    }

    public int getBubbleType() {
        return bubbleType;
    }

    /**
     * Returns the stored color, filling it in once while it is still zero; after that a random
     * color for a non-positive id stays fixed across reads instead of changing on each call.
     */
    public int getGhostProfileColor() {
        if (profileColor == 0) {
            setProfileColor();
        }
        return profileColor;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public double getGiftAmountDouble() {
        return giftAmountDouble;
    }

    public long getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public int getGiftType() {
        return giftType;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public long getPublisherId() {
        return publisherId;
    }

    public int getRank() {
        return rank;
    }

    public int getSortValue() {
        return sortValue;
    }

    public float getTotalContribution() {
        return totalContribution;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public int getTotalLevel() {
        return totalLevel;
    }


    public int getTotalStar() {
        return totalStar;
    }

    public String getViewerFullName() {
        return viewerFullName;
    }

    public long getViewerId() {
        return viewerId;
    }

    public int getViewerType() {
        return viewerType;
    }

    public int getWeight() {
        return weight;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setBubbleType(int bubbleType) {
        this.bubbleType = bubbleType;
    }

    public void setGiftAmount(int giftAmount) {
        this.giftAmount = giftAmount;
    }

    /**
     * Switches giftType to 2 as a side effect, and no setter switches it back, so readers should
     * check getGiftType before choosing getGiftAmount or getGiftAmountDouble.
     */
    public void setGiftAmountDouble(double giftAmountDouble) {
        this.giftType = 2;
        this.giftAmountDouble = giftAmountDouble;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    /**
     * A positive id maps to a fixed palette slot, id modulo 8, so the palette must hold at least
     * eight colors; for example viewerId 21 gives 21 % 8 = 5 and so PROFILE_COLORS[5]. An id of
     * zero or below picks any slot of the whole palette at random, so two calls can give different
     * colors.
     */
    public void setProfileColor() {
        if (viewerId > 0) {
            profileColor = Profile.PROFILE_COLORS[(int) (viewerId % 8L)];
        } else {
            Random random = new Random();
            profileColor = Profile.PROFILE_COLORS[random.nextInt(Profile.PROFILE_COLORS.length)];
        }
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSortValue(int sortValue) {
        this.sortValue = sortValue;
    }

    public void setTotalContribution(float totalContribution) {
        this.totalContribution = totalContribution;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public void setTotalLevel(int totalLevel) {
        this.totalLevel = totalLevel;
    }

    public void setTotalStar(int totalStar) {
        this.totalStar = totalStar;
    }

    public void setViewerFullName(String viewerFullName) {
        this.viewerFullName = viewerFullName;
    }

    public void setViewerId(long viewerId) {
        this.viewerId = viewerId;
        // Recomputes the color right away, so a later id change also changes the color.
        setProfileColor();
    }

    public void setViewerType(int viewerType) {
        this.viewerType = viewerType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Lists every field except giftType and giftAmountDouble.
     */
    @Override
    public String toString() {
        return "StreamingViewerDTO{" +
                "viewerId=" + viewerId +
                ", viewerFullName='" + viewerFullName + '\'' +
                ", profileImageURL='" + profileImageURL + '\'' +
                ", addedTime=" + addedTime +
                ", totalCount=" + totalCount +
                ", giftId=" + giftId +
                ", giftAmount=" + giftAmount +
                ", giftUrl='" + giftUrl + '\'' +
                ", publisherId=" + publisherId +
                ", rank=" + rank +
                ", totalContribution=" + totalContribution +
                ", totalStar=" + totalStar +
                ", totalLevel=" + totalLevel +
                ", weight=" + weight +
                ", sortValue=" + sortValue +
                ", bubbleType=" + bubbleType +
                ", viewerType=" + viewerType +
                ", profileColor=" + profileColor +
                ", giftName='" + giftName + '\'' +
                '}';
    }

    /**
     * Subtracts this value from the other's, giving descending order: if this.sortValue is 3 and
     * the other's is 7, the result is 4, so this entry sorts after the other. Equal sortValues
     * compare as 0, whatever the other fields hold.
     */
    @Override
    public int compareTo(@NonNull StreamingViewerDTO comparestu) {
        return comparestu.getSortValue() - sortValue;
    }
}
