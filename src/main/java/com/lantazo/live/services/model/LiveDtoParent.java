/*
 * Groups a named, typed and weighted category with a list of its entries, for use in live
 * sections.
 */
package com.lantazo.live.services.model;

import java.util.ArrayList;

public class LiveDtoParent {
    /**
     * Category type codes from 1 to 5, meant to be compared with itemCategoryType; the class
     * itself does not check that a stored type is one of them.
     */
    public static final int ITEM_TYPE_LIVE_ALL_BROADCASTER = 5;
    public static final int ITEM_TYPE_LIVE_CATEGORY = 4;
    public static final int ITEM_TYPE_LIVE_COUNTRY = 3;
    public static final int ITEM_TYPE_LIVE_NEARBY = 2;
    public static final int ITEM_TYPE_LIVE_NEW = 1;
    private String itemCategoryName;
    private int itemCategoryType;
    private int itemCategoryWeight;

    /**
     * Holds entries of any type, starts empty and is package-visible. setList replaces the list
     * object itself, so passing null makes getList return null.
     */
    ArrayList<Object> list = new ArrayList<>();

    public String getItemCategoryName() {
        return itemCategoryName;
    }

    public void setItemCategoryName(String itemCategoryName) {
        this.itemCategoryName = itemCategoryName;
    }

    public int getItemCategoryType() {
        return itemCategoryType;
    }

    public void setItemCategoryType(int itemCategoryType) {
        this.itemCategoryType = itemCategoryType;
    }

    public int getItemCategoryWeight() {
        return itemCategoryWeight;
    }

    public void setItemCategoryWeight(int itemCategoryWeight) {
        this.itemCategoryWeight = itemCategoryWeight;
    }

    public ArrayList<Object> getList() {
        return list;
    }

    public void setList(ArrayList<Object> list) {
        this.list = list;
    }

}
