/*
 * Mutable snapshot of a media upload: progress against a maximum, which item and local file are
 * uploading, and whether the upload is still running and whether it succeeded. Writers update it
 * through setters. Readers get the progress, the maximum and the two flags, while the position and
 * the local path show up only in toString.
 */
package com.lantazo.newsfeed.helper;

public class MediaUploadProgressInfo {
    private String currentlyUploadingMediaLocalUrl;
    private int uploadedProgress;
    private int maxProgress;
    private int currentlyUploadingPosition;
    /**
     * Starts as ongoing, so a fresh instance reads as in progress until setUploadOngoing(false) is
     * called.
     */
    private boolean uploadOngoing=true;
    /**
     * Defaults to false, so success reads false until it is set explicitly.
     */
    private boolean uploadSucceed;

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getUploadedProgress() {
        return uploadedProgress;
    }

    public boolean isUploadOngoing() {
        return uploadOngoing;
    }

    public boolean isUploadSucceed() {
        return uploadSucceed;
    }

    public void setCurrentlyUploadingMediaLocalUrl(String currentlyUploadingMediaLocalUrl) {
        this.currentlyUploadingMediaLocalUrl = currentlyUploadingMediaLocalUrl;
    }

    public void setCurrentlyUploadingPosition(int uploadingPosition) {
        currentlyUploadingPosition = uploadingPosition;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setUploadOngoing(boolean uploadOngoing) {
        this.uploadOngoing = uploadOngoing;
    }

    public void setUploadSucceed(boolean uploadSucceed) {
        this.uploadSucceed = uploadSucceed;
    }

    public void setUploadedProgress(int uploadedProgress) {
        this.uploadedProgress = uploadedProgress;
    }

    @Override public String toString() {
        return "MediaUploadProgressInfo{"
            + "maxProgress="
            + maxProgress
            + ", uploadedProgress="
            + uploadedProgress
            + ", currentlyUploadingPosition="
            + currentlyUploadingPosition
            + ", currentlyUploadingMediaLocalUrl='"
            + currentlyUploadingMediaLocalUrl
            + '\''
            + ", uploadOngoing="
            + uploadOngoing
            + ", uploadSucceed="
            + uploadSucceed
            + '}';
    }
}
