/*
 * Holds one celebrity category as a numeric id and a display name with plain accessors; a new
 * instance starts with id 0 and a null name.
 */
package com.lantazo.newsfeed.celebrity;

public class CelebrityCategory {
    private long categoryId;
    private String categoryName;

    public long getCategoryId(){
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
