package app.core.requests.friends;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.ring.ui.PacketUtils;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.dataModel.LanguageDTO;
import com.lantazo.wallet.WalletUtils;

import actions.CommunicationProvider;
import app.messages.SendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for server requests. Each draws a random packet id and fills a JSONObject with
 * the action, that id and usually the session id. It wraps the object in SendData with the same
 * action and hands it to the CommunicationProvider. Methods returning a String give back the
 * packet id, or "" on failure except where noted below.
 */
public class BlockListRequest {

    static String logTag = "MakeServerRequest";

    /**
     * The agent type goes out as its numeric value under "agntTyp".
     */
    public static String voteForAgent(String rid, AgentType agentType) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 1034);

            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put("rid", rid);
            packet.put("agntTyp", agentType.getValue());

            SendData sendData = new SendData(packetId, 1034,
                    4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception e) {
            // Any failure returns "" without logging; callers must treat "" as not sent.
            return "";
        }
    }

    public static void FOLLOW_UNFOLLOW_CELEBRITY(boolean follow, long utId, long svcUtId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();
            packet.put(ApiKeys.action, 1063);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);
            packet.put("follow", follow);
            packet.put("utId", utId);
            addServiceUtidWithRoleCheck(packet, svcUtId);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 1063, 4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String sendPrivacyRequest(LinkedHashMap<String, Integer> updateList) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.action, 74);
            packet.put(ApiKeys.packageId, packetId);

            JSONObject privacyLists = new JSONObject();

            // Each entry becomes one key in "upvc"; an empty map still sends an empty object.
            for (Map.Entry<String, Integer> entry : updateList.entrySet()) {
                privacyLists.put(entry.getKey(), entry.getValue());
            }

            packet.put("upvc", privacyLists);

            SendData sendData = new SendData(packetId, 74, 4,
                    packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendAllAlbumImageListRequestWithUtid(boolean requestNonfetchedSet, long firstId, int total, String albumId, String pvtUuid, long svcUtid) {

        try {
            // The shared post caches in PacketUtils are emptied before the request is built.
            // Earlier cached posts are dropped even if building or sending then fails.
            PacketUtils.postsById = new HashMap<>();
            PacketUtils.postListCache = new ArrayList<>();
            PacketUtils.postsByKey = new HashMap<>();
            PacketUtils.postList = new ArrayList<>();


            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();

            // "futId" goes out only when asking for the not-yet-fetched set; otherwise firstId is
            // ignored.
            if (requestNonfetchedSet) {
                packet.put("futId", firstId);
            }

            // A null albumId leaves "albId" out.
            if (albumId != null) {
                packet.put("albId", albumId);
            }

            packet.put(ApiKeys.action, 97);
            packet.put("lmt", total);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);
            // An empty or null pvtUuid leaves "pvtUUID" out.
            if (!TextUtils.isEmpty(pvtUuid)) {
                packet.put("pvtUUID", pvtUuid);
            }
            addServiceUtidWithRoleCheck(packet, svcUtid);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 97, 5,
                    packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }

    }

    public static String sendVerifyMobileCodeRequestForSignUp(Context context,
                                                              String uniqueUserId, String mDCode, String mobile,
                                                              String verificationCode, int sb) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.uniqueUserId, uniqueUserId);

            packet.put(ApiKeys.action, 100);
            packet.put(ApiKeys.mobileDeviceCode, mDCode);
            packet.put(ApiKeys.mobile, mobile);
            // A null code leaves "vc" out; the rest of the packet is still sent.
            if (verificationCode != null) {
                packet.put("vc", verificationCode);
            }
            packet.put("sb", sb);

            packet.put(ApiKeys.version, "256");
            packet.put(ApiKeys.device, 2);
            packet.put("did", PacketUtils.GET_DEVICEID(context));

            packet.put("as", WalletUtils.getApkSource());
            String token = FcmTokenHelper.getFCMToken();
            // A null or empty push token leaves its key out rather than sending an empty value.
            if (token != null && token.length() > 0) {
                packet.put(ApiKeys.date, token);
            }
            packet.put("mdlNm", Build.MODEL);
            packet.put("osVsn", Build.VERSION.RELEASE);

            SendData sendData = new SendData(packetId, 100, 3, packet);

            // This packet carries no session id, so it goes through the session-less send.
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

            return "";

        }
    }

    public static void sendVerifyRecoverdPasscodeRequest(String tag, Context context, String userId, String username, String newPassword, int isTypeChnage, int ln, boolean isAdditional, String verificationCode) {

        try {

            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 218);
            packet.put(ApiKeys.packageId, packetId);
            packet.put("rb", userId);
            packet.put(ApiKeys.uniqueUserId, username);
            // The new passcode travels under "vc" and the verification code under "hcd".
            packet.put("vc", newPassword);

            packet.put("lt", isTypeChnage);
            packet.put("did", PacketUtils.GET_DEVICEID(context));
            packet.put(ApiKeys.version, "256");
            packet.put(ApiKeys.device, 2);
            packet.put("isAdtnl", true);
            packet.put("hcd", verificationCode);
            packet.put("apt", 8);

            SendData sendData = new SendData(packetId, 218, 3, packet);

            // No session id is put on this packet, so it uses the session-less send.
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

        } catch (Exception e) {

            ShareHelper.printStackTrace(tag, e);

        }

    }

    public static String sendVerifyMobileCodeRequestForSignIn(Context context, String uniqueUserId, String mobileDeviceCode, String msisdn, String verificationCode, int sb, int idType, String authToken, String authUid) {

        try {

            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.uniqueUserId, uniqueUserId);

            packet.put(ApiKeys.action, 1100);
            packet.put("sb", sb);
            packet.put("idgt", idType);
            // With idType 1 the request carries the auth token, auth uid, device code and number,
            // and "vc" is never sent. Any other idType sends only "vc", and only when it is
            // non-null.
            if (idType == 1) {
                packet.put("authToken", authToken);
                packet.put("authUid", authUid);
                packet.put(ApiKeys.mobileDeviceCode, mobileDeviceCode);
                packet.put(ApiKeys.mobile, msisdn);
            } else if (verificationCode != null) {
                packet.put("vc", verificationCode);
            }

            LanguageDTO language = LocaleHelper.getLanguage(context);
            // When no language resolves, "lngISO" is left out.
            if (language != null) {
                packet.put("lngISO", language.getIsoName());
            }

            packet.put(ApiKeys.deviceCode, 3);
            packet.put("apt", "8");
            packet.put("did", PacketUtils.GET_DEVICEID(context));

            SendData sendData = new SendData(packetId, 1100, 3, packet);

            // Sent session-less, matching the absence of a session id in the packet.
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

            return "";

        }

    }

    public static void sendWorkListRequest(long userId, boolean isMySelf) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 234);
            // "utId" is included only for the user's own list; otherwise no user id is sent.
            if (isMySelf) {
                packet.put("utId", userId);
            }
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            packet.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, 234, 5, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (JSONException e) {

            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String sendUpdateProfileSettingRequest(String key, int value) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            packet.put(ApiKeys.action, 25);

            packet.put(ApiKeys.packageId, packetId);

            packet.put(key, value);

            // The count is fixed at 1 because this request carries exactly one setting key.
            packet.put(ApiKeys.totalHides, 1);

            packet.put("pType", DataManager.getInstance(App.getContext()).getUserProfileType());

            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 25,
                    4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

            return "";

        }

    }

    public static String updateServiceOrderList(int serviceType, long serviceId, String orderId, String stickerId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 631);
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());


            packet.put("ut", serviceType);
            packet.put(ApiKeys.serviceId, serviceId);

            // An empty or null orderId or stickerId leaves its key out.
            if (!TextUtils.isEmpty(orderId)) {
                packet.put("rmk", orderId);
            }
            if (!TextUtils.isEmpty(stickerId)) {
                packet.put(ApiKeys.tranId, stickerId);
            }
            SendData sendData = new SendData(packetId, 631,
                    16, packet);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            // Failure returns "" without logging; callers must treat "" as not sent.
            return "";
        }
    }

    public static String sendUpdateRequest(String tag, int filedsCount, int[] fields, String[] values, ArrayList<Integer> bdayList, ArrayList<Integer> annDaysList, int updateProfileType, long svcUtId) {

        try {

            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();
            HashMap<Integer, String> clientIdByName = new HashMap<>();

            // For these profile types the fields are nested in a "pDTO" object. The birthday list,
            // anniversary list and total field count are then not sent. Every other type writes
            // fields at the top level.
            if (updateProfileType == 3 || BasicProfile.isServiceTypePage(updateProfileType) || updateProfileType == 10 || updateProfileType == 40 || updateProfileType == 5 || updateProfileType == 6) {

                JSONObject packetToSend = new JSONObject();

                // fields[i] indexes PacketUtils.profileFieldKeys and values[i] holds its value, so
                // filedsCount must not exceed either array's length. A repeated field index keeps
                // the last value, both in the packet and in clientIdByName.
                for (int i = 0; i < filedsCount; i++) {

                    packetToSend.put(PacketUtils.profileFieldKeys[fields[i]], values[i]);
                    clientIdByName.put(fields[i], values[i]);

                }

                if (BasicProfile.isServiceTypePage(updateProfileType)) {
                    packetToSend.put("pId", svcUtId);
                    packetToSend.put("type", updateProfileType);
                }

                packet.put("pDTO", packetToSend);

            } else {

                for (int i = 0; i < filedsCount; i++) {

                    packet.put(PacketUtils.profileFieldKeys[fields[i]], values[i]);
                    clientIdByName.put(fields[i], values[i]);

                }

                // A non-empty date list must hold day, month and year in that order. A shorter
                // list throws, which the catch turns into an "" return with nothing sent.
                if (bdayList != null && bdayList.size() > 0) {
                    packet.put(ApiKeys.birthday, bdayList.get(0));
                    packet.put("bMnth", bdayList.get(1));
                    packet.put("bYr", bdayList.get(2));
                    packet.put("byPvc", false);
                    // Each date adds four keys to the count. Two fields plus a birthday and an
                    // anniversary give 2 + 4 + 4 = 10.
                    filedsCount += 4;
                }
                if (annDaysList != null && annDaysList.size() > 0) {
                    packet.put("mDay", annDaysList.get(0));
                    packet.put("mMnth", annDaysList.get(1));
                    packet.put("mYr", annDaysList.get(2));
                    packet.put("myPvc", false);
                    filedsCount += 4;
                }

                packet.put(ApiKeys.totalHides, filedsCount);

            }

            // The values sent are stored under this packet id before the packet goes out. When the
            // activity's map is null they are not recorded at all.
            if (null != NewProfileAboutActivity.packetValuesByClientId) {
                NewProfileAboutActivity.packetValuesByClientId.put(packetId, clientIdByName);
            }

            packet.put("pType", updateProfileType);
            packet.put(ApiKeys.action, 25);
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithRoleCheck(packet, svcUtId);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 25, 4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(tag, e);

            return "";

        }

    }

    public static void sendUpdateAlbumCoverImageRequest(String tag, AlbumDTO albumDTO, long svcUtId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1012);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("mdaT", albumDTO.getMediaType());
            jobj.put("albId", albumDTO.getAlbId());
            jobj.put("cvrURL", albumDTO.getCvImgWithoutPrefix());
            jobj.put(ApiKeys.imageHeight, albumDTO.getImgHight());
            jobj.put(ApiKeys.imageWidth, albumDTO.getImgWidth());
            // Here the live-app call runs before the role check, the reverse of most methods in
            // this class.
            addServiceUtidWithLiveAppCheck(jobj);
            addServiceUtidWithRoleCheck(jobj, svcUtId);
            SendData sendData = new SendData(packetId, 1012, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static void sendMediaAlbumListRequest(String tag, long utId, int mediaType, String orderId, int limit, long svUtid) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 256);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("mdaT", mediaType);
            // An empty or null orderId leaves "pvtUUID" out.
            if (!TextUtils.isEmpty(orderId)) {
                jobj.put("pvtUUID", orderId);
            }
            jobj.put("lmt", limit);
            // "utId" is omitted when the id belongs to the user or one of the user's pages.
            if (!DataManager.getInstance(App.getContext()).isMySelfOrPage(utId)) {
                jobj.put("utId", utId);
            }
            addServiceUtidWithLiveAppCheck(jobj);
            addServiceUtidWithRoleCheck(jobj, svUtid);
            SendData sendData = new SendData(packetId, 256, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static String sendUserDetailsRequest(long contactId) {
        // The id starts as "", so a failure before an id is drawn returns "". A failure after that
        // still returns the drawn id, even though nothing was sent.
        String packetId = "";
        try {
            packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 204);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // A zero or negative contactId leaves "utId" out.
            if (contactId > 0) {
                packet.put("utId", contactId);
            }
            packet.put("pType", 1);
            packet.put(ApiKeys.packageId, packetId);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 204,
                    5, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return packetId;
    }

    public static String sendUserDetailsRequest(long contactId, String mobile) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 204);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // A zero or negative contactId leaves "utId" out; the number alone can then identify
            // the user.
            if (contactId > 0) {
                packet.put("utId", contactId);
            }
            if (!TextUtils.isEmpty(mobile)) {
                // Numbers get the "21" prefix unless they already start with it. "12345" becomes
                // "2112345", while "2112345" is sent unchanged.
                if (!mobile.startsWith("21")) {
                    mobile = "21" + mobile;
                }
                packet.put(ApiKeys.uniqueUserId, mobile);
            }

            packet.put(ApiKeys.packageId, packetId);
            packet.put("pType", 1);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 204, 5, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendLikeUnlikeImageUpdate(String imageId, String albumId, int mediaType, int actionType, int likeUnlike, long svcUtId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 184);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("rtCntntType", 1001);
            jobj.put("nfId", imageId);
            jobj.put("cntntId", albumId);
            jobj.put("lkd", likeUnlike);
            jobj.put("wOnrT", mediaType);
            jobj.put(ApiKeys.typeKey, actionType);
            jobj.put("actT", 2);
            addServiceUtidWithRoleCheck(jobj, svcUtId);
            addServiceUtidWithLiveAppCheck(jobj);

            SendData sendData = new SendData(packetId, 184, 4, jobj);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (JSONException e) {

            ShareHelper.printStackTrace(logTag, e);

        }
    }

    /**
     * In the live app this writes the signed-in user's table id as "svcutId". JSONObject.put
     * replaces an existing key, so any "svcutId" already on the packet is overwritten. Where
     * another call also writes that key, call order decides which value is sent.
     */
    public static void addServiceUtidWithLiveAppCheck(JSONObject packet) throws JSONException {
        if (AppUtils.isAppTypeRingIdLive()) {
            packet.put("svcutId", DataManager.getInstance(App.getContext()).getUserTableId());
        }
    }

    public static void sendReportSpamRequest(int spamType, int ringId, String spamId, long svcUtId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.action, 1002);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put("spmt", spamType);
            packet.put("rsnid", ringId);
            packet.put("spmid", spamId);
            addServiceUtidWithRoleCheck(packet, svcUtId);

            SendData sendData = new SendData(packetId, 1002, 4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

        }
    }

    public static void sendNewsportalFollowCatagoryIds(String packetIdValue, ArrayList<String> subIdsList, ArrayList<String> unsubIdsList, long contactId, int followingId, int pType, long svcUtId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject packet = new JSONObject();
            packet.put("utId", contactId);
            packet.put(ApiKeys.action, 296);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.subscriptionType, followingId);
            packet.put("pType", pType);

            // org.json drops a key whose value is null. A null list therefore leaves the key out,
            // while an empty list sends an empty array. The same holds for the unsubscribe list
            // below.
            if (subIdsList != null) {
                JSONArray subids = new JSONArray();
                for (int i = 0; i < subIdsList.size(); i++) {
                    String s = subIdsList.get(i);
                    subids.put(s);
                }
                packet.put(ApiKeys.NEWSPORTALSUBIDS, subids);
            } else {
                packet.put(ApiKeys.NEWSPORTALSUBIDS, null);
            }

            if (unsubIdsList != null) {
                JSONArray unsubids = new JSONArray();
                for (int i = 0; i < unsubIdsList.size(); i++) {
                    String s = unsubIdsList.get(i);
                    unsubids.put(s);
                }
                packet.put(ApiKeys.NEWSPORTALUNSUBIDS, unsubids);
            } else {
                packet.put(ApiKeys.NEWSPORTALUNSUBIDS, null);
            }
            addServiceUtidWithRoleCheck(packet, svcUtId);
            addServiceUtidWithLiveAppCheck(packet);

            SendData sendData = new SendData(packetId, 296, 4, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {

            // packetIdValue serves only as the log tag; the packet gets its own fresh id.
            ShareHelper.printStackTrace(packetIdValue, e);

        }

    }

    public static void sendProfileRequest(long userTableId, boolean hasUserTableID, int profileType, long serviceUtid) {
        try {

            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();
            // apiAction follows the branch taken, so the SendData action always matches the
            // "action" in the packet: 95 when a user table id is given, 21 otherwise.
            int apiAction = 21;
            if (hasUserTableID) {
                packet.put(ApiKeys.action, 95);
                packet.put("utId", userTableId);
                addServiceUtidWithLiveAppCheck(packet);
                apiAction = 95;
            } else {
                packet.put(ApiKeys.action, 21);

                // In the live app both values set in this block are replaced below: "svcutId" by
                // the signed-in user's id and "pType" by that user's profile type. A serviceUtid
                // of 0, or equal to the user's own id, sends neither key.
                if (serviceUtid != 0 && serviceUtid != DataManager.getInstance(App.getContext()).getUserTableId()) {
                    packet.put("svcutId", serviceUtid);
                    packet.put("pType", profileType);
                }
                addServiceUtidWithLiveAppCheck(packet);
                if (AppUtils.isAppTypeRingIdLive()) {
                    packet.put("pType", DataManager.getInstance(App.getContext()).getUserProfileType());
                }
            }
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, apiAction, 5, packet);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (JSONException e) {

            ShareHelper.printStackTrace(logTag, e);

        }
    }

    public static String sendHomeFeedBannerSettings(int bannerLocation) {
        try {
            String packetId = PacketUtils.getRandromPacketId();

            JSONObject packet = new JSONObject();
            packet.put(ApiKeys.action, 45);
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put("bnrLctn", bannerLocation);

            SendData sendData = new SendData(packetId, 45, 5, packet);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

}
