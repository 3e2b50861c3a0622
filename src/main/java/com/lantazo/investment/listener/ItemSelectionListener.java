package com.lantazo.investment.listener;

import com.lantazo.wallet.model.FeedItem;

/**
 * Callback for a chosen feed item. It receives the whole FeedItem, not an id.
 */
public interface ItemSelectionListener {
    void onItemSelected(FeedItem selectedFeedId);
}
