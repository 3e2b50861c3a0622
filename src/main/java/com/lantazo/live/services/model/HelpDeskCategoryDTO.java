/*
 * Serializable bean with an id, name, image, description, weight, logo type, logo image and
 * default flag, filled only through setters and read through getters; strings stay null, numbers 0
 * and the flag false until set.
 */
package com.lantazo.live.services.model;

import java.io.Serializable;

public class HelpDeskCategoryDTO implements Serializable {

    private int catId;
    private String name;
    private String img;
    private String description;
    /**
     * Stored as given; this class applies no ordering by it.
     */
    private int weight;
    /**
     * Logo type and logo image URL are independent fields; setting one does not update the other.
     */
    private int logoType;
    private String logoTypeImg;
    /**
     * False until setDefault(true) is called; read back through isDefault().
     */
    private boolean isDefault;


    public int getCatId() {
        return catId;
    }

    public String getDescription() {
        return description;
    }

    public String getImg() {
        return img;
    }

    public int getLogoType() {
        return logoType;
    }

    public String getLogoTypeImg() {
        return logoTypeImg;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLogoType(int logoType) {
        this.logoType = logoType;
    }

    public void setLogoTypeImg(String logoTypeImg) {
        this.logoTypeImg = logoTypeImg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
