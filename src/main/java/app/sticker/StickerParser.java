/*
 * Turns JSON sticker responses into StickerCategory and StickerCollection models, and can also
 * start a download for one category. parseAllSticker builds a map of full category details keyed
 * by the string form of sCtId. The collection and home-screen parsers take that map and turn each
 * "catIds" array into a category list through parseIntList and generateStickerList, so the map
 * must be built first or the collections come out empty. Every parser catches JSONException and
 * prints the trace. It then returns what was parsed so far, an empty list, or null, depending on
 * the method.
 */
package app.sticker;

import android.os.AsyncTask;

import com.lantazo.ring.App;
import com.lantazo.ring.ui.SettingsState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sticker.download.StickerSequenceTask;

public class StickerParser {
    /**
     * Builds a collection with its name, an id from "sClId" and a banner image. The object is
     * turned back into text so parseIntList can re-read its "catIds", and ids with no entry in the
     * map are dropped. Absent keys fall back to optString's "" and optInt's 0.
     */
    private static StickerCollection parseCollectionObject(JSONObject sticker, Map<String, StickerCategory> stickerCategoryHashMap) {
        StickerCollection model = new StickerCollection();
        model.setName(sticker.optString("name"));
        model.setId(sticker.optInt("sClId"));
        model.setBnrImg(sticker.optString("bnrImg"));
        model.setStickerlist(generateStickerList(stickerCategoryHashMap, parseIntList(sticker.toString(), "catIds")));

        return model;
    }

    /**
     * Works like parseCollectionObject but leaves the id and banner unset;
     * parseStickerLanguageCollection uses it for each element.
     */
    private static StickerCollection parseCollectionWithoutId(JSONObject sticker, Map<String, StickerCategory> stickerCategoryHashMap) {
        StickerCollection model = new StickerCollection();
        model.setName(sticker.optString("name"));
        model.setStickerlist(generateStickerList(stickerCategoryHashMap, parseIntList(sticker.toString(), "catIds")));

        return model;
    }

    /**
     * Reads the array under tag as light category references. If the tag is absent or the text is
     * not valid JSON, the result is empty, and a failure partway through keeps the entries already
     * added.
     */
    private static ArrayList<StickerCategory> parseBannerList(String stickerListResponse, String tag) {
        ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(stickerListResponse);
            if (jsonObjectMain.has(tag)) {
                JSONArray jsonArray = jsonObjectMain.getJSONArray(tag);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned into text and reparsed by parseStickerRef, so these
                    // categories hold only the collection and category ids.
                    StickerCategory model = parseStickerRef(jsonArray.get(i).toString());
                    if (model != null)
                        stickerCategories.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickerCategories;
    }

    private static StickerCategory parseStickerRef(String stickerResponse) {
        StickerCategory model = null;
        try {
            // The model is created before parsing, so text that is not a JSON object yields a
            // category with no fields set rather than null.
            model = new StickerCategory();
            JSONObject sticker = new JSONObject(stickerResponse);
            model.setsClId(sticker.optInt("sClId"));
            model.setsCtId(sticker.optInt("sCtId"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads the display fields with opt getters, so an absent key becomes "" for strings, 0 for
     * ids and false for flags instead of throwing.
     */
    private static StickerCategory parseStickerDetail(String stickerResponse) {
        StickerCategory model = null;
        try {
            model = new StickerCategory();
            JSONObject sticker = new JSONObject(stickerResponse);
            model.setsctName(sticker.optString("sctName"));
            model.setsClId(sticker.optInt("sClId"));
            model.setsCtId(sticker.optInt("sCtId"));
            model.setCgBnrImg(sticker.optString("cgBnrImg"));
            model.setTxtColor(sticker.optString("txtColor"));
            model.setDcpn(sticker.optString("dcpn"));
            model.setFree(sticker.optBoolean("free"));
            model.setCgNw(sticker.optBoolean("cgNw"));
            model.setthmColor(sticker.optString("thmColor"));
            // optDouble gives NaN when "prz" is absent or not numeric, and the cast keeps it as
            // Float.NaN.
            model.setPrz((float) sticker.optDouble("prz"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return model;
    }

    /**
     * Collects the integers under tag. optInt coerces numeric strings and turns anything else into
     * 0, so ["4", "x", 9] gives [4, 0, 9].
     */
    private static ArrayList<Integer> parseIntList(String stickerCollection, String tag) {
        ArrayList<Integer> catIds = new ArrayList<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(stickerCollection);
            if (jsonObjectMain.has(tag)) {
                JSONArray jsonArray = jsonObjectMain.getJSONArray(tag);
                for (int i = 0; i < jsonArray.length(); i++) {
                    catIds.add(jsonArray.optInt(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return catIds;
    }

    /**
     * Starts a download only when SettingsState reports the device online; otherwise it returns
     * without doing anything. The request carries the parameters from StickerUtils and method type
     * 2. It runs on AsyncTask's shared thread pool rather than the default serial executor.
     */
    static void downloadStickers(int sCtId) {
        if (SettingsState.isOnline(App.getContext())) {
            String URL = StickerUtils.getDownLoadUrl();
            HashMap<String, String> nameValuePairs = StickerUtils.getStickerDownload(sCtId);
            StickerRequest stickerRequest = new StickerRequest(null, URL, 0, sCtId);
            stickerRequest.setContent(nameValuePairs);
            stickerRequest.setMethodType(2);
            new StickerSequenceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stickerRequest);
        }
    }

    /**
     * Keeps the order of sCtIds and looks each id up by its decimal string, because
     * parseAllSticker keys the map that way. For example, ids [3, 7, 3] with only "3" in the map
     * yield [category 3, category 3]: duplicates repeat and unknown ids vanish.
     */
    public static ArrayList<StickerCategory> generateStickerList(Map<String, StickerCategory> stickerCategoryHashMap, ArrayList<Integer> sCtIds) {
        ArrayList<StickerCategory> stickerCategories = new ArrayList<>();
        for (Integer categoryID : sCtIds) {
            if (stickerCategoryHashMap.containsKey(categoryID + ""))
                stickerCategories.add(stickerCategoryHashMap.get(categoryID + ""));
        }

        return stickerCategories;
    }

    /**
     * Parses "singleCategoryInfo" with strict getters. Each element replaces parsedResult, so only
     * the last element is returned, and an empty array returns null. Any missing key or wrong type
     * throws, and the call then returns null rather than a partly filled category.
     */
    public static StickerCategory getRingIdStricker(String stickerActivationResponse) {
        StickerCategory parsedResult = null;
        try {
            JSONObject jsonResponse = new JSONObject(stickerActivationResponse);
            JSONArray jsonArray = jsonResponse.getJSONArray("singleCategoryInfo");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject sticker = jsonArray.getJSONObject(i);
                parsedResult = new StickerCategory();
                parsedResult.setCgBnrImg(sticker.getString("cgBnrImg"));
                parsedResult.setTxtColor(sticker.getString("txtColor"));
                parsedResult.setsctName(sticker.getString("sctName"));
                parsedResult.setDtlImg(sticker.getString("dtlImg"));
                parsedResult.setIcn(sticker.getString("icn"));
                parsedResult.setDcpn(sticker.getString("dcpn"));
                parsedResult.setFree(sticker.getBoolean("free"));
                parsedResult.setCgNw(sticker.getBoolean("cgNw"));
                parsedResult.setPrz((float) sticker.getDouble("prz"));
                parsedResult.setsClId(sticker.getInt("sClId"));
                parsedResult.setsCtId(sticker.getInt("sCtId"));
                parsedResult.setRnk(sticker.getInt("rnk"));
                parsedResult.setthmColor(sticker.getString("thmColor"));
            }
            return parsedResult;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Map<String, StickerCategory> parseAllSticker(String result) {
        // ConcurrentHashMap accepts no null values, which the null check below guarantees.
        Map<String, StickerCategory> parsedItems = new ConcurrentHashMap<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(result);
            if (jsonObjectMain.has("catList")) {
                JSONArray jsonArray = jsonObjectMain.getJSONArray("catList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    StickerCategory sticker = parseStickerDetail(jsonArray.get(i).toString());
                    if (sticker != null)
                        parsedItems.put(sticker.getsCtId() + "", sticker);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedItems;
    }

    /**
     * Parses each element under tag into a full collection. An element that is not an object makes
     * getJSONObject throw, which ends the loop and keeps the collections already added.
     */
    public static ArrayList<StickerCollection> parseCollection(Map<String, StickerCategory> stickerCategoryHashMap, String stickerCollection, String tag) {
        ArrayList<StickerCollection> stickerCollections = new ArrayList<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(stickerCollection);
            if (jsonObjectMain.has(tag)) {
                JSONArray jsonArray = jsonObjectMain.getJSONArray(tag);

                for (int i = 0; i < jsonArray.length(); i++) {
                    StickerCollection model = parseCollectionObject(jsonArray.getJSONObject(i), stickerCategoryHashMap);

                    stickerCollections.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickerCollections;
    }

    /**
     * For each "dCatList" entry, sets the id, name, shape and category list only when that key is
     * present, so absent fields keep StickerCollection's defaults. "banner" entries become
     * reference categories holding just sClId and sCtId. A strict getter failing on a wrong type
     * ends the loop and returns what was parsed so far.
     */
    public static ArrayList<StickerCollection> parseHomeScreenSticker(Map<String, StickerCategory> stickerCategoryHashMap, String stickerCollection) {
        ArrayList<StickerCollection> parsedItems = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(stickerCollection);
            if (data.has("dCatList")) {
                JSONArray catList = data.getJSONArray("dCatList");
                for (int i = 0; i < catList.length(); i++) {
                    StickerCollection collection = new StickerCollection();
                    JSONObject jsonObject = new JSONObject(catList.get(i).toString());

                    if (jsonObject.has("id")) {
                        collection.setId(jsonObject.getInt("id"));
                    }
                    if (jsonObject.has("name")) {
                        collection.setName(jsonObject.getString("name"));
                    }
                    if (jsonObject.has("shp")) {
                        collection.setShape(jsonObject.getInt("shp"));
                    }

                    if (jsonObject.has("catIds")) {
                        collection.setStickerlist(generateStickerList(stickerCategoryHashMap, parseIntList(jsonObject.toString(), "catIds")));
                    }
                    if (jsonObject.has("banner")) {
                        collection.setStickerBannerList(parseBannerList(jsonObject.toString(), "banner"));
                    }
                    parsedItems.add(collection);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedItems;
    }

    /**
     * Reads only the first "dCatList" entry's catIds. An empty dCatList makes get(0) throw, which
     * is caught, so the result is an empty list.
     */
    public static ArrayList<Integer> parseHomeStickerIndividual(String homeStickerIndividual) {
        ArrayList<Integer> catIds = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(homeStickerIndividual);
            if (data.has("dCatList")) {
                JSONArray catList = data.getJSONArray("dCatList");
                JSONObject jsonObject = new JSONObject(catList.get(0).toString());
                if (jsonObject.has("catIds")) {

                    catIds = parseIntList(jsonObject.toString(), "catIds");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return catIds;
    }

    /**
     * Parses a single collection object under tag. It returns null when the tag is absent, when
     * its value is not an object, or when the text is invalid.
     */
    public static StickerCollection parseSpecifiqCollection(Map<String, StickerCategory> stickerCategoryHashMap,
                                                           String stickerCollection,
                                                           String tag) {
        ArrayList<StickerCollection> stickerCollections = new ArrayList<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(stickerCollection);
            if (jsonObjectMain.has(tag)) {
                return parseCollectionObject(jsonObjectMain.getJSONObject(tag), stickerCategoryHashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<StickerCollection> parseStickerLanguageCollection(Map<String, StickerCategory> stickerCategoryHashMap, String stickerCollection, String tag) {
        ArrayList<StickerCollection> stickerCollections = new ArrayList<>();
        try {
            JSONObject jsonObjectMain = new JSONObject(stickerCollection);
            if (jsonObjectMain.has(tag)) {
                JSONArray jsonArray = jsonObjectMain.getJSONArray(tag);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements are parsed without an id or banner. A non-object element ends the
                    // loop the same way it does in parseCollection.
                    stickerCollections.add(parseCollectionWithoutId(jsonArray.getJSONObject(i), stickerCategoryHashMap));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stickerCollections;
    }
}
