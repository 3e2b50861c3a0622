/*
 * Builds a UnityAdSource. fillRate is read with optInt, so a missing value becomes 0.
 * credentials.gameId and credentials.placementId are required and throw JSONException when absent.
 */
package com.lantazo.adSdk.mediation.adSource;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAdSourceParser implements AdSourceParser {
    String PLACEMENT_ID = "placementId";
    String GAME_ID = "gameId";

    @Override
    public AdSource parse(JSONObject json) throws JSONException {
        UnityAdSource adSource = new UnityAdSource();
        adSource.setAdNetworkId(json.getString(AD_NETWORK));
        adSource.setFillRate(json.optInt(AdSourceParser.FILL_RATE));
        JSONObject credentials = json.getJSONObject(AdSourceParser.CREDENTIALS);
        adSource.setGameId(credentials.getString(GAME_ID));
        adSource.setPlacementId(credentials.getString(PLACEMENT_ID));
        return adSource;
    }
}
