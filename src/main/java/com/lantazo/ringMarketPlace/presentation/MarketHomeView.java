/*
 * Defines the callbacks through which MarketHomePresenter pushes results and errors to the home
 * screen. MarketHomeFragment implements them and posts its UI work with runOnUiThread.
 */
package com.lantazo.ringMarketPlace.presentation;

import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.MarketItem;

import java.util.ArrayList;

public interface MarketHomeView {

    void showErrorMessage(MarketException ex);

    void showFeatureList(ArrayList<MarketHomeItem> homeItems);

    void showMore(ArrayList<MarketItem> productList);

    void showTopNavigationList(MarketHomeItem homeItem);
}
