/*
 * Feed list row that carries only the view type given at construction; its added time is always 0
 * and its base type is always 10.
 */
package com.lantazo.newsfeed.helper;

public class FeedViewTypeItem implements FeedListItem {
    private int viewType;

    public FeedViewTypeItem(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    @Override
    public long getItemAddedTime() {
        return 0;
    }

    @Override
    public int getItemBaseType() {
        return 10;
    }
}
