/*
 * Declares the result callback for one product detail load: the details on success, or a
 * MarketException on failure.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;

public interface ProductResultCallback {
    void onSuccess(ProductDetailsDto item);
    void onError(MarketException result);
}
