package app.friends;
import android.content.Context;
import android.text.TextUtils;
import com.lantazo.imsdk.GroupInformation;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.FeedPostInfo;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.PacketUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.messages.SendData;
import actions.CommunicationProvider;
import app.chat.ChatUtils;
import app.chat.ChatManager;

/**
 * Builds JSON request packets and hands them to CommunicationProvider. Each request gets a packet
 * id, an action code and usually the session id. The same action code goes both into the JSON and
 * into SendData, and the two must match.
 */
public class RequestSender {

    static String TAG = "MakeServerRequest";

    public static void sendEditImageCommentUpdate(StatusAndTaggedFriendsDto taggedFriendsDto, String nfId, String cntntId, String strmId, String cmntId, int feedType, int typeKey, int postOwnerType, int mediaType, int activityType, long roleId, long userTableId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.action, 1189);
            jObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObj.put(ApiKeys.packageId, packetId);
            // This writes "" back into the caller's dto, so the caller sees the change after the
            // call. A null taggedFriendsDto throws a NullPointerException, which this method's
            // JSONException catch does not handle.
            if (taggedFriendsDto.getStatus() == null) {
                taggedFriendsDto.setStatus("");
            }
            jObj.put(ApiKeys.comment, taggedFriendsDto.getStatus());
            if (taggedFriendsDto.hasTaggedFriends()) {
                JSONArray cmntTgLst = new JSONArray();
                for (FriendTagInfo dto : taggedFriendsDto.getStatusFriendTagInfoDTOs()) {
                    JSONObject jObject = new JSONObject();
                    jObject.put(ApiKeys.position, dto.getStartIndex());
                    jObject.put("utId", dto.getUserTableId());
                    cmntTgLst.put(jObject);
                }
                jObj.put("cmnTgLst", cmntTgLst);
            }
            jObj.put("cntntId", cntntId);
            jObj.put(ApiKeys.commentId, cmntId);
            // nfId and typeKey are sent only for feedType 1001, and nfId only when it is
            // non-empty.
            if (feedType == 1001) {
                if (!TextUtils.isEmpty(nfId)) {
                    jObj.put("nfId", nfId);
                }
                jObj.put(ApiKeys.typeKey, typeKey);
            }
            jObj.put("wOnrT", postOwnerType);
            jObj.put("utId", userTableId);
            jObj.put("albId", strmId);
            jObj.put("mdaT", mediaType);
            jObj.put("pvc", activityType);
            // actT distinguishes the two comment-edit requests that share action 1189: 2 here for
            // image comments, 1 in sendEditStatusCommentUpdate.
            jObj.put("actT", 2);
            // Both helpers run on every request that carries roleId or pageId, after all other
            // fields are set.
            addServiceUtidWithRoleCheck(jObj, roleId);
            addServiceUtidWithLiveAppCheck(jObj);
            SendData sendData = new SendData(packetId, 1189, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * The TAG parameter hides the class field, so errors are logged under the caller's tag. Any
     * exception is caught, not only JSONException.
     */
    public static void sendEditStatusCommentUpdate(String TAG, String nfId, String cmntId, StatusAndTaggedFriendsDto taggedFriendsDto, String cntntId, int postOwnerType, int call, int activityType, long roleId, long userTableId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put("nfId", nfId);
            json.put(ApiKeys.commentId, cmntId);
            json.put(ApiKeys.action, 1189);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.packageId, packetId);

            if (taggedFriendsDto.getStatus() == null) {
                taggedFriendsDto.setStatus("");
            }
            json.put(ApiKeys.comment, taggedFriendsDto.getStatus());
            if (taggedFriendsDto.hasTaggedFriends()) {
                JSONArray cmntTgLst = new JSONArray();
                for (FriendTagInfo dto : taggedFriendsDto.getStatusFriendTagInfoDTOs()) {
                    JSONObject jObject = new JSONObject();
                    jObject.put(ApiKeys.position, dto.getStartIndex());
                    jObject.put("utId", dto.getUserTableId());
                    cmntTgLst.put(jObject);
                }
                json.put("cmnTgLst", cmntTgLst);
            }

            json.put("wOnrT", postOwnerType);
            json.put("utId", userTableId);

            json.put(ApiKeys.typeKey, call);

            // cntntId is sent only when call is 2, 5 or 8 and the id is non-empty.
            if (call == 2 || call == 5 || call == 8) {
                if (!TextUtils.isEmpty(cntntId)) {
                    json.put("cntntId", cntntId);
                }
            }

            json.put("actT", 1);
            json.put("pvc", activityType);
            addServiceUtidWithRoleCheck(json, roleId);
            addServiceUtidWithLiveAppCheck(json);
            SendData pd = new SendData(packetId, 1189, 4, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Returns the packet id so the caller can match the reply. JSONException and runtime errors
     * are not caught here and reach the caller.
     */
    public static String sendEditStatusRequest(FeedPostInfo mPostInfo, UserRoleDto userRoleDto) throws JSONException {
        String pckId = PacketUtils.getRandromPacketId();
        JSONObject json = new JSONObject();
        json.put(ApiKeys.action, 178);
        StatusAndTaggedFriendsDto mStatusDto = mPostInfo.privacy;
        if (mStatusDto != null) {
            json.put(ApiKeys.status, mStatusDto.getStatus());
            JSONArray jsonArrayTagFriendWithPosition = new JSONArray();
            if (mPostInfo.privacy.hasTaggedFriends()) {
                for (FriendTagInfo dto : mPostInfo.privacy.getStatusFriendTagInfoDTOs()) {
                    JSONObject jObject = new JSONObject();
                    jObject.put(ApiKeys.position, dto.getStartIndex());
                    jObject.put("utId", dto.getUserTableId());
                    jsonArrayTagFriendWithPosition.put(jObject);
                }
            }
            // When privacy is present, stsTags is always sent, as an empty array if no friends are
            // tagged. That empty array may clear existing tags.
            json.put("stsTags", jsonArrayTagFriendWithPosition);
        }
        if (mPostInfo.source != null) {
            JSONObject jObjectLink = new JSONObject();
            jObjectLink.put("lnkURL", mPostInfo.source.getMainUrl());
            // Missing link fields are sent as "" rather than left out.
            if (mPostInfo.source.getTitle() == null) {
                jObjectLink.put("lnkTtl", "");
            } else {
                jObjectLink.put("lnkTtl", mPostInfo.source.getTitle());
            }
            if (mPostInfo.source.getDescription() == null) {
                jObjectLink.put("lnkDsc", "");
            } else {
                jObjectLink.put("lnkDsc", mPostInfo.source.getDescription());
            }
            if (mPostInfo.source.getSiteUrl() == null) {
                jObjectLink.put("lnkDmn", "");
            } else {
                jObjectLink.put("lnkDmn", mPostInfo.source.getSiteUrl());
            }
            if (mPostInfo.source.getImageUrl() == null) {
                jObjectLink.put("lnlImgURL", "");
            } else {
                jObjectLink.put("lnlImgURL", mPostInfo.source.getImageUrl());
            }
            jObjectLink.put("lnkT", mPostInfo.source.getLinkType());
            json.put("lnk", jObjectLink);
        }
        // The page-profile lookup runs whenever the current role is 1, before liveSchedule is
        // checked, so a page profile must exist for getRoleId() in that case. When this block
        // runs, getOldLiveTimeDto() must also be non-null.
        if (userRoleDto.getUserCurrentRole() == 1 && DataManager.getInstance(App.getContext()).getPageHelper()
                .getPageProfile(userRoleDto.getRoleId()).getProfileType() == 10 && mPostInfo.liveSchedule != null) {
            json.put(ApiKeys.listType, 1);
            JSONObject timeJson = new JSONObject();
            timeJson.put(ApiKeys.startTime, mPostInfo.liveSchedule.getUtcTime());
            timeJson.put(ApiKeys.postTime, mPostInfo.getOldLiveTimeDto().getUtcTime());
            json.put("live", timeJson);
        }
        if (mPostInfo.feedId != null) {
            JSONObject jObjectLocation = new JSONObject();
            jObjectLocation.put("lctn", mPostInfo.feedId);
            if (mPostInfo.location != null) {
                jObjectLocation.put(ApiKeys.latitude, mPostInfo.location.latitude);
                jObjectLocation.put(ApiKeys.longitude, mPostInfo.location.longitude);
            }
            json.put("loctn", jObjectLocation);
        }
        // tFrndIds is always sent, empty when friendIds is null. mdIds, by contrast, is sent only
        // when tagIds is non-null.
        JSONArray sharewithFriendArray = new JSONArray();
        if (mPostInfo.friendIds != null) {
            for (Long id : mPostInfo.friendIds) {
                sharewithFriendArray.put(id);
            }
            json.put("tFrndIds", sharewithFriendArray);
        } else {
            json.put("tFrndIds", sharewithFriendArray);
        }
        if (mPostInfo.tagIds != null) {
            JSONArray mediaArray = new JSONArray();
            for (Integer id : mPostInfo.tagIds) {
                mediaArray.put(id);
            }
            json.put("mdIds", mediaArray);
        }
        // fpvc and vldt are left out unless they are positive, so 0 and negative values send
        // nothing.
        if (mPostInfo.pageSize > 0) {
            json.put("fpvc", mPostInfo.pageSize);
        }
        if (mPostInfo.pageIndex > 0) {
            json.put("vldt", mPostInfo.pageIndex);
        }
        json.put("wOnrT", mPostInfo.feedType);
        json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        json.put(ApiKeys.packageId, pckId);
        // The feed id goes out in the message field as nfId.
        json.put("nfId", mPostInfo.message);

        // offset decides which media lists go out: 2–4 images, 5–7 audio, 8–10 video. Any other
        // value sends the status fields only. imageUrls and extraData carry different keys in each
        // branch: image URLs and imgId for images, media ids and cntntId for audio and video.
        switch (mPostInfo.offset) {
            // image edits
            case 2:
            case 3:
            case 4:
                if (mPostInfo.feedItems != null && mPostInfo.feedItems.size() > 0) {
                    JSONArray imageArray = new JSONArray();
                    for (ImageDto dto : mPostInfo.feedItems) {
                        JSONObject jObject = new JSONObject();
                        jObject.put(ApiKeys.imageUrl, dto.getImageUrlWithoutPrefix());
                        jObject.put(ApiKeys.caption, dto.getCaption());
                        jObject.put(ApiKeys.imageHeight, dto.getImageHeight());
                        jObject.put(ApiKeys.imageWidth, dto.getImageWidth());
                        imageArray.put(jObject);
                    }
                    json.put(ApiKeys.imageList, imageArray);
                }
                // Removal and caption-edit lists are added only when non-empty. An empty one is
                // built and then discarded.
                JSONArray rmvimages = new JSONArray();
                if (mPostInfo.imageUrls != null && mPostInfo.imageUrls.size() > 0) {
                    for (String url : mPostInfo.imageUrls) {
                        rmvimages.put(url);
                    }
                    json.put("rmviids", rmvimages);
                }
                JSONArray editimages = new JSONArray();
                if (mPostInfo.extraData != null && mPostInfo.extraData.size() > 0) {
                    for (Map.Entry<String, String> entry: mPostInfo.extraData.entrySet()) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("imgId", entry.getKey());
                        jobj.put(ApiKeys.caption, entry.getValue());
                        editimages.put(jobj);
                    }
                    json.put("edtimglst", editimages);
                }
                break;
            // video edits
            case 8:
            case 9:
            case 10:
                if (mPostInfo.attachments != null && mPostInfo.attachments.size() > 0) {
                    JSONArray mediaArray = new JSONArray();
                    JSONArray mediaTags = new JSONArray();
                    // Hashtags are read from the first attachment only, and that same list is
                    // attached to every item in nmlst. Every attachment must be an
                    // UploadingVideoDto; a ClassCastException is not a JSONException and reaches
                    // the caller.
                    UploadingVideoDto video = (UploadingVideoDto) mPostInfo.attachments.get(0);
                    if (video.getMediaTags() != null && video.getMediaTags().size() > 0) {
                        mediaTags = new JSONArray(video.getMediaTags());
                    }
                    for (int listIndex = 0; listIndex < mPostInfo.attachments.size(); listIndex++) {
                        UploadingVideoDto url = (UploadingVideoDto) mPostInfo.attachments.get(listIndex);
                        JSONObject jObject = new JSONObject();
                        jObject.put("albn", url.getAlbumName());
                        jObject.put("albId", url.getAlbumId());
                        jObject.put("strmURL", url.getUrl());

                        // A null or empty thumbnail URL is sent as "".
                        if (url.getThumbImageUrl() == null || url.getThumbImageUrl().length() == 0) {
                            jObject.put("thmbURL", "");
                        } else {
                            jObject.put("thmbURL", url.getThumbImageUrl());
                        }
                        jObject.put("tih", url.getThumbImageHeight());
                        jObject.put("tiw", url.getThumbImageWidth());
                        jObject.put("drtn", url.getDuration());
                        jObject.put("ttl", url.getTitle());
                        jObject.put("artst", url.getArtist());
                        // mdaT is 2 for video items here and 1 for audio items in the audio
                        // branch.
                        jObject.put("mdaT", 2);
                        jObject.put("mpvc", mPostInfo.limit);
                        if (mediaTags.length() > 0) {
                            jObject.put(ApiKeys.hashtagList, mediaTags);
                        }
                        mediaArray.put(jObject);
                    }
                    json.put("nmlst", mediaArray);
                }

                JSONArray rmvIds = new JSONArray();
                if (mPostInfo.imageUrls != null && mPostInfo.imageUrls.size() > 0) {
                    for (String mediaId : mPostInfo.imageUrls) {
                        rmvIds.put(mediaId);
                    }
                    json.put("rmvmids", rmvIds);
                }

                JSONArray mediaContentList = new JSONArray();
                if (mPostInfo.extraData != null && mPostInfo.extraData.size() > 0) {
                    for (Map.Entry<String, String> entry: mPostInfo.extraData.entrySet()) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("cntntId", entry.getKey());
                        jobj.put("ttl", entry.getValue());
                        mediaContentList.put(jobj);
                    }
                    json.put("edtmlst", mediaContentList);
                }
                break;
            // audio edits
            case 5:
            case 6:
            case 7:
                if (mPostInfo.attachments != null && mPostInfo.attachments.size() > 0) {
                    JSONArray mediaArray = new JSONArray();
                    JSONArray mediaTags = new JSONArray();
                    // As in the video branch, hashtags come from the first attachment only. Every
                    // attachment must be an UploadingAudioItem, or the cast throws to the caller.
                    UploadingAudioItem video = (UploadingAudioItem) mPostInfo.attachments.get(0);
                    if (video.getMediaTags() != null && video.getMediaTags().size() > 0) {
                        mediaTags = new JSONArray(video.getMediaTags());
                    }
                    for (int listIndex = 0; listIndex < mPostInfo.attachments.size(); listIndex++) {
                        UploadingAudioItem url = (UploadingAudioItem) mPostInfo.attachments.get(listIndex);
                        JSONObject jObject = new JSONObject();
                        jObject.put("albn", url.getAlbumName());
                        jObject.put("albId", url.getAlbumId());
                        jObject.put("strmURL", url.getUrl());
                        if (url.getThumbImageUrl() == null || url.getThumbImageUrl().length() == 0) {
                            jObject.put("thmbURL", "");
                        } else {
                            jObject.put("thmbURL", url.getThumbImageUrl());
                        }
                        jObject.put("tih", url.getThumbImageHeight());
                        jObject.put("tiw", url.getThumbImageWidth());
                        jObject.put("drtn", url.getDuration());
                        jObject.put("ttl", url.getTitle());
                        jObject.put("artst", url.getArtist());
                        jObject.put("mdaT", 1);
                        jObject.put("mpvc", mPostInfo.limit);
                        if (mediaTags.length() > 0) {
                            jObject.put(ApiKeys.hashtagList, mediaTags);
                        }
                        mediaArray.put(jObject);
                    }
                    json.put("nmlst", mediaArray);
                }
                JSONArray rmvaudioIds = new JSONArray();
                if (mPostInfo.imageUrls != null && mPostInfo.imageUrls.size() > 0) {
                    for (String mediaId : mPostInfo.imageUrls) {
                        rmvaudioIds.put(mediaId);
                    }
                    json.put("rmvmids", rmvaudioIds);
                }
                JSONArray mediaContentAudioList = new JSONArray();
                if (mPostInfo.extraData != null && mPostInfo.extraData.size() > 0) {
                    for (Map.Entry<String, String> entry: mPostInfo.extraData.entrySet()) {
                        JSONObject jobj = new JSONObject();
                        jobj.put("cntntId", entry.getKey());
                        jobj.put("ttl", entry.getValue());
                        mediaContentAudioList.put(jobj);
                    }
                    json.put("edtmlst", mediaContentAudioList);
                }
                break;
            default:
                break;
        }
        addServiceUtidWithRoleCheck(json, userRoleDto.getRoleId());
        addServiceUtidWithLiveAppCheck(json);
        SendData pd = new SendData(pckId, 178, 4, json);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        return pckId;
    }

    public static void sendEducationListRequest(long userTableId, boolean withUserTableId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.action, 235);
            // utId is sent only when withUserTableId is true. Otherwise the request carries no
            // user id.
            if (withUserTableId) {
                jObj.put("utId", userTableId);
            }
            jObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObj.put(ApiKeys.packageId, packetId);
            SendData sendData = new SendData(packetId, 235, 5, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    public static String sendFetchMySettingsRequest(String TAG, String uuid) {
        // The packet id is created before the try block, so it is returned even when building or
        // sending fails.
        String packetId = PacketUtils.getRandromPacketId();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.uniqueUserId, uuid);
            jsonObject.put(ApiKeys.action, 28);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            SendData pd = new SendData(packetId, 28, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return packetId;
    }

    public static void sendFetchSharedFeedListRequest(String tag, String strmId, String pvtUUID, long pageId, int limit) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 249);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.packageId, packetId);
            // The stream id goes out in the nfId field. scroll is fixed at 2.
            json.put("nfId", strmId);
            json.put(ApiKeys.scroll, 2);
            json.put("lmt", limit);
            json.put("pvtUUID", pvtUUID);
            addServiceUtidWithRoleCheck(json, pageId);
            addServiceUtidWithLiveAppCheck(json);
            SendData pd = new SendData(packetId, 249, 5, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    public static void sendFetchSingleContactRequest(long userTableId) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.action, 24);
            jObj.put(ApiKeys.packageId, packetId);
            jObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObj.put("utId", userTableId);
            SendData pd = new SendData(packetId, 24, 5, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * This packet carries no session id and is sent through the session-less path. Returns "" when
     * anything fails.
     */
    public static String sendFirebaseCountRequest(Context context, String feedUUID, String firebaseToken, String searchterm) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.action, 485);
            jobj.put(ApiKeys.receiverId, feedUUID);
            jobj.put(ApiKeys.mobileDeviceCode, firebaseToken);
            jobj.put(ApiKeys.mobile, searchterm);

            jobj.put("did", PacketUtils.GET_DEVICEID(context));
            SendData sendData = new SendData(packetId, 485, 3, jobj);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return "";
    }

    public static String sendFollowListFetchRequest(long pageId, long friendPageId, boolean loadfollower, long roleId) {

        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 1065);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // utId is left out unless pageId is positive. Each fetch is capped at 10 entries.
            if (pageId > 0)
                json.put("utId", pageId);
            json.put("follow", loadfollower);
            json.put("pvtid", friendPageId);
            json.put("lmt", 10);
            addServiceUtidWithRoleCheck(json, roleId);
            addServiceUtidWithLiveAppCheck(json);
            SendData sendData = new SendData(packetId, 1065, 5, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            // On failure the method returns "" instead of a packet id, so callers should treat ""
            // as meaning nothing was sent.
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return "";
    }


    public static void sendFriendAddRequestToAuth(JSONArray futureIds, long grpId) {

        try {
            String packetId = PacketUtils.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.packageId, packetId);
            // If no group information is found, the exception is caught below and nothing is sent.
            // The chat port and IP come from the group's register server.
            GroupInformation information = ChatManager.getInstance().getGroupInformation(grpId);
            json.put(ApiKeys.chatRate, information.getRegisterServerPort());
            String chatServer = information.getRegisterServerIp();
            json.put(ApiKeys.chatIp, chatServer);
            json.put(ApiKeys.futureIds, futureIds);
            json.put(ApiKeys.action, 135);
            json.put(ApiKeys.threadId, grpId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData pd = new SendData(packetId, 135, 7, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    public static String sendFriendCallAuthSignalRequest(long friendUserTableId, int callType, String callId, long svcutId, int stype, long notCheckCall, int subStype) {
        try {
            JSONObject json = new JSONObject();
            json.put("futId", friendUserTableId);
            json.put(ApiKeys.action, 174);
            // callId serves as both the packet id and the call id, so replies to this packet are
            // keyed by the call id rather than a random id.
            json.put(ApiKeys.packageId, callId);
            json.put(ApiKeys.callId, callId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // Each of these optional fields is left out entirely when its value is 0.
            if (svcutId != 0) {
                json.put("pId", svcutId);
            }
            if (stype != 0) {
                json.put("pType", stype);
            }
            if (notCheckCall != 0) {
                json.put("fpId", notCheckCall);
            }
            if (subStype != 0) {
                json.put("fpType", subStype);
            }
            // Any callType other than 2 is sent as 1. For example, 0 or 3 both go out as 1.
            if(callType == 2)
            {
                json.put(ApiKeys.callType, 2);
            }
            else
            {
                json.put(ApiKeys.callType, 1);
            }

            SendData sendData = new SendData(callId, 174, 6, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return callId;
        } catch (JSONException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return "";
    }

    public static void sendFriendChatAuthRequest(long friendUtId, String TAG, long wallOwnerIdc, long friendPageIdc, int servType) throws JSONException {
        // Nothing is sent when ChatUtils.isOwner(friendUtId) is true.
        if (ChatUtils.isOwner(friendUtId)) {
            return;
        }
        // Only an id that ChatUtils.isMyPageId accepts is sent as svcutId. Anything else becomes
        // 0. For example, a wall owner id of 42 is sent as 0 unless it is one of the caller's
        // pages.
        long wallOwnerId = ChatUtils.isMyPageId(wallOwnerIdc) ? wallOwnerIdc : 0;
        String packId = PacketUtils.getRandromPacketId();
        JSONObject authSignaling = new JSONObject();
        authSignaling.put(ApiKeys.action, 175);

        authSignaling.put(ApiKeys.packageId, packId);
        authSignaling.put(ApiKeys.sessionId, ServerUrls.getSessionId());

        authSignaling.put("svcutId", wallOwnerId);

        // The friend id goes in exactly one of fsvcutId and futId, and the other is 0. For
        // servType 1 or 2, or a special profile, it goes in futId. Otherwise it goes in fsvcutId.
        if (servType != 1 && !ChatUtils.isSpecialProfile(friendUtId) && servType != 2) {
            authSignaling.put("fsvcutId", friendUtId);
            authSignaling.put("futId", 0);
        } else {
            authSignaling.put("fsvcutId", 0);
            authSignaling.put("futId", friendUtId);
        }
        SendData sendData = new SendData(packId, 175, 7, authSignaling);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }
}
