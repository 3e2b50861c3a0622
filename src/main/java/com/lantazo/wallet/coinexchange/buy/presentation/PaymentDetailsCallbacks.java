/*
 * Results of fetching a sale's payment methods, delivered either as a response listing them or as
 * a WalletException.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import com.lantazo.wallet.error.WalletException;

public interface PaymentDetailsCallbacks {

    void onPaymentMethodDetails(PaymentDetailsPresenter.PaymentMethodsResponse response);

    void detailsFetchError(WalletException ex);
}
