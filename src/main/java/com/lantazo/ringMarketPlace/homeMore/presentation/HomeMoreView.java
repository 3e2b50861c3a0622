/*
 * Display contract the presenter drives: one call per delivered batch of items, another for a
 * server error.
 */
package com.lantazo.ringMarketPlace.homeMore.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;

import java.util.ArrayList;

interface HomeMoreView {
    void showErrorMessage(MarketException error);

    void showMoreList(ArrayList<MarketItem> items);
}
