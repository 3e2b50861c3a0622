/*
 * Parses one section of the market home screen from JSON. The section id decides both which JSON
 * array is checked and which parser fills the items list: celebrity baskets, live streams,
 * products or brand pages. Each instance owns the maps it hands to the product and brand page
 * parsers, so duplicate filtering only works within one section.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketHomeItem implements Serializable {

	private int id;
	private int type;
	private String title;

	private ArrayList<MarketItem> items;
	/**
	 * Not filled by parseFromJson; it stays null unless setNavigationDTOS is called.
	 */
	private ArrayList<MarketNavigationItem> navigationDTOS;

	/**
	 * Not set by parseFromJson; it stays 0 unless setViewType is called.
	 */
	private int viewType;

	private int ordinal;
	
	public MarketHomeItem() {

	}

	public MarketHomeItem(JSONObject jsonObject) {
		parseFromJson(jsonObject);
	}

	/**
	 * Maps handed to the list parsers; brand pages already in the map are skipped.*/
    private HashMap<String, MarketItem> productMap = new HashMap<>();
	/**
	 * Field initializers run before the constructor body, so both maps already exist when the JSON
	 * constructor calls parseFromJson.
	 */
	private HashMap<Long, MarketBrandPage> brandPageMap = new HashMap<>();

	private void parseFromJson(JSONObject jObject) {
		setId(jObject.optInt(ApiKeys.entryId, 0));
		setTitle(jObject.optString("nm", ""));
		setType(jObject.optInt("type", 0));
		setOrdinal(jObject.optInt("ordinal"));

		JSONArray jArray;
		// Section 2 is the only one that reads "streamList"; every other section reads "items".
		if(getId()==2) {
			jArray = jObject.optJSONArray("streamList");
		} else {
			jArray = jObject.optJSONArray("items");
		}
		// A missing or empty array leaves items null rather than set to an empty list.
		if (jArray != null && jArray.length() > 0) {
			ArrayList<MarketItem> dtoArrayList = new ArrayList<>();

			switch (getId()) {
				case 1:
					dtoArrayList.addAll(MarketCelebrityBasket.getMarketCelebrityBasketDtoList(jArray));
					break;
				case 2:
					// The live stream parser receives the whole section object, not jArray, so
					// here jArray only decides whether parsing happens at all.
					dtoArrayList.addAll(LiveStreamingParser.parseLiveUserStreamsList(jObject));
					break;
				case 3: {
					dtoArrayList.addAll(ProductDto.getProductDtoList(jArray, productMap, false));
				}
				break;
				case 4:
					// Sections 4 and 5 use the same brand page parser and differ only in the view
					// type, 4 or 5, given to each parsed page.
					dtoArrayList.addAll(MarketBrandPage.getMarketMarketBrandPageDTOList(brandPageMap, 4, jArray));
					break;
				case 5:
					dtoArrayList.addAll(MarketBrandPage.getMarketMarketBrandPageDTOList(brandPageMap, 5, jArray));
					break;
				// Unknown section ids produce no items, so items stays null.
				default:
					break;
			}
			if (dtoArrayList.size() > 0) {
				setItems(dtoArrayList);
			}
		}
	}


	public int getId() {
		return id;
	}

	public ArrayList<MarketItem> getItems() {
		return items;
	}
	public ArrayList<MarketNavigationItem> getNavigationDTOS() {
		return navigationDTOS;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getTitle() {
		return title;
	}

	public int getViewType() {
		return viewType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setItems(ArrayList<MarketItem> items) {
		this.items = items;
	}

	public void setNavigationDTOS(ArrayList<MarketNavigationItem> navigationDTOS) {
		this.navigationDTOS = navigationDTOS;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	@Override
	public String toString() {
		return "MarketPlaceHomeItemDTO{" + "id=" + id + ", type=" + type + ", title='" + title + '\'' + ", items=" +
				items + '}';
	}
}
