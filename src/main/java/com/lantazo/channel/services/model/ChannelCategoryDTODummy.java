/*
 * Carries the same category fields as ChannelCategoryDTO plus a list of channels, a set of strings
 * and a list of image strings, so that one category can appear as a live item together with its
 * channels. The collections are created with the object and handed out directly by their getters.
 * Callers therefore fill and read them in place, since no setter replaces them. getLiveItemType
 * reports the same code, 2, as ChannelDTO.
 */
package com.lantazo.channel.services.model;

import com.lantazo.live.services.model.LiveItem;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Dummy model class to retain channel category informations along with its channels
 */
public class ChannelCategoryDTODummy implements LiveItem {

    private String category;
    private int categoryId, horizontalWeight, totalCount, verticleWeight, weight;
    private String imageUrl;
    /**
     * Created empty and never replaced, because no setter exists for it. The getter returns this
     * same list, so anything a caller adds is seen by every other holder of the object.
     */
    private ArrayList<ChannelDTO> channelDTOs = new ArrayList<>();
    /**
     * As a HashSet, adding a string that is already present leaves it unchanged. It is shared
     * through its getter in the same way as the channel list.
     */
    private HashSet<String> duplicateChannelDTOs = new HashSet<>();
    /**
     * Filled in place through getImgList, like the other collections.
     */
    private ArrayList<String> imgList = new ArrayList<>();


    public String getCategory() {
        return category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public ArrayList<ChannelDTO> getChannelDTOs() {
        return channelDTOs;
    }

    public HashSet<String> getDuplicateChannelDTOs() {
        return duplicateChannelDTOs;
    }

    public int getHorizontalWeight() {
        return horizontalWeight;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getImgList() {
        return imgList;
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
    public int getLiveItemType() {
        // Fixed code from LiveItem, identical to the one ChannelDTO returns, so this value alone
        // does not tell the two classes apart.
        return 2;
    }
}
