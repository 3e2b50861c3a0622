/*
 * Serializable holder of display settings for one media item, read and written through plain
 * accessors with no validation.
 */
package com.lantazo.messenger.multimedia;

import java.io.Serializable;

public class ImageDisplayInfo implements Serializable {

    String imagePath;
    /**
     * The caption starts as an empty string rather than null, and timeout and video time span
     * start at 0.
     */
    String caption = "";
    int timeout = 0;
   int visibility;
   int videoTimeSpan = 0;
   private boolean gif;
   private boolean videoFile = false;
   private boolean ringImage = false;


    public String getCaption() {
        return caption;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getVideoTimeSpan() {
        return videoTimeSpan;
    }

    public int getVisiblity() {
        return visibility;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isRingImage() {
        return ringImage;
    }

    /**
     * ismIsVideoFile and setmIsVideoFile read and write the videoFile field.
     */
    public boolean ismIsVideoFile() {
        return videoFile;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIsRingImage(boolean isRingImage) {
        this.ringImage = isRingImage;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setVideoTimeSpan(int videoTimeSpan) {
        this.videoTimeSpan = videoTimeSpan;
    }

    public void setVisiblity(int visibility) {
        this.visibility = visibility;
    }

    public void setmIsVideoFile(boolean mIsVideoFile) {
        this.videoFile = mIsVideoFile;
    }
}
