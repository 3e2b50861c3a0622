package com.lantazo.adSdk.repository;

import com.lantazo.adSdk.AdSdkConfig;
import com.lantazo.utils.PrefsManager;

import com.squareup.okhttp.HttpUrl;

import java.net.URL;

class AdURLBuilder {
    private static final String PAGE_SIZE = "pagesize";
    private static final String AD_TYPE = "adType";
    private static final String OFFSET = "offset";
    private static final String USER_TABLE_ID = "utid";
    /**
     * The base URL (the "adsc" value of the constants reply, stored as pref_ad_server_base_url,
     * else AdSdkConfig.BASE_URL) must end with "/", since this path is joined by plain
     * concatenation.
     */
    private static final String RELATIVE_PATH = "v3/www/delivery/ads.php";

    /**
     * Returns null instead of throwing when the base URL cannot be parsed, so callers must check
     * for null. Example: adType 3, pageSize 0, offset 0 gives
     * ...ads.php?adType=3&utid=<id>&pagesize=0&offset=0.
     */
    public static URL buildURL(int adType, int pageSize, int offset) {
        try {
            HttpUrl parsedURL = HttpUrl.parse(PrefsManager.getString("pref_ad_server_base_url", AdSdkConfig.BASE_URL) + RELATIVE_PATH);
            HttpUrl.Builder builder = parsedURL.newBuilder();
            builder.addQueryParameter(AD_TYPE, "" + adType);
            builder.addQueryParameter(USER_TABLE_ID, "" + AdSdkConfig.USER_TABLE_ID);
            builder.addQueryParameter(PAGE_SIZE, "" + pageSize);
            builder.addQueryParameter(OFFSET, "" + offset);
            return builder.build().url();
        } catch (Exception e) {

        }
        return null;
    }
}
