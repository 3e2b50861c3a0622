/*
 * Declares a category-list source that answers each request through a Callback with either a list
 * of CategoryItem or a MarketException, and gives its owner dispose and reset hooks.
 */
package com.lantazo.ringMarketPlace.productCategory.presenter;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;

import java.util.ArrayList;

public interface ProductCategoryContract {
    interface Callback{
        void onSuccess(ArrayList<CategoryItem> data);
        void onError(MarketException error);
    }
    void dispose();
    void getProductCategoryList(CategoryPresenter.CategoryRequest categoryRequest, Callback callback);

    void reset();
}
