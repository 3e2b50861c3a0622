/*
 * Declares the paged "show more" list requests a caller can make, each taking a page size, a
 * listNext value and a callback, with results delivered later through ShowMoreCallback rather than
 * returned.
 */
package com.lantazo.ringMarketPlace.homeMore.data;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;

import java.util.ArrayList;

public interface ShowMoreRepository {
    /**
     * Stops listening for packet responses
     */
    void dispose();

    void getCelebrityBasketList(long celebrityId, String lastBasketId, int limit, int listNext, int page, ShowMoreCallback callback);

    void getCelebrityStoreList(long celebrityId, long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback);

    void getNewBrandList(long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback);

    void getProductList(int lastSeekPage, int limit, int listNext, ShowMoreCallback callback);

    void getStoreList(long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback);

    /**
     * Receives the results of repository requests
     */
    interface ShowMoreCallback {
        void onError(MarketException error);

        /**
         * Receives one batch of items together with the page number the response reported, which
         * callers can pass back on the next request.
         */
        void onReceivedMoreItemList(ArrayList<MarketItem> items, int page);
    }
}
