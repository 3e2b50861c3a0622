/*
 * Contract for the payment-method list screen. It receives the full stored list after additions or
 * on completion, and the list of supported methods.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.wallet.core.payment.model.PaymentMethod;

import java.util.List;

public interface PaymentMethodListView {
    void showAddedPaymentMethod(List<PaymentMethod> list);

    void showCompletedPaymentMethod(List<PaymentMethod> list);

    void showSupportedPaymentMethod(List<PaymentMethod> list);
}
