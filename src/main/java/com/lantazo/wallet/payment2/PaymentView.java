/*
 * Callbacks a payment screen implements so PaymentPresenter can show methods, a success message,
 * an error and progress.
 */
package com.lantazo.wallet.payment2;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashoutMethod;

import java.util.ArrayList;

public interface PaymentView {
    void successPayment(String msg);
    void paymentMethods(ArrayList<CashoutMethod> methods);
    void onError(WalletException e);
    void showProgress();
}
