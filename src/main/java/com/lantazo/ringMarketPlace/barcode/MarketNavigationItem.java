/*
 * Builds a market navigation entry from JSON, reading id, title, type and image URL, with defaults
 * of 0 or an empty string.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class MarketNavigationItem implements Serializable {

	private int id;
	private int type;
	private String title;
	/**
	 * Has no setter and is not parsed, so it stays 0 and shows up only in toString.
	 */
	private int viewType;
	private String imageUrl;

	/**
	 * Not read from JSON; it is 0 until setServerAction is called.
	 */
	private int serverAction;

	public MarketNavigationItem() {

	}

	public MarketNavigationItem(JSONObject jsonObject) {
		parseFromJson(jsonObject);
	}

	/**
	 * Uses the same short keys as MarketHomeItem: the entry id key for the id, "nm" for the title
	 * and "type" for the type.
	 */
	private void parseFromJson(JSONObject jObject) {
		setId(jObject.optInt(ApiKeys.entryId, 0));
		setTitle(jObject.optString("nm", ""));
		setType(jObject.optInt("type", 0));
		setImageUrl(jObject.optString("imgUrl", ""));
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getServerAction() {
		return serverAction;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setServerAction(int serverAction) {
		this.serverAction = serverAction;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "MarketTopNavigationDTO{" + "id=" + id + ", type=" + type + ", title='" + title + '\'' + ", viewType=" +
				viewType + ", imageUrl='" + imageUrl + '\'' + '}';
	}
}
