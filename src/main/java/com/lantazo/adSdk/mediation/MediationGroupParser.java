/*
 * Turns a mediation group JSON object into a MediationGroup. Each ad source entry goes to a parser
 * that the given factory picks by network id. A JSONException from a required field propagates, so
 * no partial group is returned.
 */
package com.lantazo.adSdk.mediation;

import com.lantazo.adSdk.mediation.adSource.AdSource;
import com.lantazo.adSdk.mediation.adSource.AdSourceParser;
import com.lantazo.adSdk.mediation.adSource.AdSourceParserFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationGroupParser {
    public static final String REWARD_AMOUNT = "reward";
    public static final String EXCLUSIVE_AD_SOURCE = "exclusiveAdSource";
    public static final String AD_SOURCES = "adSources";
    public static final String ID = "id";
    public static final String AD_TYPE = "adType";

    public static MediationGroup parse(JSONObject jsonObject, AdSourceParserFactory parserFactory) throws JSONException {
        MediationGroup mediationGroup = new MediationGroup();
        // adType, id and adSources are required: getInt, getLong and getJSONArray throw
        // JSONException when the field is missing or cannot be read as that type.
        mediationGroup.setAdType(jsonObject.getInt(AD_TYPE));
        mediationGroup.setId(jsonObject.getLong(ID));
        // Optional; when it is absent, the group keeps its empty exclusive list.
        JSONArray exclusiveAdSourceArray = jsonObject.optJSONArray(EXCLUSIVE_AD_SOURCE);
        if (exclusiveAdSourceArray != null) {
            mediationGroup.setExclusiveAdSources(parseAdSources(exclusiveAdSourceArray, parserFactory));
        }
        // optInt returns 0 when reward is absent.
        mediationGroup.setRewardAmount(jsonObject.optInt(REWARD_AMOUNT));
        mediationGroup.setAdSources(parseAdSources(jsonObject.getJSONArray(AD_SOURCES), parserFactory));
        return mediationGroup;
    }

    /**
     * Each array element must be an object with a string adNetworkId, or JSONException is thrown.
     */
    private static List<AdSource> parseAdSources(JSONArray jsonArray, AdSourceParserFactory parserFactory) throws JSONException {
        List<AdSource> adSourceList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject adSourceJson = jsonArray.getJSONObject(i);
            AdSourceParser adSourceParser = parserFactory.createAdSourceParser(adSourceJson.getString("adNetworkId"));
            // Entries with no parser for their network id are skipped, so the result can be
            // shorter than the array; otherwise the array order is kept.
            if (adSourceParser != null) {
                adSourceList.add(adSourceParser.parse(adSourceJson));
            }
        }
        return adSourceList;
    }
}
