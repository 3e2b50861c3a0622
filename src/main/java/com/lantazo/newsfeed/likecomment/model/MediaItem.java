/*
 * Holds one media attachment of a comment, with its local and server locations, size, thumbnail,
 * duration and display name, together with its upload progress, and exposes it as a feed list
 * item. MediaUploadTask reads the media type and local path, moves uploadingState through the
 * STATE_ values, and writes uploadPercent and, on success, mediaServerUrl. The feed list reads the
 * fixed view and base types and the added time set through setTm.
 */
package com.lantazo.newsfeed.likecomment.model;

import android.graphics.Bitmap;

import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;

import java.io.Serializable;

public class MediaItem implements FeedListItem, Serializable {

    private int imageWidth;

    private int imageHeight;

    private String mediaLocalUrl;

    private String mediaServerUrl;

    /**
     * MediaUploadTask reads this through getuType to pick the uploader: 1 for images, 5 for audio,
     * 6 for video. Any other value uploads nothing and ends as STATE_FAILED.
     */
    private int mediaType;

    /**
     * Values for uploadingState; a new item starts at 0, which matches none of them, until a state
     * is set.
     */
    public static int STATE_PENDING = 1;

    public static int STATE_UPLOADING = 2;

    public static int STATE_UPLOADED = 3;

    public static int STATE_FAILED = 4;

    private String mediaImageThumbUrl;

    private String commentId;

    /**
     * Last progress value reported by the uploader, written on the UI thread by
     * MediaUploadTask.onProgressUpdate.
     */
    private int uploadPercent;

    private int uploadingState;

    private String displayName;

    /**
     * In-memory thumbnail kept alongside mediaImageThumbUrl; both stay null until set.
     */
    private Bitmap thumbBitmap;

    private long duration;

    private boolean recordedAudio;

    /**
     * Set only through setTm and returned by getItemAddedTime for the feed list.
     */
    private long itemAddedTime;

    private StatusAndTaggedFriendsDto taggedFriendsDto;

    public StatusAndTaggedFriendsDto getAndTaggedFriendsDto() {
        return taggedFriendsDto;
    }

    public String getCommentId() {
        return commentId;
    }

    public int getUploadingState() {
        return uploadingState;
    }

    public int getUploadPercent() {
        return uploadPercent;
    }

    public long getDuration() {
        return duration;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getMediaLocalUrl() {
        return mediaLocalUrl;
    }

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public boolean isRecordedAudio() {
        return recordedAudio;
    }

    public String getMediaImageThumbUrl() {
        return mediaImageThumbUrl;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getName() {
        return displayName;
    }

    public void setAndTaggedFriendsDto(StatusAndTaggedFriendsDto taggedFriendsDto) {
        this.taggedFriendsDto = taggedFriendsDto;
    }

    public void setProfileUrl(String profileUrl) {

    }

    public void setName(String Name) {
        this.displayName = Name;
    }

    public void setViewType(int viewType) {

    }

    public void setCommentText(String commentText) {

    }

    /**
     * Named getuType and setuType, but reads and writes mediaType.
     */
    public int getuType() {
        return mediaType;
    }

    public void setMediaLocalUrl(String mediaLocalUrl) {
        this.mediaLocalUrl = mediaLocalUrl;
    }

    public void setRecordedAudio(boolean recordedAudio) {
        this.recordedAudio = recordedAudio;
    }

    public void setUploadingState(int uploadingState) {
        this.uploadingState = uploadingState;
    }

    public void setUploadPercent(int uploadPercent) {
        this.uploadPercent = uploadPercent;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setMediaImageThumbUrl(String mediaImageThumbUrl) {
        this.mediaImageThumbUrl = mediaImageThumbUrl;
    }

    public void setMediaServerUrl(String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setuType(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * The same constant for every MediaItem, so the feed list treats all of them as one view type.
     */
    @Override
    public int getItemViewType() {
        return 201;
    }

    @Override
    public int getItemBaseType() {
        return 2;
    }

    public void setTm(long itemAddedTime) {
        this.itemAddedTime = itemAddedTime;
    }

    @Override
    public long getItemAddedTime() {
        return itemAddedTime;
    }

}
