/*
 * Builds and sends live-streaming request packets through static methods, mostly one per request
 * type, with no instance state. Each method takes a packet id from SettingsState and fills a
 * JSONObject with an action code, that packet id, the session id from ServerUrls and its own
 * fields. It wraps the object in a SendData carrying the same id and action code and hands it to
 * the CommunicationProvider singleton. Several requests also read values from the
 * LiveStreamingHelper and SelectedRoomManager singletons, so those must be set up before sending.
 * Caught exceptions are logged through ShareHelper, not rethrown, and shorter overloads forward to
 * a fuller form with a service user id of 0.
 */
package app.live.request;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.SelectedRoomManager;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import actions.CommunicationProvider;
import app.friends.RequestSender;
import app.messages.SendData;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so nothing here needs an instance, and the methods share no mutable
 * state apart from logTag.
 */
public class LiveStreamRequests {
    /**
     * Tag passed to ShareHelper.printStackTrace by every catch block here except the one in
     * sendLiveServerRegPacket, which logs under the caller's tag. It is public and not final, so
     * any code can reassign it and change the tag for all later failures.
     */
    public static String logTag = "LiveServerRequestHelper";


    /**
     * Sends action 2085 with the target user id and the dbActivity value, passed unchanged under
     * dbAcvt; no argument is checked. Any exception, including one from the provider call, is
     * caught and logged, and no packet id is returned, so the caller cannot tell whether the
     * request went out.
     */
    public static void sendAdminAddRemoveRequest(long utId, int dbActivity) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjAdminAddRemove = new JSONObject();
            jobjAdminAddRemove.put(ApiKeys.action, 2085);
            jobjAdminAddRemove.put("dbAcvt", dbActivity);
            jobjAdminAddRemove.put(ApiKeys.packageId, pakidStr);
            jobjAdminAddRemove.put("utId", utId);
            jobjAdminAddRemove.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            // The SendData reuses the packet id and action code that went into the JSON body, so
            // keep both places equal when editing either.
            SendData sendingData = new SendData(pakidStr, 2085, 4, jobjAdminAddRemove);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 2014 with no fields beyond the action, packet id and session id. Only
     * JSONException is caught, so a runtime exception from the packet id source or the provider
     * reaches the caller.
     */
    public static void sendCagetoryWiseFollowingCountRequest() {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2014);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sendingData = new SendData(pakidStr, 2014,
                    5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Returns the generated packet id. Because the id is assigned before the JSON is built, a
     * JSONException raised afterwards still returns that id even though no packet went out.
     */
    public static String sendCountryRequest(int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2056);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // -1 means the request carries no limit field at all, while any other value, including
            // 0, is sent as lmt. For example, limit 20 adds lmt 20 and limit -1 sends the request
            // without lmt.
            if (limit != -1) {
                jobj.put("lmt", limit);
            }
            SendData sendingData = new SendData(pakidStr, 2056, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Identifies the schedule to delete by its time tm together with the service user id svcutId,
     * and forwards hideIDflag under ApiKeys.hideId. Every exception is caught and logged, and no
     * id is returned.
     */
    public static void sendDeleteLiveScheduleRequest(long scheduledTime, long serviceUtId, boolean hideIDflag) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjDeleteSchedule = new JSONObject();
            jobjDeleteSchedule.put(ApiKeys.action, 2065);
            jobjDeleteSchedule.put(ApiKeys.packageId, pakidStr);
            jobjDeleteSchedule.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjDeleteSchedule.put("svcutId", serviceUtId);
            jobjDeleteSchedule.put("tm", scheduledTime);
            jobjDeleteSchedule.put(ApiKeys.hideId, hideIDflag);

            SendData sendingData = new SendData(pakidStr, 2065, 4, jobjDeleteSchedule);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * All three arguments are sent as given, with no range checks, and startType goes under pvt.
     * The returned packet id is set as soon as id generation succeeds, so it comes back even if a
     * later step threw and was only logged.
     */
    public static String sendDonationPageStreamRequest(long pageID, int startType, int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2075);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("dnPgId", pageID);
            jobj.put("pvt", startType);
            jobj.put("lmt", limit);

            SendData sendingData = new SendData(pakidStr, 2075, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * The caller supplies the action code, which goes both into the JSON body and into SendData,
     * so this one method serves several listing requests that share the st, lmt and isTop fields.
     * category is sent under st and refresh under isTop.
     */
    public static String sendDyanamicStreamsRequest(int action, int category, int limit, boolean refresh) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, action);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("st", category);
            jobj.put("lmt", limit);
            jobj.put("isTop", refresh);

            SendData sendingData = new SendData(pakidStr, action, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Carries both the schedule time tm and an update time ut for the service user id. Unlike the
     * delete request, it sends no hideId flag.
     */
    public static void sendEditLiveScheduleRequest(long scheduledTime, long updateTime, long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjEditSchedule = new JSONObject();
            jobjEditSchedule.put(ApiKeys.action, 2059);
            jobjEditSchedule.put(ApiKeys.packageId, pakidStr);
            jobjEditSchedule.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjEditSchedule.put("svcutId", serviceUtId);
            jobjEditSchedule.put("ut", updateTime);
            jobjEditSchedule.put("tm", scheduledTime);

            SendData sendingData = new SendData(pakidStr, 2059, 4, jobjEditSchedule);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Forwards to the four-argument form with a service user id of 0.
     */
    public static void sendEndSignaltoAuth(final String streamId, final long totalCount, final long connectCount) {
        sendEndSignaltoAuth(streamId, totalCount, connectCount, 0L);
    }

    /**
     * The last stream id is sent under ApiKeys.STATE rather than under a literal key. Like
     * sendCountryRequest, it returns the generated id even when a JSONException stopped the send.
     */
    public static String sendFeaturedStreamsRequest(int lastStreamId, int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2051);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.STATE, lastStreamId);
            jobj.put("lmt", limit);

            SendData sendingData = new SendData(pakidStr, 2051, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Forwards to the three-argument form with a service user id of 0.
     */
    public static void sendFollowUnFollowRequest(boolean followFlag, long followingUtId) {
        sendFollowUnFollowRequest(followFlag, followingUtId, 0L);
    }

    /**
     * Pages by time, with offsetTime under tm and category under scl. These are the same keys
     * sendRecentStreamsRequest uses, sent here with a different action code.
     */
    public static String sendFollowingStreamsRequest(int category, long offsetTime, int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2013);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("scl", category);
            jobj.put("tm", offsetTime);
            jobj.put("lmt", limit);
            SendData sendingData = new SendData(pakidStr, 2013, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Always sends the update time ut. catId and utId are added only when positive, so 0 or a
     * negative value leaves that field out. For example, categoryType 0 with utId 42 sends ut and
     * utId only. Nothing is returned.
     */
    public static void sendGiftProductsListUpdate(long updateTime, int categoryType, long utId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1096);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put("ut", updateTime);
            if (categoryType > 0) {
                jobj.put("catId", categoryType);
            }
            if (utId > 0)
                jobj.put("utId", utId);
            final SendData sendingData = new SendData(pakidStr, 1096, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Forwards to sendInitiateLiveStream(long) with a service user id of 0.
     */
    public static void sendInitiateLiveStream() {
        sendInitiateLiveStream(0L);
    }

    /**
     * pvtid is passed as a String, and with org.json putting a null value removes the key, so a
     * null pvtid sends the request without that field. Every exception is caught, and the
     * generated packet id is returned.
     */
    public static String sendLiveCelebrityListRequest(int serviceCategory, String pvtid, int limit, int profileType) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2063);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("pType", profileType);
            jobj.put("pvtid", pvtid);
            jobj.put("scl", serviceCategory);
            jobj.put("lmt", limit);

            SendData sendingData = new SendData(pakidStr, 2063, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Sends action 2084 for one stream, with the tariff media type under mType.
     */
    public static void sendLiveRecordStreamRequest(String streamId, int tarrifMediaType) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2084);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // UUID.fromString checks the format first, so a null or malformed streamId throws
            // before anything is sent. The catch-all block only logs this, and the caller gets no
            // sign that the request was dropped.
            jobj.put("streamId", UUID.fromString(streamId));
            jobj.put("mType", tarrifMediaType);

            SendData sendingData = new SendData(pakidStr, 2084, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);


        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Unlike the other requests, it takes its packet id from
     * getRandromWithoutUserIdentityPacketId, sends through sendSessionLessPacketWithResender and
     * logs failures under the caller's tag. Besides the user and session ids, it carries authIr
     * under ApiKeys.RECEIVER_ID and the auth server address and port read from ServerUrls. It
     * returns the packet id even when a later JSONException stopped the send.
     */
    public static String sendLiveServerRegPacket(String tag, long utId, String authIr) {
        String pakidStr = "";
        try {
            final JSONObject jobj = new JSONObject();
            pakidStr = SettingsState.getRandromWithoutUserIdentityPacketId();
            jobj.put(ApiKeys.action, 1998);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put("utId", utId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("pf", 2);
            jobj.put(ApiKeys.VERSION, Integer.parseInt("256"));
            jobj.put(ApiKeys.RECEIVER_ID, authIr);
            jobj.put("apt", 8);

            jobj.put("authIP", ServerUrls.getAuthServerIp());
            jobj.put("authPort", ServerUrls.getComPort());

            // log the request without the session id
            JSONObject loggedJobj = new JSONObject(jobj.toString());
            // The copy is parsed from the serialised text, so it is a separate object, and
            // removing the session id from it leaves the outgoing jobj unchanged.
            loggedJobj.remove(ApiKeys.sessionId);
            ShareHelper.debugLog(tag, loggedJobj.toString());
            SendData sendData = new SendData(pakidStr, 1998, 10, jobj);
            // This send path is used only here, paired with the packet id that is generated
            // without user identity.
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithResender(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return pakidStr;
    }

    /**
     * A null streamId leaves the streamId field out, so the request then carries only the action,
     * packet id and session id.
     */
    public static void sendLiveStreamStatRequest(UUID streamId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjTagImage = new JSONObject();
            jobjTagImage.put(ApiKeys.action, 2082);
            jobjTagImage.put(ApiKeys.packageId, pakidStr);
            jobjTagImage.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (streamId != null) {
                jobjTagImage.put("streamId", streamId);
            }

            SendData sendingData = new SendData(pakidStr, 2082, 11, jobjTagImage);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * roomId is a boxed Long, and org.json drops a key whose value is null, so a null room id
     * sends the request without rmid. streamId is sent as a plain string and is not parsed into a
     * UUID as in sendLiveRecordStreamRequest.
     */
    public static void sendLiveStreamViewRequest(String streamId, Long roomId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjViewLiveStream = new JSONObject();
            jobjViewLiveStream.put(ApiKeys.action, 2003);
            jobjViewLiveStream.put(ApiKeys.packageId, pakidStr);
            jobjViewLiveStream.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjViewLiveStream.put("streamId", streamId);
            jobjViewLiveStream.put("rmid", roomId);
            SendData sendingData = new SendData(pakidStr, 2003, 5, jobjViewLiveStream);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Forwards to the two-argument form with a service user id of 0.
     */
    public static void sendLiveStreamingUserDetailsRequest(long utId) {
        sendLiveStreamingUserDetailsRequest(utId, 0L);
    }

    /**
     * Uses the same st, lmt and isTop fields as sendDyanamicStreamsRequest, with the action code
     * fixed at 2008.
     */
    public static String sendMostViewedStreamsRequest(int start_type, int limit, boolean isRefresh) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2008);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("st", start_type);
            jobj.put("lmt", limit);
            jobj.put("isTop", isRefresh);

            SendData sendingData = new SendData(pakidStr, 2008, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * lastStreamId goes under st, and limit goes under lmt.
     */
    public static String sendNearestStreamsRequest(int limit, int lastStreamId, double latitude, double longitude) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2009);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // Coordinates are sent only when both are non-zero, so a single zero drops both. For
            // example, latitude 0.0 with longitude 90.5 sends neither lat nor lon, while 23.8 and
            // 90.4 send both. A NaN or infinite value passes this test, and org.json's put then
            // throws JSONException, which is logged while the id is still returned.
            if (latitude != 0.0 && longitude != 0.0) {
                jobj.put("lat", latitude);
                jobj.put("lon", longitude);
            }
            jobj.put("lmt", limit);
            jobj.put("st", lastStreamId);

            SendData sendingData = new SendData(pakidStr, 2009, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Title and country are each added only when non-null and non-empty, so a blank search sends
     * just st and lmt.
     */
    public static String sendNewSearchLiveStreamsRequest(String searchingTitle, String country, int start_type, int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2010);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            if (searchingTitle != null && searchingTitle.length() > 0) {
                jobj.put("ttl", searchingTitle);
            }

            if (country != null && country.length() > 0) {
                jobj.put("cntr", country);
            }

            jobj.put("st", start_type);
            jobj.put("lmt", limit);
            SendData sendingData = new SendData(pakidStr, 2010, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Sends category, limit and offsetTime under scl, lmt and ApiKeys.TIME_STAMP. It catches every
     * exception and returns nothing.
     */
    public static void sendOngoingLiveCelebrityListRequest(int category, int limit, long offsetTime, int modelType, int state) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjGetUserLiveSchedule = new JSONObject();
            jobjGetUserLiveSchedule.put(ApiKeys.action, 2061);
            jobjGetUserLiveSchedule.put(ApiKeys.packageId, pakidStr);
            jobjGetUserLiveSchedule.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jobjGetUserLiveSchedule.put("scl", category);
            jobjGetUserLiveSchedule.put("lmt", limit);
            jobjGetUserLiveSchedule.put(ApiKeys.TIME_STAMP, offsetTime);

            // pType and ApiKeys.STATE are added together and only for a positive modelType, so a
            // state passed with modelType 0 is not sent.
            if (modelType > 0) {
                jobjGetUserLiveSchedule.put("pType", modelType);
                jobjGetUserLiveSchedule.put(ApiKeys.STATE, state);
            }

            // The finished object goes to RequestSender before it is wrapped, so anything that
            // call puts on it becomes part of the packet.
            RequestSender.addServiceUtidWithLiveAppCheck(jobjGetUserLiveSchedule);
            SendData sendingData = new SendData(pakidStr, 2061, 11, jobjGetUserLiveSchedule);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * svcutId is sent only for a positive serviceUtId, so 0 sends the request with no service user
     * id.
     */
    public static void sendOptionalSettingsRequest(long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjPageSettings = new JSONObject();
            jobjPageSettings.put(ApiKeys.action, 2076);
            jobjPageSettings.put(ApiKeys.packageId, pakidStr);
            jobjPageSettings.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (serviceUtId > 0) {
                jobjPageSettings.put("svcutId", serviceUtId);
            }
            SendData sendingData = new SendData(pakidStr, 2076, 11, jobjPageSettings);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Uses the same scl, tm and lmt fields as sendFollowingStreamsRequest, sent with action 2005.
     */
    public static String sendRecentStreamsRequest(int serviceCategory, long offsetTime, int limit) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2005);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("scl", serviceCategory);
            jobj.put("tm", offsetTime);
            jobj.put("lmt", limit);

            SendData sendingData = new SendData(pakidStr, 2005, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * The user id goes under ut, not under utId as in most other requests here, where ut holds an
     * update time.
     */
    public static void sendRoomListRequest(long utId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2007);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("ut", utId);
            SendData sendingData = new SendData(pakidStr, 2007, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * The two parameter lists differ only by serviceUtId, which the full form expects between
     * allowComment and modelType. All other arguments are passed in the same order.
     */
    public static String sendStartLiveStreamRequest(String streamId, String streamTitle, float longitude, float latitude, boolean allowGifting, boolean allowComment, int modelType, JSONObject wallPostMediaContent) {
        // This overload returns the packet id from the full overload, and the service user id
        // is fixed at 0.
        return sendStartLiveStreamRequest(streamId, streamTitle, longitude, latitude, allowGifting, allowComment, 0L, modelType, wallPostMediaContent);
    }

    /**
     * Differs from the rest in two ways: it sends through sendPacketWithoutResender, and it
     * returns an empty string instead of the generated id when any exception is caught. category
     * goes under ApiKeys.STATE.
     */
    public static String sendStoreBrandingStreamRequest(int category, int limit) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjVoteLiveStream = new JSONObject();
            jobjVoteLiveStream.put(ApiKeys.action, 2091);
            jobjVoteLiveStream.put(ApiKeys.packageId, pakidStr);
            jobjVoteLiveStream.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjVoteLiveStream.put(ApiKeys.STATE, category);
            jobjVoteLiveStream.put("lmt", limit);
            SendData sendingData = new SendData(pakidStr, 2091, 12, jobjVoteLiveStream);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendingData);
            return pakidStr;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Sends the room id under rmid, singlePartyStreaming under pvt, streamType under actT and the
     * limit under lmt, all without checks.
     */
    public static String sendStreamRequestinRoom(long roomId, int singlePartyStreaming, int limit, int streamType) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2049);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("rmid", roomId);
            jobj.put("pvt", singlePartyStreaming);
            jobj.put("actT", streamType);
            jobj.put("lmt", limit);
            SendData sendingData = new SendData(pakidStr, 2049, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * Unlike sendLiveStreamStatRequest, it puts streamId without a null check and uses a different
     * action code.
     */
    public static void sendStreamStatRequest(UUID streamId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjTagImage = new JSONObject();
            jobjTagImage.put(ApiKeys.action, 2068);
            jobjTagImage.put(ApiKeys.packageId, pakidStr);
            jobjTagImage.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjTagImage.put("streamId", streamId);

            SendData sendingData = new SendData(pakidStr, 2068, 11, jobjTagImage);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends the fee, currency, stream id, user id and service user id on every call. Every
     * exception is caught, and the generated id is returned.
     */
    public static String sendStreamSubscriptionRequest(float subscriptionFees, String streamId, long utId, long serviceUtId, long donationPageId, int subs_Currency) {
        String pakidStr = "";
        try {
            pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1089);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("streamId", streamId);
            jobj.put("utId", utId);
            jobj.put("cnc", subscriptionFees);
            jobj.put("scurn", subs_Currency);
            jobj.put("svcutId", serviceUtId);

            // dnPgId is added only when LiveStreamingHelper reports a donation page type, so
            // donationPageId is otherwise ignored.
            if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
                jobj.put("dnPgId", donationPageId);
            }

            SendData sendingData = new SendData(pakidStr, 1089, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return pakidStr;
    }

    /**
     * profileId goes under pvtid and pageType under scl. svcutId is sent even when serviceUtId is
     * 0, unlike in sendOptionalSettingsRequest.
     */
    public static void sendUserLiveScheduleListRequest(int pageType, long profileId, int limit, long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjGetUserLiveSchedule = new JSONObject();
            jobjGetUserLiveSchedule.put(ApiKeys.action, 2058);
            jobjGetUserLiveSchedule.put(ApiKeys.packageId, pakidStr);
            jobjGetUserLiveSchedule.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jobjGetUserLiveSchedule.put("pvtid", profileId);
            jobjGetUserLiveSchedule.put("scl", pageType);
            jobjGetUserLiveSchedule.put("lmt", limit);
            jobjGetUserLiveSchedule.put("svcutId", serviceUtId);
            SendData sendingData = new SendData(pakidStr, 2058, 11, jobjGetUserLiveSchedule);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Identifies the vote by room id, user id and stream id, all sent without checks, and returns
     * nothing.
     */
    public static void sendVoteRequest(long roomId, long utId, String streamId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjVoteLiveStream = new JSONObject();
            jobjVoteLiveStream.put(ApiKeys.action, 2048);
            jobjVoteLiveStream.put(ApiKeys.packageId, pakidStr);
            jobjVoteLiveStream.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjVoteLiveStream.put("utId", utId);
            jobjVoteLiveStream.put("rmid", roomId);
            jobjVoteLiveStream.put("streamId", streamId);
            SendData sendingData = new SendData(pakidStr, 2048, 4, jobjVoteLiveStream);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    /**
     * Sends streamStatus under ApiKeys.STATUS for the given stream. It returns the generated id
     * after handing the packet over, or an empty string when any exception was caught.
     */
    public static String updateLiveStreamingIMStatus(int streamStatus, String streamId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjPauseLiveStream = new JSONObject();
            jobjPauseLiveStream.put(ApiKeys.action, 1999);
            jobjPauseLiveStream.put(ApiKeys.packageId, pakidStr);
            jobjPauseLiveStream.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjPauseLiveStream.put(ApiKeys.STATUS, streamStatus);
            jobjPauseLiveStream.put("streamId", streamId);
            SendData sendingData = new SendData(pakidStr, 1999, 4, jobjPauseLiveStream);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
            return pakidStr;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Reports the end of a stream with the comment and connect counts under lc and cnc and the
     * streaming server ip from LiveStreamingHelper. The helper's ip and traffic totals are read at
     * call time, so they must still hold this stream's values when it runs.
     */
    public static void sendEndSignaltoAuth(final String id, final long total_comment_count,
                                           final long total_connect_count, long serviceUtId) {
        try {
            final String packId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();

            jobj.put(ApiKeys.action, 2002);
            jobj.put(ApiKeys.packageId, packId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("streamId", id);
            jobj.put("lc", total_comment_count);
            jobj.put("cnc", total_connect_count);
            jobj.put("streamIp", LiveStreamingHelper.getInstance().getStreamingServerIp());

            long totalSentSize = LiveStreamingHelper.getInstance().getTotalDataSent();
            long totalRecieveSize = LiveStreamingHelper.getInstance().getTotalDataReceive();

            // Traffic totals are sent only when positive. For example, 0 bytes sent with 5120
            // received adds only dtR, and a stream with no recorded traffic sends neither field.
            if (totalSentSize > 0L) {
                jobj.put("dtS", totalSentSize);
            }

            if (totalRecieveSize > 0L) {
                jobj.put("dtR", totalRecieveSize);
            }

            // Both RequestSender forms run on the same object, first with the explicit service
            // user id and then without it.
            RequestSender.addServiceUtidWithLiveAppCheck(jobj, serviceUtId);
            RequestSender.addServiceUtidWithLiveAppCheck(jobj);

            SendData sendingData = new SendData(packId, 2002, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * The flag travels under follow with one action code, so the same request serves both true and
     * false. The service user id goes through addServiceUtidWithRoleCheck before the live-app
     * check is applied to the same object.
     */
    public static void sendFollowUnFollowRequest(boolean followFlag, long followingUtId, long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjCheckFollower = new JSONObject();
            jobjCheckFollower.put(ApiKeys.action, 1063);
            jobjCheckFollower.put(ApiKeys.packageId, pakidStr);
            jobjCheckFollower.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjCheckFollower.put("follow", followFlag);
            jobjCheckFollower.put("utId", followingUtId);
            RequestSender.addServiceUtidWithRoleCheck(jobjCheckFollower, serviceUtId);
            RequestSender.addServiceUtidWithLiveAppCheck(jobjCheckFollower);
            SendData sendingData = new SendData(pakidStr, 1063, 4, jobjCheckFollower);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends the media type read from LiveStreamingHelper, plus whatever the two RequestSender
     * calls add for serviceUtId. Every exception is caught, and nothing is returned.
     */
    public static void sendInitiateLiveStream(long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2000);
            jobj.put(ApiKeys.packageId, pakidStr);
            jobj.put("mType", LiveStreamingHelper.getInstance().getLiveMediaType());
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            RequestSender.addServiceUtidWithRoleCheck(jobj, serviceUtId);
            RequestSender.addServiceUtidWithLiveAppCheck(jobj);
            SendData sendingData = new SendData(pakidStr, 2000, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Only JSONException is caught here, so a runtime exception from RequestSender or the provider
     * reaches the caller.
     */
    public static void sendLiveStreamingUserDetailsRequest(long utId, long serviceUtId) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();
            final JSONObject jobjGetLiveStreamingUserDetails = new JSONObject();
            jobjGetLiveStreamingUserDetails.put(ApiKeys.action, 2011);
            jobjGetLiveStreamingUserDetails.put(ApiKeys.packageId, pakidStr);
            jobjGetLiveStreamingUserDetails.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjGetLiveStreamingUserDetails.put("utId", utId);
            RequestSender.addServiceUtidWithRoleCheck(jobjGetLiveStreamingUserDetails, serviceUtId);
            RequestSender.addServiceUtidWithLiveAppCheck(jobjGetLiveStreamingUserDetails);
            SendData sendingData = new SendData(pakidStr, 2011, 5, jobjGetLiveStreamingUserDetails);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Builds the stream start packet mostly from LiveStreamingHelper state rather than from
     * parameters. Media type, incoming call flag, tariff, recording flag and both currencies are
     * read from the singleton at call time, so they must be set first. Returns the packet id after
     * the send, or an empty string when a JSONException is caught; other exceptions propagate.
     */
    public static String sendStartLiveStreamRequest(String streamId, String streamTitle, float longitude, float latitude, boolean allowGifting, boolean allowComment, long serviceUtId, int modelType, JSONObject wallPostMediaContent) {
        try {
            final String pakidStr = SettingsState.getRandromPacketId();

            final JSONObject jobjMakeLiveStream = new JSONObject();
            jobjMakeLiveStream.put(ApiKeys.action, 2001);
            jobjMakeLiveStream.put(ApiKeys.packageId, pakidStr);
            jobjMakeLiveStream.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobjMakeLiveStream.put("streamId", streamId);
            jobjMakeLiveStream.put("ttl", streamTitle);
            jobjMakeLiveStream.put("lon", longitude);
            jobjMakeLiveStream.put("lat", latitude);
            jobjMakeLiveStream.put("giftOn", allowGifting);
            jobjMakeLiveStream.put("chatOn", allowComment);
            jobjMakeLiveStream.put("mType", LiveStreamingHelper.getInstance().getLiveMediaType());
            jobjMakeLiveStream.put("inCallOn", LiveStreamingHelper.getInstance().isIncomingCallOn());
            jobjMakeLiveStream.put("tariff", LiveStreamingHelper.getInstance().getTarrifAmount());
            jobjMakeLiveStream.put("rcLive", LiveStreamingHelper.getInstance().isLiveRecordOn());
            jobjMakeLiveStream.put("curn", LiveStreamingHelper.getInstance().getTarrifCurrency());
            jobjMakeLiveStream.put("scurn", LiveStreamingHelper.getInstance().getSubscriptionCurrency());

            // a shop id takes the place of the extra content's key/object pair
            if (wallPostMediaContent != null) {
                // When wallPostMediaContent is null, neither spId nor the extra content is sent,
                // whatever the shop id.
                if (LiveStreamingHelper.getInstance().getShopId() > 0) {
                    jobjMakeLiveStream.put("spId", LiveStreamingHelper.getInstance().getShopId());
                } else {
                    // accumulate stores the object under the key read from the content. If that
                    // key already holds a value, the result is an array of both values rather than
                    // a replacement.
                    jobjMakeLiveStream.accumulate(wallPostMediaContent.optString("key"), wallPostMediaContent.optJSONObject("object"));
                }
            }

            // hlpDskSts, like dnPgId and subFee below, is added only when the helper's value is
            // positive.
            if (LiveStreamingHelper.getInstance().getHeldDeskStatus() > 0) {
                jobjMakeLiveStream.put("hlpDskSts", LiveStreamingHelper.getInstance().getHeldDeskStatus());
            }

            if (LiveStreamingHelper.getInstance().getDonationPageId() > 0) {
                jobjMakeLiveStream.put("dnPgId", LiveStreamingHelper.getInstance().getDonationPageId());
            }


            // dnPgId is written again here, so when both the donation page id and the event page
            // id are positive, the event page id is the value sent. ltrId is sent only together
            // with an event page.
            if (LiveStreamingHelper.getInstance().getEventPageId() > 0) {

                jobjMakeLiveStream.put("dnPgId", LiveStreamingHelper.getInstance().getEventPageId());
                jobjMakeLiveStream.put("ltrId", LiveStreamingHelper.getInstance().getLotteryId());
            }


            // eTyp is always sent, and pkgId is added only when the event type equals 46.
            jobjMakeLiveStream.put("eTyp", LiveStreamingHelper.getInstance().getLiveEventType());

            if (LiveStreamingHelper.getInstance().getLiveEventType() == 46) {
                jobjMakeLiveStream.put("pkgId", LiveStreamingHelper.getInstance().getPackageId());
            }

            if (LiveStreamingHelper.getInstance().getLiveSubAmount() > 0) {
                jobjMakeLiveStream.put("subFee", LiveStreamingHelper.getInstance().getLiveSubAmount());
            }

            // The selected room is read here but used only for rmid below.
            LiveStreamCategoryDTO roomDTO = SelectedRoomManager.getInstance().getSelectedRoom();
            RequestSender.addServiceUtidWithRoleCheck(jobjMakeLiveStream, serviceUtId);
            RequestSender.addServiceUtidWithLiveAppCheck(jobjMakeLiveStream);
            // rmid is sent unless modelType is 10 or BasicProfile treats it as a service page
            // type. Its value is the selected room's id, or 1 when no room is selected. For
            // example, modelType 10 sends no rmid, while a non-page type with no selection sends
            // rmid 1.
            if (modelType != 10 && !BasicProfile.isServiceTypePage(modelType)) {
                if (roomDTO == null) {
                    jobjMakeLiveStream.put("rmid", 1);
                } else {
                    jobjMakeLiveStream.put("rmid", roomDTO.getRoomId());
                }
            }
            // pType is always sent, whichever branch the room logic took.
            jobjMakeLiveStream.put("pType", modelType);
            SendData sendingData = new SendData(pakidStr, 2001, 5, jobjMakeLiveStream);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendingData);
            return pakidStr;
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }


}
