/*
 * Reads only adNetworkId and fillRate, so entries for this network need no credentials object.
 */
package com.lantazo.adSdk.mediation.adSource;

import org.json.JSONException;
import org.json.JSONObject;

public class RingIdAdSourceParser implements AdSourceParser {
    @Override
    public AdSource parse(JSONObject json) throws JSONException {
        AdSource adSource = new RingIdAdSource();
        adSource.setAdNetworkId(json.getString(AD_NETWORK));
        adSource.setFillRate(json.getInt(AdSourceParser.FILL_RATE));
        return adSource;
    }
}
