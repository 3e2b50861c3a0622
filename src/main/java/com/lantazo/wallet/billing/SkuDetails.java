/*
 * Parses a SKU details JSON string, keeping the productId value as the SKU and the raw text for
 * toString.
 */
package com.lantazo.wallet.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    private final String json;

    public SkuDetails(String skuType, String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        // optString yields an empty string when productId is absent, while malformed JSON throws
        // JSONException from the constructor.
        sku = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optLong("price_amount_micros");
        o.optString("price_currency_code");
        o.optString("title");
        o.optString("description");
    }

    public String getSku() { return sku; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
