/*
 * Callback that reports which PaymentGateway the user chose as payment method.
 */
package com.lantazo.ring.monetization.listener;

import com.lantazo.wallet.model.PaymentGateway;

public interface PaymentMethodListener {
    void onPaymentMethodSelected(PaymentGateway paymentMethod);
}
