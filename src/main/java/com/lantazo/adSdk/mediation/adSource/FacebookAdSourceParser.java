/*
 * Builds a FacebookAdSource. adNetworkId, fillRate and credentials.placementId are all read with
 * get methods, so a missing key throws JSONException instead of defaulting.
 */
package com.lantazo.adSdk.mediation.adSource;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAdSourceParser implements AdSourceParser {
    private final String PLACEMENTID = "placementId";

    @Override
    public AdSource parse(JSONObject json) throws JSONException {
        FacebookAdSource adSource = new FacebookAdSource();
        adSource.setAdNetworkId(json.getString(AD_NETWORK));
        adSource.setFillRate(json.getInt(AdSourceParser.FILL_RATE));
        JSONObject credentials = json.getJSONObject(AdSourceParser.CREDENTIALS);
        adSource.setPlacementId(credentials.getString(PLACEMENTID));
        return adSource;

    }
}
