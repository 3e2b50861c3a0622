/*
 * Receives order results: a failure, a list of a user's orders with a reference index and the user
 * id, or one order's details.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;

import java.util.ArrayList;

public interface OrderResponseListener {
    void onError(MarketException error);

    void onSuccess(ArrayList<MarketOrder> orders, String refIndex, long userId);

    void onSuccessOrderInfo(MarketOrder marketOrder);
}
