/*
 * Calls the payment details presenter makes back into its screen: an error, the matching payment
 * method to show, or the message of a completed transaction.
 */
package com.lantazo.wallet.coinexchange.buy.presentation;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

public interface PaymentDetailsView {

    void onError(WalletException ex);

    void onPaymentDetails(PaymentMethod paymentMethod);

    void onTransactionSuccess(String details);
}
