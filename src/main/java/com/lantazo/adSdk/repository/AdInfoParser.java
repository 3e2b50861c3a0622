/*
 * Turns an ad-server JSON reply into AdInfo objects. parse walks the "ads" array and hands each
 * element to parseSingleAdInfo, which copies the known keys into a new AdInfo and a nested
 * AppInfo.
 */
package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInfoParser {


    
    public static List<AdInfo> parse(JSONObject parentJSOn) throws JSONException {

        List<AdInfo> adInfos = new ArrayList<>();
        // A reply with no "ads" array throws JSONException here, and an empty array yields an
        // empty list.
        JSONArray jsonArray = parentJSOn.getJSONArray("ads");

        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject jsonObject = (JSONObject) jsonArray.get(index);
            AdInfo adInfo = parseSingleAdInfo(jsonObject);
            adInfos.add(adInfo);

        }

        return adInfos;
    }

    public static AdInfo parseSingleAdInfo(JSONObject jsonObject) {
        AdInfo adInfo = new AdInfo();

        // The opt getters never throw on a missing key: strings fall back to an empty string and
        // orientation falls back to 0.
        adInfo.setFileName(jsonObject.optString("adId"));
        adInfo.setVideoUrl(jsonObject.optString("url"));
        adInfo.setDuration(jsonObject.optString("duration"));
        adInfo.setOrientation(jsonObject.optInt("orientation"));
        adInfo.setSecretKey(jsonObject.optString("secKey"));
        adInfo.setClickUrl(jsonObject.optString("rdrctURL"));

        AppInfo appInfo = new AppInfo();
        appInfo.setTitle("" + jsonObject.optString("ttl"));
        adInfo.setAppInfo(appInfo);
        
        return adInfo;
    }
}
