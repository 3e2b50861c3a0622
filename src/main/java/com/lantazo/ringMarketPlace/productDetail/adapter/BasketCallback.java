/*
 * Declares basket result callbacks: the user's baskets with a time value, add and remove results
 * with packet id, action and cart entry id, and newly created baskets or wish lists.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;

import java.util.ArrayList;

public interface BasketCallback extends ProductResultCallback {
    void userBasket(ArrayList<MarketCelebrityBasket> celebrityBaskets, long bTime);
    void onSuccessAddProduct(String packetId, int action, String productCartId);
    void onSuccessRemoveProduct(String packetId, int action, String productCartId);
    void onSuccessCreateBasket(MarketCelebrityBasket basket);
    void onSuccessCreateWishList(MarketCelebrityBasket wishList);
}
