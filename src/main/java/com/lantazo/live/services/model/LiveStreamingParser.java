/*
 * Converts JSON responses from the live-streaming service into DTOs, and writes gift and room data
 * into shared caches on LiveUtils. The stream-list parsers walk an array of entries and skip any
 * whose "utId" is not positive or matches an id taken from UserHelper. Most of them build each
 * stream DTO through getLiveUserDto, so those lists share one field mapping. Most overloads that
 * take a HashSet use it as caller-owned memory of ids already shown, so paged calls sharing one
 * set do not repeat items. parseRoomList keeps static buffers across calls and publishes rooms
 * only once its SequenceTracker reports every part received.
 */
package com.lantazo.live.services.model;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.model.CoinBundle;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveStreamingParser {
    private static String TAG = LiveStreamingParser.class.getSimpleName();

    /**
     * TAG_NEW and TAG_Mixed_Data are public log tags. In this file TAG_NEW marks the donation-gift
     * debug line and TAG_Mixed_Data marks errors in parseLiveChannelMixedData, while the private
     * TAG labels the other logs.
     */
    public static String TAG_NEW = "LiveNewParserLog";
    public static String TAG_Mixed_Data = "tag_mixed_data";
    static Random random = new Random();

    /**
     * Fills the given DTO in place and returns that same instance, so callers pass a fresh object
     * and keep the return value. Every field is read with an opt method, so a missing key yields
     * the library default: "" for strings, 0 for numbers, false for booleans and NaN for "wgt"
     * through optDouble. There is no try/catch here. An exception propagates to the calling list
     * parser, whose catch ends its loop and returns the items gathered so far.
     */
    public static LiveStreamingUserDTO getLiveUserDto(LiveStreamingUserDTO liveStreamingUserDTO, JSONObject m_jsonObjLiveUser) {
        liveStreamingUserDTO.setViewerServerIp(m_jsonObjLiveUser.optString("vwrIp"));
        liveStreamingUserDTO.setViewerServerPort(m_jsonObjLiveUser.optInt("vwrPort"));
        liveStreamingUserDTO.setName(m_jsonObjLiveUser.optString("fn"));
        liveStreamingUserDTO.setUtId(m_jsonObjLiveUser.optLong("utId"));
        liveStreamingUserDTO.setProfileImgUrl(m_jsonObjLiveUser.optString("prIm"));
        liveStreamingUserDTO.setTitle(m_jsonObjLiveUser.optString("ttl"));
        liveStreamingUserDTO.setStreamingServerIp(m_jsonObjLiveUser.optString("streamIp"));
        liveStreamingUserDTO.setStreamingServerPort(m_jsonObjLiveUser.optInt("streamPort"));
        liveStreamingUserDTO.setStreamId(m_jsonObjLiveUser.optString("streamId"));
        liveStreamingUserDTO.setCountry(m_jsonObjLiveUser.optString("cnty"));
        liveStreamingUserDTO.setStartTime(m_jsonObjLiveUser.optLong("stTm"));
        liveStreamingUserDTO.setEndTime(m_jsonObjLiveUser.optLong("endTm"));
        liveStreamingUserDTO.setViewCount(m_jsonObjLiveUser.optLong("vwc"));
        liveStreamingUserDTO.setCoinCount(m_jsonObjLiveUser.optLong("cnc"));
        liveStreamingUserDTO.setFollowerCount(m_jsonObjLiveUser.optLong("followerCount"));
        liveStreamingUserDTO.setIsFollowing(m_jsonObjLiveUser.optBoolean("isFollowing"));
        liveStreamingUserDTO.setGiftOn(m_jsonObjLiveUser.optInt("giftOn"));
        liveStreamingUserDTO.setIsLiveNow(m_jsonObjLiveUser.optBoolean("isLive"));
        liveStreamingUserDTO.setRingID(m_jsonObjLiveUser.optString(ApiKeys.uniqueUserId));
        liveStreamingUserDTO.setChatServerIp(m_jsonObjLiveUser.optString("chatServerIp"));
        liveStreamingUserDTO.setChatServerPort(m_jsonObjLiveUser.optInt("chatServerPort"));
        // Integer flags become booleans by comparing with 1. A value of 1 gives true, while 0, a
        // missing key or any other value such as 2 gives false.
        liveStreamingUserDTO.setIncomingCallOn(m_jsonObjLiveUser.optInt("inCallOn") == 1 ? true : false);
        liveStreamingUserDTO.setIncomingCallChargable(m_jsonObjLiveUser.optInt("callChrg") == 1 ? true : false);
        liveStreamingUserDTO.setRoomID(m_jsonObjLiveUser.optLong("rmid"));
        liveStreamingUserDTO.setMediaType(m_jsonObjLiveUser.optInt("mType"));
        liveStreamingUserDTO.setRegType(m_jsonObjLiveUser.optInt("regType"));
        liveStreamingUserDTO.setWeight(m_jsonObjLiveUser.optDouble("wgt"));
        liveStreamingUserDTO.setDonation_page_id(m_jsonObjLiveUser.optLong("dnPgId"));
        liveStreamingUserDTO.setHasRecordedLive(m_jsonObjLiveUser.optBoolean("rcLive"));
        liveStreamingUserDTO.setIsTop(m_jsonObjLiveUser.optInt("isTop"));
        liveStreamingUserDTO.setSpecialUserType(m_jsonObjLiveUser.optInt("vipSts"));
        liveStreamingUserDTO.setHelpDeskType(m_jsonObjLiveUser.optInt("hlpDskSts"));
        // The help-desk category is parsed only when the key exists. If its value is not a JSON
        // object, optJSONObject yields null, parseHelpDeskCategoryDTO returns null for it and the
        // DTO stores null. Without the key, the DTO's category is not touched.
        if (m_jsonObjLiveUser.has("hlpDskCat")) {
            JSONObject helpDeskJObj = m_jsonObjLiveUser.optJSONObject("hlpDskCat");
            liveStreamingUserDTO.setHelpDeskCategoryDTO(parseHelpDeskCategoryDTO(helpDeskJObj));
        }
        // "vrfSts" defaults to 0, so a response without it leaves the user unverified.
        liveStreamingUserDTO.setVerified(m_jsonObjLiveUser.optInt("vrfSts", 0) == 1 ? true : false);

        liveStreamingUserDTO.setLiveState();
        // Profile type comes from one of two places. When "dnPgInfo" is present, the DTO is marked
        // as a donation page: the nested "pType" is used, and the nested name and utId are stored
        // apart from the streamer's own. Otherwise the top-level "utTyp" is used. A "dnPgInfo"
        // value that is not an object leaves jObjDonationPage null and throws on the next line.
        if (m_jsonObjLiveUser.has("dnPgInfo")) {
            JSONObject jObjDonationPage = m_jsonObjLiveUser.optJSONObject("dnPgInfo");
            liveStreamingUserDTO.setDonationPage(true);
            liveStreamingUserDTO.setDonation_page_name(jObjDonationPage.optString(ApiKeys.firstName));
            liveStreamingUserDTO.setProfileType(jObjDonationPage.optInt("pType"));
            liveStreamingUserDTO.setDonation_page_utid(jObjDonationPage.optLong("utId"));
        } else {
            liveStreamingUserDTO.setProfileType(m_jsonObjLiveUser.optInt("utTyp"));
        }
        liveStreamingUserDTO.setLotteryId(m_jsonObjLiveUser.optLong("ltrId"));
        liveStreamingUserDTO.setEventType(m_jsonObjLiveUser.optInt("eTyp"));
        return liveStreamingUserDTO;
    }

    /**
     * Merges a gift catalogue response into LiveUtils.giftProductCache and returns nothing. Four
     * product arrays are read in turn: gifts, donationGifts, lotteryGifts and goldCoinGifts. Each
     * product goes into the cache map under its id as text, so an id from a later array, or one
     * already cached, is replaced by the newer DTO. The id lists after that replace the cache's
     * lists only when present and non-empty. Any exception is logged and skips all remaining
     * steps, leaving the changes made before it in the cache.
     */
    public static void parseGiftProducts(JSONObject mainJObj) {
        try {
            JSONArray giftProdutsJArry = mainJObj.optJSONArray("gifts");
            // An absent key gives null from optJSONArray and an empty array has length 0, and both
            // skip the block. optJSONObject returns null for an element that is not an object, so
            // the next optInt call throws into the outer catch.
            if (giftProdutsJArry != null && giftProdutsJArry.length() > 0) {
                for (int i = 0; i < giftProdutsJArry.length(); i++) {
                    JSONObject giftProductObject = giftProdutsJArry.optJSONObject(i);
                    LiveGiftProductDTO liveGiftProductDTO = new LiveGiftProductDTO();

                    liveGiftProductDTO.setProductId(giftProductObject.optInt("giftId"));
                    liveGiftProductDTO.setProductName(giftProductObject.optString("name"));
                    liveGiftProductDTO.setPriceCoinQuantity(giftProductObject.optInt("coinQt"));
                    liveGiftProductDTO.setWeight(giftProductObject.optInt("wt"));
                    // The map key is the integer id as text, for example giftId 17 becomes "17".
                    // All four product loops use this form, so entries with the same giftId in
                    // different arrays share one slot, and the last array read wins.
                    LiveUtils.giftProductCache.getGiftProductListMap().put(liveGiftProductDTO.getProductId() + "", liveGiftProductDTO);
                }
            }

            JSONArray donationGiftProdutsJArry = mainJObj.optJSONArray("donationGifts");
            if (donationGiftProdutsJArry != null && donationGiftProdutsJArry.length() > 0) {
                for (int j = 0; j < donationGiftProdutsJArry.length(); j++) {
                    JSONObject donationObject = donationGiftProdutsJArry.optJSONObject(j);
                    LiveGiftProductDTO liveGiftProductDTO = new LiveGiftProductDTO();

                    liveGiftProductDTO.setProductId(donationObject.optInt("giftId"));
                    liveGiftProductDTO.setProductName(donationObject.optString("name"));
                    liveGiftProductDTO.setPriceCoinQuantity(donationObject.optInt("coinQt"));
                    liveGiftProductDTO.setWeight(donationObject.optInt("wt"));
                    // Donation gifts also carry an equivalent price and its currency. optDouble
                    // leaves NaN when "eqvlntPrc" is missing.
                    liveGiftProductDTO.setEquivalentPrice(donationObject.optDouble("eqvlntPrc"));
                    liveGiftProductDTO.setPriceCurrency(donationObject.optString("prcCurncy"));
                    ShareHelper.debugLog(TAG_NEW,"Saving donationObject id " + liveGiftProductDTO.getProductId());
                    LiveUtils.giftProductCache.getGiftProductListMap().put(liveGiftProductDTO.getProductId() + "", liveGiftProductDTO);
                }
            }
            JSONArray lotteryGiftProductsJArry = mainJObj.optJSONArray("lotteryGifts");
            if (lotteryGiftProductsJArry != null && lotteryGiftProductsJArry.length() > 0) {
                for (int j = 0; j < lotteryGiftProductsJArry.length(); j++) {
                    JSONObject lotteryGiftObject = lotteryGiftProductsJArry.optJSONObject(j);
                    LiveGiftProductDTO liveGiftProductDTO = new LiveGiftProductDTO();

                    liveGiftProductDTO.setProductId(lotteryGiftObject.optInt("giftId"));
                    liveGiftProductDTO.setProductName(lotteryGiftObject.optString("name"));
                    liveGiftProductDTO.setPriceCoinQuantity(lotteryGiftObject.optInt("coinQt"));
                    liveGiftProductDTO.setWeight(lotteryGiftObject.optInt("wt"));
                    // Lottery gifts add quantity, individual price and package id on top of the
                    // fields common to all gifts.
                    liveGiftProductDTO.setmQuantity(lotteryGiftObject.optInt("ltrQntt"));
                    liveGiftProductDTO.setmInvidualPrice(lotteryGiftObject.optInt("ltrPrc"));
                    liveGiftProductDTO.setPackageId(lotteryGiftObject.optInt("pkgId"));

                    LiveUtils.giftProductCache.getGiftProductListMap().put(liveGiftProductDTO.getProductId() + "", liveGiftProductDTO);
                }
            }

            JSONArray goldCoinGiftsJArry = mainJObj.optJSONArray("goldCoinGifts");
            if (goldCoinGiftsJArry != null && goldCoinGiftsJArry.length() > 0) {
                for (int j = 0; j < goldCoinGiftsJArry.length(); j++) {
                    JSONObject lotteryGiftObject = goldCoinGiftsJArry.optJSONObject(j);
                    LiveGiftProductDTO liveGiftProductDTO = new LiveGiftProductDTO();

                    liveGiftProductDTO.setProductId(lotteryGiftObject.optInt("giftId"));
                    liveGiftProductDTO.setProductName(lotteryGiftObject.optString("name"));
                    // Gold-coin gifts store the coin quantity as a double through a separate
                    // setter and get gift type 2. The other three loops never call setGiftType.
                    liveGiftProductDTO.setPriceCoinQuantityDouble(lotteryGiftObject.optDouble("coinQt"));
                    liveGiftProductDTO.setGiftType(2);
                    liveGiftProductDTO.setWeight(lotteryGiftObject.optInt("wt"));
                    liveGiftProductDTO.setmQuantity(lotteryGiftObject.optInt("ltrQntt"));
                    liveGiftProductDTO.setmInvidualPrice(lotteryGiftObject.optInt("ltrPrc"));
                    liveGiftProductDTO.setPackageId(lotteryGiftObject.optInt("pkgId"));

                    LiveUtils.giftProductCache.getGiftProductListMap().put(liveGiftProductDTO.getProductId() + "", liveGiftProductDTO);
                }
            }

            // The cache update time is overwritten on every call that gets this far, and becomes 0
            // when the response has no "ut". It is set after the product loops, so a throw in one
            // of them leaves the previous time in place.
            LiveUtils.giftProductCache.setUpdateTime(mainJObj.optLong("ut", 0));

            // Each id list below follows the same pattern: build a fresh ArrayList from the array
            // and hand it to the cache. An absent or empty array leaves the cache's previous list
            // as it was, so a response cannot empty a list through this method.
            JSONArray donationTypesGiftJArry = mainJObj.optJSONArray("onlineGiftIds");
            if (donationTypesGiftJArry != null && donationTypesGiftJArry.length() > 0) {
                ArrayList<Integer> onlineGiftIdsList = new ArrayList<>();
                for (int j = 0; j < donationTypesGiftJArry.length(); j++) {
                    // optInt returns 0 for an element that is not a number, so such an element
                    // appears in the list as id 0.
                    onlineGiftIdsList.add(donationTypesGiftJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setOnlineGiftIds(onlineGiftIdsList);
            }

            JSONArray offlineTypesGiftJArry = mainJObj.optJSONArray("offlineGiftIds");
            if (offlineTypesGiftJArry != null && offlineTypesGiftJArry.length() > 0) {
                ArrayList<Integer> offlineGiftIdsList = new ArrayList<>();
                for (int j = 0; j < offlineTypesGiftJArry.length(); j++) {
                    offlineGiftIdsList.add(offlineTypesGiftJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setOfflineGiftIds(offlineGiftIdsList);
            }

            JSONArray donationGiftIdsJArry = mainJObj.optJSONArray("donationGiftIds");
            if (donationGiftIdsJArry != null && donationGiftIdsJArry.length() > 0) {
                ArrayList<Integer> donationGiftIdsList = new ArrayList<>();
                for (int j = 0; j < donationGiftIdsJArry.length(); j++) {
                    donationGiftIdsList.add(donationGiftIdsJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setDonationGiftIds(donationGiftIdsList);
            }

            JSONArray forceGiftIdsJArry = mainJObj.optJSONArray("forceGiftIds");
            if (forceGiftIdsJArry != null && forceGiftIdsJArry.length() > 0) {
                ArrayList<Integer> forceGiftIdsList = new ArrayList<>();
                for (int j = 0; j < forceGiftIdsJArry.length(); j++) {
                    forceGiftIdsList.add(forceGiftIdsJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setForceGiftIds(forceGiftIdsList);
            }

            // Deleted ids reach the cache only after all four product arrays have been stored.
            // Within one response, the deletion step therefore runs against a map that already
            // holds the products just added.
            JSONArray deletedIdsJArry = mainJObj.optJSONArray("deletedIds");
            if (deletedIdsJArry != null && deletedIdsJArry.length() > 0) {
                ArrayList<Integer> deletedIdsList = new ArrayList<>();
                for (int j = 0; j < deletedIdsJArry.length(); j++) {
                    deletedIdsList.add(deletedIdsJArry.optInt(j));
                }
                LiveUtils.giftProductCache.deleteGift(deletedIdsList);
            }

            JSONArray lotteryGiftIdsJArry = mainJObj.optJSONArray("lotteryGiftIds");
            if (lotteryGiftIdsJArry != null && lotteryGiftIdsJArry.length() > 0) {
                ArrayList<Integer> lotteryGiftIdsList = new ArrayList<>();
                for (int j = 0; j < lotteryGiftIdsJArry.length(); j++) {
                    lotteryGiftIdsList.add(lotteryGiftIdsJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setLotteryGiftIds(lotteryGiftIdsList);
            }

            JSONArray goldCoinGiftIdsJArry = mainJObj.optJSONArray("goldCoinGiftIds");
            if (goldCoinGiftIdsJArry != null && goldCoinGiftIdsJArry.length() > 0) {
                ArrayList<Integer> goldCoinGiftIdsList = new ArrayList<>();
                for (int j = 0; j < goldCoinGiftIdsJArry.length(); j++) {
                    goldCoinGiftIdsList.add(goldCoinGiftIdsJArry.optInt(j));
                }
                LiveUtils.giftProductCache.setGoldCoinGiftIds(goldCoinGiftIdsList);
            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseGiftProducts " + e.toString());
        }

    }

    /**
     * Records which parts of a multi-part room list response have arrived. It is shared by every
     * parseRoomList call and is reset only after a complete set has been published.
     */
    private static SequenceTracker sequenceTraker = new SequenceTracker();
    /**
     * Static buffers that gather rooms and group-room ids across the parts of a room list
     * response, keyed by room id. Nothing but a completed sequence clears them. Rooms from an
     * incomplete or failed sequence therefore stay here and are published with the next complete
     * one.
     */
    private static HashMap<Long, LiveStreamCategoryDTO> roomListTemp = new HashMap<>();
    private static HashMap<Long, Boolean> lvGrpRmIdLstTemp = new HashMap<>();

    /**
     * Parses one part of the room list into the static buffers. Once every part is present, it
     * replaces LiveUtils.roomCategoryMap and LiveUtils.roomVisibilityMap with the buffered
     * contents. Callers must feed every part through this method for publication to happen; until
     * then the previously published maps stay in use.
     */
    public static void parseRoomList(JSONObject mainJobjROOm) {

        try {

            JSONArray roomListJArry = mainJobjROOm.optJSONArray("roomList");
            JSONArray lvGrpRmIdLstJArry = mainJobjROOm.optJSONArray("lvGrpRmIdLst");
            // A response without "roomList" returns before anything is touched. It never reaches
            // the sequence tracker, so it does not count as a received part.
            if (roomListJArry == null) return;

            // "hmPgRmId" is stored into LiveUtils.lastUpdateTime, and a positive value also sets
            // LiveUtils.isNotificationOpened to true. A value of 0 or less only overwrites
            // lastUpdateTime; this method never sets the flag back to false.
            if (mainJobjROOm.has("hmPgRmId")) {
                LiveUtils.lastUpdateTime = mainJobjROOm.optLong("hmPgRmId", 0);

                if (LiveUtils.lastUpdateTime > 0) {
                    LiveUtils.isNotificationOpened = true;
                }

            }

            for (int i = 0; i < roomListJArry.length(); i++) {
                LiveStreamCategoryDTO roomDto = new LiveStreamCategoryDTO();
                // The cast throws ClassCastException for a non-object entry, which the outer catch
                // logs. Rooms buffered before that entry stay in roomListTemp.
                JSONObject serviceJsonObj = (JSONObject) roomListJArry.get(i);
                roomDto.setRoomName(serviceJsonObj.optString("rn"));
                roomDto.setRoomId(serviceJsonObj.optLong("rmid"));
                roomDto.setDescription(serviceJsonObj.optString(ApiKeys.description));
                roomDto.setBannerImage(serviceJsonObj.optString("bn"));
                roomDto.setLive_user_count(serviceJsonObj.optLong("lvUsrCnt"));
                roomDto.setWeight(serviceJsonObj.optInt("wt"));
                roomDto.setVisible(serviceJsonObj.optBoolean("isv"));
                roomDto.setHidden(serviceJsonObj.optBoolean("hdn"));

                // Rooms are keyed by room id, so a room repeated in a later part replaces the
                // earlier copy instead of appearing twice. A room without "rmid" is keyed 0.
                roomListTemp.put(roomDto.getRoomId(), roomDto);
            }

            // The inner catch stops a bad group-room id from ending the whole parse. Ids read
            // before the failing element stay buffered, and the sequence step below still runs.
            try {
                if (lvGrpRmIdLstJArry != null && lvGrpRmIdLstJArry.length() > 0) {
                    for (int i = 0; i < lvGrpRmIdLstJArry.length(); i++) {
                        // getLong throws for an element that is not a number, unlike the opt reads
                        // elsewhere; that is what reaches the inner catch.
                        long roomId = lvGrpRmIdLstJArry.getLong(i);
                        lvGrpRmIdLstTemp.put(roomId, true);
                    }

                }
            } catch (Exception e) {
                // a malformed room id list is ignored
            }


            // A response with no sequence key is handed to the tracker as "1/1".
            String seqNoStringValue = mainJobjROOm.optString(ApiKeys.sequence, "1/1");
            sequenceTraker.processSequence(seqNoStringValue);
            // Publication swaps whole maps: clear, then putAll. Rooms absent from the completed
            // sequence disappear from roomCategoryMap, and group-room ids absent from it disappear
            // from roomVisibilityMap. lastRoomUpdate takes "ut" only from the part that completed
            // the sequence.
            if (sequenceTraker.checkIfAllSequenceAvailable()) {

                LiveUtils.lastRoomUpdate = mainJobjROOm.optLong("ut");
                LiveUtils.roomVisibilityMap.clear();
                LiveUtils.roomVisibilityMap.putAll(lvGrpRmIdLstTemp);

                LiveUtils.roomCategoryMap.clear();
                LiveUtils.roomCategoryMap.putAll(roomListTemp);
                // The tracker and both buffers are reset together, so the next sequence starts
                // empty and rooms from two sequences are never mixed.
                sequenceTraker.resetSequences();
                roomListTemp.clear();
                lvGrpRmIdLstTemp.clear();

            } else {

                // While parts are missing, nothing is published and the buffers keep growing until
                // the final part arrives.
                ShareHelper.debugLog(TAG, "ACTION_GET_ROOM_LIST All Sequence not  Available ");

            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseRoomList " + e.toString());
        }
    }

    /**
     * Builds a stream DTO from a payload with the owner under "user" and the stream under
     * "streamDetails". Owner fields are set first. If "streamDetails" is missing, getJSONObject
     * throws, the catch logs it, and the returned DTO carries only the owner fields. A missing
     * "user" leaves streamOwenerJObj null and fails on the first read, so the DTO comes back with
     * nothing set. The method never returns null.
     */
    public static LiveStreamingUserDTO parseNotification(JSONObject mainJObjError) {
        LiveStreamingUserDTO m_objLiveDTO = new LiveStreamingUserDTO();
        try {

            JSONObject streamOwenerJObj = mainJObjError.optJSONObject("user");
            m_objLiveDTO.setRingID(streamOwenerJObj.optString(ApiKeys.uniqueUserId));
            m_objLiveDTO.setUtId(streamOwenerJObj.optLong("utId"));
            m_objLiveDTO.setName(streamOwenerJObj.optString("fn"));
            m_objLiveDTO.setProfileImgUrl(streamOwenerJObj.optString("prIm"));
            // Verification is read here with optBoolean and a default of false, while
            // getLiveUserDto reads "vrfSts" as an integer flag.
            m_objLiveDTO.setVerified(streamOwenerJObj.optBoolean("vrfSts", false));

            JSONObject m_jsonObjLiveUser = mainJObjError.getJSONObject("streamDetails");
            m_objLiveDTO.setStreamId(m_jsonObjLiveUser.optString("streamId"));
            m_objLiveDTO.setStreamingServerIp(m_jsonObjLiveUser.optString("streamIp"));
            m_objLiveDTO.setStreamingServerPort(m_jsonObjLiveUser.optInt("streamPort"));

            m_objLiveDTO.setIsFollowing(m_jsonObjLiveUser.optBoolean("isFollowing"));
            m_objLiveDTO.setViewerServerIp(m_jsonObjLiveUser.optString("vwrIp"));
            m_objLiveDTO.setViewerServerPort(m_jsonObjLiveUser.optInt("vwrPort"));
            m_objLiveDTO.setTitle(m_jsonObjLiveUser.optString("ttl"));
            m_objLiveDTO.setCountry(m_jsonObjLiveUser.optString("cnty"));
            m_objLiveDTO.setStartTime(m_jsonObjLiveUser.optLong("stTm"));
            m_objLiveDTO.setEndTime(m_jsonObjLiveUser.optLong("endTm"));
            m_objLiveDTO.setViewCount(m_jsonObjLiveUser.optLong("vwc"));
            m_objLiveDTO.setCoinCount(m_jsonObjLiveUser.optLong("cnc"));
            m_objLiveDTO.setFollowerCount(m_jsonObjLiveUser.optLong("followerCount"));
            m_objLiveDTO.setGiftOn(m_jsonObjLiveUser.optInt("giftOn"));
            m_objLiveDTO.setIsLiveNow(m_jsonObjLiveUser.optBoolean("isLive"));
            m_objLiveDTO.setChatServerIp(m_jsonObjLiveUser.optString("chatServerIp"));
            m_objLiveDTO.setChatServerPort(m_jsonObjLiveUser.optInt("chatServerPort"));
            m_objLiveDTO.setIncomingCallOn(m_jsonObjLiveUser.optInt("inCallOn") == 1 ? true : false);
            m_objLiveDTO.setIncomingCallChargable(m_jsonObjLiveUser.optInt("callChrg") == 1 ? true : false);
            m_objLiveDTO.setRoomID(m_jsonObjLiveUser.optLong("rmid"));
            m_objLiveDTO.setMediaType(m_jsonObjLiveUser.optInt("mType"));
            m_objLiveDTO.setRegType(m_jsonObjLiveUser.optInt("regType"));
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseNotification " + e.toString());
        }

        return m_objLiveDTO;
    }

    /**
     * For each room, reads only name, id, description, banner and live-user count. There is no
     * caching or sequencing, and the new list keeps array order. A missing "roomList" makes
     * optJSONArray return null and the loop throws; the stack trace is printed and an empty list
     * is returned.
     */
    public static ArrayList<LiveStreamCategoryDTO> parseTagList(JSONObject mainJObjlst) {
        ArrayList<LiveStreamCategoryDTO> m_lstLiveCategory = new ArrayList<LiveStreamCategoryDTO>();
        try {

            JSONArray roomListJArry = mainJObjlst.optJSONArray("roomList");
            for (int i = 0; i < roomListJArry.length(); i++) {
                LiveStreamCategoryDTO roomDto = new LiveStreamCategoryDTO();
                JSONObject serviceJsonObj = (JSONObject) roomListJArry.get(i);
                roomDto.setRoomName(serviceJsonObj.optString("rn"));
                roomDto.setRoomId(serviceJsonObj.optLong("rmid"));
                roomDto.setDescription(serviceJsonObj.optString(ApiKeys.description));
                roomDto.setBannerImage(serviceJsonObj.optString("bn"));
                roomDto.setLive_user_count(serviceJsonObj.optLong("lvUsrCnt"));

                m_lstLiveCategory.add(roomDto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m_lstLiveCategory;
    }

    /**
     * Maps each contributor's "fromUserId" to a CoinBundle holding quantity, name, profile image
     * and ids. A repeated fromUserId keeps the last entry. getJSONArray throws when
     * "topContributors" is missing, which gives an empty map. getLong throws for an entry without
     * "fromUserId", so that entry and all later ones are dropped while earlier ones stay.
     */
    public static HashMap<Long, CoinBundle> parseTopContributionList(JSONObject mainJObjLiveUser) {
        HashMap<Long, CoinBundle> coinReceivedList = new HashMap<>();
        try {

            JSONArray topContributorsJArry = mainJObjLiveUser.getJSONArray("topContributors");
            for (int j = 0; j < topContributorsJArry.length(); j++) {
                CoinBundle cb = new CoinBundle();
                JSONObject topContributorsJObj = (JSONObject) topContributorsJArry.get(j);
                cb.setQuantity(topContributorsJObj.optInt("quantity"));
                cb.setFriendName(topContributorsJObj.optString("fn"));
                cb.setFriendUid(topContributorsJObj.optString(ApiKeys.uniqueUserId));
                cb.setUtId(topContributorsJObj.optLong("fromUserId"));
                cb.setFriendProfileImage(topContributorsJObj.optString("prIm"));
                coinReceivedList.put(topContributorsJObj.getLong("fromUserId"), cb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return coinReceivedList;

    }

    /**
     * Builds menu entries from "lst", keeping order, interval, name, target id and type. The
     * strings in each entry's "data" array become its image list, in order. There is no try/catch,
     * so a missing "lst" or a non-object element throws to the caller instead of returning a
     * partial list.
     */
    public static ArrayList<LiveFloatingMenuDto> parseFloatingMenuList(JSONObject mainJsnObj) {
        ArrayList<LiveFloatingMenuDto> m_lstFloatMenuDtos = new ArrayList  <LiveFloatingMenuDto>();

        JSONArray roomListJArry = mainJsnObj.optJSONArray("lst");

        for (int i = 0; i < roomListJArry.length(); i++) {
            LiveFloatingMenuDto roomDto = new LiveFloatingMenuDto();
            JSONObject serviceJsonObj = roomListJArry.optJSONObject(i);
            roomDto.setOrder(serviceJsonObj.optInt(ApiKeys.order));
            roomDto.setInterval(serviceJsonObj.optInt(ApiKeys.interval));
            roomDto.setName(serviceJsonObj.optString("name"));
            roomDto.setTargetId(serviceJsonObj.optLong("trgtId"));
            roomDto.setType(serviceJsonObj.optInt("type"));

            JSONArray dataArray = serviceJsonObj.optJSONArray("data");
            // An entry with a missing or empty "data" array is parsed but not added, so the result
            // can be shorter than "lst".
            if (dataArray != null && dataArray.length() > 0) {
                ArrayList<String> imageList = new ArrayList<>();
                for (int j = 0; j < dataArray.length(); j++) imageList.add(dataArray.optString(j));
                roomDto.setImageList(imageList);
                m_lstFloatMenuDtos.add(roomDto);
            }
        }

        return m_lstFloatMenuDtos;

    }

    /**
     * Returns the strings from "cntrs" in order, duplicates included. A missing or empty array
     * gives an empty list.
     */
    public static ArrayList<String> parseCountryList(JSONObject mainJsnObj) {
        ArrayList<String> countrylist = new ArrayList<String>();

        try {

            JSONArray cntrsJArry = mainJsnObj.optJSONArray("cntrs");
            if (cntrsJArry != null && cntrsJArry.length() > 0) {
                for (int i = 0; i < cntrsJArry.length(); i++) {
                    countrylist.add(cntrsJArry.optString(i));
                }
            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseCountryList " + e.toString());
        }

        return countrylist;
    }

    /**
     * Works like the one-argument version, but filters through the caller's set and also updates
     * it. A country already in the set is skipped, and a new one is added to both list and set.
     * Example: set {"A"} and array ["A","B","B"] give ["B"] and leave the set as {"A","B"}, so a
     * later page repeating "B" adds nothing. A null set throws on the first element, which is
     * logged, and an empty list is returned.
     */
    public static ArrayList<String> parseCountryList(JSONObject mainJsnObj, HashSet<String> countryIdsLstHstBegin) {
        ArrayList<String> countrylist = new ArrayList<String>();

        try {

            JSONArray cntrsJArry = mainJsnObj.optJSONArray("cntrs");
            if (cntrsJArry != null && cntrsJArry.length() > 0) {
                for (int i = 0; i < cntrsJArry.length(); i++) {
                    if (!countryIdsLstHstBegin.contains(cntrsJArry.optString(i))) {
                        countrylist.add(cntrsJArry.optString(i));
                        countryIdsLstHstBegin.add(cntrsJArry.optString(i));
                    }
                }
            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseCountryList " + e.toString());
        }

        return countrylist;
    }

    /**
     * Collects distinct tariffs from an array of objects, deduplicating through the caller's set
     * of textual values. The key is String.valueOf of the double, so JSON 2 and 2.0 both become
     * "2.0" and count as one tariff. The returned value is narrowed to Float. getDouble throws for
     * an entry without a numeric "tariff"; the exception is logged and the tariffs read before it
     * are returned.
     */
    public static ArrayList<Float> parseTariffList(JSONArray tariffJArr, HashSet<String> tariffIdsLstHstBegin) {
        ArrayList<Float> tarifflist = new ArrayList<Float>();

        try {
            if (tariffJArr != null && tariffJArr.length() > 0) {

                for (int i = 0; i < tariffJArr.length(); i++) {
                    JSONObject array = (JSONObject) tariffJArr.get(i);
                    Double tarifValue = array.getDouble("tariff");

                    if (!tariffIdsLstHstBegin.contains(String.valueOf(tarifValue))) {
                        tarifflist.add(new Float(tarifValue));
                        tariffIdsLstHstBegin.add(String.valueOf(tarifValue));
                    }
                }
            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseTariffList " + e.toString());
        }

        return tarifflist;
    }

    /**
     * Builds full stream DTOs from "streamList", skipping entries whose "utId" is not positive or
     * equals myUtId. myUtId is the user table id of the account's default page when a page exists,
     * and 0 otherwise. With 0 the second test adds nothing, since the first already drops ids of 0
     * or less. A missing "streamList" or a failure inside getLiveUserDto is logged, and the list
     * built so far is returned.
     */
    public static ArrayList<LiveStreamingUserDTO> parseCelebrityList(JSONObject mainJObjLiveUser) {
        ArrayList<LiveStreamingUserDTO> liveUserList = new ArrayList<LiveStreamingUserDTO>();
        long myUtId = UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist() ? UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId() : 0;
        try {

            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");
            for (int i = 0; i < liveUsersJArray.length(); i++) {
                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();
                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);
                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                // Skipped entries are dropped before any field is read, so they never reach
                // getLiveUserDto.
                if (liveUserUtid <= 0 || liveUserUtid == myUtId) continue;
                liveStreamingDTO = getLiveUserDto(liveStreamingDTO, m_jsonObjLiveUser);

                liveUserList.add(liveStreamingDTO);
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseCelebrityList " + e.toString());
        }

        return liveUserList;

    }

    /**
     * Unlike the one-argument version, it skips the signed-in user's own table id from UserHelper
     * rather than a page id, and it filters through the caller's set. The key is built from the
     * DTO's user table id and start time. The same streamer can therefore appear again on a later
     * call for a stream with a different start time. New keys are added to the set.
     */
    public static ArrayList<LiveStreamingUserDTO> parseCelebrityList(JSONObject mainJObjLiveUser, HashSet<String> uTIdsLstHstBegin) {
        ArrayList<LiveStreamingUserDTO> liveUserList = new ArrayList<LiveStreamingUserDTO>();

        try {

            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");
            for (int i = 0; i < liveUsersJArray.length(); i++) {
                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();
                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);
                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                if (liveUserUtid <= 0 || liveUserUtid == UserHelper.getInstance(App.getContext()).getUserTableId()) continue;
                liveStreamingDTO = getLiveUserDto(liveStreamingDTO, m_jsonObjLiveUser);
                // The key must match the form callers keep in the set, because HashSet.contains
                // compares the strings exactly.
                String id = liveStreamingDTO.getUtId() + liveStreamingDTO.getStartTime() + "";

                if (!uTIdsLstHstBegin.contains(id)) {
                    liveUserList.add(liveStreamingDTO);
                    uTIdsLstHstBegin.add(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseCelebrityList " + e.toString());
        }

        return liveUserList;

    }

    /**
     * Returns featured streams keyed by "utId". It returns early only when "success" is present
     * and false; a response without that key is still parsed, unlike parseLiveUserStreamsList,
     * which needs success to be true. Fields are copied inline rather than through getLiveUserDto,
     * so weight, help-desk, donation-page, lottery and event fields are not set. A repeated utId
     * keeps the last entry. Errors print a stack trace and return the map built so far.
     */
    public static HashMap<Long, LiveStreamingUserDTO> parseFeaturedStreamsList(JSONObject mainJObjLiveUser) {
        HashMap<Long, LiveStreamingUserDTO> liveUserList = new HashMap<>();

        try {

            liveUserList.clear();
            if (mainJObjLiveUser.has(ApiKeys.success) && !mainJObjLiveUser.getBoolean(ApiKeys.success)) {
                return liveUserList;
            }
            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");
            for (int i = 0; i < liveUsersJArray.length(); i++) {
                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();
                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);
                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                if (liveUserUtid <= 0 || liveUserUtid == UserHelper.getInstance(App.getContext()).getUserTableId()) continue;

                liveStreamingDTO.setViewerServerIp(m_jsonObjLiveUser.optString("vwrIp"));
                liveStreamingDTO.setViewerServerPort(m_jsonObjLiveUser.optInt("vwrPort"));
                liveStreamingDTO.setName(m_jsonObjLiveUser.optString("fn"));
                liveStreamingDTO.setUtId(m_jsonObjLiveUser.optLong("utId"));
                liveStreamingDTO.setProfileImgUrl(m_jsonObjLiveUser.optString("prIm"));
                liveStreamingDTO.setTitle(m_jsonObjLiveUser.optString("ttl"));
                liveStreamingDTO.setStreamingServerIp(m_jsonObjLiveUser.optString("streamIp"));
                liveStreamingDTO.setStreamingServerPort(m_jsonObjLiveUser.optInt("streamPort"));
                liveStreamingDTO.setStreamId(m_jsonObjLiveUser.optString("streamId"));
                liveStreamingDTO.setCountry(m_jsonObjLiveUser.optString("cnty"));
                liveStreamingDTO.setStartTime(m_jsonObjLiveUser.optLong("stTm"));
                liveStreamingDTO.setEndTime((m_jsonObjLiveUser.optLong("endTm")));
                liveStreamingDTO.setViewCount(m_jsonObjLiveUser.optLong("vwc"));
                liveStreamingDTO.setCoinCount(m_jsonObjLiveUser.optLong("cnc"));
                liveStreamingDTO.setFollowerCount(m_jsonObjLiveUser.optLong("followerCount"));
                liveStreamingDTO.setIsFollowing(m_jsonObjLiveUser.optBoolean("isFollowing"));
                liveStreamingDTO.setGiftOn(m_jsonObjLiveUser.optInt("giftOn"));
                liveStreamingDTO.setIsLiveNow(m_jsonObjLiveUser.optBoolean("isLive"));
                liveStreamingDTO.setRingID(m_jsonObjLiveUser.optString(ApiKeys.uniqueUserId));
                liveStreamingDTO.setChatServerIp(m_jsonObjLiveUser.optString("chatServerIp"));
                liveStreamingDTO.setChatServerPort(m_jsonObjLiveUser.optInt("chatServerPort"));
                liveStreamingDTO.setIncomingCallOn(m_jsonObjLiveUser.optInt("inCallOn") == 1 ? true : false);
                liveStreamingDTO.setIncomingCallChargable(m_jsonObjLiveUser.optInt("callChrg") == 1 ? true : false);
                liveStreamingDTO.setRoomID(m_jsonObjLiveUser.optLong("rmid"));
                liveStreamingDTO.setMediaType(m_jsonObjLiveUser.optInt("mType"));
                liveStreamingDTO.setRegType(m_jsonObjLiveUser.optInt("regType"));

                liveUserList.put(m_jsonObjLiveUser.getLong("utId"), liveStreamingDTO);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveUserList;

    }

    /**
     * Turns an array of page objects into DonationPageDTOs holding only utId and name. It skips
     * any utId already in the caller's set and adds new ones. The key is the utId as text, so an
     * entry without "utId" gets "0", and once that is in the set it blocks every later entry
     * without an id. A null or empty array gives an empty list.
     */
    public static ArrayList<DonationPageDTO> parseDonationPageList(JSONArray liveUsersJArray, HashSet<String> uTIdsLstHstBegin) {
        ArrayList<DonationPageDTO> donationPageList = new ArrayList<DonationPageDTO>();

        try {
            if (liveUsersJArray != null && liveUsersJArray.length() > 0) {
                for (int i = 0; i < liveUsersJArray.length(); i++) {
                    JSONObject liveUserJobj = (JSONObject) liveUsersJArray.get(i);
                    long utId = liveUserJobj.optLong("utId");
                    String id = String.valueOf(utId);

                    if (!uTIdsLstHstBegin.contains(id)) {
                        String name = liveUserJobj.optString("fn");

                        DonationPageDTO dto = new DonationPageDTO();
                        dto.setUtId(utId);
                        dto.setName(name);

                        donationPageList.add(dto);
                        uTIdsLstHstBegin.add(id);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseDonationPageList " + e.toString());
        }

        return donationPageList;

    }

    /**
     * Builds an EventCampaignDTO for every entry, with name, profile type, lottery id, coin
     * amount, event type and package id. Unlike parseDonationPageList, each entry goes into the
     * returned list whatever the set holds. The caller's set is only updated after the add, so it
     * records utIds without filtering this call's output.
     */
    public static ArrayList<EventCampaignDTO> parseEventCampaignList(JSONArray liveUsersJArray, HashSet<String> uTIdsLstHstBegin) {
        ArrayList<EventCampaignDTO> donationPageList = new ArrayList<EventCampaignDTO>();

        try {
            if (liveUsersJArray != null && liveUsersJArray.length() > 0) {
                for (int i = 0; i < liveUsersJArray.length(); i++) {
                    JSONObject liveUserJobj = (JSONObject) liveUsersJArray.get(i);
                    int eventtype = liveUserJobj.optInt("eTyp");
                    long utId = liveUserJobj.optLong("utId");
                    String id = String.valueOf(utId);

                    String name = liveUserJobj.optString("fn");
                    int profileType = liveUserJobj.optInt("pType");
                    long lotteryId = liveUserJobj.optInt("ltrId");
                    long amount = liveUserJobj.optInt("cnc");
                    int isDefault = liveUserJobj.optInt("isDflt");
                    int packageId = liveUserJobj.optInt("pkgId");

                    EventCampaignDTO dto = new EventCampaignDTO();
                    dto.setUtId(utId);
                    dto.setName(name);
                    dto.setProfileType(profileType);
                    dto.setLotteryId(lotteryId);
                    dto.setCoinAmount(amount);
                    dto.setEventType(eventtype);
                    dto.setPackageId(packageId);
                    // Any positive "isDflt" counts as default, for example 2 gives true. This
                    // differs from the == 1 flags in getLiveUserDto.
                    dto.setDefault(isDefault > 0);

                    donationPageList.add(dto);

                    if ((eventtype != 42 || eventtype != 45 || eventtype != 44)
                            && !uTIdsLstHstBegin.contains(id)) {

                        uTIdsLstHstBegin.add(id);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseLEventCampaignList " + e.toString());
        }

        return donationPageList;

    }

    /**
     * Follows the same pattern as parseEventCampaignList but produces LotteryPageDTOs and reads no
     * package id. Every entry is returned in array order, and the caller's set is updated after
     * each add rather than used to filter. A null or empty array gives an empty list, and a
     * non-object element fails the cast, is logged, and ends the loop.
     */
    public static ArrayList<LotteryPageDTO> parseLotteryPageList(JSONArray liveUsersJArray, HashSet<String> uTIdsLstHstBegin) {
        ArrayList<LotteryPageDTO> donationPageList = new ArrayList<LotteryPageDTO>();

        try {
            if (liveUsersJArray != null && liveUsersJArray.length() > 0) {
                for (int i = 0; i < liveUsersJArray.length(); i++) {
                    JSONObject liveUserJobj = (JSONObject) liveUsersJArray.get(i);
                    int eventtype = liveUserJobj.optInt("eTyp");
                    long utId = liveUserJobj.optLong("utId");
                    String id = String.valueOf(utId);

                    String name = liveUserJobj.optString("fn");
                    int profileType = liveUserJobj.optInt("pType");
                    long lotteryId = liveUserJobj.optInt("ltrId");
                    long amount = liveUserJobj.optInt("cnc");
                    int isdefault = liveUserJobj.optInt("isDflt");

                    LotteryPageDTO dto = new LotteryPageDTO();
                    dto.setUtId(utId);
                    dto.setName(name);
                    dto.setProfileType(profileType);
                    dto.setLotteryId(lotteryId);
                    dto.setCoinAmount(amount);
                    dto.setEventType(eventtype);

                    dto.setDefault(isdefault > 0);

                    donationPageList.add(dto);


                    if ((eventtype != 42 || eventtype != 45 || eventtype != 44)
                            && !uTIdsLstHstBegin.contains(id)) {

                        uTIdsLstHstBegin.add(id);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseLotteryPageList " + e.toString());
        }

        return donationPageList;

    }

    /**
     * Copies a mixed live/channel entry into a new ChannelDTO: stream id, owner utId, title,
     * image, view and subscriber counts, following state, country and streaming server address.
     * The stream id becomes the channel id; for entries from parseLiveChannelMixedData that is the
     * "entryId" value. A null argument throws on the first getter call.
     */
    public static ChannelDTO getChannelDto(LiveChannelMixedDto liveChannelDto) {
        ChannelDTO channel_dto = new ChannelDTO();
        channel_dto.setChannelId(liveChannelDto.getStreamId());
        channel_dto.setChannelOwnerId(liveChannelDto.getUtId());
        channel_dto.setChannelTitle(liveChannelDto.getTitle());
        channel_dto.setProfileImageUrl(liveChannelDto.getProfileImgUrl());
        channel_dto.setTotalViewerCount(liveChannelDto.getViewCount());
        channel_dto.setSubscriberCount(liveChannelDto.getSubscriberCount());
        channel_dto.setFolloing(liveChannelDto.isFollowing());
        channel_dto.setCountry(liveChannelDto.getCountry());
        channel_dto.setStreamServerIp(liveChannelDto.getStreamingServerIp());
        channel_dto.setStreamServerPort(liveChannelDto.getStreamingServerPort());

        return channel_dto;

    }

    /**
     * Returns full stream DTOs from "streamList" in array order. optBoolean treats a missing
     * "success" as false, so such a response yields an empty list. Entries with a non-positive
     * utId or the signed-in user's own table id are skipped. Anything that throws prints a stack
     * trace, and the entries gathered so far are returned.
     */
    public static ArrayList<LiveStreamingUserDTO> parseLiveUserStreamsList(
            JSONObject mainJObjLiveUser) {
        ArrayList<LiveStreamingUserDTO> liveUserList = new ArrayList  <LiveStreamingUserDTO>();

        try {
            boolean success = mainJObjLiveUser.optBoolean(ApiKeys.success);
            if (!success) return liveUserList;
            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");

            for (int i = 0; i < liveUsersJArray.length(); i++) {

                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();

                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);

                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                if (liveUserUtid <= 0 || liveUserUtid == UserHelper.getInstance(App.getContext()).getUserTableId()) continue;

                liveStreamingDTO = getLiveUserDto(liveStreamingDTO, m_jsonObjLiveUser);

                liveUserList.add(liveStreamingDTO);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveUserList;

    }

    /**
     * Same as the one-argument version, plus filtering by utId through the caller's set. Each
     * streamer therefore appears at most once across all calls sharing that set, whatever the
     * start time, unless the caller empties the set. The key differs from parseCelebrityList with
     * a set, whose key also includes the start time.
     */
    public static ArrayList<LiveStreamingUserDTO> parseLiveUserStreamsList(
            JSONObject mainJObjLiveUser, HashSet<String> uTIdsLstHstBegin) {
        ArrayList<LiveStreamingUserDTO> liveUserList = new ArrayList  <LiveStreamingUserDTO>();

        try {
            boolean success = mainJObjLiveUser.optBoolean(ApiKeys.success);
            if (!success) return liveUserList;
            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");

            for (int i = 0; i < liveUsersJArray.length(); i++) {

                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();

                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);

                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                if (liveUserUtid <= 0 || liveUserUtid == UserHelper.getInstance(App.getContext()).getUserTableId()) continue;

                liveStreamingDTO = getLiveUserDto(liveStreamingDTO, m_jsonObjLiveUser);

                // The key is the utId as text, for example 42 becomes "42".
                // parseLiveUserStreamsListMap stores the same form.
                if (!uTIdsLstHstBegin.contains(String.valueOf(liveStreamingDTO.getUtId()))) {
                    liveUserList.add(liveStreamingDTO);
                    uTIdsLstHstBegin.add(String.valueOf(liveStreamingDTO.getUtId()));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveUserList;

    }

    /**
     * @param mainJObjLiveUser
     * @return LiveStreamingUserDTO Map for checking last item exist or not to avoud duplicate
     */
    public static ConcurrentHashMap<String, LiveStreamingUserDTO> parseLiveUserStreamsListMap(JSONObject mainJObjLiveUser, HashSet<String> uTIdsLstHstBegin) {
        // Returns an empty map when "success" is missing or false. Keys in both the map and the
        // set are the utId as text. An id already recorded by an earlier call is left out of the
        // map, so the map holds only streamers new to the caller.
        ConcurrentHashMap<String, LiveStreamingUserDTO> liveUserList = new ConcurrentHashMap<>();

        try {
            boolean success = mainJObjLiveUser.optBoolean(ApiKeys.success);
            if (!success) return liveUserList;
            JSONArray liveUsersJArray = mainJObjLiveUser.optJSONArray("streamList");

            for (int i = 0; i < liveUsersJArray.length(); i++) {
                LiveStreamingUserDTO liveStreamingDTO = new LiveStreamingUserDTO();
                JSONObject m_jsonObjLiveUser = (JSONObject) liveUsersJArray.get(i);
                long liveUserUtid = m_jsonObjLiveUser.optLong("utId");
                if (liveUserUtid <= 0 || liveUserUtid == UserHelper.getInstance(App.getContext()).getUserTableId()) continue;

                liveStreamingDTO = getLiveUserDto(liveStreamingDTO, m_jsonObjLiveUser);

                String id = liveStreamingDTO.getUtId() + "";

                if (!uTIdsLstHstBegin.contains(id)) {
                    liveUserList.put(id, liveStreamingDTO);
                    uTIdsLstHstBegin.add(String.valueOf(id));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return liveUserList;

    }

    /**
     * Maps one category object to a HelpDeskCategoryDTO, or returns null when the argument is
     * null. Missing keys fall back to "" or 0, except "lgTyp", which defaults to 1. "isDflt"
     * counts as default when greater than 0.
     */
    public static HelpDeskCategoryDTO parseHelpDeskCategoryDTO(JSONObject helpDeskJArry) {
        HelpDeskCategoryDTO helpDeskCategoryDTO = null;

        try {
            if (helpDeskJArry != null) {

                String name = helpDeskJArry.optString("catNm");
                int id = helpDeskJArry.optInt("catId");
                int isDefault = helpDeskJArry.optInt("isDflt");
                int weight = helpDeskJArry.optInt("wgt");
                String description = helpDeskJArry.optString("hlpDsc");
                String image = helpDeskJArry.optString("img");
                String logo_type_image = helpDeskJArry.optString("lgImg");
                int logo_type = helpDeskJArry.optInt("lgTyp", 1);

                helpDeskCategoryDTO = new HelpDeskCategoryDTO();
                helpDeskCategoryDTO.setCatId(id);
                helpDeskCategoryDTO.setName(name);
                helpDeskCategoryDTO.setDefault(isDefault > 0);
                helpDeskCategoryDTO.setWeight(weight);
                helpDeskCategoryDTO.setDescription(description);
                helpDeskCategoryDTO.setImg(image);
                helpDeskCategoryDTO.setLogoType(logo_type);
                helpDeskCategoryDTO.setLogoTypeImg(logo_type_image);
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseHelpDeskCategoryDTO " + e.toString());
        }

        return helpDeskCategoryDTO;
    }

    /**
     * Parses each element with parseHelpDeskCategoryDTO and keeps the first category per "catId".
     * Ids are recorded in the caller's integer set, so later pages skip categories already shown.
     * A non-object element fails the cast; the exception is logged and the categories collected
     * before it are returned.
     */
    public static ArrayList<HelpDeskCategoryDTO> parseHelpDeskCategoryList(JSONArray helpDeskJArry, HashSet<Integer> uTIdsLstHstBegin) {
        ArrayList<HelpDeskCategoryDTO> helpDeskCategoryList = new ArrayList<HelpDeskCategoryDTO>();

        try {
            if (helpDeskJArry != null && helpDeskJArry.length() > 0) {
                for (int i = 0; i < helpDeskJArry.length(); i++) {
                    JSONObject object = (JSONObject) helpDeskJArry.get(i);
                    HelpDeskCategoryDTO dto = parseHelpDeskCategoryDTO(object);

                    // An element without "catId" parses as id 0, so only one such category is kept
                    // per set.
                    if(dto != null && !uTIdsLstHstBegin.contains(dto.getCatId())) {
                        uTIdsLstHstBegin.add(dto.getCatId());
                        helpDeskCategoryList.add(dto);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "parseHelpDeskCategoryList " + e.toString());
        }

        return helpDeskCategoryList;
    }

    /**
     * Parses "list", a mix of live streams and channels, into LiveChannelMixedDto objects in array
     * order. Entries with a non-positive utId are dropped, but the signed-in user is not filtered
     * here. The caller owns and this method updates three collections: a set of live user ids, a
     * set of channel stream ids, and timelist, which receives the start times of newly added live
     * entries.
     */
    public static ArrayList<LiveChannelMixedDto> parseLiveChannelMixedData(JSONObject mainJObjLiveUser, HashSet<String> uTIdsLstHstBegin, HashSet<String> cIdsLstHstEnd, ArrayList<Long> timelist) {
        ArrayList<LiveChannelMixedDto> liveUserList = new ArrayList  <LiveChannelMixedDto>();

        try {

            boolean success = mainJObjLiveUser.optBoolean(ApiKeys.success);
            if (!success) return liveUserList;
            // Returns an empty list unless "success" is true. getJSONArray throws when "list" is
            // missing or not an array, so that case goes through the catch and also yields an
            // empty list.
            JSONArray datas = mainJObjLiveUser.getJSONArray("list");

            for (int i = 0; i < datas.length(); i++) {
                LiveChannelMixedDto mixedDto = new LiveChannelMixedDto();
                JSONObject channelDto = (JSONObject) datas.get(i);

                long liveUserUtid = channelDto.optLong("utId");
                if (liveUserUtid <= 0) continue;

                mixedDto.setStreamId(channelDto.optString(ApiKeys.entryId));
                mixedDto.setUtId(channelDto.optLong("utId"));
                mixedDto.setTitle(channelDto.optString("ttl"));
                mixedDto.setRingID(channelDto.optString(ApiKeys.uniqueUserId));
                mixedDto.setName(channelDto.optString("fn"));
                mixedDto.setProfileImgUrl(channelDto.optString("prIm"));
                mixedDto.setViewCount(channelDto.optLong("vwc"));
                mixedDto.setUserType(channelDto.optInt("userType"));
                mixedDto.setStartTime(channelDto.optLong("stTm"));
                // Channel type defaults to 1 and the server fields default to "" or 0. These
                // entries use the keys "strmIP", "strmPrt" and "vwrPrt", not the "streamIp",
                // "streamPort" and "vwrPort" read by getLiveUserDto.
                mixedDto.setChannelType(channelDto.optInt("chType", 1));
                mixedDto.setSubscriberCount(channelDto.optLong("subCount", 0));
                mixedDto.setStreamingServerIp(channelDto.optString("strmIP", ""));
                mixedDto.setStreamingServerPort(channelDto.optInt("strmPrt", 0));
                mixedDto.setViewerServerIp(channelDto.optString("vwrIp", ""));
                mixedDto.setViewerServerPort(channelDto.optInt("vwrPrt", 0));
                mixedDto.setCountry(channelDto.optString(ApiKeys.COUNTRY));
                mixedDto.setLive(channelDto.optBoolean("isLive"));
                mixedDto.setFollowing(channelDto.optBoolean("isFollowing"));

                // live entries are deduplicated by user id, channel entries by stream id
                String id = mixedDto.getUtId() + "";
                // Example: a live entry with utId 7 is kept only if "7" is not in
                // uTIdsLstHstBegin, and its start time then goes into timelist. A channel entry
                // with stream id "c1" is checked against cIdsLstHstEnd instead. The same user can
                // therefore appear once as live and again as a channel.
                if (mixedDto.isLive()) {
                    if (!uTIdsLstHstBegin.contains(id)) {
                        liveUserList.add(mixedDto);
                        uTIdsLstHstBegin.add(id);
                        timelist.add(mixedDto.getStartTime());
                    }
                } else {
                    id = mixedDto.getStreamId();
                    if (!cIdsLstHstEnd.contains(id)) {
                        liveUserList.add(mixedDto);
                        cIdsLstHstEnd.add(id);
                    }
                }

            }
        } catch (Exception e) {
            ShareHelper.errorLog(TAG_Mixed_Data, " parseLiveChannelMixedData : " + e.toString());
        }

        // timelist is sorted ascending after the loop, even after a caught exception. The sort
        // also covers times added by earlier calls, so the caller keeps one ordered list across
        // pages. The returned list itself is not sorted and keeps array order.
        Collections.sort(timelist);
        return liveUserList;

    }
}
