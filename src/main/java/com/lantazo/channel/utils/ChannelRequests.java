/*
 * Builds channel request packets and hands them to the communication layer. Each static method
 * draws a random packet id from SettingsState, fills a JSONObject with an action code, that id,
 * the current session id and its own keys, then wraps the JSON in a SendData that repeats the id
 * and action code along with a further int. Most requests pass 5, follow and subscribe pass 4, and
 * the country request passes 11. The packet goes out through sendPacketWithProperCheck on the
 * shared CommunicationProvider. Methods returning a String return the packet id so callers can tie
 * it to later traffic; a JSONException is only printed, never rethrown.
 */
package com.lantazo.channel.utils;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.UUID;

import actions.CommunicationProvider;
import app.messages.SendData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the methods share no state and can be called in any order; the only coupling
 * between calls is the session id read fresh from ServerUrls each time.
 */
public class ChannelRequests {

    /**
     * Returns nothing, so unlike the String-returning requests the caller gets no packet id for
     * action 2034.
     */
    public static void getChannelMediaName(String channelID){
        try{
            // The same id goes into the JSON body and the SendData wrapper below; changing one
            // without the other breaks the pairing.
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2034);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("chnlId", channelID);
            SendData snddata = new SendData(packetId, 2034, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public static String getChannelDetails(String channelID) {
        // Starts as "" but is overwritten on the first line of the try, so a JSONException from
        // any later put still returns the freshly drawn id even though no packet was sent.
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2023);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("chnlId", channelID);
            SendData snddata = new SendData(packetId, 2023, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static String getFeaturedChannelListForCassandra(UUID uuid, int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2030);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // The UUID object itself is stored, not a string; org.json writes it out through its
            // toString form when the packet is serialized.
            pakObj.put("pvtUUID", uuid);
            pakObj.put("lmt", limit);
            SendData snddata = new SendData(packetId, 2030, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static String getFollowingChannelListForCassandra(UUID uuid, int privListType, int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2019);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("pvtUUID", uuid);
            // -1 is the sentinel for "no list type": with -1 the prvLstTp key is left out
            // entirely, while 0 or any other value is sent as given.
            if (privListType != -1) {
                pakObj.put("prvLstTp", privListType);
            }
            pakObj.put("lmt", limit);
            SendData snddata = new SendData(packetId, 2019, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static String getMostViewedChannelList(UUID uuid, int privListType, int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2020);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("pvtUUID", uuid);
            // Same -1 rule as the following-list request: -1 omits prvLstTp, and every other
            // value, including 0, is sent.
            if (privListType != -1) {
                pakObj.put("prvLstTp", privListType);
            }
            pakObj.put("lmt", limit);
            SendData snddata = new SendData(packetId, 2020, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static String getOwnChannelListForCassandra(UUID uuid, int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2021);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("pvtUUID", uuid);
            pakObj.put("lmt", limit);
            SendData snddata = new SendData(packetId, 2021, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Builds a search whose filters are optional: start index and limit are always sent, and name,
     * country and category only when given.
     */
    public static String getChannelSearchList(int startIndex,int limit, String channelName, String channelCountry, int categoryId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2032);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("st", startIndex);
            pakObj.put("lmt", limit);
            // Null and empty names are both treated as no filter; for example channelName "" sends
            // no ttl key, while "a" sends ttl "a".
            if (channelName != null && channelName.length() > 0) {
                pakObj.put("ttl", channelName);
            }
            if (channelCountry != null && channelCountry.length() > 0) {
                pakObj.put("cnty", channelCountry);
            }
            // Only -1 drops the category here, so categoryId 0 is still sent as catId 0, unlike
            // the category requests below, which drop anything not above zero.
            if (categoryId != -1) {
                pakObj.put("catId", categoryId);
            }
            SendData snddata = new SendData(packetId, 2032, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packetId;
    }

    public static String getChannelPlaylist(String channelId, int playType, int startIndex, long uploadTime) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2033);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("chnlId", channelId);
            // The value written under lmt is the startIndex argument, and the upload time goes in
            // stTime as a long.
            pakObj.put("lmt", startIndex);
            pakObj.put("stTime", uploadTime);
            SendData snddata = new SendData(packetId, 2033, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
            // Unlike the other methods, the id is returned only after the send call has run.
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException this method returns "" rather than the drawn id, so callers can
            // tell a failed build from a sent one.
            return "";
        }
    }

    public static String getHomePageChannels(UUID uuid, int privListType, int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2050);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // The UUID is optional here, unlike the other list requests, which always put pvtUUID;
            // a null uuid simply leaves the key out.
            if (uuid != null) {
                pakObj.put("pvtUUID", uuid);
            }
            if (privListType != -1) {
                pakObj.put("prvLstTp", privListType);
            }
            pakObj.put("lmt", limit);
            SendData snddata = new SendData(packetId, 2050, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static void sendChannelFollowUnFollow(String channelId, int channelFollowValue) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2022);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakObj.put("chnlId", channelId);
            pakObj.put("subVal", channelFollowValue);
            // Uses 4 instead of the 5 used by the read requests, matching the subscribe request
            // further down.
            SendData snddata = new SendData(packetId, 2022, 4, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getChannelCountries(int limit) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2067);
            pakObj.put(ApiKeys.packageId, packetId);
            // -1 means no limit key at all; the sessionId put after it still lands in the packet
            // because JSONObject keys carry no order.
            if (limit != -1) {
                pakObj.put("lmt", limit);
            }
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // This is the only request that passes 11 as the third SendData argument.
            SendData snddata = new SendData(packetId, 2067, 11, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    public static void getChannelCategoryList() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2016);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData snddata = new SendData(packetId, 2016, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getChannelsByCategoryOrType(int channelType, int categoryId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2077);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            // Only positive values are sent, so 0 and -1 both mean no category filter; for example
            // (channelType 2, categoryId 0) sends only type 2.
            if (categoryId > 0) {
                pakObj.put("catId", categoryId);
            }

            if (channelType > 0) {
                pakObj.put("type", channelType);
            }

            SendData snddata = new SendData(packetId, 2077, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;

    }

    /**
     * Each of the three filters is independently optional and sent only when above zero; for
     * example (0, 3, 0) sends only catId 3, and (0, 0, 0) sends just the action, id and session.
     */
    public static String getGroupedChannels(int groupByVal, int catId, int type) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2090);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (type > 0) {
                pakObj.put("type", type);
            }
            if (catId > 0) {
                pakObj.put("catId", catId);
            }
            if (groupByVal > 0) {
                pakObj.put("groupBy", groupByVal);
            }
            SendData snddata = new SendData(packetId, 2090, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Sends a bare request with no parameters beyond the action, id and session, and returns the
     * id.
     */
    public static String sendChannelFloatingMenuReq() {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2088);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData snddata = new SendData(packetId, 2088, 5, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Takes channelId as text but sends it as a UUID, and attaches owner id and subscribe value on
     * every call.
     */
    public static void sendChannelSubscripeUnSubscripe(String channelId, int channelSubTypeId, int channelSubscribeValue, long channelOwnerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pakObj = new JSONObject();
            pakObj.put(ApiKeys.action, 2081);
            pakObj.put(ApiKeys.packageId, packetId);
            pakObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // UUID.fromString throws IllegalArgumentException on a malformed id; the catch only
            // handles JSONException, so that error reaches the caller and nothing is sent.
            pakObj.put("chnlId", UUID.fromString(channelId));
            pakObj.put("subVal", channelSubscribeValue);
            pakObj.put("ownerId",channelOwnerId);
            // Only when the subscribe value equals ChannelHelper.ChannelStatus.modeOne are
            // subTypeId and subFee added; for any other value, channelSubTypeId is ignored and no
            // fee is read.
            if(channelSubscribeValue == ChannelHelper.ChannelStatus.modeOne){
                pakObj.put("subTypeId",channelSubTypeId);
                // The fee is read from the LiveStreamingHelper singleton at send time, so the
                // value sent is whatever that instance holds at this moment.
                pakObj.put("subFee",LiveStreamingHelper.getInstance().getLiveSubAmount());

            }
            // Uses 4, the same value as the follow request, rather than the 5 used by the read
            // requests.
            SendData snddata = new SendData(packetId, 2081, 4, pakObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(snddata);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
