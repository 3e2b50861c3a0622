/*
 * Lets a header View sit among LiveItem entries. getLiveItemType reports the type fixed at
 * construction, and setHeaderView swaps the view while the type stays the same.
 */
package com.lantazo.channel.services.model;

import android.view.View;

import com.lantazo.live.services.model.LiveItem;

public class ChannelHeader implements LiveItem {

    private View headerView;
    private int itemType;

    public ChannelHeader(View headerView, int itemType) {
        this.headerView = headerView;
        this.itemType = itemType;
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public int getLiveItemType() {
        return itemType;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }
}
