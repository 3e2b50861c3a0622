/*
 * Connects the list fragment to ShowMoreRepository. Each request method forwards to the repository
 * with the current page and itself as callback, and results are passed on to the view. page starts
 * at 1 and is replaced by the page each successful response reports.
 */
package com.lantazo.ringMarketPlace.homeMore.presentation;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.homeMore.data.ShowMoreRepository;

import app.friends.UserHelper;

import java.util.ArrayList;

public class MoreListPresenter implements ShowMoreRepository.ShowMoreCallback {
    private ShowMoreRepository repository;
    private HomeMoreView view;
    private int page = 1;

    public MoreListPresenter(ShowMoreRepository repository, HomeMoreView view) {
        this.repository = repository;
        this.view = view;
    }

    public void getCelebrityBasketList(long basketId, String lastId, int pageSize, int basketType) {
        if (repository != null) {
            // The fourth argument is forwarded as the repository's listNext parameter.
            repository.getCelebrityBasketList(basketId, lastId, pageSize, basketType, this.page, this);
        }
    }

    public void getCelebrityStoreList(long lastStoreId, int pageSize, int basketType) {
        if (repository != null) {
            // The current user's table id from UserHelper is sent as the celebrity id.
            repository.getCelebrityStoreList(UserHelper.getInstance(App.getContext()).getUserTableId(), lastStoreId, pageSize, basketType, this.page, this);
        }
    }

    public void getNewBrandList(long lastStoreId, int pageSize, int basketType) {
        if (repository != null) {
            repository.getNewBrandList(lastStoreId, pageSize, basketType, this.page, this);
        }
    }

    public void getStoreList(long lastStoreId, int pageSize, int basketType) {
        if (repository != null) {
            repository.getStoreList(lastStoreId, pageSize, basketType, this.page, this);
        }
    }

    /**
     * Releases the repository's packet registration; the fragment calls it from its own onDestroy.
     */
    public void onDestroy() {
        if (repository != null) {
            repository.dispose();
        }
    }

    @Override
    public void onError(MarketException error) {
        if (view != null) {
            view.showErrorMessage(error);
        }
    }

    @Override
    public void onReceivedMoreItemList(ArrayList<MarketItem> items, int page) {
        if (view != null) {
            view.showMoreList(items);
        }
        // Stored even when the view is gone; for example a response reporting page 2 makes the
        // next request send 2.
        this.page = page;
    }
}
