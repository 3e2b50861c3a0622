/*
 * Holds one page's id, type, name, short description, profile image path, feed id and subscription
 * flag, filled from server JSON by getPageDTO. getPageDTO chooses between two key layouts by
 * profile type: type 10 goes through populateFromJson, which reads top-level name, id and image
 * plus a nested celebInfo object, and any other type reads pId/utId, nTtl/pttl, subsc and uuid
 * from the top level. A parse failure stops filling at that point, but the partly filled object is
 * still returned. getItemType reports the type fixed at construction, and getSubcType turns the
 * subscribed flag into a SUBC constant.
 */
package com.lantazo.ring.pages;

import com.lantazo.live.services.model.BaseItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageInfo implements Serializable,Cloneable, BaseItem {

	private String pageProfileImage = "";
	public static int PAGE_TYPE_15 = 15;
	public static int PAGE_TYPE_20 = 20;
	public static int NEWS_PORTAL_TYPE = 25;
	private long pageId;
	private int profileType;
	public static int NONE_TYPE = 0;
	private String pageName = "";
	private String pageShortDescription = "";
	private String pageFeedId ="";
	public static int SUBC_NOT_SUBSCRIBED = 1;
	public static int SUBC_SUBSCRIBED = 2;
	public static int SUBC_TYPE_OTHER = 3;
	/**
	 * The only state getSubcType reads.
	 */
	private boolean subscribed;

	@Override
	public int getItemType() {
		return getPageProfileType();
	}

	/**
	 * Returns SUBC_SUBSCRIBED (2) when subscribed and SUBC_NOT_SUBSCRIBED (1) otherwise, so
	 * SUBC_TYPE_OTHER is never produced here.
	 */
	public int getSubcType() {
		if(subscribed){
			return SUBC_SUBSCRIBED;
		}else{
			return SUBC_NOT_SUBSCRIBED;
		}
	}
	
	/**
	 * The type is set only here, so getItemType and getPageProfileType always return the
	 * constructor argument.
	 */
	public PageInfo(int type){
		profileType = type;
	}

	/**
	 * Each key is read only when present, so absent keys keep the defaults ("" for strings, 0 for
	 * the id). A value of the wrong JSON type throws, which is logged, and fields set before it
	 * stay set.
	 */
	private static void populateFromJson(JSONObject jsonObject, PageInfo pageInfo){
		try {
			if (jsonObject.has(ApiKeys.firstName)) {
				pageInfo.setPageName(jsonObject.getString(ApiKeys.firstName));
			}
			if (jsonObject.has("utId")) {
				pageInfo.setPageId(jsonObject.getLong("utId"));
			}
			if (jsonObject.has(ApiKeys.uniqueUserId)) {
				pageInfo.setUserIdentity(jsonObject.getString(ApiKeys.uniqueUserId));
			}
			if (jsonObject.has(ApiKeys.profileImage)) {
				pageInfo.setPageProfileImage(jsonObject.getString(ApiKeys.profileImage));
			}
			if (jsonObject.has("celebInfo")) {
				JSONObject celebJobJson = jsonObject.getJSONObject("celebInfo");
				if (celebJobJson.has("mmsg")) {
					pageInfo.setMoodMSG(celebJobJson.getString("mmsg"));
				}
				if (celebJobJson.has("cntr")) {
					pageInfo.setPageOriginatedCnty(celebJobJson.getString("cntr"));
				}
				if (celebJobJson.has("fcount")) {
					pageInfo.setSubCount(celebJobJson.getInt("fcount"));
				}
				if (celebJobJson.has("isFollower")) {
					pageInfo.setSubscribed(celebJobJson.getBoolean("isFollower"));
				}
				// optLong gives 0 when olt is absent, so this key never throws.
				pageInfo.setPageOnlineTime(celebJobJson.optLong("olt", 0));
				if (celebJobJson.get("cat") != null) {
					JSONArray catJsonArray = celebJobJson.getJSONArray("cat");
					ShareHelper.errorLog("","CatArray: "+catJsonArray);
					// The array is sized to the JSON array, and each slot is filled by position.
					String[] categories = new String[catJsonArray.length()];
					for (int catIndex = 0; catIndex < catJsonArray.length(); catIndex++) {
						categories[catIndex] = catJsonArray.optString(catIndex);
						ShareHelper.errorLog("", "CatArray long: " + categories[catIndex]);
					}
					pageInfo.setPageCategory(categories);
				}
			}
		} catch (Exception ex) {
			ShareHelper.errorLog("", ex.toString());
		}
	}
	
	/**
	 * Type 10 uses the nested celebInfo layout; every other type uses the flat layout below.
	 */
	public static PageInfo getPageDTO(JSONObject jsonObject, int profileType){
		PageInfo pageInfo = new PageInfo(profileType);
		try {
			if(profileType == 10) {
				populateFromJson(jsonObject,pageInfo);
			}else {
				// pId is applied first and utId second, so utId wins when both are positive (pId 5
				// and utId 9 give 9). Ids of 0 or less are skipped, which leaves the id at 0.
				if (jsonObject.has("pId") && jsonObject.getLong("pId") > 0) {
					pageInfo.setPageId(jsonObject.getLong("pId"));
				}
				if (jsonObject.has("utId") && jsonObject.getLong("utId") > 0) {
					pageInfo.setPageId(jsonObject.getLong("utId"));
				}
				// The opt readers return defaults ("" for strings, 0 and false) for absent keys
				// instead of throwing.
				pageInfo.setPageProfileImage(jsonObject.optString(ApiKeys.profileImage));
				pageInfo.setPageShortDsCrtn(jsonObject.optString("nSDctn"));
				pageInfo.setPageName(jsonObject.optString("nTtl"));
				pageInfo.setSubCount(jsonObject.optLong("subCount"));
				pageInfo.setSubscribed(jsonObject.optBoolean("subsc"));

				// pttl is read after nTtl and replaces the name when the key is present.
				if (jsonObject.has("pttl")) {
					pageInfo.setPageName(jsonObject.optString("pttl"));
				}
				pageInfo.setPageFeedId(jsonObject.optString("uuid"));
			}
		} catch (Exception e) {
		}
		// Returned even when parsing stopped early, with any unread fields still at their
		// defaults.
		return pageInfo;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the same String instances.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {

		return super.clone();
	}
	
	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}
	public int getPageProfileType() {
		return profileType;
	}
	public String getPageShortDsCrtn() {
		return pageShortDescription;
	}
 
	public void setPageShortDsCrtn(String pageShortDescription) {
		this.pageShortDescription = pageShortDescription;
	}
	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public void setPageOwnerId(long pageOwnerId) {
	}

	public void setPageProfileImage(String pageProfileImage) {
		this.pageProfileImage = pageProfileImage;
	}

	/**
	 * Concatenates the server base URL and the stored path. With the default "" path, only the
	 * base URL is returned.
	 */
	public String getPageProImageWithPrefix() {
		return ServerUrls.getImageServerBaseUrl() + pageProfileImage;
	}

	public void setPageCategory(String[] pageCatagory) {
	}

	public void setPageOriginatedCnty(String pageOriginatedCnty) {
	}
	public void setMoodMSG(String moodMsg) {
	}

	public void setSubCount(long subCount) {
	}

	public void setPageOnlineTime(long pageOlt) {

	}

	public void setUserIdentity(String userIdentity) {
	}

	public String getPageFeedId() {
		return pageFeedId;
	}

	public void setPageFeedId(String pageFeedId) {
		this.pageFeedId = pageFeedId;
	}
}
