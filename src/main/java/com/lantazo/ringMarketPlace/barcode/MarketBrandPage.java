/*
 * Turns a JSON array of brand page entries into MarketBrandPage objects that carry an id, name,
 * image URL, item count and view type. parseMarketBrandPage builds one object per JSON element,
 * and getMarketMarketBrandPageDTOList keeps only entries with a positive id that are not already
 * in the caller's map. Each kept entry is also put into that map, so a map reused across calls
 * stops the same id from being listed twice.
 */
package com.lantazo.ringMarketPlace.barcode;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBrandPage implements MarketItem, Serializable {

    public static String logTag = "MarketBrandPageDTO";

    private long id;
    private String name;
    private String imgUrl;
    private int itemCount;

    /**
     * Defaults to 2, but parseMarketBrandPage always overwrites it with the viewType passed to the
     * list method.
     */
    private int marketViewType = 2;


    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getMarketViewType() {
        return marketViewType;
    }

    public String getName() {
        return name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewType(int viewType) {
        this.marketViewType = viewType;
    }

    /**
     * The map is both read and written here, so it must not be null and it persists what was seen.
     * For example, ids 5, 5, 0 in one array yield a list holding only the first 5. The second 5 is
     * dropped because the first was already put into the map, and 0 fails the positive-id test.
     */
    public static ArrayList<MarketBrandPage> getMarketMarketBrandPageDTOList(HashMap<Long, MarketBrandPage> brandPageDTOHashMap, int viewType, JSONArray jArray) {
        ArrayList<MarketBrandPage> marketBrandPageDTOArrayList = new ArrayList<>();
        try {
            for (int i = 0; i < jArray.length(); i++) {
                MarketBrandPage dto = parseMarketBrandPage(viewType, jArray.getJSONObject(i));
                if (!brandPageDTOHashMap.containsKey(dto.getId()) && dto.getId() > 0) {
                    marketBrandPageDTOArrayList.add(dto);
                    brandPageDTOHashMap.put(dto.getId(), dto);
                }
            }
        } catch (JSONException e) {
            // A JSONException, for example from an element that is not an object, ends the loop
            // early, but the entries kept before it are still returned.
            e.printStackTrace();
        }
        return marketBrandPageDTOArrayList;
    }

    private static MarketBrandPage parseMarketBrandPage(int viewType, JSONObject jsonObject) {
        MarketBrandPage brandPageDTO = new MarketBrandPage();
        // The id is set only when a "code" key is present. Otherwise it stays 0 and the list
        // method drops the entry.
        if (jsonObject.has("code")) {
            try {
                // optLong yields 0 when the entryId key is missing or not numeric, which moves to
                // the "code" branch. For example, no entryId and code "S123" gives id 123.
                long code = jsonObject.optLong(ApiKeys.entryId, 0);
                if (code > 0) {
                    brandPageDTO.setId(code);
                } else {
                    // without a positive id, the id is taken from the "code" string with its "S" removed
                    brandPageDTO.setId(Long.parseLong(jsonObject.optString("code", "").replace("S", "")));
                }
            } catch (Exception e) {
                // Without a positive id, a "code" that is not a number once "S" is removed, like
                // "SX1", is only logged. The id then stays 0, so the entry is dropped.
                ShareHelper.printStackTrace(logTag, e);
            }
        }
        if (jsonObject.has("name")) {
            brandPageDTO.setName(jsonObject.optString("name", ""));
        }
        // "pIm" takes priority over "imgUrl". When neither key is present, the URL is the empty
        // string.
        if (jsonObject.has("pIm")) {
            brandPageDTO.setImgUrl(jsonObject.optString("pIm", ""));
        } else {
            brandPageDTO.setImgUrl(jsonObject.optString("imgUrl", ""));
        }
        // A missing "itmCnt" gives a count of 0.
        brandPageDTO.setItemCount(jsonObject.optInt("itmCnt", 0));
        brandPageDTO.setUserType(jsonObject.optInt("type", 0));
        brandPageDTO.setCreationTime(jsonObject.optLong("crt", 0));
        brandPageDTO.setImgH(jsonObject.optInt("imgH", 0));
        brandPageDTO.setImgW(jsonObject.optInt("imgW", 0));
        brandPageDTO.setLatitude(jsonObject.optDouble("lat", 0));
        brandPageDTO.setLongitude(jsonObject.optDouble("lon", 0));
        brandPageDTO.setViewType(viewType);
        return brandPageDTO;
    }

    public void setLongitude(double longitude) {
    }

    public void setLatitude(double latitude) {
    }

    public void setImgW(int imgW) {
    }

    public void setImgH(int imgH) {
    }

    public void setCreationTime(long optLong) {
    }

    public void setUserType(int optInt) {
    }
}
