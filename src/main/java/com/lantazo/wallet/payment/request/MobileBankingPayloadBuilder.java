/*
 * Adds the mobile banking account, vendor and country to a setup or update request. It uses the
 * same ApiKeys constants that are read back when the payment method list reply is parsed.
 */
package com.lantazo.wallet.payment.request;

import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.core.payment.model.MobileBankingPaymentMethod;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

import org.json.JSONObject;

public class MobileBankingPayloadBuilder extends PaymentPayloadBuilder {
    @Override
    void fillPayload(JSONObject payload, PaymentMethod paymentMethod) {
        try {
            MobileBankingPaymentMethod mobileBankingPaymentMethod = (MobileBankingPaymentMethod) paymentMethod;
            payload.put(ApiKeys.mobileAccount, mobileBankingPaymentMethod.getAccountNumber());
            payload.put(ApiKeys.mobileVendor, mobileBankingPaymentMethod.getPaymentSystem());
            // The model's country name is sent as is under the country ISO key.
            payload.put(ApiKeys.countryIso, mobileBankingPaymentMethod.getCountryName());
        } catch (Exception e) {

        }
    }
}
