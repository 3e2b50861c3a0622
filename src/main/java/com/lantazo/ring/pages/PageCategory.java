/*
 * Holds one page category: its display name, an identifier string and whether the user is
 * subscribed to it, with a shallow copy available through Object.clone.
 */
package com.lantazo.ring.pages;

public class PageCategory implements Cloneable{
    /**
     * The name starts as null, while the identifier starts as an empty string.
     */
    private String catName = null;
    private String pageCatUUID = "";//uuid
    private boolean subscribed;

    public PageCategory() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCatName() {
        return catName;
    }

    public String getPageCatUUID() {
        return pageCatUUID;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public void setPageCatUUID(String pageCatUUID) {
        this.pageCatUUID = pageCatUUID;
    }

    public void setStatus(int status) {
    }

    public void setCatTypeId(String catTypeId) {
    }

    public void setSubscribed(boolean isSubscribed){
        this.subscribed = isSubscribed;
    }
}
