/*
 * Callbacks through which the presenter built with this view reports a page of products, a basket
 * product added or removed, and failures carrying a MarketException.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;

import java.util.ArrayList;

public interface ProductListView {
    void showProductList(ArrayList<ProductDto> productList, int reqPageNumber);
    void addProductSuccess(int code, String basketId, ProductDetailsDto product);
    void removeProduct(String productId, String basketId);
    void showErrorMessage(MarketException exception);
}
