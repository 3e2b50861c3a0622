/*
 * Callbacks shared by the add-payment-method screens: a host activity for pickers, a progress
 * toggle and the success or error outcome of adding a method.
 */
package com.lantazo.wallet.paymentmethod.ui;

import android.app.Activity;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

public interface PaymentMethodAddView {
    Activity getHostActivity();

    void onAddError(WalletException walletException);

    void onAddSuccess(PaymentMethod paymentMethod);

    void showProgress(boolean show);
}
