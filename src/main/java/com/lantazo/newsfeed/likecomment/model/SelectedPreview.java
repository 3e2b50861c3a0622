/*
 * Plain holder for a selected media preview: its id, type, file path, duration, thumbnail path or
 * bitmap, width and height, and whether it was recorded audio. Nothing in it validates or converts
 * values; each setter stores its argument as given.
 */
package com.lantazo.newsfeed.likecomment.model;

import android.graphics.Bitmap;

public class SelectedPreview{

    private String previewId;
    private int previewType;
    /**
     * Defaults to 0 when never set; the unit is whatever the caller supplies.
     */
    private long duration;
    private String filePath;
    /**
     * Path of a thumbnail image, set separately from thumbBitmap, which holds an in-memory
     * thumbnail.
     */
    private String thumbImageAudioVideo;
    private boolean recordedAudio;
    private Bitmap thumbBitmap;
    /**
     * Width and height default to 0 until set.
     */
    private int imageWidth;
    private int imageHeight;

    public long getDuration() {
        return duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public String getPreviewId() {
        return previewId;
    }

    public int getPreviewType() {
        return previewType;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public String getThumbImageAudioVideo() {
        return thumbImageAudioVideo;
    }

    public boolean isRecordedAudio() {
        return recordedAudio;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setPreviewId(String previewId) {
        this.previewId = previewId;
    }

    public void setPreviewType(int previewType) {
        this.previewType = previewType;
    }

    public void setRecordedAudio(boolean recordedAudio) {
        this.recordedAudio = recordedAudio;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setThumbImageAudioVideo(String thumbImageAudioVideo) {
        this.thumbImageAudioVideo = thumbImageAudioVideo;
    }

    @Override
    public String toString() {
        // The debug string is labelled SelectedPreviewDto and covers only type, duration, file
        // path and thumbnail path; previewId, the bitmap, the size and recordedAudio are left out.
        return "SelectedPreviewDto{" +
                "previewType=" + previewType +
                ", duration=" + duration +
                ", filePath='" + filePath + '\'' +
                ", thumbImageAudioViedeo='" + thumbImageAudioVideo + '\'' +
                '}';
    }
}
