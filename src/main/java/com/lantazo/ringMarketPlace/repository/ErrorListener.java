/*
 * Common base for callbacks that receive a failed server request as a MarketException.
 */
package com.lantazo.ringMarketPlace.repository;

import com.lantazo.ringMarketPlace.barcode.MarketException;

public interface ErrorListener {
    void onError(MarketException marketException);
}
