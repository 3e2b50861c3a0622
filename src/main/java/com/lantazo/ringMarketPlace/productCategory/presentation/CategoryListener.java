/*
 * Callback pair through which CategoryPresenter hands its view either a page of category items or
 * a market error.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;

import java.util.ArrayList;

public interface CategoryListener {
    void onSuccess(ArrayList<CategoryItem> items);
    void onError(MarketException error);
}
