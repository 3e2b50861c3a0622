/*
 * Holds a menu's hodge-podge items keyed by integer and its shortcut menus, with a flag telling
 * whether any shortcuts were given.
 */
package com.lantazo.newsfeed.menu;

import com.lantazo.live.services.model.HodgePodgeItem;

import java.util.ArrayList;
import java.util.Map;

public class MenuConfig {
	private Map<Integer, HodgePodgeItem> hodgePodgeItemMap;
	private ArrayList<ShortCutMenu> shortCutMenus;
	private boolean hasShortCutMenus=false;
	public Map<Integer, HodgePodgeItem> getHodgePodgeItemMap() {
		return hodgePodgeItemMap;
	}
	public ArrayList<ShortCutMenu> getShortCutMenus() {
		return shortCutMenus;
	}
	public boolean isHasShortCutMenus() {
		return hasShortCutMenus;
	}
	public void setHasShortCutMenus(boolean hasShortCutMenus) {
		this.hasShortCutMenus = hasShortCutMenus;
	}
	public void setHodgePodgeItemMap(Map<Integer, HodgePodgeItem> hodgePodgeItemMap) {
		this.hodgePodgeItemMap = hodgePodgeItemMap;
	}

	/**
	 * A non-empty list turns the flag on, and an empty list leaves the flag as it was. The list
	 * must be non-null because size is read.
	 */
	public void setShortCutMenus(ArrayList<ShortCutMenu> shortCutMenus) {
		this.shortCutMenus = shortCutMenus;
		if(shortCutMenus.size()> 0){
			setHasShortCutMenus(true);
		}
	}
}
