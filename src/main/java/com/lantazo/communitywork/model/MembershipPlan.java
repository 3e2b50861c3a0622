/*
 * Holds one membership plan for display and purchase: name, description, images, price with
 * currency, type, button colour and whether it is already bought. Plans sort by ascending weight.
 * All state is set and read through plain accessors.
 */
package com.lantazo.communitywork.model;

import java.io.Serializable;

public class MembershipPlan implements Serializable, Comparable<MembershipPlan> {

    private String name = "";
    private String description = "";
    private String img = "";
    /**
     * smlImgUrl and btnColor start null, while the other strings start empty, so these two need a
     * null check before use.
     */
    private String smlImgUrl;
    private String detailImg = "";
    private String currency = "";
    private String btnColor;
    /**
     * Price is a double and carries no currency; currency is a separate field, so showing a price
     * needs both.
     */
    private double price;
    private int memberShipType;
    private int weight;
    /**
     * Defaults to false until a setter marks the plan as bought.
     */
    private boolean alreadyPurchased;

    public String getBtnColor() {
        return btnColor;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public String getImg() {
        return img;
    }

    public int getMemberShipType() {
        return memberShipType;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public String getSmlImgUrl() {
        return smlImgUrl;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isAlreadyPurchased() {
        return alreadyPurchased;
    }

    public void setAlreadyPurchased(boolean alreadyPurchased) {
        this.alreadyPurchased = alreadyPurchased;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetailImg(String detailImg) {
        this.detailImg = detailImg;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setMemberShipType(int memberShipType) {
        this.memberShipType = memberShipType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSmlImgUrl(String smlImgUrl) {
        this.smlImgUrl = smlImgUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(MembershipPlan model) {
        // Ascending weight: a plan of weight 1 against one of weight 4 gives -1 and comes first;
        // equal weights give 0.
        return (model.getWeight() > this.weight ?
                -1 : (model.getWeight() < this.weight ?
                1 : 0));

    }
}
