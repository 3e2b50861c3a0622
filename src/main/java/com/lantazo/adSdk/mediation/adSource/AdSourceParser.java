/*
 * Contract for building an AdSource from JSON, with the keys common to every network.
 */
package com.lantazo.adSdk.mediation.adSource;

import org.json.JSONException;
import org.json.JSONObject;

public interface AdSourceParser {
    String AD_NETWORK = "adNetworkId";
    String FILL_RATE = "fillRate";
    String CREDENTIALS = "credentials";

    AdSource parse(JSONObject json) throws JSONException;
}
