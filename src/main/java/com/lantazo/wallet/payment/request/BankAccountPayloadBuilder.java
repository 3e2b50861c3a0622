/*
 * Copies the fields of a bank account payment method into the request JSON that the base builder
 * has already started. It uses the same key names the server list reply is parsed with, and puts
 * the country under the shared ApiKeys country key. With org.json, a null getter result leaves
 * that key out of the payload.
 */
package com.lantazo.wallet.payment.request;

import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.core.payment.model.BankAccountPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

import org.json.JSONObject;

public class BankAccountPayloadBuilder extends PaymentPayloadBuilder {
    @Override
    void fillPayload(JSONObject payload, PaymentMethod paymentMethod) {
        try {
            BankAccountPaymentMethod bankAccountPaymentMethod = (BankAccountPaymentMethod) paymentMethod;
            payload.put("bankName", bankAccountPaymentMethod.getBankName());
            payload.put("bankAddress", bankAccountPaymentMethod.getBankAddress());
            payload.put("accountName", bankAccountPaymentMethod.getAccountName());
            payload.put("accountNumber", bankAccountPaymentMethod.getAccountNumber());
            // The SWIFT-or-routing value is sent under "routingNumber", the key the list reply is
            // read from.
            payload.put("routingNumber", bankAccountPaymentMethod.getSwiftOrRoutingNumber());
            payload.put("iban", bankAccountPaymentMethod.getIbanNumber());
            payload.put("el", bankAccountPaymentMethod.getEmailAddress());
            payload.put(ApiKeys.countryIso, bankAccountPaymentMethod.getCountry());
            payload.put("altPhn", bankAccountPaymentMethod.getAlternatePhoneNumber());
        } catch (Exception e) {

        }
    }
}
