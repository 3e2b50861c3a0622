/*
 * Callbacks the coin exchange presenter uses to drive its screen: waiting dialogs, balances, the
 * coins-for-sale list and its total, buy, convert, sell and history navigation, and errors. The
 * activity implements them, running most on the UI thread.
 */
package com.lantazo.wallet.coinexchange.home.presentation;

import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;

import java.util.List;

public interface CoinExchangeHomeView {
    void finishActivity();
    void onError(CoinExchangeRequestType requestType, String msg);
    void removeDialog();
    void setCoinForSaleTotalResult(int totalResult);
    void showBuySuccessMessage(String message);
    void showCoinBuy(SaleDetails saleDetails);
    void showCoinConvert(UserWalletInfo userWalletInfo);
    void showCoinsForSale(List<CoinSale> coinList);
    /**
     * The ranged form notifies only the rows of a newly loaded page.
     */
    void showCoinsForSale(List<CoinSale> coinList, int startPosition, int itemCount);
    void showDialog();
    void showInsufficientBalance(UserWalletInfo userWalletInfo);
    void showMyExchangeHistory();
    void showPurchase(SaleDetails saleDetails);
    void showSellCoins();
    void showUserWalletInfo(UserWalletInfo userWalletInfo);
}
