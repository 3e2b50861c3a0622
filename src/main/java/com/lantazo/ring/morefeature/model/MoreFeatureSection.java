/*
 * Holds one feed section: a view type that defaults to 0, which the adapter turns into a header
 * row, and an item list that starts empty and is replaced by reference, not copied, when set.
 */
package com.lantazo.ring.morefeature.model;

import com.lantazo.live.services.model.HodgePodgeItem;

import java.util.ArrayList;

public class MoreFeatureSection {
    private int viewType;
    private ArrayList<HodgePodgeItem> items;

    public MoreFeatureSection(){
        items = new ArrayList<>();
    }

    public ArrayList<HodgePodgeItem> getHodgePodgeItemArrayList() {
        return items;
    }

    public int getViewType() {
        return viewType;
    }

    public void setHodgePodgeItemArrayList(ArrayList<HodgePodgeItem> items) {
        this.items = items;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
