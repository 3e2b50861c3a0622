/*
 * Serializable feed item that holds a title, a details title, an action code and a wall owner
 * type, all read through getters; as a BaseItem it reports one fixed item type.
 */
package com.lantazo.newsfeed.celebrity.model;

import com.lantazo.live.services.model.BaseItem;

import java.io.Serializable;

public class CelebrityItem implements Serializable, BaseItem {

	private String title, detailsTitle;
	private int action, wallOwnerType;

	public CelebrityItem(String title, int action, String detailsTitle, int profileState, int wallOwnerType) {
		this.title = title;
		this.action = action;
		this.detailsTitle = detailsTitle;
		this.wallOwnerType = wallOwnerType;
	}

	public int getAction() {
		return action;
	}

	public String getDetailsTitle() {
		return detailsTitle;
	}

	public String getTitle() {
		return title;
	}

	public int getWallOwnerType() {
		return wallOwnerType;
	}

	@Override
	public int getItemType() {
		// Every CelebrityItem returns this same constant, whatever its fields hold.
		return 8;
	}
}
