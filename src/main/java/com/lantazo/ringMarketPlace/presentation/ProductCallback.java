/*
 * Callback through which product work reports back: attribute lists to show, success messages,
 * MarketException errors, a cart item with a new quantity string, and virtual product lists to
 * store.
 */
package com.lantazo.ringMarketPlace.presentation;

import androidx.annotation.NonNull;

import com.lantazo.ringMarketPlace.barcode.CartItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ProductAttributesDto;

import java.util.ArrayList;

public interface ProductCallback {

    void showAttributeList(@NonNull ArrayList<ProductAttribute> list);

    void onSuccess(String msg);

    void onError(MarketException exception);

    void updateCartItem(CartItem item, String qty);

    void storeVirtualProducts(ArrayList<ProductAttributesDto> list);
}
