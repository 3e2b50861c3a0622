/*
 * Callbacks a store details screen implements to receive shop data, a wrapped product list and
 * errors from its presenter.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductWrapper;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;

import java.util.ArrayList;

public interface StoreDetailsView {
    public void showStoreDetails(ShopInfo shopInfo);
    public void showProductList(ArrayList<ProductWrapper> items);
    public void showError(MarketException exception);
}
