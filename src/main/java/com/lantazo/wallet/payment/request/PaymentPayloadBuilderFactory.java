/*
 * Returns a new payload builder per call, chosen by the payment method's type. Types other than
 * PayPal, mobile banking and bank account yield null, and a null type throws NullPointerException
 * from the enum switch.
 */
package com.lantazo.wallet.payment.request;

import com.lantazo.wallet.core.payment.model.PaymentMethod;

public class PaymentPayloadBuilderFactory {

    public static PaymentPayloadBuilder getURIBuildertFromPaymentMethod(PaymentMethod paymentMethod) {
        switch (paymentMethod.getPaymentMethodType()) {
            case PAYPAL:
                return new PayPalPayloadBuilder();
            case MOBILEBANKING:
                return new MobileBankingPayloadBuilder();
            case BANKACCOUNT:
                return new BankAccountPayloadBuilder();
            default:
                return null;
        }
    }
}
