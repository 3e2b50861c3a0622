package app.friends;
import android.os.Build;
import android.text.TextUtils;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.App;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.NotificationItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.CommunicationProvider;
import app.messages.SendData;

import static com.lantazo.ring.DebugLog.printStackTrace;

/**
 * Static builders for server requests. Each call makes a fresh packet id, puts it in the JSON
 * under ApiKeys.packageId together with the action code, and passes both to CommunicationProvider.
 * The methods that return a String return that id so the caller can match the reply. Most return
 * "" when an exception is caught. sendModifyProfessionRequest, sendPacketWithSession and
 * sendPageListRequest return the id even when building or sending failed.
 */
public class BlockListRequest {

    static String logTag = "MakeServerRequest";

    /**
     * Sent without a session, because login is what creates one. Returns "" when no ring id is
     * stored or anything throws. In that case nothing may have been sent, so callers should treat
     * "" as "no request pending". loginType only reaches the analytics event; the packet always
     * carries "lt" = 1.
     */
    public static String sendLoginRequest(int loginType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();

            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 20);
            job.put(ApiKeys.packageId, packetId);

            String ringId = PrefsManager.getString("prefRingID", null);
            String encrypt_password = PrefsManager.getString("encrpt_password", "");

            // A null or empty stored ring id stops the login before anything is sent or logged to
            // analytics.
            if (TextUtils.isEmpty(ringId)) {
                return "";
            }

            job.put(ApiKeys.uniqueUserId, ringId);
            job.put("did", SettingsState.GET_DEVICEID(App.getContext()));

            // login type is always 1 for android
            job.put("lt", 1);
            job.put(ApiKeys.userPassword, encrypt_password);

            String fcmToken = FcmTokenHelper.getFCMToken();

            // An empty or missing FCM token leaves the key out entirely rather than sending an
            // empty value.
            if (fcmToken != null && fcmToken.length()>0){
                job.put(ApiKeys.date, fcmToken);
            }

            job.put(ApiKeys.version, "256");
            job.put(ApiKeys.device, 2);
            job.put("apt", 8);
            job.put("isBgLgn", true);
            job.put("mdlNm", Build.MODEL);
            job.put("osVsn", Build.VERSION.RELEASE);
            job.put("appVsnCd", 13);
            job.put("appVsnNm", "1.1.3");

            // This is the only request here sent through the session-less path, with packet type
            // 3.
            SendData sendData = new SendData(packetId, 20, 3, job);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
            // The analytics event is recorded only after the packet was handed off without an
            // exception.
            FirebaseAnalyticsHelper.getInstance().sendCustomSignInEvent(ringId, loginType);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static void sendMediaAlbumListRequest(String logTag, long utId, long pageId, int mediaContentType, String pvtId, int limit, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 256);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put("mdaT", mediaContentType);
            if (!TextUtils.isEmpty(pvtId)) {
                job.put("pvtUUID", pvtId);
            }
            job.put("lmt", limit);
            // A user id goes out only for another user's album list, and only when no page is
            // given. Example: utId 42 (not me) with pageId 0 sends utId 42. With pageId 7 it does
            // not.
            if (utId > 0 && !UserHelper.getInstance(App.getContext()).isMySelf(utId) && pageId == 0) {
                job.put("utId", utId);
            }
            // A page that is not mine is sent under the same "utId" key. So for pageId 7 (not
            // mine), utId becomes 7 whatever utId was passed.
            if (pageId > 0 && !UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(pageId)) {
                job.put("utId", pageId);
            }
            addServiceUtidWithLiveAppCheck(job);
            addServiceUtidWithRoleCheck(job, importId);

            SendData sendData = new SendData(packetId, 256, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static String sendMediaFeedRequest(int scale, FeedPivot pivot, int pageSize) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.action, 719);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.scale, scale);
            // A zero timestamp means the first page, so no pivot is sent. A null pivot throws
            // here, is caught and gives "".
            if (pivot.getTimestamp() != 0) {
                job.put("pvtUUID", pivot.getPivotId());
            }
            job.put("lmt", pageSize);
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 719, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static String sendMediaPageTrendingFeedRequest(String logTag, long utId, int scale, int startRefresh, int newLoad, int pageSize) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.scale, scale);
            job.put("lmt", pageSize);
            job.put(ApiKeys.action, 308);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 308, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }

        return packetId;
    }

    public static String sendMediafeedRequest(String logTag, FeedPivot pivot, int pageType, int direction, int btl) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            // Same pivot rule as sendMediaFeedRequest: the pivot id is added only when the pivot
            // has a non-zero timestamp.
            if (pivot.getTimestamp() != 0) {
                job.put("pvtUUID", pivot.getPivotId());
            }
            job.put(ApiKeys.scale, pageType);
            job.put(ApiKeys.action, 87);

            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            // Only pageType 2 asks for a page of 10; every other type sends a limit of 0.
            if (pageType == 2) {
                job.put("lmt", 10);
            } else {
                job.put("lmt", 0);
            }

            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 87, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static String sendModifyProfessionRequest(ArrayList<String> addList, ArrayList<String> delList, long userId) {
        // Generated outside the try, so this id is returned even if the packet was never sent.
        String packetId = SettingsState.getRandromPacketId();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put(ApiKeys.action, 41);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put("svcutId", userId);
            // A null or empty list leaves out "prfAdd" (and "prfDel" below), so the request can
            // carry neither list.
            if (addList != null && addList.size() > 0) {
                JSONArray ja = new JSONArray();

                for (int i = 0; i < addList.size(); i++) {
                    String catId = addList.get(i);
                    ja.put(catId);
                }
                jObject.put("prfAdd", ja);
            }
            if (delList != null && delList.size() > 0) {
                JSONArray ja = new JSONArray();

                for (int i = 0; i < delList.size(); i++) {
                    String catId = delList.get(i);
                    ja.put(catId);
                }
                jObject.put("prfDel", ja);
            }

            SendData sendData = new SendData(packetId, 41, 4, jObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }

        return packetId;
    }

    public static void sendMoodChange(int mood) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 193);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.packageId, packetId);
            job.put("mood", mood);

            SendData sendData = new SendData(packetId, 193, 3, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static String sendMoreFeedImageRequest(String newsfeedId, long utId, int albumType, int feedType, int pageSize) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.action, 139);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.newsFeedId, newsfeedId);
            job.put(ApiKeys.state, albumType);
            job.put(ApiKeys.scale, feedType);
            job.put("lmt", pageSize);
            addServiceUtidWithLiveAppCheck(job);
            addServiceUtidWithRoleCheck(job, utId);

            SendData sendData = new SendData(packetId, 139, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static String sendMoreFeedMediaRequest(String newsfeedId, int albumType, int feedType, int pageSize) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.action, 140);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.newsFeedId, newsfeedId);
            job.put(ApiKeys.state, albumType);
            job.put(ApiKeys.scale, feedType);
            job.put("lmt", pageSize);
            SendData sendData = new SendData(packetId, 140, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static String sendMoreFeedStatusRequest(String newsfeedId, long utId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.action, 138);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.newsFeedId, newsfeedId);
            job.put(ApiKeys.state, utId);
            SendData sendData = new SendData(packetId, 138, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static void sendMutualFriendRequest(String logTag, long futId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 118);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put("futId", futId);

            SendData sendData = new SendData(packetId, 118, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static void sendMyProfileSettingsRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.action, 28);
            job.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, 28, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static void sendNewsfeedDetailsRequest(String feedId, long utId, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 114);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.newsFeedId, feedId);
            job.put("wOnrId", utId);
            addServiceUtidWithRoleCheck(job, importId);
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 114, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static String sendNewsfeedRequest(String logTag, FeedPivot pivot, int direction) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            // Same pivot rule as the media feeds; the page size here is always 10.
            if (pivot.getTimestamp() != 0) {
                job.put("pvtUUID", pivot.getPivotId());
            }
            job.put(ApiKeys.scale, direction);
            job.put(ApiKeys.action, 88);

            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put("lmt", 10);
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 88, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static String sendNewsportalCatagoryList(String logTag, long pageId, int portalType, int state, int limit, long importId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jObject = new JSONObject();
            jObject.put("utId", pageId);
            jObject.put(ApiKeys.action, 294);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put("pType", portalType);
            jObject.put(ApiKeys.state, state);
            jObject.put("lmt", limit);
            addServiceUtidWithLiveAppCheck(jObject);
            addServiceUtidWithRoleCheck(jObject, importId);

            SendData sendData = new SendData(packetId, 294, 5, jObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    public static void sendNewsportalCategoryRequest(String logTag, ArrayList<String> follow, ArrayList<String> unfollow, long pageId, int subscriptionType, int portalType, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jObject = new JSONObject();
            jObject.put("utId", pageId);
            jObject.put(ApiKeys.action, 296);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put(ApiKeys.subscriptionType, subscriptionType);
            jObject.put("pType", portalType);
            // An empty list still sends an empty array, which differs from a null list.
            if (follow != null) {
                JSONArray ja = new JSONArray();

                for (int i = 0; i < follow.size(); i++) {
                    String catId = follow.get(i);
                    ja.put(catId);
                }
                jObject.put(ApiKeys.newsPortalSubIds, ja);
            } else {
                // JSONObject.put with a null value removes the key, so a null list leaves the key
                // out of the request.
                jObject.put(ApiKeys.newsPortalSubIds, null);
            }
            if (unfollow != null) {
                JSONArray ja = new JSONArray();

                for (int i = 0; i < unfollow.size(); i++) {
                    String catId = unfollow.get(i);
                    ja.put(catId);
                }
                jObject.put(ApiKeys.newsPortalUnSubIds, ja);
            } else {
                jObject.put(ApiKeys.newsPortalUnSubIds, null);
            }

            addServiceUtidWithLiveAppCheck(jObject);
            addServiceUtidWithRoleCheck(jObject, importId);
            SendData sendData = new SendData(packetId, 296, 4, jObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

    public static void sendNewsportalFollowCatagoryIds(String logTag, ArrayList<String> follow, ArrayList<String> unfollow, long pageId, int subscriptionType, int portalType) {
        // Delegates with importId 0.
        sendNewsportalFollowCatagoryIds(logTag, follow, unfollow, pageId, subscriptionType, portalType, 0l);
    }

    /**
     * Only JSONException is caught here. A null entry in nItems throws out of this method to the
     * caller. A null nItems just leaves out the id list.
     */
    public static void sendNotificationChangeStatus(ArrayList<NotificationItem> nItems, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 195);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // When nItems is null the request goes out with no id list at all.
            if (nItems != null) {
                JSONArray ja = new JSONArray();
                for (NotificationItem ni : nItems) {
                    ja.put(ni.getUuIdString());
                }
                job.put(ApiKeys.NF_ID_LIST, ja);
            }
            addServiceUtidWithRoleCheck(job, importId);
            addServiceUtidWithLiveAppCheck(job);
            SendData sendData = new SendData(packetId, 195, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            printStackTrace(logTag, e);
        }
    }

    /**
     * nItems must not be null. A null list throws inside the try, so the exception is logged and
     * no packet is sent.
     */
    public static void sendNotificationDeleteRequest(ArrayList<NotificationItem> nItems, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 112);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());


            JSONArray ja = new JSONArray();

            for (NotificationItem ni : nItems) {
                ja.put(ni.getUuIdString());
            }

            // An empty list still sends an empty id array.
            job.put(ApiKeys.NF_ID_LIST, ja);
            addServiceUtidWithRoleCheck(job, importId);
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 112, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }

    }

    /**
     * Packet TYpe 5 request
     *
     * @throws JSONException
     */
    public static void sendOfflinePortRequest(boolean enableVisibility) throws JSONException {
        // JSON errors are not caught here; they propagate to the caller as the signature declares.
        String packetId = SettingsState.getRandromPacketId();
        JSONObject job = new JSONObject();
        job.put(ApiKeys.packageId, packetId);
        UserHelper myInfo = UserHelper.getInstance(App.getContext());

        // The receiver is the current user's own identity.
        job.put(ApiKeys.receiverId, myInfo.getUserIdentity());

        job.put(ApiKeys.action, 83);
        job.put(ApiKeys.sessionId, ServerUrls.getSessionId());

        SendData sendData = new SendData(packetId, 83, 5, job);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    public static void sendOwnerProfileRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 21);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, 21, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            printStackTrace(logTag, e);
        }
    }

    /**
     * This method is to send packet with packetId, action and sessionId
     */
    public static String sendPacketWithSession(int actionType, int packetType, JSONObject requestObject) {
        // Writes action, packet id and session id into the caller's object, replacing any values
        // already there under those keys. The caller's JSONObject therefore changes, and reusing
        // it for a second call overwrites the first id. Only JSONException is caught. If a put
        // fails after the id was made, that id is still returned although nothing was sent.
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            requestObject.put(ApiKeys.action, actionType);
            requestObject.put(ApiKeys.packageId, packetId);
            requestObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, actionType, packetType, requestObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (JSONException e) {
            printStackTrace(logTag, e);
        }
        return packetId;
    }

    public static String sendPageListRequest(String logTag, int subscriptionType, String schedulePeriod, int state, int portalType, String counter, boolean popular) {
        // Created before the try, so this id is returned even when sending fails.
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put(ApiKeys.action, 299);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put("subscType", subscriptionType);
            jObject.put("popular", popular);
            // Empty or null schedulePeriod and counter are left out of the request rather than
            // sent as empty strings.
            if (!TextUtils.isEmpty(schedulePeriod)) {
                jObject.put(ApiKeys.schedulePeriod, schedulePeriod);
            }
            jObject.put(ApiKeys.state, state);
            jObject.put("pType", portalType);
            if (!TextUtils.isEmpty(counter)) {
                jObject.put("cntr", counter);
            }
            addServiceUtidWithLiveAppCheck(jObject);

            SendData sendData = new SendData(packetId, 299, 5, jObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
        return packetId;
    }

    public static void sendPageLiveStreamInfoRequest(long pageId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 2042);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put("utId", pageId);
            addServiceUtidWithLiveAppCheck(job);

            SendData sendData = new SendData(packetId, 2042, 5, job);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            printStackTrace(logTag, e);
        }
    }

}
