/*
 * Wraps an Android View as a list row. getLiveItemType returns the type passed to the constructor
 * rather than a fixed header constant.
 */
package com.lantazo.live.services.model;

import android.view.View;

public class LiveHeader implements LiveItem {

    public LiveHeader(View headerView, int itemType) {
        this.headerView = headerView;
        this.itemType = itemType;
    }

    private View headerView;
    private int itemType;

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public int getLiveItemType() {
        return itemType;
    }
}
