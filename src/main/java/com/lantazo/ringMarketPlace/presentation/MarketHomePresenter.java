/*
 * Connects the home screen's MarketHomeView to a ProductRepository for the navigation and feature
 * lists and to a ShowMoreRepository for further products, passing each repository callback on to
 * the view. The next page number each callback reports is stored and sent with the following
 * request, with both counters starting at page 1. getMoreProduct uses the show-more repository
 * directly, so setShowMoreRepository has to be called first.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepository;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.repository.ProductRepository;

import java.util.ArrayList;

public class MarketHomePresenter implements ProductRepository.FeatureCallback, ShowMoreRepository.ShowMoreCallback {
    private ProductRepository productRepository;
    private MarketHomeView view;
    private ShowMoreRepository showMoreRepository;
    /**
     * Page numbers sent with the next show-more and feature requests; each one is replaced by the
     * number the matching callback reports.
     */
    int nextMorePage = 1;
    int nextFeaturePage = 1;

    public MarketHomePresenter(ProductRepository productRepository, MarketHomeView view) {
        this.productRepository = productRepository;
        this.view = view;
    }

    public void getFeatureList(boolean isRefreshed) {
        if (productRepository != null) {
            productRepository.getFeatureList(this, isRefreshed, nextFeaturePage);
        }
    }

    /**
     * limit and viewType are passed through unchanged; the page number comes from nextMorePage.
     */
    public void getMoreProduct(int limit, int viewType) {
        showMoreRepository.getProductList(limit, viewType, nextMorePage, this);
    }

    public void getTopNavigationList() {
        if (productRepository != null) {
            productRepository.getTopNavigationList(this);
        }
    }

    /**
     * Disposes whichever repositories are set.
     */
    public void onDestroy() {
        if (productRepository != null) {
            productRepository.dispose();
        }
        if (showMoreRepository != null) {
            showMoreRepository.dispose();
        }
    }

    @Override
    public void onError(MarketException ex) {
        if (view != null) {
            view.showErrorMessage(ex);
        }
    }

    @Override
    public void onReceivedMoreItemList(ArrayList<MarketItem> productList, int nextPagesNumber) {
        if (view != null) {
            view.showMore(productList);
        }
        nextMorePage = nextPagesNumber;
    }

    public void setShowMoreRepository(ShowMoreRepository showMoreRepository) {
        this.showMoreRepository = showMoreRepository;
    }

    @Override
    public void showFeatureList(ArrayList<MarketHomeItem> homeItems, int nextPageNumber) {
        if (view != null) {
            view.showFeatureList(homeItems);
        }
        nextFeaturePage = nextPageNumber;
    }

    @Override
    public void showTopNavigationList(MarketHomeItem homeItem) {
        if (view != null) {
            view.showTopNavigationList(homeItem);
        }
    }
}
