/*
 * Maps a completion JSON object to a PaymentResult; for an absent key, optLong yields 0 and
 * optString an empty string, so missing fields do not throw.
 */
package com.lantazo.wallet.payment;

import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.payment.model.PaymentResult;

import org.json.JSONObject;

public class PaymentCompleteParser {

    public static PaymentResult parseComplete(JSONObject jObject) {
        PaymentResult result = new PaymentResult();
        result.setInvoiceId(jObject.optLong(ApiKeys.entryId));
        result.setMessage(jObject.optString("mg"));
        result.setBuyerId(jObject.optLong("buyer"));
        return result;
    }
}
