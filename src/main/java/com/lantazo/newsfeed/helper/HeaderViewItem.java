/*
 * Feed list row that wraps a header View; its added time and base type are always 0 and its view
 * type is always 3001.
 */
package com.lantazo.newsfeed.helper;

import android.view.View;

public class HeaderViewItem implements FeedListItem {

    private View headerView;

    public HeaderViewItem(View header) {
        headerView = header;
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    public long getItemAddedTime() {
        return 0;
    }

    @Override
    public int getItemBaseType() {
        return 0;
    }

    @Override
    public int getItemViewType() {
        return 3001;
    }
}
