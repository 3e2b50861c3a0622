/*
 * Contract for the bank-account form screen: it supplies entered data, marks a failing field and
 * shows a picked country, plus the add-flow callbacks from PaymentMethodAddView.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.wallet.core.payment.model.BankAccountField;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;

public interface BankAccountView extends PaymentMethodAddView {
    BankAccountPaymentMethod getData();

    void onError(BankAccountField field);

    void showSelectedCountry(String countryName, String countryDialingCode, String countryCode);
}
