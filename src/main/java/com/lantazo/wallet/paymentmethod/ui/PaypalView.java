/*
 * Contract for the PayPal form screen: it supplies entered data, marks a failing field and shows a
 * picked dialing code, plus the shared add-flow callbacks.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.wallet.core.payment.model.PaypalField;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;

public interface PaypalView extends PaymentMethodAddView {
    PaypalPaymentMethod getData();

    void onError(PaypalField field);

    void showSelectedDialingCode(String countryName, String countryDialingCode, String countryCode);
}
