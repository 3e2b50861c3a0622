/*
 * Declares the product actions a view can request: rating a product, and adding a product to or
 * removing it from the basket or wish list, given its id, currency and shop name.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;

public interface ProductActionListener {
    void rateProduct(ProductDetailsDto item);
    void addProductToBasket(long productId, String currency, String shopName);
    void removeProductFromBasket(long productId, String currency, String shopName);
    void addProductToWishList(long productId, String currency, String shopName);
    void removeProductFromWishList(long productId, String currency, String shopName);
}
