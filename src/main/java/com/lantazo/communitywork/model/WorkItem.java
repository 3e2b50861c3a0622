package com.lantazo.communitywork.model;

import java.io.Serializable;

/**
 * Holds one work entry for display: id, type, image, title, body text, button text and colour, and
 * a weight. Items sort by ascending weight.
 */
public class WorkItem implements Serializable, Comparable<WorkItem> {
    private int id;
    private int type;
    private int weight;
    /**
     * img and btnColor start null, while title, bodyMsg and btnTxt start empty, so only the first
     * two need null checks.
     */
    private String img;
    private String title = "";
    private String bodyMsg = "";
    private String btnTxt = "";
    private String btnColor;

    public String getBodyMsg() {
        return bodyMsg;
    }

    public String getBtnColor() {
        return btnColor;
    }

    public String getBtnTxt() {
        return btnTxt;
    }

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getWeight() {
        return weight;
    }

    public void setBodyMsg(String bodyMsg) {
        this.bodyMsg = bodyMsg;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public void setBtnTxt(String btnTxt) {
        this.btnTxt = btnTxt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(WorkItem model) {
        // Ascending weight: weight 0 against 10 gives -1, so unweighted items sort first; equal
        // weights give 0.
        return (model.getWeight() > this.weight ?
                -1 : (model.getWeight() < this.weight ?
                1 : 0));
    }
}
