/*
 * Holds one media folder's display data: its name, a data path, a total count, the camera roll and
 * ring camera flags, and its list of video items. Values are set one by one through setters and
 * read back as stored, and both flags stay false until they are set.
 */
package com.lantazo.messenger.multimedia;

import java.util.ArrayList;

public class MediaBucket {
    private boolean cameraRoll = false;
    private boolean ringCamera = false;
    private int totalCount;
    private String bucketName;
    private String data;
    /**
     * Null until setVideoMediaObjects is called; the getter returns the same list reference that
     * was given.
     */
    private ArrayList<VideoItem> videoMediaObjects;

    public String getBucketName() {
        return this.bucketName;
    }

    public String getData() {
        return this.data;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public ArrayList<VideoItem> getVideoMediaObjects() {
        return this.videoMediaObjects;
    }

    public boolean isCameraRoll() {
        return this.cameraRoll;
    }

    public boolean isRingCamera() {
        return this.ringCamera;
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

    public void setTotalCount(int i) {
        this.totalCount = i;
    }

    public void setVideoMediaObjects(ArrayList<VideoItem> arrayList) {
        this.videoMediaObjects = arrayList;
    }
}
