/*
 * Turns one JSON mediation entry into an AdMobAdSource. The entry needs adNetworkId, fillRate and
 * a credentials object.
 */
package com.lantazo.adSdk.mediation.adSource;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAdSourceParser implements AdSourceParser {
    public static final String CLIENTID = "clientId";
    public static final String APIKEY = "apiKey";
    public static final String APP_ID = "appId";
    public static final String AD_UNIT_ID = "adUnitId";
    public static final String CLIENT_SECRETID = "clientSecretId";
    public static final String REFRESH_TOKEN = "refreshToken";

    @Override
    public AdSource parse(JSONObject json) throws JSONException {
        AdMobAdSource admobSource = new AdMobAdSource();
        admobSource.setAdNetworkId(json.getString(AdSourceParser.AD_NETWORK));
        admobSource.setFillRate(json.getInt(AdSourceParser.FILL_RATE));
        JSONObject credentials = json.getJSONObject(AdSourceParser.CREDENTIALS);
        // optString returns an empty string for a missing key, so the client id, client secret,
        // API key and refresh token are optional.
        admobSource.setClientId(credentials.optString(CLIENTID));
        admobSource.setClientSecretId(credentials.optString(CLIENT_SECRETID));
        admobSource.setApiKey(credentials.optString(APIKEY));
        // appId and adUnitId use getString, so a missing key throws JSONException and the whole
        // entry fails to parse.
        admobSource.setAppId(credentials.getString(APP_ID));
        admobSource.setAdUnitId(credentials.getString(AD_UNIT_ID));
        admobSource.setRefreshToken(credentials.optString(REFRESH_TOKEN));
        return admobSource;
    }
}
