/*
 * Holds one page category for selection lists: its name (null until set), its id (an empty string
 * until set) and whether the user is subscribed to it.
 */
package com.lantazo.ring.pages;

public class PageCategory2 {
    private String catName;
    private String pageCatId = "";
    private boolean subscribed;

    public String getCatName() {
        return catName;
    }

    public String getPageCatId() {
        return pageCatId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setPageCatId(String pageCatId) {
        this.pageCatId = pageCatId;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
