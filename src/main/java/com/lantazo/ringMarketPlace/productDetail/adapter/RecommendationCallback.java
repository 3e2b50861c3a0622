/*
 * Adds to the product result callback: recommended items with their total count, a rating for a
 * packet id, and an order id with its rbtKey.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import com.lantazo.ringMarketPlace.barcode.ProductListItem;

import java.util.ArrayList;

public interface RecommendationCallback extends ProductResultCallback {
    void recommendedItems(ArrayList<ProductListItem> items, int totalItems);

    void onSuccessRating(String packetID, float rating);

    void onSuccessOrderIdReceived(String packetId, String rbtKey);
}
