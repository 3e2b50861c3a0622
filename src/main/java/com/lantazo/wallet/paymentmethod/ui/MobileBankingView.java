/*
 * Contract for the mobile-banking form screen: it supplies entered data, marks a failing field and
 * shows a picked country, plus the add-flow callbacks from PaymentMethodAddView.
 */
package com.lantazo.wallet.paymentmethod.ui;

import com.lantazo.wallet.core.payment.model.MobileBankingField;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;

public interface MobileBankingView extends PaymentMethodAddView {
    MobileBankingPaymentMethod getData();

    void onError(MobileBankingField field);

    void showSelectedCountry(String countryName, String dialingCode, String countryCode);
}
