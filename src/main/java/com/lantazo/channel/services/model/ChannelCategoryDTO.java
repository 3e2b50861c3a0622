/*
 * Holds one channel category's name, numeric id, image URL, total count and three integer weights
 * as a serializable bean with plain getters and setters. Its natural ordering compares category
 * names only, so sorting puts categories in name order and ignores the id and weights.
 */
package com.lantazo.channel.services.model;

import java.io.Serializable;

/**
 * Model class to retain channel category informations
 */
public class ChannelCategoryDTO implements Serializable, Comparable<ChannelCategoryDTO> {

    private String category;
    private int categoryId, horizontalWeight, totalCount, verticleWeight, weight;
    private String imageUrl;

    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getHorizontalWeight() {
        return horizontalWeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getVerticleWeight() {
        return verticleWeight;
    }

    public int getWeight() {
        return weight;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setHorizontalWeight(int horizontalWeight) {
        this.horizontalWeight = horizontalWeight;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setVerticleWeight(int verticleWeight) {
        this.verticleWeight = verticleWeight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    @Override
    public int compareTo(ChannelCategoryDTO channelCategoryDTO) {
        // Delegates to String.compareTo, which is case-sensitive, so "Zoo" sorts before "apple"
        // because uppercase letters come first. Two categories with equal names compare as 0 even
        // if their ids differ, and a null category on either side throws NullPointerException.
        return this.getCategory().compareTo(channelCategoryDTO.getCategory());
    }
}
