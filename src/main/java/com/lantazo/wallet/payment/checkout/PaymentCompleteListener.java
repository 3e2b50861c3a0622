/*
 * Callback pair through which a payment flow reports either a PaymentResult or a WalletException.
 */
package com.lantazo.wallet.payment.checkout;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.model.PaymentResult;

public interface PaymentCompleteListener {
    void onSuccess(PaymentResult result);

    void onFailure(WalletException exception);
}
