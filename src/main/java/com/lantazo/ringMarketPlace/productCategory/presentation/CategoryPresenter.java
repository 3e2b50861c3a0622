/*
 * Forwards category page requests to a ProductCategoryContract data source and relays each result
 * or error to a CategoryListener through a new callback per request. A request whose start offset
 * is 0 resets the data source before fetching. CategoryRequest carries the paging and filter
 * values, with -1 meaning no category or shop and fixed defaults for limit and scale.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.productCategory.presenter.ProductCategoryContract;

import java.util.ArrayList;

public class CategoryPresenter {
    private CategoryListener view;
    private ProductCategoryContract dataSource;
    private boolean firstLoad = true;

    public CategoryPresenter(CategoryListener view, ProductCategoryContract dataSource) {
        this.view = view;
        this.dataSource = dataSource;
    }

    /**
     * Releases the data source; both views call this when they are detached from the window.
     */
    public void dispose() {
        dataSource.dispose();
    }

    public void requestForCategory(CategoryRequest request) {
        PresenterCallback callback = new PresenterCallback();
        // A request starting at offset 0 begins a fresh listing
        if (request.getSt() == 0) {
            dataSource.reset();
        }
        dataSource.getProductCategoryList(request, callback);

    }

    /**
     * Runs on whatever thread the data source invokes it on, which is why both views post their
     * handling to the UI thread.
     */
    private class PresenterCallback implements ProductCategoryContract.Callback {
        @Override
        public void onError(MarketException error) {
            view.onError(error);
        }

        @Override
        public void onSuccess(ArrayList<CategoryItem> items) {
            // Cleared by the first non-empty page; empty results leave it set.
            if (firstLoad && items.size() > 0) {
                firstLoad = false;
            }
            view.onSuccess(items);
        }
    }

    public static class CategoryRequest {
        private Object owner;
        private int start;
        private long categoryId = -1;
        private String basketId;
        /**
         * Page size returned by getLmt; with no setter, every request asks for 8.
         */
        private int limit = 8;
        private int scale = 2;
        private long shopId = -1;

        public int getSt() {
            return start;
        }

        public void setSt(int start) {
            this.start = start;
        }

        public void setBasketId(String basketId) {
            this.basketId = basketId;
        }

        public String getBasketId() {
            return basketId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public long getShopId() {
            return shopId;
        }

        public int getLmt() {
            return limit;
        }

        public int getScl() {
            return scale;
        }

        public long getCatId() {
            return categoryId;
        }

        public void setCatId(long categoryId) {
            this.categoryId = categoryId;
        }

        public void setOwnerId(Object ownerId) {
            this.owner = ownerId;
        }
    }
}
