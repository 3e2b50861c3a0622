/*
 * Callback through which a failed marketplace server reply arrives as a MarketException.
 */
package com.lantazo.ringMarketPlace.n;

import com.lantazo.ringMarketPlace.barcode.MarketException;

public interface ErrorListener {
    void onError(MarketException marketException);
}
