/*
 * Holds a commission entry's title, image, body text and weight for display. Entries sort by
 * ascending weight. setId and setCommissionType accept values without storing them.
 */
package com.lantazo.communitywork.model;

import java.io.Serializable;

public class CommissionInfo implements Serializable, Comparable<CommissionInfo> {
    private String title = "";
    /**
     * Unlike title and bodyMsg, which start empty, img starts null until set.
     */
    private String img;
    private String bodyMsg = "";
    private int weight;

    public String getBodyMsg() {
        return bodyMsg;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public void setCommissionType(int commissionType) {
    }

    public void setBodyMsg(String bodyMsg) {
        this.bodyMsg = bodyMsg;
    }

    public void setId(int id) {
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(CommissionInfo model) {
        // Ascending weight: weight 2 against 7 gives -1, and equal weights give 0.
        return (model.getWeight() > this.weight ?
                -1 : (model.getWeight() < this.weight ?
                1 : 0));
    }
}
