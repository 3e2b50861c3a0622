/*
 * Template for setup and update payloads: buildRequest writes the fields every payment type
 * shares, then passes the same JSONObject to the subclass's fillPayload for type-specific keys. A
 * new packet id is drawn on each call, and the payload is returned even if a JSONException stops
 * it partway.
 */
package com.lantazo.wallet.payment.request;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.core.payment.model.PaymentMethod;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PaymentPayloadBuilder {
    /**
     * Holds the packet id from the latest buildRequest; the id actually sent is the one stored
     * inside the payload.
     */
    String packetId;

    JSONObject buildRequest(PaymentMethod paymentMethod, int action) {
        JSONObject requestPayload = new JSONObject();
        try {
            packetId = SettingsState.getRandromPacketId();
            requestPayload.put(ApiKeys.action, action);
            requestPayload.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            requestPayload.put(ApiKeys.packageId, packetId);
            requestPayload.put("vPhn", paymentMethod.getVerifiedPhoneNumber());
            requestPayload.put("type", paymentMethod.getPaymentMethodType().getValue());
            // Runs last, so a subclass key equal to a shared key would replace the shared value.
            fillPayload(requestPayload, paymentMethod);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestPayload;
    }

    abstract void fillPayload(JSONObject payload, PaymentMethod paymentMethod);

}
