/*
 * Turns server JSON replies into channel, media, category and floating-menu objects, and fills the
 * static category maps held by ChannelHelper. getSingleChannelDTO parses one channel record, and
 * the list and grouping parsers loop over JSON arrays and call it or getSingleChannelDTONew for
 * each entry. getChannelCategoryDTOList fills categoryMapSecondary, and getChannelCategoryDTOs
 * copies weights from that map, so weights appear only after the first has run for those ids. The
 * grouping parsers write buckets into categoryMap or categoryMapTertiary and return them. Most
 * array parsers catch any exception, log its message and return what was built before the failure.
 */
package com.lantazo.channel.utils;

import com.lantazo.channel.services.model.ChannelCategoryDTO;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelMediaDTO;
import com.lantazo.live.services.model.LiveFloatingMenuDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods, and its shared state lives in the ChannelHelper maps, so results from
 * separate calls build up in those maps.
 */
public class ChannelParser {
    static {
        new Random();
    }

    /**
     * Adds a channel to a bucket at most once, keyed by channel id. Each new channel overwrites
     * the bucket's id, name and image, so the last channel added decides them. The name comes from
     * the channel's first category even in the 99 and 100 buckets, and a channel without categories
     * leaves the name as it was. A repeated id leaves the bucket untouched.
     */
    private static void addChannelToCategory(int catId, ChannelCategoryDTODummy cDummy, ChannelDTO channelDTO) {
        if (!cDummy.getDuplicateChannelDTOs().contains(channelDTO.getChannelId())) {
            cDummy.setCategoryId(catId);
            if (channelDTO.getChannelCategoryDTOList() != null && !channelDTO.getChannelCategoryDTOList().isEmpty()) {
                cDummy.setCategory(channelDTO.getChannelCategoryDTOList().get(0).getCategory());
            }
            cDummy.setImageUrl(channelDTO.getProfileImageUrl());
            cDummy.getChannelDTOs().add(channelDTO);
            cDummy.getDuplicateChannelDTOs().add(channelDTO.getChannelId());
            cDummy.getImgList().add(channelDTO.getProfileImageUrl());
        }

    }

    /**
     * Returns nothing; the parsed categories are visible only through categoryMapSecondary.
     * getJSONArray throws when "chnlCats" is absent, and that exception is caught and logged,
     * leaving the map unchanged.
     */
    public static void getChannelCategoryDTOList(JSONObject data) {
        try {
            JSONArray jSONArray = data.getJSONArray("chnlCats");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.optJSONObject(i);

                ChannelCategoryDTODummy channelCategoryDTO = new ChannelCategoryDTODummy();

                channelCategoryDTO.setCategoryId(jSONObject.optInt("catId"));
                channelCategoryDTO.setCategory(jSONObject.optString("cat"));
                channelCategoryDTO.setWeight(jSONObject.optInt("wt"));
                channelCategoryDTO.setVerticleWeight(jSONObject.optInt("vwt"));
                channelCategoryDTO.setHorizontalWeight(jSONObject.optInt("hwt"));
                channelCategoryDTO.setTotalCount(jSONObject.optInt("chCnt"));
                channelCategoryDTO.setImageUrl(jSONObject.optString("bn"));
                // Keyed by category id, so a later entry with the same id replaces the earlier
                // one. Entries already stored by earlier calls stay in the map.
                ChannelHelper.categoryMapSecondary.put(channelCategoryDTO.getCategoryId(), channelCategoryDTO);
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }
    }

    /**
     * Removes duplicate category ids, and the last entry for an id wins. For example, entries with
     * catId 5, 7, 5 give two objects, and the one for 5 comes from the third entry. The result
     * follows HashMap iteration order, not array order. A null array throws inside the try and
     * yields an empty list.
     */
    public static ArrayList<ChannelCategoryDTO> getChannelCategoryDTOs(JSONArray jSONArray) {

        HashMap<Integer, ChannelCategoryDTO> dupMapCheck = new HashMap<>();

        try {
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.optJSONObject(i);

                ChannelCategoryDTO channelCategoryDTO = new ChannelCategoryDTO();

                channelCategoryDTO.setCategoryId(jSONObject.optInt("catId"));
                channelCategoryDTO.setCategory(jSONObject.optString("cat"));
                channelCategoryDTO.setWeight(jSONObject.optInt("wt"));
                channelCategoryDTO.setTotalCount(jSONObject.optInt("chCnt"));
                // Horizontal and vertical weights are not read from this JSON. They come only from
                // categoryMapSecondary, so a category not yet seen by getChannelCategoryDTOList
                // keeps its default weights.
                final ChannelCategoryDTODummy cdto = ChannelHelper.categoryMapSecondary.get(channelCategoryDTO.getCategoryId());
                if (cdto != null) {
                    channelCategoryDTO.setHorizontalWeight(cdto.getHorizontalWeight());
                    channelCategoryDTO.setVerticleWeight(cdto.getVerticleWeight());
                }
                dupMapCheck.put(channelCategoryDTO.getCategoryId(), channelCategoryDTO);

            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }
        ArrayList<ChannelCategoryDTO> channelCategoryDTOList = new ArrayList<>(dupMapCheck.values());
        return channelCategoryDTOList;
    }

    /**
     * A null array or a non-object element throws inside the try. The list then holds only the
     * entries parsed before the failure.
     */
    public static ArrayList<ChannelMediaDTO> getChannelMediaDTOs(JSONArray jSONArray) {

        ArrayList<ChannelMediaDTO> channelMediaDTOList = new ArrayList<>();

        try {

            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.optJSONObject(i);

                ChannelMediaDTO channelDTO = getSingleChannelMediaDTO(jSONObject);
                channelMediaDTOList.add(channelDTO);
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }

        return channelMediaDTOList;
    }

    /**
     * Has no try/catch, so any exception from nested parsing or the category lookup below reaches
     * the caller. In the parseChannelData methods and in parseChannelDataNewImpl, that ends the
     * whole loop.
     */
    public static ChannelDTO getSingleChannelDTO(JSONObject jSONObject) {

        ChannelDTO channelDTO = new ChannelDTO();

        channelDTO.setChannelId(jSONObject.optString("chnlId"));
        channelDTO.setChannelOwnerId(jSONObject.optLong("ownerId"));
        channelDTO.setChannelTitle(jSONObject.optString("ttl"));
        channelDTO.setChannelDescription(jSONObject.optString("desc"));
        // The category setter runs only when the key exists. Without it the list keeps whatever
        // ChannelDTO starts with.
        if (jSONObject.has("chnlCats")) {
            channelDTO.setChannelCategoryDTOList(getChannelCategoryDTOs(jSONObject.optJSONArray("chnlCats")));
        }

        channelDTO.setProfileImageUrl(jSONObject.optString("prIm"));
        channelDTO.setProfileImageHeight(jSONObject.optInt("prImH"));
        channelDTO.setProfileImageWidth(jSONObject.optInt("prImW"));
        channelDTO.setProfileImageId(jSONObject.optString("prImId"));
        channelDTO.setCoverImageUrl(jSONObject.optString("cIm"));
        channelDTO.setCoverImageId(jSONObject.optString("cImId"));
        channelDTO.setCoverImageHeight(jSONObject.optInt("cImH"));
        channelDTO.setCoverImageWidth(jSONObject.optInt("cImW"));
        channelDTO.setCoverImageXaxisPosition(jSONObject.optInt("cImX"));
        channelDTO.setTotalViewerCount(jSONObject.optInt("vwc"));
        channelDTO.setCoverImageYaxisPosition(jSONObject.optInt("cImY"));
        channelDTO.setChannelStatus(jSONObject.optInt("chnlSts"));
        if (jSONObject.has("chnlMedia")) {
            channelDTO.setChannelMediaDTOList(getChannelMediaDTOs(jSONObject.optJSONArray("chnlMedia")));
        }
        // Missing keys fall back to these explicit defaults: channel type 1, registration type 3,
        // and codec 3 below.
        channelDTO.setSubscriberCount(jSONObject.optLong("subCount", 0L));
        channelDTO.setSubscriptionTime(jSONObject.optLong("subTime", 0L));
        channelDTO.setChannelIp(jSONObject.optString("chnlIp", ""));
        channelDTO.setChannelPort(jSONObject.optInt("chnlPrt"));
        channelDTO.setStreamServerIp(jSONObject.optString("strmIP", ""));
        channelDTO.setStreamServerPort(jSONObject.optInt("strmPrt", 0));
        channelDTO.setChannelType(jSONObject.optInt("chType", 1));
        channelDTO.setRegType(jSONObject.optInt("regType", 3));
        channelDTO.setCreationTime(jSONObject.optLong("ctm", 0L));
        channelDTO.setCountry(jSONObject.optString("cnty", ""));
        channelDTO.setVerified(jSONObject.optBoolean("isVerified", false));
        channelDTO.setChannelShareable(jSONObject.optBoolean("isChnlShrbl", false));

        channelDTO.setCodec(jSONObject.optInt("codec", 3));

        // Type 3 channels get id 100, the same key parseChannelDataNewImpl uses for its type 3
        // bucket. Every other channel needs at least one parsed category, because get(0) throws on
        // an empty or absent list.
        if (channelDTO.getChannelType() == 3) {
            channelDTO.setCatagoryId(100);
        } else {
            channelDTO.setCatagoryId(channelDTO.getChannelCategoryDTOList().get(0).getCategoryId());
        }

        return channelDTO;
    }

    /**
     * Reads the same scalar fields as getSingleChannelDTO but skips categories, media, codec and
     * category id, so those keep ChannelDTO defaults. The grouped parsers use it because the
     * enclosing category object supplies the grouping, and it cannot fail on a channel without
     * categories.
     */
    public static ChannelDTO getSingleChannelDTONew(JSONObject jSONObject) {

        ChannelDTO channelDTO = new ChannelDTO();

        channelDTO.setChannelId(jSONObject.optString("chnlId"));
        channelDTO.setChannelOwnerId(jSONObject.optLong("ownerId"));
        channelDTO.setChannelTitle(jSONObject.optString("ttl"));
        channelDTO.setChannelDescription(jSONObject.optString("desc"));

        channelDTO.setProfileImageUrl(jSONObject.optString("prIm"));
        channelDTO.setProfileImageHeight(jSONObject.optInt("prImH"));
        channelDTO.setProfileImageWidth(jSONObject.optInt("prImW"));
        channelDTO.setProfileImageId(jSONObject.optString("prImId"));
        channelDTO.setCoverImageUrl(jSONObject.optString("cIm"));
        channelDTO.setCoverImageId(jSONObject.optString("cImId"));
        channelDTO.setCoverImageHeight(jSONObject.optInt("cImH"));
        channelDTO.setCoverImageWidth(jSONObject.optInt("cImW"));
        channelDTO.setCoverImageXaxisPosition(jSONObject.optInt("cImX"));
        channelDTO.setTotalViewerCount(jSONObject.optInt("vwc"));
        channelDTO.setCoverImageYaxisPosition(jSONObject.optInt("cImY"));
        channelDTO.setChannelStatus(jSONObject.optInt("chnlSts"));
        channelDTO.setSubscriberCount(jSONObject.optLong("subCount", 0L));
        channelDTO.setSubscriptionTime(jSONObject.optLong("subTime", 0L));
        channelDTO.setChannelIp(jSONObject.optString("chnlIp", ""));
        channelDTO.setChannelPort(jSONObject.optInt("chnlPrt"));
        channelDTO.setStreamServerIp(jSONObject.optString("strmIP", ""));
        channelDTO.setStreamServerPort(jSONObject.optInt("strmPrt", 0));
        channelDTO.setChannelType(jSONObject.optInt("chType", 1));
        channelDTO.setRegType(jSONObject.optInt("regType", 3));
        channelDTO.setCreationTime(jSONObject.optLong("ctm", 0L));
        channelDTO.setCountry(jSONObject.optString("cnty", ""));
        channelDTO.setVerified(jSONObject.optBoolean("isVerified", false));
        channelDTO.setChannelShareable(jSONObject.optBoolean("isChnlShrbl", false));

        return channelDTO;
    }

    /**
     * Most fields are set only when their key exists, so absent keys keep ChannelMediaDTO's
     * defaults rather than optInt's 0 or optString's empty string. Channel type, description and
     * start time are always set, with explicit defaults.
     */
    public static ChannelMediaDTO getSingleChannelMediaDTO(JSONObject jSONObject) {

        ChannelMediaDTO channelMediaDTO = new ChannelMediaDTO();

        if (jSONObject.has("chnlId")) {
            channelMediaDTO.setChannelId(jSONObject.optString("chnlId"));
        }
        if (jSONObject.has("ownerId")) {
            channelMediaDTO.setChannelOwnerId(jSONObject.optLong("ownerId"));
        }
        if (jSONObject.has("ttl")) {
            channelMediaDTO.setMediaTitle(jSONObject.optString("ttl"));
        }
        if (jSONObject.has("artist")) {
            channelMediaDTO.setMediaArtistName(jSONObject.optString("artist"));
        }
        if (jSONObject.has("mediaId")) {
            channelMediaDTO.setMediaId(jSONObject.optString("mediaId"));
        }
        if (jSONObject.has("mediaType")) {
            channelMediaDTO.setMediaType(jSONObject.optInt("mediaType"));
        }
        if (jSONObject.has("mediaUrl")) {
            channelMediaDTO.setMediaStreamUrl(jSONObject.optString("mediaUrl"));
        }
        if (jSONObject.has("thmbImgUrl")) {
            channelMediaDTO.setMediaThumbImageUrl(jSONObject.optString("thmbImgUrl"));
        }
        if (jSONObject.has("thmbImgH")) {
            channelMediaDTO.setMediaThumbImageHeight(jSONObject.optInt("thmbImgH"));
        }
        if (jSONObject.has("thmbImgW")) {
            channelMediaDTO.setMediaThumbImageWidth(jSONObject.optInt("thmbImgW"));
        }
        if (jSONObject.has("drtn")) {
            channelMediaDTO.setMediaDurationInMs(jSONObject.optLong("drtn"));
        }
        if (jSONObject.has("sts")) {
            channelMediaDTO.setMediaStatus(jSONObject.optInt("sts"));
        }
        channelMediaDTO.setChannelType(jSONObject.optInt("chType", 0));
        channelMediaDTO.setChannelDescription(jSONObject.optString("desc", ""));
        channelMediaDTO.setMediaStartTime(jSONObject.optLong("stTime", 0L));
        return channelMediaDTO;
    }

    /**
     * The caller owns channelIdSet, and this method adds every id it accepts, so repeated calls,
     * such as one per page, skip channels seen before. For example, with a set holding {a} and a
     * list of a, b, b, it returns [b] and leaves the set as {a, b}.
     */
    public static ArrayList<ChannelDTO> parseChannelData(JSONObject jSONObject, HashSet<String> channelIdSet) {

        ArrayList<ChannelDTO> channelDTOList = new ArrayList<ChannelDTO>();

        try {

            // A false or absent success flag returns an empty list without reading the array.
            if (!jSONObject.optBoolean(ApiKeys.success)) {
                return channelDTOList;
            }

            JSONArray jsonArray = jSONObject.optJSONArray("chnlList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(i);

                // Every entry is fully parsed before the duplicate check, so a bad record throws
                // even when its id would have been skipped.
                ChannelDTO channelDTO = getSingleChannelDTO(optJSONObject);
                if (!channelIdSet.contains(channelDTO.getChannelId())) {
                    channelDTOList.add(channelDTO);
                    channelIdSet.add(channelDTO.getChannelId());
                }
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }

        return channelDTOList;
    }

    /**
     * Adds to the shared categoryMap without clearing it and returns that same map, so buckets and
     * channels build up across calls. Unlike parseChannelData, it does not check the success flag.
     * One channel can land in up to three buckets: a channel with first category 4, a subscription
     * time above 0 and type 3 goes into buckets 4, 99 and 100.
     */
    public static ConcurrentHashMap<Integer, ChannelCategoryDTODummy> parseChannelDataNewImpl(JSONObject jSONObject) {

        try {
            JSONArray jsonArray = jSONObject.optJSONArray("chnlList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                ChannelDTO channelDTO = getSingleChannelDTO(optJSONObject);

                if (channelDTO.getChannelCategoryDTOList() != null && channelDTO.getChannelCategoryDTOList().size() > 0) {

                    int catId = channelDTO.getChannelCategoryDTOList().get(0).getCategoryId();

                    // Only a new bucket takes its weights, from the first category of the channel
                    // that created it. Later channels in that bucket do not change them.
                    if (!ChannelHelper.categoryMap.containsKey(catId)) {
                        ChannelCategoryDTODummy cDummy = new ChannelCategoryDTODummy();

                        cDummy.setVerticleWeight(channelDTO.getChannelCategoryDTOList().get(0).getVerticleWeight());
                        cDummy.setHorizontalWeight(channelDTO.getChannelCategoryDTOList().get(0).getHorizontalWeight());

                        ChannelHelper.categoryMap.put(catId, cDummy);
                    }

                    addChannelToCategory(catId, ChannelHelper.categoryMap.get(catId), channelDTO);

                }

                if (channelDTO.getSubscriptionTime() > 0L) { // subscribed channel key => 99

                    // The 99 and 100 buckets are created without weights, so they keep
                    // ChannelCategoryDTODummy defaults.
                    if (!ChannelHelper.categoryMap.containsKey(99)) {
                        ChannelCategoryDTODummy cDummy = new ChannelCategoryDTODummy();
                        ChannelHelper.categoryMap.put(99, cDummy);
                    }

                    addChannelToCategory(99, ChannelHelper.categoryMap.get(99), channelDTO);
                }

                if (channelDTO.getChannelType() == 3) { // channel type 3 key => 100

                    if (!ChannelHelper.categoryMap.containsKey(100)) {
                        ChannelCategoryDTODummy cDummy = new ChannelCategoryDTODummy();
                        ChannelHelper.categoryMap.put(100, cDummy);
                    }
                    addChannelToCategory(100, ChannelHelper.categoryMap.get(100), channelDTO);

                }

            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }
        return ChannelHelper.categoryMap;
    }

    /**
     * Builds one new bucket per category entry and puts it into categoryMap. That replaces any
     * bucket already stored under the id, including ones filled by parseChannelDataNewImpl, rather
     * than appending to it. Image fields are not set here.
     */
    public static ArrayList<ChannelCategoryDTODummy> parseChannelDataNewImplUpdate(JSONObject jSONObject) {
        ArrayList<ChannelCategoryDTODummy> channelDTOList = new ArrayList<>();

        try {

            JSONArray jsonArray = jSONObject.optJSONArray("chnlCats");

            for (int i = 0; i < jsonArray.length(); i++) {
                ChannelCategoryDTODummy channelCategoryDTODummy = new ChannelCategoryDTODummy();
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                channelCategoryDTODummy.setCategory(optJSONObject.optString("cat", ""));
                channelCategoryDTODummy.setCategoryId(optJSONObject.optInt("catId"));
                channelCategoryDTODummy.setVerticleWeight(optJSONObject.optInt("vwt"));
                channelCategoryDTODummy.setHorizontalWeight(optJSONObject.optInt("hwt"));

                // A category without "chnlList" throws here, before the put below. That category
                // is then absent from both the map and the returned list, and later categories are
                // not read.
                JSONArray jsonArray2 = optJSONObject.optJSONArray("chnlList");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    final ChannelDTO channelDTO = getSingleChannelDTONew(jsonArray2.optJSONObject(j));

                    // Duplicate ids are removed only within this category. The same channel can
                    // still appear under several categories.
                    if (!channelCategoryDTODummy.getDuplicateChannelDTOs().contains(channelDTO.getChannelId())) {
                        channelCategoryDTODummy.getDuplicateChannelDTOs().add(channelDTO.getChannelId());
                        channelCategoryDTODummy.getChannelDTOs().add(channelDTO);
                    }
                }
                ChannelHelper.categoryMap.put(channelCategoryDTODummy.getCategoryId(), channelCategoryDTODummy);
                channelDTOList.add(channelCategoryDTODummy);
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }


        return channelDTOList;
    }

    /**
     * Has no try/catch, so a missing "chnlCats" array throws to the caller instead of returning an
     * empty list.
     */
    public static ArrayList<LiveFloatingMenuDto> parseFloatingMenuList(JSONObject jsonObject) {
        ArrayList<LiveFloatingMenuDto> floatingMenuList = new ArrayList<>();
        final JSONArray jsonArray = jsonObject.optJSONArray("chnlCats");
        for (int i = 0; i < jsonArray.length(); i++) {
            final LiveFloatingMenuDto channelCategoryDTO = new LiveFloatingMenuDto();
            final JSONObject jSONObject = jsonArray.optJSONObject(i);
            channelCategoryDTO.setTargetId(jSONObject.optLong("catId"));
            channelCategoryDTO.setName(jSONObject.optString("cat"));
            channelCategoryDTO.setInterval(jSONObject.optInt(ApiKeys.interval));
            channelCategoryDTO.setHorizontalWeight(jSONObject.optInt("hwt"));
            channelCategoryDTO.setBanner(jSONObject.optString("bn"));
            final JSONArray menuImageArray = jSONObject.optJSONArray("imgList");
            // Entries without a non-empty "imgList" are left out of the result entirely, not added
            // with an empty image list.
            if (menuImageArray != null && menuImageArray.length() > 0) {
                ArrayList<String> imgList = new ArrayList<>();
                for (int j = 0; j < menuImageArray.length(); j++) {
                    imgList.add(menuImageArray.optString(j));
                }
                channelCategoryDTO.setImageList(imgList);
                floatingMenuList.add(channelCategoryDTO);
            }
        }
        return floatingMenuList;
    }

    /**
     * Keys each bucket in categoryMapTertiary by the entry's "type" value, defaulting to 0, not by
     * its category id. The bucket's category id is never set. Two entries with the same type both
     * appear in the returned list, but the map keeps only the later one.
     */
    public static ArrayList<ChannelCategoryDTODummy> parseGroupChannelDataNewImpl(JSONObject jSONObject) {
        ArrayList<ChannelCategoryDTODummy> channelDTOList = new ArrayList<>();

        try {

            JSONArray jsonArray = jSONObject.optJSONArray("chnlCats");

            for (int i = 0; i < jsonArray.length(); i++) {
                ChannelCategoryDTODummy channelCategoryDTODummy = new ChannelCategoryDTODummy();
                JSONObject optJSONObject = jsonArray.optJSONObject(i);
                channelCategoryDTODummy.setCategory(optJSONObject.optString("cat", ""));
                int catId = optJSONObject.optInt("type", 0);

                JSONArray jsonArray2 = optJSONObject.optJSONArray("chnlList");

                for (int j = 0; j < jsonArray2.length(); j++) {
                    final ChannelDTO channelDTO = getSingleChannelDTONew(jsonArray2.optJSONObject(j));

                    if (!channelCategoryDTODummy.getDuplicateChannelDTOs().contains(channelDTO.getChannelId())) {
                        channelCategoryDTODummy.getDuplicateChannelDTOs().add(channelDTO.getChannelId());
                        channelCategoryDTODummy.getChannelDTOs().add(channelDTO);
                    }
                }
                ChannelHelper.categoryMapTertiary.put(catId, channelCategoryDTODummy);
                channelDTOList.add(channelCategoryDTODummy);
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }
        return channelDTOList;
    }

    /**
     * Unlike the overload that takes an id set, keeps duplicate channels and preserves array
     * order. A false or absent success flag still gives an empty list.
     */
    public static ArrayList<ChannelDTO> parseChannelData(JSONObject jSONObject) {

        ArrayList<ChannelDTO> channelDTOList = new ArrayList<ChannelDTO>();

        try {

            if (!jSONObject.optBoolean(ApiKeys.success)) {
                return channelDTOList;
            }
            JSONArray jsonArray = jSONObject.optJSONArray("chnlList");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject optJSONObject = jsonArray.optJSONObject(i);

                final ChannelDTO singleChannelDTO = getSingleChannelDTO(optJSONObject);
                channelDTOList.add(singleChannelDTO);
            }

        } catch (Exception ex) {
            ShareHelper.errorLog("ChannelParser", ex.getMessage());
        }

        return channelDTOList;
    }
}
