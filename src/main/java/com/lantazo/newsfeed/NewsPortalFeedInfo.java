/*
 * Holds the text and link fields of a news-portal item, built from JSON by getNewsPortalFeedInfo;
 * every string field starts as an empty string rather than null.
 */
package com.lantazo.newsfeed;

import com.lantazo.newsfeed.helper.SerializableModel;
import com.lantazo.ring.link.PageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsPortalFeedInfo extends SerializableModel {

    private String title = "";
    private String shortDescription = "";
    private String description = "";
    private boolean externalUrlOption = false;
    private String newsUrl = "";
    private String canonicalUrl = "";

    /**
     * Throws JSONException when "nCatId" or "nTtl" is missing, or when "exUrlOp" is true but
     * "nUrl" is absent. Only the title, both descriptions, the external-URL flag and, when that
     * flag is true, the news URL are copied into the result.
     */
    public static NewsPortalFeedInfo getNewsPortalFeedInfo(JSONObject jsonObject) throws JSONException {
        NewsPortalFeedInfo newsPortalFeedInfo = new NewsPortalFeedInfo();
        String categoryId = jsonObject.getString("nCatId");
        String uuid = jsonObject.optString("uuid", "");
        newsPortalFeedInfo.title = jsonObject.getString("nTtl");
        newsPortalFeedInfo.shortDescription = jsonObject.optString("nSDctn", "");
        boolean isSaved = jsonObject.optBoolean("svd", false);
        int workType = jsonObject.optInt("wt", 0);
        newsPortalFeedInfo.description = jsonObject.optString("nDctn", "");
        boolean externalUrlOption = jsonObject.optBoolean("exUrlOp", false);
        newsPortalFeedInfo.externalUrlOption = externalUrlOption;
        // When the flag is false, newsUrl and canonicalUrl both stay empty strings.
        if (externalUrlOption) {
            newsPortalFeedInfo.setNewsUrl(jsonObject.getString("nUrl"));
        }

        return newsPortalFeedInfo;
    }

    public String getNewsTitle() {
        return title;
    }

    public String getNewsShortDescription() {
        return shortDescription;
    }

    public String getNewsDescription() {
        return description;
    }

    public boolean isExternalUrlOption() {
        return externalUrlOption;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    /**
     * Keeps canonicalUrl in step with newsUrl: a non-null URL is canonicalized through
     * PageUrlUtil, and null resets it to an empty string.
     */
    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
        if (newsUrl != null)
            this.canonicalUrl = PageUrlUtil.cannonicalPage(newsUrl);
        else this.canonicalUrl = "";
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }
}
