/*
 * Parses one page-feed JSON object into a Serializable holder with a title, a short and a long
 * description, an external-URL flag and, when that flag is set, a feed URL plus its canonical
 * form. Fields start as empty strings or false, so keys that are absent leave those defaults in
 * place.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.ring.link.PageUrlUtil;
import com.lantazo.utils.ApiKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds pages feed information
 */
public class PagesFeedInfo extends SerializableModel {

	private String title = "";
	private String shortDescription = "";
	private String description = "";
	private boolean externalUrlOption = false;
	private String feedUrl = "";
	private String canonicalUrl = "";

	public static PagesFeedInfo getPagesFeedInfo(JSONObject jsonObject) throws JSONException {
		PagesFeedInfo pageFeedInfo = new PagesFeedInfo();

		// The values are not kept, but JSONObject.getInt throws JSONException when the key is
		// missing or not numeric, so such input makes the whole parse fail.
		jsonObject.getInt("nCatId");
		jsonObject.getInt(ApiKeys.PAGE_ID);
		pageFeedInfo.title = jsonObject.getString("nTtl");
		pageFeedInfo.shortDescription = jsonObject.optString("nSDctn", "");
		jsonObject.optBoolean("svd", false);
		jsonObject.optInt("wt", 0);
		pageFeedInfo.description = jsonObject.optString("nDctn", "");
		pageFeedInfo.externalUrlOption = jsonObject.optBoolean("exUrlOp", false);
		// "nUrl" is required only when exUrlOp is true; otherwise feedUrl and canonicalUrl stay
		// "".
		if (pageFeedInfo.externalUrlOption) {
			pageFeedInfo.setPagesFeedUrl(jsonObject.getString("nUrl"));
		}

		return pageFeedInfo;
	}

	public String getCanonicalUrl() {
		return canonicalUrl;
	}

	public String getPagesFeedDescription() {
		return description;
	}

	public String getPagesFeedTitle() {
		return title;
	}

	public String getPagesFeedUrl() {
		return feedUrl;
	}

	public String getPagesShortDescription() {
		return shortDescription;
	}

	public boolean isExternalUrlOption() {
		return externalUrlOption;
	}

	/**
	 * Keeps canonicalUrl in step with feedUrl. A null URL stores null as feedUrl but "" as
	 * canonicalUrl.
	 */
	public void setPagesFeedUrl(String pagesFeedUrl) {
		this.feedUrl = pagesFeedUrl;
		if (pagesFeedUrl != null) {
			this.canonicalUrl = PageUrlUtil.cannonicalPage(pagesFeedUrl);
		} else {
			this.canonicalUrl ="";
		}

	}
}
