/*
 * Describes one room category shown as a list row. It is serializable, sorts by weight with the
 * highest first, and always reports BASE_TYPE_ITEM as its row type. Fields change only through
 * their own setters.
 */
package com.lantazo.live.services.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class LiveStreamCategoryDTO implements Serializable, Comparable<LiveStreamCategoryDTO>, LiveItem {
    /**
     * A boxed Long, so it stays null until set; unboxing a null getRoomId result throws
     * NullPointerException.
     */
    private Long roomId;
    private String roomName;
    private String description;
    private String bannerImage;
    private long live_user_count;
    /**
     * isHidden and visible are independent flags; setting one does not change the other.
     */
    private boolean isHidden;
    private boolean visible;
    private int weight;

    public String getBannerImage() {
        return bannerImage;
    }

    public String getDescription() {
        return description;
    }

    public long getLive_user_count() {
        return live_user_count;
    }

    public Long getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setBannerImage(String bannerImage) {
        this.bannerImage = bannerImage;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLive_user_count(long live_user_count) {
        this.live_user_count = live_user_count;
    }

    public void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Leaves out isHidden, visible and weight.
     */
    @Override
    public String toString() {
        return "LiveStreamCategoryDTO{" +
                "roomId=" + roomId +
                ", roomName='" + roomName + '\'' +
                ", description='" + description + '\'' +
                ", bannerImage='" + bannerImage + '\'' +
                ", live_user_count=" + live_user_count +
                '}';
    }

    /**
     * For weights 3 and 7, 3 < 7 returns 1, so the weight-7 category sorts first. Equal weights
     * return 0.
     */
    @Override
    public int compareTo(@NonNull LiveStreamCategoryDTO o) {
        if (weight > o.getWeight()) {
            return -1;
        } else if (weight < o.getWeight()) {
            return 1;
        }
        return 0;
    }

    /**
     * Always BASE_TYPE_ITEM, whatever the field values.
     */
    @Override
    public int getLiveItemType() {
        return LiveItem.BASE_TYPE_ITEM;
    }
}
