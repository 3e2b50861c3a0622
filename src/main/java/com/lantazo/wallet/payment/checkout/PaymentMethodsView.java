package com.lantazo.wallet.payment.checkout;

import android.app.Activity;
import android.content.Context;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;

import java.util.List;

/**
 * Implemented by the view that lists gateways. Its list is of
 * com.lantazo.wallet.model.PaymentGateway, not the payment.model enum.
 */
public interface PaymentMethodsView {

    void showPaymentMethods(List<PaymentGateway> paymentGateways, boolean orderedByAmount);

    void showPaymentSuccess(PaymentResult result);

    void showPaymentFailure(WalletException exception);

    Context getViewContext();

    Activity getActivity();

    void cashWalletPreRequisiteChecked(boolean hasBalace, String message);

    void showWalletConfirmation(int mainCoinAmount);

}
