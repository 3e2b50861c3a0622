/*
 * Represents a celebrity basket tile on the market home screen and builds lists of them from JSON.
 * getMarketCelebrityBasketDtoList parses each array element with parseMarketCelebrityBasketDTO,
 * which fills fields from short JSON keys and uses defaults for missing ones. Unlike brand pages,
 * no entry is filtered or deduplicated, and the view type is fixed at 1.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.utils.ApiKeys;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketCelebrityBasket implements MarketItem, Serializable {

    /**
     * Fixed at 1 with no setter, so every basket reports view type 1 through getMarketViewType.
     */
    private int viewType = 1;
    private String id;
    private String name;
    private String imgUrl;
    private long utId;
    /**
     * Not read from JSON by the parser; it stays 0 unless setShopId is called.
     */
    private long shopId;


    private int userType;
    private int basketType;
    private int imgW;
    private int imgH;


    /**
     * Every element is kept, including empty or repeated ones. A JSONException, for example from
     * an element that is not an object, stops the loop, and the list parsed up to that point is
     * returned.
     */
    public static ArrayList<MarketCelebrityBasket> getMarketCelebrityBasketDtoList(JSONArray jArray) {
        ArrayList<MarketCelebrityBasket> marketCelebrityBasketDtoList = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                marketCelebrityBasketDtoList.add(parseMarketCelebrityBasketDTO(jArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return marketCelebrityBasketDtoList;
    }

    /**
     * Keys map as follows: the entry id key to id (an empty string if missing), "nm" to name,
     * "utId", "uTp" to user type, "imgH", "imgW" and "type" to basket type. Absent numeric keys
     * give 0.
     */
    public static MarketCelebrityBasket parseMarketCelebrityBasketDTO(JSONObject jObject) {
        MarketCelebrityBasket celebrityBasket = new MarketCelebrityBasket();
        celebrityBasket.setId(jObject.optString(ApiKeys.entryId, ""));
        celebrityBasket.setName(jObject.optString("nm", ""));
        celebrityBasket.setImgUrl(jObject.optString("imgUrl", ""));
        celebrityBasket.setUtId(jObject.optLong("utId", 0));
        celebrityBasket.setUserType(jObject.optInt("uTp"));
        celebrityBasket.setCreateTime(jObject.optLong("crt"));
        celebrityBasket.setImgH(jObject.optInt("imgH", 0));
        celebrityBasket.setImgW(jObject.optInt("imgW", 0));
        celebrityBasket.setBasketType(jObject.optInt("type", 0));
        return celebrityBasket;
    }

    public void setCreateTime(long optLong) {
    }

    public int getBasketType() {
        return basketType;
    }

    public String getId() {
        return id;
    }

    public int getImgH() {
        return imgH;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getImgW() {
        return imgW;
    }

    @Override
    public int getMarketViewType() {
        return viewType;
    }

    public String getName() {
        return name;
    }

    public long getShopId() {
        return shopId;
    }

    public int getUserType() {
        return userType;
    }

    public long getUtId() {
        return utId;
    }

    public void setBasketType(int basketType) {
        this.basketType = basketType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgH(int imgH) {
        this.imgH = imgH;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setImgW(int imgW) {
        this.imgW = imgW;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setUtId(long utId) {
        this.utId = utId;
    }

    /**
     * Prints only the view type, id, name, image URL and utId; basket type, user type, image sizes
     * and shop id are left out.
     */
    @Override
    public String toString() {
        return "MarketCelebrityBasketDTO{" + "viewType=" + viewType + ", id='" + id + '\'' + ", name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' + ", utId=" + utId + '}';
    }


}
