/*
 * Screen side of PurchasePresenter. showDialog and removeDialog bracket each request, followed by
 * onPaymentResponse with the result string or by onError.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;

public interface PurchaseView {

    void showDialog();

    void removeDialog();

    void showCoinPurchaseInfo(SaleDetails purchase);

    void onPaymentResponse(String success);

    void onError(WalletException exception);
}
