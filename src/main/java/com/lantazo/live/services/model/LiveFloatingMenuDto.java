/*
 * Holds one serializable floating-menu entry whose fields are filled through plain setters and
 * read back through getters. The one stateful member is getImageUrl, which walks through imageList
 * in round-robin order using the currentPosition cursor, so every call changes the object. Entries
 * sort in ascending order of the order field through compareTo.
 */
package com.lantazo.live.services.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

public class LiveFloatingMenuDto implements Comparable<LiveFloatingMenuDto>, Serializable {
    private static final String TAG = LiveFloatingMenuDto.class.getSimpleName();
    private String banner;
    /**
     * Index of the image the next getImageUrl call returns; it is serialized with the entry and
     * only moves through getImageUrl.
     */
    private int currentPosition = 0;
    private int horizontalWeight;
    private long imageChangerUpdateTime;
    private ArrayList<String> imageList;
    private int interval;
    private String name;
    private int order;
    private long targetId;
    private int type;

    public String getBanner() {
        return this.banner;
    }

    public int getHorizontalWeight() {
        return this.horizontalWeight;
    }

    public long getImageChangerUpdateTime() {
        return this.imageChangerUpdateTime;
    }

    public ArrayList<String> getImageList() {
        return this.imageList;
    }

    /**
     * Returns the image at the cursor and then advances the cursor, so with three images
     * successive calls return indices 0, 1, 2, 0. A null or empty list returns an empty string and
     * leaves the cursor unchanged.
     */
    public String getImageUrl() {
        String str = "";
        if (getImageList() != null && getImageList().size() > 0) {
            // Wraps to the start when the cursor reaches the end, which also covers setImageList
            // replacing the list with a shorter one.
            if (this.currentPosition >= getImageList().size()) {
                this.currentPosition = 0;
            }
            str = getImageList().get(this.currentPosition);
            this.currentPosition++;
        }
        return str;
    }

    public int getInterval() {
        return this.interval;
    }

    public String getName() {
        return this.name;
    }

    public int getOrder() {
        return this.order;
    }

    public long getTargetId() {
        return this.targetId;
    }

    public int getType() {
        return this.type;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setHorizontalWeight(int horizontalWeight) {
        this.horizontalWeight = horizontalWeight;
    }

    public void setImageChangerUpdateTime(long imageChangerUpdateTime) {
        this.imageChangerUpdateTime = imageChangerUpdateTime;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull LiveFloatingMenuDto dto) {
        // Integer.compare is used instead of subtracting, so extreme order values cannot overflow
        // the result.
        return Integer.compare(getOrder(), dto.getOrder());
    }
}
