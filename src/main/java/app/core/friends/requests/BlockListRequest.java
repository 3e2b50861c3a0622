package app.core.friends.requests;

import android.content.Context;
import android.text.TextUtils;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import actions.CommunicationProvider;
import app.messages.SendData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static packet builders. Each call makes a fresh packet id, puts the action code, session id and
 * packet id into a JSON object, and hands it to CommunicationProvider wrapped in SendData. The
 * action code in the JSON must match the one given to SendData. Most methods log exceptions
 * instead of throwing them. Those returning a String give back the packet id, or "" on failure.
 */
public class BlockListRequest {
    static String logTag = "MakeServerRequest";

    public static void sendAlbumListRequest(long friendTableId, int limit, String pivot, long imageOTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 96);
            // A zero id or the user's own id leaves futId out of the packet entirely.
            if (friendTableId != 0 && !UserHelper.getInstance(App.getContext()).isMySelf(friendTableId)) {
                packetDataObject.put("futId", friendTableId);
            }
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            if (!TextUtils.isEmpty(pivot)) {
                packetDataObject.put("pvtUUID", pivot);
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            // The action 96 here must match the value put into the JSON above. The third SendData
            // argument is 5 for most requests in this class and differs for some, so copy it
            // together with the action when adding a request.
            SendData sendData = new SendData(packetId, 96,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void sendAlbumListRequestWithPageId(long utId, long pageId, int limit, String pivot, long imageOTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 96);
            // futId comes from utId only when no page is given. That keeps it from clashing with
            // the page branch below. A put on an existing key replaces the value, so only one
            // futId is ever sent.
            if (utId != 0 && !UserHelper.getInstance(App.getContext()).isMySelf(utId) && pageId == 0) {
                packetDataObject.put("futId", utId);
            }
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            if (!TextUtils.isEmpty(pivot)) {
                packetDataObject.put("pvtUUID", pivot);
            }
            // For a page that is not the user's own, the page id is sent under the same futId key.
            // Own pages, zero and negative ids add no futId.
            if (pageId > 0 && !UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(pageId)) {
                packetDataObject.put("futId", pageId);
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 96,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void sendAllAlbumImageListRequestWithUtid(boolean gridView,
                                                            long friendTableId, int limit,
                                                            String pivot, String albId) {
        // Delegates with 0 as the final argument.
        sendAllAlbumImageListRequestWithUtid(gridView, friendTableId, limit, pivot, albId, 0);
    }

    public static void sendAwayStatus(String packetId) {
        CommunicationProvider.getCommunicationProvider().sendAwayPacket();
    }

    public static void sendBlockUnblockRequest(String tag, int blockValue,
                                               long[] arrayFriendTableIds, long imageOTid) {
        try {
            // Return before a packet id is created, so an empty list sends nothing. A null array
            // throws here and is logged under the caller's tag.
            if (arrayFriendTableIds.length == 0) return;
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 243);
            packetDataObject.put("bv", blockValue);
            JSONArray jsonArrayFriendTableIds = new JSONArray();
            // Ids are copied in array order. Duplicates are kept as they are.
            for (long l : arrayFriendTableIds) {
                jsonArrayFriendTableIds.put(l);
            }
            packetDataObject.put("idList", jsonArrayFriendTableIds);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 243,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static String sendBlockedListFetchRequest(long utId,
                                                     long imageOTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 251);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // bType is always 1. ut is added only for a positive id.
            packetDataObject.put("bType", 1);
            if (utId > 0) {
                packetDataObject.put("ut", utId);
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 251,
                    5, packetDataObject);
            // Unlike the other senders in this class, this goes through sendPacketWithoutResender.
            // Keep that in mind before switching it to sendPacketWithProperCheck.
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
            // The returned packet id lets the caller match the reply. An empty string means
            // building or sending failed.
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendBreakingNewsFeedRequest(int scale, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.action, 302);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // utId is always sent, including 0. scale is accepted but not placed in the packet.
            packetDataObject.put("utId", utId);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 302,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String sendBusinessPageBreakingFeedRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.action, 303);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 303,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String sendCallChargeList(int type) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1017);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("type", type);
            SendData sendData = new SendData(packetId, 1017,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String sendCallTariffUpdate(int tariffPlanType, int type) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1019);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("trf", tariffPlanType);
            packetDataObject.put("type", type);
            SendData sendData = new SendData(packetId, 1019,
                    4, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String sendCelebrityEventListRequest(int stateCode, int limit, int pivot) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 506);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // The int pivot is sent under the clt key. No check is made, so 0 is sent as is.
            packetDataObject.put("clt", pivot);

            packetDataObject.put(ApiKeys.state, stateCode);
            packetDataObject.put("lmt", limit);
            BlockListRequest.addServiceUtidWithLiveAppCheck(packetDataObject);

            SendData sendData = new SendData(packetId, 506,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }

    }

    public static String sendCelebrityFeedRequest(String tag, int limit, FeedPivot pivot, int scale, boolean includeCoverImage, long celebrityId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            // pivot is dereferenced without a null check. A null pivot throws, is logged, and
            // makes the method return "". A zero timestamp marks the first page, so no pvtUUID is
            // sent.
            if (pivot.getTimestamp() != 0) {
                packetDataObject.put("pvtUUID", pivot.getPivotId());
            }
            packetDataObject.put(ApiKeys.action, 288);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            packetDataObject.put(ApiKeys.scale, scale);
            packetDataObject.put("svd", includeCoverImage);
            packetDataObject.put("pType", 10);
            if (celebrityId>0){
                packetDataObject.put("wOnrId", celebrityId);
            }
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 288, 5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
            return "";
        }
    }

    public static String sendCelebrityFutureLiveFeedRequest(int scale, int limit, FeedPivot feedPivot, long celebrityId, int pType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 93);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.scale, scale);
            packetDataObject.put("lmt", limit);
            // This method, unlike the other feed senders, accepts a null pivot and treats it like
            // a first-page request.
            if (feedPivot != null && feedPivot.getTimestamp() != 0) {
                packetDataObject.put("pvtUUID", feedPivot.getPivotId());
            }
            if (celebrityId>0) {
                packetDataObject.put("wOnrId", celebrityId);
            }
            if (pType>0){
                packetDataObject.put("pType",pType);
            }
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 93, 5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String sendCelebrityHighLightFeedRequest(String tag, int limit, FeedPivot pivot, int scale, int action, int pType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            if (pivot.getTimestamp() != 0) {
                packetDataObject.put("pvtUUID", pivot.getPivotId());
            }
            // The caller's action code goes both into the JSON and into SendData. The two must
            // stay the same value.
            packetDataObject.put(ApiKeys.action, action);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            packetDataObject.put(ApiKeys.scale, scale);
            // pType is sent under the wOnrT key here, not pType. Only positive values are sent.
            if (pType>0) {
                packetDataObject.put("wOnrT",pType);
            }
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, action, 5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
            return "";
        }
    }

    public static String sendCelebrityRoomDetailsRequest(String tag) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 2062);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 2062,
                    11, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
            return "";
        }
    }

    public static String sendCelebrityRoomFeedRequest(String tag, int actionType, int limit, FeedPivot pivot, int scale, boolean includeCoverImage, long celebrityId, boolean hasType, int pType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            if (pivot.getTimestamp() != 0) {
                packetDataObject.put("pvtUUID", pivot.getPivotId());
            }
            packetDataObject.put(ApiKeys.action, actionType);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            packetDataObject.put(ApiKeys.scale, scale);
            // With hasType true, no owner fields are sent. Otherwise wOnrId is always sent, even
            // when it is 0, while pType is sent only when positive.
            if (!hasType) {
                packetDataObject.put("wOnrId", celebrityId);
                if (pType>0){
                    packetDataObject.put("pType",pType);
                }
            }
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, actionType, 5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
            return "";
        }
    }

    public static String sendCollectorListFetchRequest(long dfPingId, long friendPersonalTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1077);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("dnPgId", dfPingId);
            packetDataObject.put("pvtid", friendPersonalTid);
            // The page size is fixed at 10 regardless of the caller.
            packetDataObject.put("lmt", 10);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 1077,
                    11, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendCommentFeedRequest(String tag, String contentId, String pvtUUID, int scale,
                                              String cntntId, int rtCntntType, int pvc, long imageOTid
    ) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1084);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            // With a content id, the type and nfId are sent, and cntntId is added only for types
            // 2, 5 and 8 when it is non-empty. Without one, cntntId is put unconditionally. A null
            // value removes the key in org.json, so nothing is sent then.
            if (!TextUtils.isEmpty(contentId)) {
                packetDataObject.put("nfId", contentId);
                packetDataObject.put(ApiKeys.typeKey, rtCntntType);
                // Type values 2, 5 and 8 are the same set used for cntntId in
                // sendDeleteCommentUpdate.
                if ((rtCntntType == 2 || rtCntntType == 5 || rtCntntType == 8) && !TextUtils.isEmpty(cntntId)) {
                    packetDataObject.put("cntntId", cntntId);
                }
            } else packetDataObject.put("cntntId", cntntId);
            packetDataObject.put("actT", pvc);
            packetDataObject.put(ApiKeys.scale, scale);
            packetDataObject.put("lmt", 10);
            if (!TextUtils.isEmpty(pvtUUID)) {
                packetDataObject.put("pvtUUID", pvtUUID);
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 1084,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static void sendCommentLikeFetchRequest(String feedId, long commentId,
                                                   int limit, long imageOTid) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject packetDataObject = new JSONObject();
        packetDataObject.put(ApiKeys.action, 1116);
        packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        packetDataObject.put(ApiKeys.packageId, packetId);
        // The feedId argument is sent under the commentId key.
        packetDataObject.put(ApiKeys.commentId, feedId);
        // Paging fields are added only for a positive commentId. The limit argument goes under the
        // scale key, and lmt is fixed at 10.
        if (commentId > 0) {
            packetDataObject.put("pvtid", commentId);
            packetDataObject.put(ApiKeys.scale, limit);
            packetDataObject.put("lmt", 10);
        }
        addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
        addServiceUtidWithLiveAppCheck(packetDataObject);
        SendData sendData = new SendData(packetId, 1116,
                5, packetDataObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    public static void sendContactListFetchRequestMain(String tag, long[] friendTableIds) {
        ShareHelper.debugLog(tag, friendTableIds.length + " " + friendTableIds);
        // Each id takes exactly 8 bytes, so the buffer length is always a multiple of 8. The
        // receiver can split it into ids without a count field.
        byte[] byteArrayFriendTableIds = new byte[8 * friendTableIds.length];
        int index = 0;
        int blockSize = friendTableIds.length;
        int blockFilled = 0;
        // The first block spans the whole array, so with n ids all 8*n bytes go out in one
        // sendUserTableIds call at index n-1. After that send the block size becomes n - j - 1,
        // which is 0 at the last index, so the loop ends with nothing pending. An empty array
        // sends nothing.
        for (int j = 0; j < friendTableIds.length; j++) {
            // each id is written as 8 big-endian bytes
            long l = friendTableIds[j];
            byteArrayFriendTableIds[index++] = (byte) (l >> 56);
            byteArrayFriendTableIds[index++] = (byte) (l >> 48);
            byteArrayFriendTableIds[index++] = (byte) (l >> 40);
            byteArrayFriendTableIds[index++] = (byte) (l >> 32);
            byteArrayFriendTableIds[index++] = (byte) (l >> 24);
            byteArrayFriendTableIds[index++] = (byte) (l >> 16);
            byteArrayFriendTableIds[index++] = (byte) (l >> 8);
            byteArrayFriendTableIds[index++] = (byte) l;
            blockFilled++;
            // Reset index and counter before allocating the next buffer. Otherwise writes would
            // continue past the end of the new, smaller array.
            if (blockFilled == blockSize) {
                sendUserTableIds(tag, byteArrayFriendTableIds);
                index = 0;
                blockFilled = 0;
                blockSize = 10;
                if ((friendTableIds.length - j) <= 10) {
                    blockSize = friendTableIds.length - j - 1;
                }
                byteArrayFriendTableIds = new byte[8 * blockSize];
            }
        }
    }

    public static boolean sendContactUtidListRequest(String tag, Context context, boolean forceRequest) {
        try {
            // unless forced, send at most once per hour
            if (forceRequest || (System.currentTimeMillis() - SettingsState.lastContactUtidRequestTime) > 3600000L) {
                FriendsDatabaseFacade facadeObject = new FriendsDatabaseFacade(context);
                long[] updateTimes = facadeObject.getFriendUpdateTime(UserHelper.getInstance(context).getUserIdentity());
                String packetId = SettingsState.getRandromPacketId();
                JSONObject packetDataObject = new JSONObject();
                packetDataObject.put(ApiKeys.action, 29);
                packetDataObject.put(ApiKeys.packageId, packetId);
                // getFriendUpdateTime must return at least two entries. A shorter array throws, is
                // caught below, and returns false without touching the timestamp.
                packetDataObject.put("ut", updateTimes[0]);
                packetDataObject.put(ApiKeys.cutoff, updateTimes[1]);
                packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
                SendData sendData = new SendData(packetId, 29,
                        5, packetDataObject);
                CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
                // Set the timestamp and reset both counters only after the send call returns. A
                // failure before this point leaves the next call free to retry at once.
                SettingsState.lastContactUtidRequestTime = System.currentTimeMillis();
                // Both counters restart at zero for each new request round, so counts from an
                // earlier round do not carry over.
                SettingsState.contactUtidPacketCount = 0;
                SettingsState.contactUtidReceivedCount = 0;
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
            return false;
        }
    }

    public static String sendContributorListFetchRequest(long dfPingId, long friendPersonalTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1083);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("dnPgId", dfPingId);
            packetDataObject.put("pvtid", friendPersonalTid);
            // As in the collector request, the page size is fixed at 10 and the third SendData
            // argument is 11.
            packetDataObject.put("lmt", 10);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 1083,
                    11, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendDeleteCommentUpdate(String tag, int actType, long onrId, String commentId,
                                               long mdaT, int rtCntntType, String feedId, int typeKey,
                                               int pvc, String cntntId, String albId, long imageOTid
    ) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1183);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("actT", actType);
            packetDataObject.put("onrId", onrId);
            packetDataObject.put(ApiKeys.commentId, commentId);

            // actType 1 sends the feed id, pvc and typeKey. cntntId is added for typeKey 2, 5 and
            // 8. Any other actType sends rtCntntType, cntntId and pvc, then either feed fields
            // (rtCntntType 1001) or album fields.
            if (actType == 1) {
                packetDataObject.put(ApiKeys.FEED_ID, feedId);
                packetDataObject.put("pvc", pvc);
                packetDataObject.put(ApiKeys.typeKey, typeKey);
                if (typeKey == 2 || typeKey == 5 || typeKey == 8) {
                    packetDataObject.put("cntntId", cntntId);
                }
            } else {
                packetDataObject.put("rtCntntType", rtCntntType);
                packetDataObject.put("cntntId", cntntId);
                packetDataObject.put("pvc", pvc);
                if (rtCntntType == 1001) {
                    packetDataObject.put(ApiKeys.FEED_ID, feedId);
                    packetDataObject.put(ApiKeys.typeKey, typeKey);
                } else {
                    packetDataObject.put("albId", albId);
                    packetDataObject.put("mdaT", mdaT);
                }
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 1183,
                    4, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static void sendDeleteStatusUpdate(String contentId, long utId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject packetDataObject = new JSONObject();
        packetDataObject.put("nfId", contentId);
        packetDataObject.put(ApiKeys.action, 179);
        packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        packetDataObject.put(ApiKeys.packageId, packetId);
        // utId is passed in the imageOTid position of the role check. JSONException propagates to
        // the caller.
        addServiceUtidWithRoleCheck(packetDataObject, utId);
        addServiceUtidWithLiveAppCheck(packetDataObject);
        SendData sendData = new SendData(packetId, 179,
                4, packetDataObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    public static void sendDivertRequest(long utId
    ) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.action, 133);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("utId", utId);

            // This request uses 6 as the third SendData argument and adds neither service-utid
            // helper.
            SendData sendData = new SendData(packetId, 133,
                    6, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }
}
