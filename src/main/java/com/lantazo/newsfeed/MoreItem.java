/*
 * Feed row that holds a MoreItemsView, with fixed base and view type constants.
 */
package com.lantazo.newsfeed;

import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.widgets.MoreItemsView;

public class MoreItem implements FeedListItem {
    /**
     * Both counts are static and mutable, so any change applies to every MoreItem.
     */
    public static int defaultVisibleCount = 3;
    public static int maxVisibleCount = 3;
    private MoreItemsView moreView;

    public MoreItemsView getMoreView() {
        return moreView;
    }

    public void setMoreView(MoreItemsView moreView) {
        this.moreView = moreView;
    }

    @Override
    public long getItemAddedTime() {
        return 0;
    }

    @Override
    public int getItemBaseType() {
        return 5;
    }

    @Override
    public int getItemViewType() {
        return 176;
    }
}
