/*
 * Holds a discount category's id, name and image path, and is Serializable so it can travel in
 * intents or bundles. Two categories are equal when their ids match. setDescription and setWeight
 * discard their arguments.
 */
package com.lantazo.discountzone.model;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class DiscountCategory implements Serializable {

    private int categoryId;
    private String categoryName;
    private String categoryImageUrl;

    /**
     * Comparing only categoryId lets DiscountCategoryAdapter drop repeated categories. A null
     * argument fails instanceof and returns false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        if(super.equals(obj)) return true;

        if(obj instanceof DiscountCategory) {
            return ((DiscountCategory) obj).categoryId == categoryId;
        }
        return false;
    }

    public int getId() {
        return categoryId;
    }

    public String getImageUrl() {
        return categoryImageUrl;
    }

    public String getName() {
        return categoryName;
    }

    public void setId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setImageUrl(String categoryImageUrl) {
        this.categoryImageUrl = categoryImageUrl;
    }

    public void setName(String categoryName) {
        this.categoryName = categoryName;
    }
    public void setDescription(String description) {

    }

    public void setWeight(int weight) {

    }
}
