/*
 * Serializable holder of one video's fields, passed through intent extras and fragment arguments
 * and filled by the server answer parser; every field is a string set through plain setters and
 * stays null until set.
 */
package com.lantazo.ringidvideos.model;

import java.io.Serializable;

/**
 * One YouTube video of a list: its id, texts, thumbnails, view count and duration ("4:13", or
 * "13" and "4:" when the minutes or seconds are missing).
 */
public class VideoItem implements Serializable {
    /**
     * The only field set on an item built from a bare id; the player and the link both depend on
     * it.
     */
    private String videoID;
    private String title;
    private String channelName;
    private String description;
    private String imgThumbnailDefault;
    private String imgThumbnailHigh;
    private String viewCount;
    /**
     * Set by the parser from the ISO form, or left null on an item made from an id alone.
     */
    private String contentDuration;

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgThumbnailDefault() {
        return imgThumbnailDefault;
    }

    public void setImgThumbnailDefault(String imgThumbnailDefault) {
        this.imgThumbnailDefault = imgThumbnailDefault;
    }

    public String getImgThumbnailHigh() {
        return imgThumbnailHigh;
    }

    public void setImgThumbnailHigh(String imgThumbnailHigh) {
        this.imgThumbnailHigh = imgThumbnailHigh;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }

    public String getContentDuration() {
        return contentDuration;
    }

    public void setContentDuration(String contentDuration) {
        this.contentDuration = contentDuration;
    }

    /**
     * The video's watch link on YouTube.
     */
    public String getFormattedLinkURL() {
        // The id is appended unencoded as the v query parameter; the result is what gets shared
        // and what opens outside the player.
        return "https://www.youtube.com/watch?v=" + videoID;
    }
}
