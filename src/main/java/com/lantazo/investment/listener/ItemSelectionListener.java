package com.lantazo.investment.listener;

import com.lantazo.newsfeed.FeedItem;

/**
 * Callback for a chosen feed item. It receives the whole FeedItem, not an id.
 */
public interface ItemSelectionListener {
    void onItemSelected(FeedItem selectedFeedId);
}
