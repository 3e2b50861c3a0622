/*
 * Fills a PayPal setup or update request with the PayPal mail, the el address and the alternate
 * phone. These are the same three keys read back for PayPal entries when the method list is
 * parsed.
 */
package com.lantazo.wallet.payment.request;

import com.lantazo.wallet.core.payment.model.PaymentMethod;
import com.lantazo.wallet.core.payment.model.PaypalPaymentMethod;

import org.json.JSONObject;

public class PayPalPayloadBuilder extends PaymentPayloadBuilder {

    @Override
    void fillPayload(JSONObject payload, PaymentMethod paymentMethod) {
        try {
            PaypalPaymentMethod paypalPaymentMethod = (PaypalPaymentMethod) paymentMethod;
            payload.put("paypalMail", paypalPaymentMethod.getPaypalEmailAddress());
            payload.put("el", paypalPaymentMethod.getEmailAddress());
            payload.put("altPhn", paypalPaymentMethod.getAlternatePhoneNumber());
        } catch (Exception e) {

        }

    }
}
