/*
 * Contract for turning a tap on a product view into an action.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import android.view.View;

import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;

public interface ProductNavigator {
    void navigateTo(ProductDetailsDto product, View view);
}
