/*
 * Mutable model of one image album, built by grouping media rows by bucket, holding its name, a
 * cover path, two flags and the paths it contains.
 */
package com.lantazo.messenger.multimedia;

import java.util.ArrayList;

public class PhotoAlbum {
    private String bucketName;
    private String data;
    private int totalCount;
    private boolean cameraRoll = false;
    private boolean ringCamera = false;
    /**
     * The getter returns this list itself, so callers add to it directly and must then update
     * totalCount, as GalleryUtility does after each add.
     */
    private ArrayList<String> imagePathList = new ArrayList<>();

    public String getBucketName() {
        return bucketName;
    }

    public String getData() {
        return data;
    }

    public ArrayList<String> getImagePathList() {
        return imagePathList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isCameraRoll() {
        return cameraRoll;
    }

    public boolean isRingCamera() {
        return ringCamera;
    }

    public void setBucketId(long bucketId) {
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setCameraRoll(boolean cameraRoll) {
        this.cameraRoll = cameraRoll;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateTaken(String dateTaken) {
    }

    public void setRingCamera(boolean ringCamera) {
        this.ringCamera = ringCamera;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
