/*
 * Holds one category entry: its id, display name, image path, list position and flags for whether
 * it has a next level and whether it is selected. The image path is stored raw and the server
 * prefix is added when read. Items sort by position, so a sorted list follows the positions
 * assigned through setPosition.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

public class CategoryItem implements Serializable, Comparable<CategoryItem> {

    private long id;
    private String imgUrl;
    private String name = "";
    private int position;
    private boolean hasNext, selected;

    public long getId() {
        return id;
    }

    /**
     * Prepends the category image prefix on each read, so setImgUrl should receive only the path
     * part. Otherwise the prefix appears twice.
     */
    public String getImgUrl() {
        return ServerUrls.getCategoryImageUrlPrefix() + imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setParentId(long id) {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public boolean isHasNext() {
        return hasNext;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Orders items by ascending position. An item at position 2 compared with one at position 5
     * returns -1, so it sorts first. Equal positions return 0 and keep no further tie-break.
     */
    @Override
    public int compareTo(CategoryItem o) {
        if (o.getPosition() > this.getPosition()) {
            return -1;
        } else if (o.getPosition() < this.getPosition()) {
            return 1;

        }
        return 0;
    }
}
