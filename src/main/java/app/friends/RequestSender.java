/*
 * Builds one JSON request per server action and hands it to the shared CommunicationProvider; the
 * class holds no per-call state. Most methods take a fresh id from
 * SettingsState.getRandromPacketId, put the numeric action, that id and the session id, add their
 * own fields, then wrap the object in a SendData with the action and a third integer. The two
 * addServiceUtid helpers both write svcutId, so whichever runs later wins. String-returning
 * methods hand back the packet id, or mostly an empty string on failure. A few methods also read
 * or reset shared SettingsState, preference or activity state.
 */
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
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupMember;
import com.lantazo.utils.PrefsManager;
import com.lantazo.wallet.cashout2.CashOutGateway.PaymentRequest;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NewPubSubActionTypeConstants;
import com.lantazo.ringme.FriendsDatabaseFacade;
import android.app.Activity;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.JsonKeys;
import com.lantazo.wallet.WalletUtils;
import android.os.Build;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.utils.NetworkUtils;
import app.chat.database.GroupStore;
import java.util.ArrayList;
import com.lantazo.ringme.NotificationItem;
import static com.lantazo.ring.ShareHelper.printStackTrace;
import com.google.android.gms.maps.model.LatLng;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.newsfeed.UrlMeta;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.ringme.ContactItem;
import java.util.LinkedHashMap;
import java.util.List;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.ring.profile.ui.NewProfileAboutActivity;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.dataModel.LanguageDTO;
import java.util.HashMap;

public class RequestSender {

    /**
     * Log tag used by methods that take no tag of their own. Several methods declare a parameter
     * named TAG, tag or logTag, and that parameter hides this field.
     */
    static String TAG = "MakeServerRequest";

    /**
     * Sends action 1189 for a comment edited on an image, marked with actT 2. The packet carries
     * the new text, its friend tags, the content and comment ids, the owner type, user id, media
     * type and pvc value. The strmId argument goes out under the albId key. A JSONException is
     * logged with TAG and nothing is sent. A null or failing argument other than JSON errors is
     * not caught here.
     */
    public static void sendEditImageCommentUpdate(StatusAndTaggedFriendsDto taggedFriendsDto, String nfId, String cntntId, String strmId, String cmntId, int feedType, int typeKey, int postOwnerType, int mediaType, int activityType, long roleId, long userTableId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.action, 1189);
            jObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObj.put(ApiKeys.packageId, packetId);
            // A null status is replaced with an empty string on the caller's own DTO, so the
            // change remains visible to the caller after this returns.
            if (taggedFriendsDto.getStatus() == null) {
                taggedFriendsDto.setStatus("");
            }
            jObj.put(ApiKeys.comment, taggedFriendsDto.getStatus());
            // Each tag becomes an object holding the start index in the comment text and the
            // tagged user id. With no tagged friends the cmnTgLst key is left out, not sent as an
            // empty array.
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
            // nfId and typeKey are only added when feedType is exactly 1001. nfId is also skipped
            // when empty. For any other feedType the comment is addressed only by content, comment
            // and album ids.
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
            jObj.put("actT", 2);
            // The role check runs first. When the app is the live type, the following call
            // overwrites any svcutId it wrote with the current user's own id, so call order
            // decides which id is sent.
            addServiceUtidWithRoleCheck(jObj, roleId);
            addServiceUtidWithLiveAppCheck(jObj);
            SendData sendData = new SendData(packetId, 1189, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Sends action 1189 for a comment edited on a status, marked with actT 1. The TAG parameter
     * hides the class field and is used for logging. Unlike the image variant this one catches
     * every Exception, so a null DTO is logged and nothing is sent.
     */
    public static void sendEditStatusCommentUpdate(String TAG, String nfId, String cmntId, StatusAndTaggedFriendsDto taggedFriendsDto, String cntntId, int postOwnerType, int call, int activityType, long roleId, long userTableId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put("nfId", nfId);
            json.put(ApiKeys.commentId, cmntId);
            json.put(ApiKeys.action, 1189);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.packageId, packetId);

            // Same side effect as the image variant: a null status on the caller's DTO becomes an
            // empty string.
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

            // The call argument is always sent as typeKey. cntntId is added only for the three
            // call values checked next.
            json.put(ApiKeys.typeKey, call);

            // Example: call 5 with cntntId "x" sends cntntId "x"; call 5 with an empty cntntId, or
            // call 1 with any cntntId, sends no cntntId.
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
     * Sends action 178 to edit an existing post and returns the new packet id. It does not catch
     * JSONException: any failure propagates to the caller before anything is sent. The fields of
     * FeedPostInfo are used by their current names, and several carry values unrelated to their
     * name, as the comments below trace. A ClassCastException or NullPointerException from a bad
     * attachment or page lookup also propagates.
     */
    public static String sendEditStatusRequest(FeedPostInfo mPostInfo, UserRoleDto userRoleDto) throws JSONException {
        String pckId = SettingsState.getRandromPacketId();
        JSONObject json = new JSONObject();
        json.put(ApiKeys.action, 178);
        // The privacy field holds the status DTO. When it is null neither status nor stsTags is
        // sent. When it is present stsTags is sent even with no tags, as an empty array.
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
            json.put("stsTags", jsonArrayTagFriendWithPosition);
        }
        // Each missing link text is replaced by an empty string so every link key is present. The
        // image url goes out under the key spelled lnlImgURL.
        if (mPostInfo.source != null) {
            JSONObject jObjectLink = new JSONObject();
            jObjectLink.put("lnkURL", mPostInfo.source.getMainUrl());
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
        // Live times are sent only when the current role is 1, the page found by the role id has
        // profile type 10, and a liveSchedule exists. In that case getOldLiveTimeDto is read
        // without a null check, and listType 1 is added.
        if (userRoleDto.getUserCurrentRole() == 1 && UserHelper.getInstance(App.getContext()).getPageHelper()
                .getPageProfile(userRoleDto.getRoleId()).getProfileType() == 10 && mPostInfo.liveSchedule != null) {
            json.put(ApiKeys.listType, 1);
            JSONObject timeJson = new JSONObject();
            timeJson.put(ApiKeys.startTime, mPostInfo.liveSchedule.getUtcTime());
            timeJson.put(ApiKeys.postTime, mPostInfo.getOldLiveTimeDto().getUtcTime());
            json.put("live", timeJson);
        }
        // feedId carries the location text sent as lctn. Coordinates are added only when location
        // is also set, so a place name can go out without latitude and longitude.
        if (mPostInfo.feedId != null) {
            JSONObject jObjectLocation = new JSONObject();
            jObjectLocation.put("lctn", mPostInfo.feedId);
            if (mPostInfo.location != null) {
                jObjectLocation.put(ApiKeys.latitude, mPostInfo.location.latitude);
                jObjectLocation.put(ApiKeys.longitude, mPostInfo.location.longitude);
            }
            json.put("loctn", jObjectLocation);
        }
        // tFrndIds is present in every packet: the friendIds values when the list exists,
        // otherwise an empty array.
        JSONArray sharewithFriendArray = new JSONArray();
        if (mPostInfo.friendIds != null) {
            for (Long id : mPostInfo.friendIds) {
                sharewithFriendArray.put(id);
            }
            json.put("tFrndIds", sharewithFriendArray);
        } else {
            json.put("tFrndIds", sharewithFriendArray);
        }
        // tagIds goes out as mdIds whenever it is non-null, so an empty list still sends an empty
        // array.
        if (mPostInfo.tagIds != null) {
            JSONArray mediaArray = new JSONArray();
            for (Integer id : mPostInfo.tagIds) {
                mediaArray.put(id);
            }
            json.put("mdIds", mediaArray);
        }
        // pageSize goes out as fpvc and pageIndex as vldt, each only when positive; zero or
        // negative values leave the key out.
        if (mPostInfo.pageSize > 0) {
            json.put("fpvc", mPostInfo.pageSize);
        }
        if (mPostInfo.pageIndex > 0) {
            json.put("vldt", mPostInfo.pageIndex);
        }
        json.put("wOnrT", mPostInfo.feedType);
        json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        json.put(ApiKeys.packageId, pckId);
        // The message field carries the feed id sent as nfId.
        json.put("nfId", mPostInfo.message);

        // offset picks the edit kind: 2 to 4 image, 5 to 7 audio, 8 to 10 video. Any other value
        // sends only the status, link, location and privacy fields set above.
        switch (mPostInfo.offset) {
            // image edits
            case 2:
            case 3:
            case 4:
                // New images go into imageList with url without prefix, caption, height and width.
                // imageUrls carries the ids of images to remove, sent as rmviids. extraData maps
                // image id to new caption, sent as edtimglst. Each list is left out when null or
                // empty.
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
                // Every attachment must be an UploadingVideoDto or the cast throws
                // ClassCastException out of the method. The hashtag list is read only from the
                // first attachment and copied onto every entry of nmlst. Each entry carries mdaT 2
                // and mpvc taken from the post's limit field.
                if (mPostInfo.attachments != null && mPostInfo.attachments.size() > 0) {
                    JSONArray mediaArray = new JSONArray();
                    JSONArray mediaTags = new JSONArray();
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

                        // A null or empty thumbnail url is sent as an empty string so thmbURL is
                        // present on every entry.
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
                        jObject.put("mdaT", 2);
                        jObject.put("mpvc", mPostInfo.limit);
                        if (mediaTags.length() > 0) {
                            jObject.put(ApiKeys.hashtagList, mediaTags);
                        }
                        mediaArray.put(jObject);
                    }
                    json.put("nmlst", mediaArray);
                }

                // For media, imageUrls carries media ids to remove, sent as rmvmids, and extraData
                // maps content id to new title, sent as edtmlst.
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
                // Same build as the video branch, but each attachment must be an
                // UploadingAudioItem and every entry carries mdaT 1.
                if (mPostInfo.attachments != null && mPostInfo.attachments.size() > 0) {
                    JSONArray mediaArray = new JSONArray();
                    JSONArray mediaTags = new JSONArray();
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
                // The removal and title-edit lists reuse imageUrls and extraData exactly as the
                // video branch does.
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
        // Role check uses the role id from userRoleDto, then the live check may overwrite svcutId
        // with the user's own id. The packet id is returned only after the send call.
        addServiceUtidWithRoleCheck(json, userRoleDto.getRoleId());
        addServiceUtidWithLiveAppCheck(json);
        SendData pd = new SendData(pckId, 178, 4, json);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(pd);
        return pckId;
    }

    /**
     * Sends action 235. When withUserTableId is false the userTableId argument is ignored and no
     * utId key is sent.
     */
    public static void sendEducationListRequest(long userTableId, boolean withUserTableId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.action, 235);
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

    /**
     * Sends action 28 with the given uuid. The packet id is taken before the try, so it is
     * returned even when building or sending failed and was only logged.
     */
    public static String sendFetchMySettingsRequest(String TAG, String uuid) {
        String packetId = SettingsState.getRandromPacketId();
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

    /**
     * Sends action 249 for one stream: strmId goes out as nfId, scroll is fixed at 2, and pvtUUID
     * is sent as given, null included. pageId only feeds the role check. Any exception is logged
     * with the tag argument.
     */
    public static void sendFetchSharedFeedListRequest(String tag, String strmId, String pvtUUID, long pageId, int limit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 249);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.packageId, packetId);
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

    /**
     * Sends action 24 asking for one contact by its id under utId.
     */
    public static void sendFetchSingleContactRequest(long userTableId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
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
     * Sends action 485 without a session: no session id is put and the session-less send path is
     * used. feedUUID goes out as receiverId, the token as mobileDeviceCode and searchterm under
     * the mobile key. The context is used only to read the device id. Returns the packet id, or an
     * empty string when anything throws.
     */
    public static String sendFirebaseCountRequest(Context context, String feedUUID, String firebaseToken, String searchterm) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.action, 485);
            jobj.put(ApiKeys.receiverId, feedUUID);
            jobj.put(ApiKeys.mobileDeviceCode, firebaseToken);
            jobj.put(ApiKeys.mobile, searchterm);

            jobj.put("did", SettingsState.GET_DEVICEID(context));
            SendData sendData = new SendData(packetId, 485, 3, jobj);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return "";
    }

    /**
     * Sends action 1065 asking for follower or followed lists, chosen by loadfollower. utId is
     * added only when pageId is positive. friendPageId goes out as pvtid and the page size is
     * fixed at 10.
     */
    public static String sendFollowListFetchRequest(long pageId, long friendPageId, boolean loadfollower, long roleId) {

        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 1065);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (pageId > 0)
                json.put("utId", pageId);
            json.put("follow", loadfollower);
            json.put("pvtid", friendPageId);
            json.put("lmt", 10);
            addServiceUtidWithRoleCheck(json, roleId);
            addServiceUtidWithLiveAppCheck(json);
            SendData sendData = new SendData(packetId, 1065, 5, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return "";
    }

    /**
     * Sends action 135 with the chat server ip and port registered for the group. If ChatManager
     * has no information for grpId, the resulting NullPointerException is caught by the broad
     * catch and only logged, so nothing is sent.
     */
    public static void sendFriendAddRequestToAuth(JSONArray futureIds, long grpId) {

        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.packageId, packetId);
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

    /**
     * Sends action 174 using callId as both packet id and call id, so the caller controls the id
     * and gets it back. Each optional id or type is sent only when nonzero. callType is reduced to
     * two values: 2 stays 2 and anything else, for example 0 or 3, is sent as 1.
     */
    public static String sendFriendCallAuthSignalRequest(long friendUserTableId, int callType, String callId, long svcutId, int stype, long notCheckCall, int subStype) {
        try {
            JSONObject json = new JSONObject();
            json.put("futId", friendUserTableId);
            json.put(ApiKeys.action, 174);
            json.put(ApiKeys.packageId, callId);
            json.put(ApiKeys.callId, callId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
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

    /**
     * Sends action 175. Nothing is sent when friendUtId belongs to the owner. The wall owner id is
     * kept only when it is one of the user's pages, otherwise 0 is sent. JSONException propagates
     * to the caller.
     */
    public static void sendFriendChatAuthRequest(long friendUtId, String TAG, long wallOwnerIdc, long friendPageIdc, int servType) throws JSONException {
        if (ChatUtils.isOwner(friendUtId)) {
            return;
        }
        long wallOwnerId = ChatUtils.isMyPageId(wallOwnerIdc) ? wallOwnerIdc : 0;
        String packId = SettingsState.getRandromPacketId();
        JSONObject authSignaling = new JSONObject();
        authSignaling.put(ApiKeys.action, 175);

        authSignaling.put(ApiKeys.packageId, packId);
        authSignaling.put(ApiKeys.sessionId, ServerUrls.getSessionId());

        authSignaling.put("svcutId", wallOwnerId);

        // For servType other than 1 and 2 and a non-special friend, the id goes in fsvcutId with
        // futId 0. Example: servType 3 with an ordinary friend sends fsvcutId=id, futId=0;
        // servType 1 sends fsvcutId=0, futId=id.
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

    // Builds and sends server request packets for friends, groups, cash-out and related features.
    static String logTag = "MakeServerRequest";

    /**
     * Delegates with svcUtId 0, which the role check ignores, so only the live-app check can add
     * svcutId.
     */
    public static void FOLLOW_UNFOLLOW_CELEBRITY(boolean isFollow, long serviceUtId) {
        FOLLOW_UNFOLLOW_CELEBRITY(isFollow, serviceUtId, 0);
    }

    /**
     * Sends action 273 with utId under the key "ut". The from argument is only the log tag.
     */
    public static void SendRequestForMoodList(String from, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 273);
            object.put("ut", utId);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 273, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    /**
     * Sends action 23 with uo read from the pref_uo preference, default false. Each byte of the
     * raw array becomes its own JSON number in the signed range -128 to 127, so one 8-byte id
     * takes eight array entries in order.
     */
    private static void sendUserTableIds(String from, byte[] friendsData) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 23);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("uo", PrefsManager.getBoolean("pref_uo", false));
            JSONArray utIDs = new JSONArray();
            for (byte b : friendsData) {
                utIDs.put(b);
            }
            object.put("utIDs", utIDs);
            SendData sendData = new SendData(packetId, 23, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    /**
     * Sends action 129 with the given id under utId; from is only the log tag.
     */
    public static void acceptFriend(String from, long id) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put("utId", id);
            object.put(ApiKeys.action, 129);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 129, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    /**
     * Sends action 516 with the referrer and the agent type's value. Any exception makes it return
     * an empty string without logging.
     */
    public static String addRingAgentReferrer(String referrer, AgentType agentType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 516);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.referrerId, referrer);
            object.put("agntTyp", agentType.getValue());
            SendData sendData = new SendData(packetId, 516, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 508 for a country-wide agent. divisionId goes out as distId, upazilaId as
     * subDistId and the address as area. Returns an empty string on any exception, without
     * logging.
     */
    public static String addRingStoreAgent(String name, String phone, String phoneCountryCode,
                                           int divisionId, int upazilaId, String address) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 508);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("nm", name);
            object.put("mblDc", phoneCountryCode);
            object.put("mbl", phone);
            object.put("distId", divisionId);
            object.put("subDistId", upazilaId);
            object.put("area", address);
            object.put("agntTyp", AgentType.COUNTRYWIDE.getValue());
            SendData sendData = new SendData(packetId, 508, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    /**
     * Sends the same action 508 but for the NRB agent type. zoneId goes out under countryIso and
     * there is no subDistId key. Failures return an empty string without logging.
     */
    public static String addRingStoreNRBAgent(String name, String phone, String phoneCountryCode,
                                              String zoneId, int divisionId, String address) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 508);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("nm", name);
            object.put("mblDc", phoneCountryCode);
            object.put("mbl", phone);
            object.put("distId", divisionId);
            object.put(ApiKeys.countryIso, zoneId);
            object.put("area", address);
            object.put("agntTyp", AgentType.NRB.getValue());
            SendData sendData = new SendData(packetId, 508, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 317 with the email. The evc key is added only when otp is not empty, so a null
     * or empty otp sends the email alone.
     */
    public static String addSecondaryEmail(String email, String otp) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 317);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);
            object.put("el", email);
            // TextUtils.isEmpty treats both null and "" as empty, so neither adds evc.
            if (!TextUtils.isEmpty(otp)) object.put("evc", otp);
            SendData sendData = new SendData(packetId, 317, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    /**
     * Puts svcutId whenever the value is nonzero, negative included. Unlike the one-argument
     * overload it does not look at the app type. Example: 0 adds nothing, -5 adds -5.
     */
    public static void addServiceUtidWithLiveAppCheck(JSONObject object, long svcutid) throws JSONException {
        if (svcutid != 0) {
            object.put("svcutId", svcutid);
        }
    }

    /**
     * Adds svcutId only for a positive id that differs from the current user's own id. Example
     * with own id 500: 0 or 500 adds nothing, 700 adds svcutId=700. Callers may run the live-app
     * check afterwards and overwrite this value.
     */
    public static void addServiceUtidWithRoleCheck(JSONObject object, long svcutid) throws JSONException {
        if (svcutid > 0 && svcutid != UserHelper.getInstance(App.getContext()).getUserTableId()) {
            object.put("svcutId", svcutid);
        }
    }

    /**
     * Sends action 156 adding one member as non-admin. JSONException propagates. accumulate on a
     * fresh object behaves like put because no earlier value exists.
     */
    public static void addToGroupmember(long groupKey, long groupMemberTableId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject object = new JSONObject();
        object.put(ApiKeys.action, 156);
        object.put(ApiKeys.packageId, packetId);
        object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        object.put(ApiKeys.groupKey, groupKey);
        JSONArray groupMemberList = new JSONArray();
        // The array is attached before the member is added. The member still appears because the
        // JSONObject keeps a reference to the same JSONArray.
        object.put(ApiKeys.groupMembers, groupMemberList);
        JSONObject groupMember = new JSONObject();
        groupMember.accumulate("utId", groupMemberTableId);
        groupMember.accumulate(ApiKeys.admin, false);
        groupMemberList.put(groupMember);
        SendData sendData = new SendData(packetId, 156, 4, object);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

    }

    /**
     * Sends action 513 with the offer and member type codes. The third SendData argument is 11
     * here. Returns an empty string after logging on failure.
     */
    public static String buyMonetizationPackage(String from, int monetizationType, int memberType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 513);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.offerType, monetizationType);
            object.put(ApiKeys.memberTypeCode, memberType);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 513, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 158 with the member's admin flag inverted. Example: a current admin is sent
     * with admin false, a non-admin with admin true. JSONException propagates.
     */
    public static void changeAdminRequest(GroupMember member, long groupKey) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject object = new JSONObject();
        object.put(ApiKeys.action, 158);
        object.put(ApiKeys.packageId, packetId);
        object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        object.put(ApiKeys.groupKey, groupKey);
        JSONArray groupMemberList = new JSONArray();
        JSONObject groupMemberObject = new JSONObject();
        groupMemberObject.put("utId", member.getUserTableId());
        if (member.getAdmin()) {
            groupMemberObject.put(ApiKeys.admin, false);
        } else {
            groupMemberObject.put(ApiKeys.admin, true);
        }
        groupMemberList.put(groupMemberObject);
        object.put(ApiKeys.groupMembers, groupMemberList);
        SendData sendData = new SendData(packetId, 158, 4, object);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

    }

    /**
     * Sends action 311 with a nested pDTO object holding the name under the fileName key and
     * coverId as type. Only JSONException is caught; it logs and returns an empty string.
     */
    public static String createChannelRequest(String from, String name, int coverId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 311);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.fileName, name);
            jobj.put("type", coverId);
            jsonObject.put("pDTO", jobj);

            SendData sendData = new SendData(packetId, 311, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;

    }

    /**
     * Sends action 152 for the group key. JSONException propagates to the caller.
     */
    public static void deleteGroupRequest(long groupKey) throws JSONException {
        String packetid = SettingsState.getRandromPacketId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ApiKeys.action, 152);
        jsonObject.put(ApiKeys.packageId, packetid);
        jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        jsonObject.put(ApiKeys.groupKey, groupKey);
        SendData sendData = new SendData(packetid, 152, 4, jsonObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    /**
     * Sends action 246 with a single-element imgIds array and the album id.
     */
    public static void deletePicture(String pictureId, String albumId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 246);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            JSONArray imageId = new JSONArray();
            imageId.put(pictureId);
            jSonObj.put("imgIds", imageId);
            jSonObj.put("albId", albumId);
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 246, 4, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 48 with only action, packet id and session id; the argument is the log tag.
     */
    public static String directIDMappingRequest(String from) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 48);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sndPacket = new SendData(packetId, 48, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 1016 with the feed id and pvtid. scale is fixed at 2 and lmt is sent only when
     * positive. The live check runs before the role check here, so a qualifying svcUtid from the
     * role check replaces the live-app id.
     */
    public static void editHistoryList(String nfId, long pvtid, long svcUtid, int lmt) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 1016);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.newsFeedId, nfId);
            jSonObj.put(ApiKeys.scale, 2);
            jSonObj.put("pvtid", pvtid);
            if (lmt > 0) {
                jSonObj.put("lmt", lmt);
            }
            addServiceUtidWithLiveAppCheck(jSonObj);
            addServiceUtidWithRoleCheck(jSonObj, svcUtid);
            SendData sndPacket = new SendData(packetId, 1016, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 97 for one album. An empty or null albumId returns immediately with nothing
     * sent. futId is omitted when friendUtId is the user or one of the user's pages. Only the role
     * check can add svcutId here.
     */
    public static void forAlbumImageList(long friendUtId, String albumId, int lmt,
                                         String pvtUUID, long svcUtld) {
        try {
            if (TextUtils.isEmpty(albumId)) {
                return;
            }
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.action, 97);
            if ((!UserHelper.getInstance(App.getContext()).isMySelfOrPage(friendUtId))) {
                jSonObj.put("futId", friendUtId);
            }
            jSonObj.put("albId", albumId);
            jSonObj.put("lmt", lmt);
            jSonObj.put("pvtUUID", pvtUUID);
            addServiceUtidWithRoleCheck(jSonObj, svcUtld);
            SendData sndPacket = new SendData(packetId, 97, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 2073 carrying contState as st and lmt. The third SendData argument is 11.
     */
    public static void forBeautyContestants(int contestId, String contestCode
            , int lmt, int contState) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 2073);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put("st", contState);
            jSonObj.put("lmt", lmt);
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 2073, 11, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 1097 with the service code as type. Returns an empty string after logging on
     * failure.
     */
    public static String forCashOutMethods(int service) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 1097);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("type", service);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 1097, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 1098 with the payment method id and one entry per input field. Each entry's
     * value is picked by field type from the method model.
     */
    public static void forCashOutRequest(PaymentRequest request, int service) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod methodModel = request.getPaymentMethodModel();
            object.put(ApiKeys.action, 1098);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("paymentMethodId", methodModel.getId());
            object.put("type", service);
            JSONArray fieldsArray = new JSONArray();
            for (int i = 0; i < methodModel.getFieldList().size(); i++) {
                CashoutMethod.InputField field = methodModel.getFieldList().get(i);
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("fieldId", field.getId());
                // The amount is converted to a string by concatenation; a field type not listed
                // gets an entry with fieldId only.
                switch (field.getType()) {
                    case MOBILE:
                        fieldObject.put("value", methodModel.getMobileNumber());
                        break;
                    case NUMBER:
                        fieldObject.put("value", "" + methodModel.getAmount());
                        break;
                    case MAIL:
                        fieldObject.put("value", methodModel.getEmail());
                        break;
                    case STRING:
                        fieldObject.put("value", methodModel.getExtraField());
                        break;
                }
                fieldsArray.put(fieldObject);
            }
            object.put("fields", fieldsArray);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 1098, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 286. catId is sent only for positive reqts, cntr only for a non-empty country.
     * lmt is filled from upStart and the state from opType. The packet id is taken before the try
     * and returned even after a logged failure.
     */
    public static String forCelebrityList(String from, int type, int lmt, int reqts, long pivot, int upStart, long celebrityUtId, String country, int opType) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 286);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);

            if (reqts > 0) {
                object.put("catId", reqts);
            }

            object.put("clt", type);

            if (!TextUtils.isEmpty(country)) {
                object.put("cntr", country);
            }

            object.put("lmt", upStart);
            object.put(ApiKeys.state, opType);

            addServiceUtidWithLiveAppCheck(object);
            addServiceUtidWithRoleCheck(object, celebrityUtId);

            SendData sendData = new SendData(packetId, 286, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(from, e);
        }
        return packetId;
    }

    /**
     * Sends action 607 for a cash-out, with the third SendData argument 16. Input fields are built
     * exactly as in forCashOutRequest.
     */
    public static void forCommunityWalletCashOutRequest(PaymentRequest request, int service) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod methodModel = request.getPaymentMethodModel();
            object.put(ApiKeys.action, 607);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("paymentMethodId", methodModel.getId());
            object.put("type", service);

            // Only payment method id 14 carries agent data. agentId is added when an agent is
            // selected with a positive id, and subPmntMtd only when that agent also has a positive
            // selected method.
            if (methodModel.getId() == 14) {
                if (methodModel.getSelectedAgentId() > 0) {
                    object.put("agentId", methodModel.getSelectedAgentId());

                    if (methodModel.getAgentSelectedMethodId() > 0) {
                        object.put("subPmntMtd", methodModel.getAgentSelectedMethodId());
                    }
                }
            }

            JSONArray fieldsArray = new JSONArray();
            for (int i = 0; i < methodModel.getFieldList().size(); i++) {
                CashoutMethod.InputField field = methodModel.getFieldList().get(i);
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("fieldId", field.getId());
                switch (field.getType()) {
                    case MOBILE:
                        fieldObject.put("value", methodModel.getMobileNumber());
                        break;
                    case NUMBER:
                        fieldObject.put("value", "" + methodModel.getAmount());
                        break;
                    case MAIL:
                        fieldObject.put("value", methodModel.getEmail());
                        break;
                    case STRING:
                        fieldObject.put("value", methodModel.getExtraField());
                        break;
                }
                fieldsArray.put(fieldObject);
            }
            object.put("fields", fieldsArray);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 607, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 2072 with only action, packet id, session id and the optional live-app svcutId.
     */
    public static void forContestantLiveAndScheduleList(int sc_index, String location
            , int lmt) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 2072);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 2072, 11, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 46 with only the common fields and the optional live-app svcutId.
     */
    public static void forFloatingHeaderMenu() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 46);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 46, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 702. stts is added only for a positive state. Returns an empty string after
     * logging on failure.
     */
    public static String forMatchList(String from, int state) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 702);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (state > 0) {
                object.put("stts", state);
            }
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 702, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }

        return packetId;
    }


    /**
     * Sends action 715 using the NewPubSubActionTypeConstants keys; the argument serves only as
     * the log tag.
     */
    public static void forMatchUpdateRegister(String sualertSetting) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 715);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 715, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(sualertSetting, e);
        }
    }

    /**
     * Sends action 541 with method id, amount and mobile number, and the third SendData argument
     * 13. An empty dialling code is replaced by "+88". The email is trimmed and sent only when not
     * empty.
     */
    public static void forSecurityCashOutRequest(PaymentRequest paymentRequest, int modifiedType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod method = paymentRequest.getPaymentMethodModel();
            object.put(NewPubSubActionTypeConstants.ACTION, 541);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.METHOD_ID, method.getId());
            object.put(NewPubSubActionTypeConstants.AMOUNT, method.getAmount());
            object.put(NewPubSubActionTypeConstants.MOBILE_NUMBER, method.getMobileNumber());
            object.put("type", modifiedType);
            if (TextUtils.isEmpty(method.getCountryDiallingCode())) {
                object.put(NewPubSubActionTypeConstants.DIALING_CODE, "+88");
            } else {
                object.put(NewPubSubActionTypeConstants.DIALING_CODE, method.getCountryDiallingCode());
            }

            if (!TextUtils.isEmpty(method.getEmail())) {
                object.put("el", method.getEmail().trim());
            }

            SendData sendData = new SendData(packetId, 541, 13, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Uses serviceType both as the action and as the SendData action. pvtUUID is sent only when
     * the pivot's timestamp is nonzero, and wOnrId only for a positive utid. A null pivot throws
     * inside the try and returns an empty string.
     */
    public static String forServiceTypeFeed(int serviceType, int scrollType, FeedPivot pivot, int limit, long utid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, serviceType);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, scrollType);

            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }

            object.put("lmt", limit);

            if (utid > 0) {
                object.put("wOnrId", utid);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, serviceType, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 2071 and returns its id; the argument is used only as the log tag.
     */
    public static String forSpecialRoom(String asGetFaveriteActivity) {
        try {
            String packetID = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 2071);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetID);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetID, 2071, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;
        } catch (Exception e) {
            ShareHelper.printStackTrace(asGetFaveriteActivity, e);
            return "";
        }
    }

    /**
     * Same build as forServiceTypeFeed with the action fixed at 701.
     */
    public static String forSportsFeed(int scrollType, FeedPivot pivot, int limit, long utid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 701);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, scrollType);

            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }
            object.put("lmt", limit);

            if (utid > 0) {
                object.put("wOnrId", utid);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 701, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 299 for a page list. The int named from goes out as subscType and the first
     * string is only the log tag. The keyword and country are added only when not empty. The id is
     * returned even after a logged failure.
     */
    public static String forTopPageListRequest(String string, int from, String keyword, int listSize, int pageType, String determiner) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 299);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("subscType", from);
            if (!TextUtils.isEmpty(keyword)) {
                object.put(NewPubSubActionTypeConstants.SEARCH_PARAM, keyword);
            }

            object.put(NewPubSubActionTypeConstants.START, listSize);
            object.put("pType", pageType);

            if (!TextUtils.isEmpty(determiner)) {
                object.put("cntr", determiner);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 299, 5, object);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(string, e);
        }
        return packetId;
    }

    /**
     * Sends action 2048 with the user id under utId.
     */
    public static void forVoteToContestant(long userTableID) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 2048);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("utId", userTableID);
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 2048, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends search action 34 through sendPacketWithoutResender. exceptUtId goes out as lmt and
     * only when positive; sv is fixed at 1. An analytics search event with listSize and 1 is
     * recorded before the send, so it is recorded even if the send then fails.
     */
    public static String generalSearchRequest(String keyword, int listSize, int from, int exceptUtId, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 34);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SEARCH_PARAM, keyword);
            object.put("sTyp", from);
            object.put(NewPubSubActionTypeConstants.START, listSize);
            object.put("sv", 1);

            if (exceptUtId > 0) {
                object.put("lmt", exceptUtId);
            }

            addServiceUtidWithRoleCheck(object, utId);
            addServiceUtidWithLiveAppCheck(object);

            FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(listSize, 1, keyword);

            SendData sendData = new SendData(packetId, 34, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 265. packetId starts as null, so a failure before an id is drawn returns null.
     * pvtUUID and albId are both added only when feedPivot is not empty, and albId takes the
     * packetKey argument.
     */
    public static String getAllMediaFrom_all_Album(String packetKey, String feedPivot, int limit, long pUtId) {
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 265);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            if (!TextUtils.isEmpty(feedPivot)) {
                object.put("pvtUUID", feedPivot);
            }

            if (!TextUtils.isEmpty(feedPivot)) {
                object.put("albId", packetKey);
            }

            object.put("utId", pUtId);
            object.put("lmt", limit);

            SendData sendData = new SendData(packetId, 265, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return packetId;
    }

    /**
     * Sends action 306 with the boolean under svd; pvtUUID only when the pivot's timestamp is
     * nonzero.
     */
    public static String getBusinessFeed(int scroll, FeedPivot pivot, int limit, boolean isFeedPrivacyOwnerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 306);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());

            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }

            object.put("lmt", limit);
            object.put("svd", isFeedPrivacyOwnerId);
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 306, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 517 for the agent type. Any exception returns an empty string without logging.
     */
    public static String getCancelAgentRequest(AgentType agentType) {
        try {
            String packageId = SettingsState.getRandromPacketId();

            JSONObject jObj = new JSONObject();
            jObj.put(NewPubSubActionTypeConstants.ACTION, 517);
            jObj.put(NewPubSubActionTypeConstants.PACKET_ID, packageId);
            jObj.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jObj.put("agntTyp", agentType.getValue());

            SendData sendData = new SendData(packageId, 517, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packageId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends action 518 with the member and offer types. Failures return an empty string without
     * logging.
     */
    public static String getCancelMemberOffer(int offType, int memberType) {
        try {
            String packageId = SettingsState.getRandromPacketId();

            JSONObject jObj = new JSONObject();
            jObj.put(NewPubSubActionTypeConstants.ACTION, 518);
            jObj.put(NewPubSubActionTypeConstants.PACKET_ID, packageId);
            jObj.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jObj.put(NewPubSubActionTypeConstants.MEMBER_TYPE, memberType);
            jObj.put(NewPubSubActionTypeConstants.OFFER_TYPE, offType);

            SendData sendData = new SendData(packageId, 518, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packageId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends action 994 with start and lmt. Only JSONException is caught, and it is printed with
     * printStackTrace rather than the shared logger.
     */
    public static String getCashbackTransactionSummary(int start, int limit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NewPubSubActionTypeConstants.ACTION, 994);
            jsonObject.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            jsonObject.put(NewPubSubActionTypeConstants.START, start);
            jsonObject.put("lmt", limit);
            SendData sendData = new SendData(packetId, 994, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Sends action 617 with the request type and cash-out id, and the third SendData argument 16.
     * Replacement fields are added only when cancel is 2 and a payment request is given. Any
     * exception is swallowed without logging and an empty string is returned.
     */
    public static String getCashoutCancelEdit(PaymentRequest paymentRequest, String id, int cancel) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 617);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.REQUEST_TYPE, cancel);
            object.put(NewPubSubActionTypeConstants.CASHOUT_ID, id);
            if (cancel == 2 && paymentRequest != null) {
                CashoutMethod method = paymentRequest.getPaymentMethodModel();
                object.put("paymentMethodId", method.getId());
                JSONArray Jarray = new JSONArray();
                for (int i = 0; i < method.getFieldList().size(); i++) {
                    CashoutMethod.InputField inputField = method.getFieldList().get(i);
                    JSONObject fieldObj = new JSONObject();
                    fieldObj.put("fieldId", inputField.getId());
                    switch (inputField.getType()) {
                        case NUMBER:
                            fieldObj.put("value", "" + method.getAmount());
                            break;
                        case MOBILE:
                            fieldObj.put("value", method.getMobileNumber());
                            break;
                        case MAIL:
                            fieldObj.put("value", method.getEmail());
                            break;
                        case STRING:
                            fieldObj.put("value", method.getExtraField());
                            break;
                    }
                    Jarray.put(fieldObj);
                }
                object.put("fields", Jarray);
            }

            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 617, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 618. lastModifiedTime goes under the scroll-type key and getType under the
     * start key. Errors are swallowed silently and return an empty string.
     */
    public static String getCashoutList(int limit, int lastModifiedTime, int getType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 618);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("lmt", limit);
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, lastModifiedTime);
            object.put(NewPubSubActionTypeConstants.START, getType);

            SendData sendData = new SendData(packetId, 618, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 604 with user id, app id and comWoTyp. The packet matches the one
     * getComWoJobAvailability builds. Errors are swallowed and return an empty string.
     */
    public static String getComWoAdVisibilityCheck(int comWoTyp, long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 604);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 604, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 605. secKey is added only when the key is not empty. Errors are swallowed and
     * return an empty string.
     */
    public static String getComWoDoJob(int comWoTyp, long utId, int appId, String key) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 605);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);
            if (!TextUtils.isEmpty(key)) {
                object.put("secKey", key);
            }

            SendData sendData = new SendData(packetId, 605, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 604 with the same fields and ordering as getComWoAdVisibilityCheck.
     */
    public static String getComWoJobAvailability(int comWoTyp, long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 604);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 604, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 621; the appId argument goes out under comWoTyp.
     */
    public static String getComWoMembershipCancel(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 621);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 621, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 603. Which referrer fields appear depends on typeOfInvestment, as traced below.
     * All errors are swallowed and return an empty string.
     */
    public static String getComWoReferAdd(long utId, int appId, String nickName, int typeOfInvestment, long refUtId, int refAppId, String id) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 603);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.NAME, nickName);
            object.put(NewPubSubActionTypeConstants.REFER_TYPE, typeOfInvestment);
            // For type 4 a numeric id is parsed and sent as the referrer user id. Example: "123"
            // sends 123, while "12a" fails to parse and is dropped silently.
            if (typeOfInvestment == 4 && !TextUtils.isEmpty(id)) {
                try {
                    object.put(NewPubSubActionTypeConstants.REF_USER_TABLE_ID, Long.parseLong(id));
                } catch (Exception e) {

                }
            }
            // Type 0 adds the app id and user id; other types send neither.
            if (typeOfInvestment == 0) {
                object.put("comWoTyp", appId);
                object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            }

            // Referrer ids are sent for type 3 always, and for type 2 only with a positive
            // refAppId. Example: type 2 with refAppId 0 sends none.
            if ((refAppId > 0 && typeOfInvestment == 2) || typeOfInvestment == 3) {
                object.put(NewPubSubActionTypeConstants.REF_USER_TABLE_ID, refUtId);
                object.put(NewPubSubActionTypeConstants.REF_APP_ID, refAppId);
            }

            SendData sendData = new SendData(packetId, 603, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 610 with app id under comWoTyp and the user id. Errors return an empty string.
     */
    public static String getCommunitWorktList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 610);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 610, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 608. lastModifiedTime goes under the scroll-type key, getType under the start
     * key, plus comWoTyp.
     */
    public static String getCommunityCashoutSummery(int comWoTyp, int limit, int lastModifiedTime, int getType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 608);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("lmt", limit);
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, lastModifiedTime);
            object.put(NewPubSubActionTypeConstants.START, getType);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 608, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 609 with app id and user id; errors return an empty string.
     */
    public static String getCommunityMemberBenefitList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 609);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 609, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 601 with the app id under comWoTyp.
     */
    public static String getCommunityMemberTypeDetails(int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 601);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);

            SendData sendData = new SendData(packetId, 601, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 600 with the app id under comWoTyp.
     */
    public static String getCommunityMemberTypeList(int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 600);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);

            SendData sendData = new SendData(packetId, 600, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Sends action 606 with app id and user id.
     */
    public static String getCommunityMemberUpdateTypeList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 606);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 606, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }


	/**
	 * Sends action 614; startLimit goes out as lmt. Errors are swallowed and return an empty
	 * string.
	 */
	public static String getCommunityWorkCashoutConditions(int startLimit, int state) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 614);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("lmt", startLimit);
			jsonObj.put(ApiKeys.state, state);

			SendData sendData = new SendData(packetId, 614, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 510. COUNTRYWIDE adds distId; NRB adds countryIso only when the code is not
	 * empty; any other agent type sends just agntTyp.
	 */
	public static String getDistrictLocationList(int districtID, String countryCode, AgentType agentType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 510);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("agntTyp", agentType.getValue());
			switch (agentType) {
			case COUNTRYWIDE:
				jsonObj.put("distId", districtID);
				break;
			case NRB:
				if (!TextUtils.isEmpty(countryCode)) {
					jsonObj.put(ApiKeys.countryIso, countryCode);
				}
				break;

			default:
				break;
			}

			SendData sendData = new SendData(packetId, 510, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 997 with a fixed page size of 10; entryId is added only when positive.
	 */
	public static String getDownloadAppList(int state, long entryId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 997);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", 10);

			if (entryId > 0) {
				jsonObj.put(ApiKeys.entryId, entryId);
			}

			SendData sendData = new SendData(packetId, 997, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 119 through sendPacketWithoutResender and returns its id, or an empty string
	 * after logging.
	 */
	public static String getDubmashSettings() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 119);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetID, 119, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetID;

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 70 with ut 0 and groupMute 0. Creates a FriendsDatabaseFacade and calls
	 * getGroupUpdateTime for the current identity before building. JSONException propagates.
	 */
	public static void getGroupListRequest(Context context) throws JSONException {
		FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(context);
		String userIdentity = UserHelper.getInstance(context).getUserIdentity();

		friendsDatabaseFacade.getGroupUpdateTime(userIdentity);

		String packetId = SettingsState.getRandromPacketId();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(ApiKeys.action, 70);
		jsonObj.put(ApiKeys.packageId, packetId);
		jsonObj.put("ut", 0);
		jsonObj.put(ApiKeys.groupMute, 0);
		jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

		SendData sendData = new SendData(packetId, 70, 5, jsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	/**
	 * Sends action 99 for a page of group members; scaleLevel is fixed at 1.
	 */
	public static void getGroupmember(long groupKey, long pvtid, long limit) {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 99);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put("pvtid", pvtid);
			object.put("lmt", limit);
			object.put(ApiKeys.scaleLevel, 1);
			object.put(ApiKeys.groupKey, groupKey);

			SendData sendData = new SendData(packetID, 99, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 514 with the third SendData argument 11.
	 */
	public static String getHeplDescUsers() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 514);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetID);

			SendData sendData = new SendData(packetID, 514, 11, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetID;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 15 with the common fields only.
	 */
	public static void getHomeMessage() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 15);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetID, 15, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

	}

	/**
	 * Sends action 620; the first argument goes out under memberId and comWorkType under comWoTyp.
	 */
	public static String getIncomeStatementList(long ringId, int comWorkType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 620);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("comWoTyp", comWorkType);
			jsonObj.put(ApiKeys.memberId, ringId);

			SendData sendData = new SendData(packetId, 620, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 616 with the common fields; errors return an empty string.
	 */
	public static String getLastCashoutList() {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 616);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 616, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 550 with the type. The id is drawn after the JSONObject is created, and the
	 * current id, possibly empty, is returned even after a logged failure.
	 */
	public static String getMarketServerIPRequest(int type) {
		String packetID = "";
		try {

			JSONObject jsonObj = new JSONObject();
			packetID = SettingsState.getRandromPacketId();
			jsonObj.put(ApiKeys.action, 550);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("type", type);

			SendData sendData = new SendData(packetID, 550, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return packetID;
	}

	/**
	 * Sends action 704 for a match. ingskey is added whenever it is non-null, so an empty string
	 * is still sent. The id is returned even after a logged failure.
	 */
	public static String getMatchScore(String key, String matchID, String ingskey) {

		String packetID = SettingsState.getRandromPacketId();
		try {

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 704);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);
			if (ingskey != null)
				jsonObj.put("ingskey", ingskey);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 704, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return packetID;
	}

	/**
	 * Sends action 707 for a match; key is the log tag.
	 */
	public static void getMatchSquad(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 707);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 707, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * Sends action 708 for a match; key is the log tag.
	 */
	public static void getMatchStatusOverView(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 708);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 708, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * Sends action 705 for a match; key is the log tag.
	 */
	public static void getMatchSummary(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 705);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 705, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * Sends action 280 with the search text under searchPattern.
	 */
	public static void getMediaTagSuggession(String key, String searchText) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 280);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.searchPattern, searchText);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetId, 280, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * Sends action 512; returns an empty string after logging on failure.
	 */
	public static String getMonetizationDetails(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 512);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 512, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	/**
	 * Sends action 511; returns an empty string after logging on failure.
	 */
	public static String getMonetizationList(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 511);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 511, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	/**
	 * Sends action 515; returns an empty string after logging on failure.
	 */
	public static String getMonetizationStatus(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 515);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 515, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	/**
	 * Sends action 299. The period argument goes under the searchPattern key and the searchPattern
	 * argument under the country key; subsType goes out as subscType and type as pType.
	 */
	public static void getMyNewsPortal(int subsType, String period, int state, int type, String searchPattern) {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.action, 299);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("subscType", subsType);
			jsonObj.put(ApiKeys.searchPattern, period);
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("pType", type);
			jsonObj.put(ApiKeys.country, searchPattern);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 299, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 544; errors are swallowed and return an empty string.
	 */
	public static String getOccasionalEventCategoryList() {
		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 544);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 544, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 545 with a page size of 10. catId is added for any nonzero categoryId, negative
	 * included.
	 */
	public static String getOccasionalEventDataList(int categoryId, int state) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 545);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (categoryId != 0) {
				jsonObj.put("catId", categoryId);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", 10);

			SendData sendData = new SendData(packetId, 545, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 2094; direction goes under the state key and pageId as pId.
	 */
	public static String getPageWiseLiveStreamerList(int direction, int limit, long pageId) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 2094);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("lmt", limit);
			jsonObj.put(ApiKeys.state, direction);
			jsonObj.put("pId", pageId);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetId, 2094, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 998. schPm is added only for a non-empty pattern and divistionId only for a
	 * positive division. distId and subDistId are always sent, zeros included.
	 */
	public static String getRingIdAgentFilteredList(String pattern, int state, int limit, int divisionID, int districtID, int subdistrictID) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 998);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (!TextUtils.isEmpty(pattern)) {
				jsonObj.put("schPm", pattern);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", limit);
			if (divisionID > 0)
				jsonObj.put("divistionId", divisionID);
			jsonObj.put("distId", districtID);
			jsonObj.put("subDistId", subdistrictID);

			SendData sendData = new SendData(packetId, 998, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 998 with only pattern, state and lmt, no location filters.
	 */
	public static String getRingIdAgentList(String pattern, int state, int limit) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 998);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (!TextUtils.isEmpty(pattern)) {
				jsonObj.put("schPm", pattern);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", limit);

			SendData sendData = new SendData(packetId, 998, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 509 with the agent type's value.
	 */
	public static String getRingStoreAgentStatus(AgentType agenttype) {

		try {

			String packetId = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 509);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("agntTyp", agenttype.getValue());

			SendData sendData = new SendData(packetId, 509, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 650 through sendPacketWithoutResender. The pattern is parsed as a long order
	 * id; a non-numeric pattern is dropped silently, so the request goes out without ordrId.
	 */
	public static String getRingstoreOrderReferAvilibility(String pattern) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 650);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (!TextUtils.isEmpty(pattern)) {

				try {
					jsonObj.put("ordrId", Long.parseLong(pattern));
				} catch (Exception e) {
				}
			}

			SendData sendData = new SendData(packetId, 650, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetId;
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 30 through sendPacketWithoutResender.
	 */
	public static String getSpecialContactList() {
		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 30);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 30, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetId;
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Sends action 298 with device 2 and apt 8.
	 */
	public static void getVersionUpdate() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 298);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.device, 2);
			object.put("apt", 8);

			SendData sendData = new SendData(packetID, 298, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 52 for one group key.
	 */
	public static void groupDetails(long groupKey) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 52);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.groupKey, groupKey);

			SendData sendData = new SendData(packetId, 52, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 216 with sn 20 and the language code. Failures are logged through errorLog with
	 * only the exception text, and an empty string is returned.
	 */
	public static String languageSetupRequest(String language) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.action, 216);
			jsonObj.put("sn", 20);
			jsonObj.put("lngISO", language);
			SendData sendData = new SendData(packetId, 216, 4, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, e.toString());
		}
		return "";
	}

	/**
	 * Sends action 53 for the group key. JSONException propagates.
	 */
	public static void leaveGroupRequest(long groupKey) throws JSONException {

		String packetId = SettingsState.getRandromPacketId();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(ApiKeys.action, 53);
		jsonObj.put(ApiKeys.packageId, packetId);
		jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		jsonObj.put(ApiKeys.groupKey, groupKey);

		SendData sendData = new SendData(packetId, 53, 4, jsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}


    /**
     * Sends action 289 with owner and page ids using JsonKeys constants.
     */
    public static String makePageDefault(long ownerId, long pageId) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 289);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobjToSend.put("ownerId", ownerId);
            jobjToSend.put("pId", pageId);

            SendData sendData = new SendData(sendPacketId, 289, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 57. pvt is added only when not empty. The logTag parameter hides the class
     * field.
     */
    public static String mainViralVideos(String logTag, String vdoPrivacy) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 57);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            if (!TextUtils.isEmpty(vdoPrivacy))
                jobjToSend.put("pvt", vdoPrivacy);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 57, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 58 with orderBy. pvt and the keyword as schPm are added only when not empty.
     */
    public static String searchViralVideos(String logTag, String pvt, int orderBy, String keyword) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();

            jobjToSend.put(JsonKeys.action, 58);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            if (!TextUtils.isEmpty(pvt))
                jobjToSend.put("pvt", pvt);

            jobjToSend.put("orderBy", orderBy);

            if (!TextUtils.isEmpty(keyword))
                jobjToSend.put("schPm", keyword);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 58, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 60. wOnrId is added for a positive page id, pvt only when not empty.
     */
    public static String searchPageViralVideos(String logTag, long pageId, String pvt) {

        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 60);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            if (pageId > 0)
                jobjToSend.put("wOnrId", pageId);

            if (!TextUtils.isEmpty(pvt))
                jobjToSend.put("pvt", pvt);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 60, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 321 through sendPacketWithoutResender.
     */
    public static void sendAccountDeactivateWarningRequest() {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 321);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobjToSend.put(JsonKeys.packageId, trackingId);

            SendData sendData = new SendData(trackingId, 321, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 316 with the reason id as rsnid through sendPacketWithoutResender.
     */
    public static void sendAccountDeactivateRequest(int deactivateId, int subBrand) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 316);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put("rsnid", deactivateId);

            SendData sendData = new SendData(packetId, 316, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 300 with the ids put by index, so array order matches newsIds. A null array
     * throws inside the try and is only logged.
     */
    public static void savedNewsPortal(String[] newsIds, int option, int wallOwnerType) {

        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 300);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            JSONArray feedIdList = new JSONArray();
            for (int i = 0; i < newsIds.length; i++)
                feedIdList.put(i, newsIds[i]);

            jsonObject.put("feedIdList", feedIdList);
            jsonObject.put("optn", option);
            jsonObject.put("wOnrT", wallOwnerType);

            addServiceUtidWithLiveAppCheck(jsonObject);

            SendData sendPacketPair = new SendData(packetId, 300, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendPacketPair);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 309. Unlike most feed requests it sends the pivot's timestamp as pvtTm, not its
     * id. wOnrT is sent only when walletType is positive.
     */
    public static String savedFeedRequest(int scale, FeedPivot FeedPivot, int pageSize, int walletType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 309);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.scale, scale);

            if (FeedPivot.getTimestamp() != 0)
                jsonObject.put("pvtTm", FeedPivot.getTimestamp());

            jsonObject.put("lmt", pageSize);

            if (walletType > 0)
                jsonObject.put("wOnrT", walletType);

            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(packetId, 309, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends search action 34 with the text under schedulePeriod and channelId as pType, through
     * sendPacketWithoutResender. An analytics event with scrollDirection and 0 is recorded first.
     */
    public static void newsPortalSearchRequest(String text, int scrollDirection, int channelId) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 34);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.schedulePeriod, text);
            jsonObject.put("pType", channelId);
            jsonObject.put(JsonKeys.state, scrollDirection);

            addServiceUtidWithLiveAppCheck(jsonObject);

            FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(scrollDirection, 0, text);

            SendData sendData = new SendData(trackingId, 34, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 204. The live check runs before the role check, so a qualifying pageId replaces
     * the live-app svcutId.
     */
    public static String newsPortalShortDetailsRequest(long userId, int ptype, long pageId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 204);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("utId", userId);
            jsonObject.put("pType", ptype);

            addServiceUtidWithLiveAppCheck(jsonObject);
            addServiceUtidWithRoleCheck(jsonObject, pageId);
            SendData sendData = new SendData(packetId, 204, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 295. isffeed is added only when true, so false leaves the key out.
     */
    public static String newsPortalFeedRequest(int scale, FeedPivot FeedPivot, int pageSize, boolean isFollowingFeed) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 295);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.scale, scale);

            if (FeedPivot.getTimestamp() != 0)
                jsonObject.put("pvtUUID", FeedPivot.getPivotId());
            jsonObject.put("lmt", pageSize);
            if (isFollowingFeed) {
                jsonObject.put("isffeed", isFollowingFeed);
            }
            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(packetId, 295, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends a caller-chosen action with only the common fields and returns its id.
     */
    public static String moreFeatureRequest(String logTag, int action) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, action);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            SendData sendData = new SendData(sendPacketId, action, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends a caller-chosen action; type and pId are added only when positive.
     */
    public static String moreFeatureRequestWithSubCat(String logTag, int action, long typeParam, long pageId) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, action);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            if (typeParam > 0) {
                jobjToSend.put("type", typeParam);
            }
            if (pageId > 0) {
                jobjToSend.put("pId", pageId);
            }
            SendData sendData = new SendData(sendPacketId, action, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 2074 with the donation page id and the volunteer flag.
     */
    public static String sendAddDeleteVolunteerOfDonationPageRequest(long dnPgId, boolean isVolunteer) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 2074);
            jsonObject.put(JsonKeys.packageId, sendPacketId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("dnPgId", dnPgId);
            jsonObject.put("isVlntr", isVolunteer);
            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(sendPacketId, 2074,
                    4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 154 with a single member entry. JSONException propagates.
     */
    public static void remove_member(long friendUtId, long groupId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject pakObj = new JSONObject();
        pakObj.put(JsonKeys.action, 154);
        pakObj.put(JsonKeys.packageId, packetId);
        pakObj.put(JsonKeys.sessionId, ServerUrls.getSessionId());
        pakObj.put(JsonKeys.groupKey, groupId);

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("utId", friendUtId);
        jsonArray.put(jsonObject);

        pakObj.put(JsonKeys.groupMembers, jsonArray);

        SendData sendPacketPair = new SendData(packetId, 154, 4, pakObj);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendPacketPair);

    }

    /**
     * Sends action 33. utId is a boxed Long, so null selects put(String, Object) and org.json
     * removes the key rather than storing null.
     */
    public static void removeSuggestionFriendRequest(String logTag, Long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 33);
            jobjToSend.put("utId", utId);
            jobjToSend.put(JsonKeys.packageId, packetId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 33, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 216 with the setting number and value and returns the tracking id.
     */
    public static String sendACTION_UPDATE_TOGGLE_SETTINGS(String logTag, int sn, int sv) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 216);
            jsonObject.put("sn", sn);
            jsonObject.put("sv", sv);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(trackingId, 216, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return trackingId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 82 with sn, sv and the contact's utId.
     */
    public static void sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS(String logTag, int sn, int sv, long sUTID) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 82);
            jsonObject.put("sn", sn);
            jsonObject.put("sv", sv);
            jsonObject.put("utId", sUTID);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(trackingId, 82, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 1032 for the agent type; any exception returns an empty string without logging.
     */
    public static String myAgentListRequest(AgentType agntTyp) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 1032);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobjToSend.put("agntTyp", agntTyp.getValue());

            SendData sendData = new SendData(sendPacketId, 1032, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends action 315 with sb and apt 8; vc is added only when the code is not empty. Returns an
     * empty string after a logged JSONException.
     */
    public static String sendACTION_VERIFY_MY_WALLET(String code, int statusBrand) {
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 315);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 315, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Sends action 318 with dialling code and number; vc only for a non-empty code.
     */
    public static String sendAddSecondaryPhoneRequest(String dialingCode, String phoneNumber, String code, int statusBrand) {
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 318);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.mobileDeviceCode, dialingCode);
            jsonObject.put(JsonKeys.mobile, phoneNumber);
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 318, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Sends action 212 with dialling code, number, sb and apt 8; vc only for a non-empty code.
     */
    public static String sendACTION_VERIFY_MY_NUMBER(String dialingCode, String phoneNumber, String code, int statusBrand) {

        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 212);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.mobileDeviceCode, dialingCode);
            jsonObject.put(JsonKeys.mobile, phoneNumber);
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 212, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Sends action 126 session-less, with device id, package name, other-info string, version
     * "256" and APK source. The email goes under the userPassword key. statusCode 2 to 5 picks
     * which sign-up fields follow; any other code sends none of them. Failures are only logged.
     */
    public static void sendADD_PROFILE_DETAILS(String logTag, Activity activity, AuthResponseParser.AuthDetails authDetails) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 126);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.uniqueUserId, authDetails.ringId);
            jsonObject.put("nm", authDetails.userName);
            jsonObject.put(JsonKeys.device, 2);
            jsonObject.put("did", SettingsState.GET_DEVICEID(activity));
            jsonObject.put("pkg", activity.getPackageName());
            jsonObject.put("otr", AppUtils.getOthersJsonString(activity));
            jsonObject.put(JsonKeys.version, "256");
            jsonObject.put("as", WalletUtils.getApkSource());
            if (authDetails.email != null && authDetails.email.length() > 0)
                jsonObject.put(JsonKeys.userPassword, authDetails.email);

            // 2: mobile, 3: e-mail, 4: Facebook, 5: Twitter sign-up
            if (authDetails.statusCode == 2) {
                // Mobile data is sent only when a number exists. The idgt, authToken and authUid
                // trio is added only when verifiedMark is 1 and both token and countryCode are
                // non-empty, with countryCode sent as authUid.
                if (authDetails.mobileNumber != null && authDetails.mobileNumber.length() > 0) {
                    jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                    jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                    jsonObject.put("ispc", 0);
                    if (authDetails.verifiedMark == 1 && !TextUtils.isEmpty(authDetails.token) && !TextUtils.isEmpty(authDetails.countryCode)) {
                        jsonObject.put("idgt", 1);
                        jsonObject.put("authToken", authDetails.token);
                        jsonObject.put("authUid", authDetails.countryCode);
                    }
                }
            } else if (authDetails.statusCode == 3) {
                // For status 3 the profileImage field goes under el with isepc from isEnabled,
                // only when non-empty; mobile fields follow unconditionally.
                if (authDetails.profileImage != null && authDetails.profileImage.length() > 0) {
                    jsonObject.put("el", authDetails.profileImage);
                    jsonObject.put("isepc", authDetails.isEnabled ? 1 : 0);
                }
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            } else if (authDetails.statusCode == 4) {
                // For status 4 countryCode goes under fb, for status 5 under twtr, each with the
                // token as it.
                jsonObject.put("fb", authDetails.countryCode);
                jsonObject.put("it", authDetails.token);
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            } else if (authDetails.statusCode == 5) {
                jsonObject.put("twtr", authDetails.countryCode);
                jsonObject.put("it", authDetails.token);
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            }
            // fullName, when not empty, is sent under isoCd.
            if (!TextUtils.isEmpty(authDetails.fullName)) {
                jsonObject.put("isoCd", authDetails.fullName);
            }

            SendData sendData = new SendData(trackingId, 126, 3, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends a caller-chosen action with the data object under a caller-chosen key. JSONException
     * propagates; role then live check decide svcutId.
     */
    public static void sendAddOrUdateWorkEducationSkillRequest(int action, String key, JSONObject data, long pageId)
            throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JsonKeys.action, action);
        jsonObject.put(key, data);
        jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
        jsonObject.put(JsonKeys.packageId, packetId);
        addServiceUtidWithRoleCheck(jsonObject, pageId);
        addServiceUtidWithLiveAppCheck(jsonObject);
        SendData sendData = new SendData(packetId, action, 4, jsonObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    /**
     * Sends action 261 for one album's items. pvtUUID is added only for a non-empty pivot. The
     * album owner id goes out as utId.
     */
    public static void sendAlbumItemListRequest(String logTag, AlbumDTO albumDTO, String pivotUUID, int pageSize, long pageId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 261);
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("mdaT", albumDTO.getAlbumContentType());
            if (!TextUtils.isEmpty(pivotUUID)) {
                jsonObject.put("pvtUUID", pivotUUID);
            }
            jsonObject.put("albId", albumDTO.getAlbId());
            jsonObject.put(JsonKeys.albumName, albumDTO.getAlbn());
            jsonObject.put("utId", albumDTO.getAlbumOwnerId());
            jsonObject.put("lmt", pageSize);
            addServiceUtidWithLiveAppCheck(jsonObject);
            addServiceUtidWithRoleCheck(jsonObject, pageId);
            SendData sendData = new SendData(packetId, 261, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    /**
     * Sends action 96. futId is added only for a nonzero id that is not the user's own. pvtUUID
     * only for a non-empty pivot.
     */
    public static void sendAlbumListRequest(long friendTableId, int limit, String pivot, long imageOTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 96);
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
            // The user id is used as futId only when no page id is given.
            if (utId != 0 && !UserHelper.getInstance(App.getContext()).isMySelf(utId) && pageId == 0) {
                packetDataObject.put("futId", utId);
            }
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            if (!TextUtils.isEmpty(pivot)) {
                packetDataObject.put("pvtUUID", pivot);
            }
            // A positive page id that is not one of the user's pages overwrites futId. Example:
            // utId 5, pageId 0 sends futId 5; utId 5, pageId 9 not owned sends futId 9; pageId 9
            // owned sends no futId.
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

    /**
     * Delegates to the six-argument overload with svcUtid 0, so only the live-app check can add
     * svcutId.
     */
    public static void sendAllAlbumImageListRequestWithUtid(boolean gridView,
                                                            long friendTableId, int limit,
                                                            String pivot, String albId) {
        sendAllAlbumImageListRequestWithUtid(gridView, friendTableId, limit, pivot, albId, 0);
    }

    /**
     * Builds no JSON; asks the provider to send its away packet.
     */
    public static void sendAwayStatus(String packetId) {
        CommunicationProvider.getCommunicationProvider().sendAwayPacket();
    }

    /**
     * Sends action 243 with the block value and the id list. An empty array returns with nothing
     * sent; a null array throws inside the try and is only logged.
     */
    public static void sendBlockUnblockRequest(String tag, int blockValue,
                                               long[] arrayFriendTableIds, long imageOTid) {
        try {
            if (arrayFriendTableIds.length == 0) return;
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 243);
            packetDataObject.put("bv", blockValue);
            JSONArray jsonArrayFriendTableIds = new JSONArray();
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

    /**
     * Sends action 251 with bType 1 through sendPacketWithoutResender. ut is added only for a
     * positive id.
     */
    public static String sendBlockedListFetchRequest(long utId,
                                                     long imageOTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 251);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("bType", 1);
            if (utId > 0) {
                packetDataObject.put("ut", utId);
            }
            addServiceUtidWithRoleCheck(packetDataObject, imageOTid);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 251,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Sends action 302 with the user id.
     */
    public static void sendBreakingNewsFeedRequest(int scale, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.action, 302);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("utId", utId);
            addServiceUtidWithLiveAppCheck(packetDataObject);
            SendData sendData = new SendData(packetId, 302,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 303 and returns its id.
     */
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

    /**
     * Sends action 1017 with the type.
     */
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

    /**
     * Sends action 1019 with the tariff plan and type.
     */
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

    /**
     * Sends action 506; the pivot argument goes out as clt.
     */
    public static String sendCelebrityEventListRequest(int stateCode, int limit, int pivot) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 506);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("clt", pivot);

            packetDataObject.put(ApiKeys.state, stateCode);
            packetDataObject.put("lmt", limit);
            addServiceUtidWithLiveAppCheck(packetDataObject);

            SendData sendData = new SendData(packetId, 506,
                    5, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }

    }

    /**
     * Sends action 288 with pType fixed at 10. svd carries includeCoverImage. wOnrId only for a
     * positive celebrity id; pvtUUID only for a nonzero pivot timestamp.
     */
    public static String sendCelebrityFeedRequest(String tag, int limit, FeedPivot pivot, int scale, boolean includeCoverImage, long celebrityId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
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

    /**
     * Sends action 93. This is one of the few feed requests that accepts a null pivot: it checks
     * for null before reading the timestamp.
     */
    public static String sendCelebrityFutureLiveFeedRequest(int scale, int limit, FeedPivot feedPivot, long celebrityId, int pType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 93);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.scale, scale);
            packetDataObject.put("lmt", limit);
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

    /**
     * Sends a caller-chosen action. pType, when positive, goes out as wOnrT.
     */
    public static String sendCelebrityHighLightFeedRequest(String tag, int limit, FeedPivot pivot, int scale, int action, int pType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            if (pivot.getTimestamp() != 0) {
                packetDataObject.put("pvtUUID", pivot.getPivotId());
            }
            packetDataObject.put(ApiKeys.action, action);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("lmt", limit);
            packetDataObject.put(ApiKeys.scale, scale);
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

    /**
     * Sends action 2062 with the third SendData argument 11.
     */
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

    /**
     * Sends a caller-chosen action. When hasType is true neither wOnrId nor pType is sent.
     * Otherwise wOnrId is always sent and pType only when positive.
     */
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

    /**
     * Sends action 1077 with the donation page id, pvtid and a page size of 10.
     */
    public static String sendCollectorListFetchRequest(long dfPingId, long friendPersonalTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1077);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("dnPgId", dfPingId);
            packetDataObject.put("pvtid", friendPersonalTid);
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

    /**
     * Sends action 1084. With a non-empty contentId it goes out as nfId with typeKey, plus cntntId
     * for type 2, 5 or 8. With an empty contentId only cntntId is sent.
     */
    public static void sendCommentFeedRequest(String tag, String contentId, String pvtUUID, int scale,
                                              String cntntId, int rtCntntType, int pvc, long imageOTid
    ) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1084);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.packageId, packetId);
            if (!TextUtils.isEmpty(contentId)) {
                packetDataObject.put("nfId", contentId);
                packetDataObject.put(ApiKeys.typeKey, rtCntntType);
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

    /**
     * Sends action 1116 with feedId under the commentId key. pvtid, scale and lmt are added only
     * when commentId is positive. JSONException propagates.
     */
    public static void sendCommentLikeFetchRequest(String feedId, long commentId,
                                                   int limit, long imageOTid) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject packetDataObject = new JSONObject();
        packetDataObject.put(ApiKeys.action, 1116);
        packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        packetDataObject.put(ApiKeys.packageId, packetId);
        packetDataObject.put(ApiKeys.commentId, feedId);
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

    /**
     * Encodes every id as 8 bytes and sends them through sendUserTableIds. The first block size is
     * the whole array length. Example with 25 ids: after the 25th id all 200 bytes go in one
     * request, the next block size becomes 25-24-1=0 and the loop ends. An empty array sends
     * nothing.
     */
    public static void sendContactListFetchRequestMain(String tag, long[] friendTableIds) {
        ShareHelper.debugLog(tag, friendTableIds.length + " " + friendTableIds);
        byte[] byteArrayFriendTableIds = new byte[8 * friendTableIds.length];
        int index = 0;
        int blockSize = friendTableIds.length;
        int blockFilled = 0;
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

    /**
     * Sends action 29 with the two stored update times as ut and cutoff. On success it records the
     * send time and zeroes both contact counters. Returns true only when a request was sent, false
     * when throttled or when an exception was logged.
     */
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
                packetDataObject.put("ut", updateTimes[0]);
                packetDataObject.put(ApiKeys.cutoff, updateTimes[1]);
                packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
                SendData sendData = new SendData(packetId, 29,
                        5, packetDataObject);
                CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
                SettingsState.lastContactUtidRequestTime = System.currentTimeMillis();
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

    /**
     * Sends action 1083 with the donation page id, pvtid and a page size of 10.
     */
    public static String sendContributorListFetchRequest(long dfPingId, long friendPersonalTid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.action, 1083);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put("dnPgId", dfPingId);
            packetDataObject.put("pvtid", friendPersonalTid);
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

    /**
     * Sends action 1183 to delete a comment. actType 1 addresses a feed comment; any other actType
     * addresses a media comment by rtCntntType.
     */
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

            // For actType 1, cntntId is added only for typeKey 2, 5 or 8.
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
                // Otherwise rtCntntType 1001 adds the feed id and type key; any other value adds
                // album id and media type.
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

    /**
     * Sends action 179 for the feed id. JSONException propagates.
     */
    public static void sendDeleteStatusUpdate(String contentId, long utId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject packetDataObject = new JSONObject();
        packetDataObject.put("nfId", contentId);
        packetDataObject.put(ApiKeys.action, 179);
        packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        packetDataObject.put(ApiKeys.packageId, packetId);
        addServiceUtidWithRoleCheck(packetDataObject, utId);
        addServiceUtidWithLiveAppCheck(packetDataObject);
        SendData sendData = new SendData(packetId, 179,
                4, packetDataObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    /**
     * Sends action 133 with the user id; the third SendData argument is 6.
     */
    public static void sendDivertRequest(long utId
    ) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packetDataObject = new JSONObject();
            packetDataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetDataObject.put(ApiKeys.action, 133);
            packetDataObject.put(ApiKeys.packageId, packetId);
            packetDataObject.put("utId", utId);

            SendData sendData = new SendData(packetId, 133,
                    6, packetDataObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    // Builds and sends friend, feed and like/hide requests to the server.

	public static void sendFriendOnlineOfflineStatus(long futureId, int presenceType) {
		// Sends action 199 with the id as futId and the presence type as pType.
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 199);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put("futId", futureId);
			newJsonObj.put("pType", presenceType);

			SendData data = new SendData(packetId, 199, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends the same action 199 with wmfc true added.
	 */
	public static void sendFriendOnlineOfflineStatusWithMutual(long futureId, int presenceType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 199);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put("futId", futureId);
			newJsonObj.put("pType", presenceType);
			newJsonObj.put("wmfc", true);

			SendData data = new SendData(packetId, 199, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 127 with the user id.
	 */
	public static void sendFriendRequest(String logTag, long userTableId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("utId", userTableId);
			newJsonObj.put(ApiKeys.action, 127);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData data = new SendData(packetId, 127, 4, newJsonObj);

			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

	}

	/**
	 * Sends search action 34 with the text under schedulePeriod and category as state, through
	 * sendPacketWithoutResender. The analytics event is recorded first.
	 */
	public static void sendFriendSearchRequest(String text, int category, int subCategory) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 34);
			newJsonObj.put(ApiKeys.schedulePeriod, text);
			newJsonObj.put(ApiKeys.state, category);
			newJsonObj.put(ApiKeys.subCategory, subCategory);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(category, 0, text);

			SendData data = new SendData(packetId, 34, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 136 with every member's identity. The id array is built before the try, so a
	 * null list throws out of the method.
	 */
	public static void sendFriendStatusRequestToAuth(ArrayList<MemberDTO> memberList, long threadId) {
		JSONArray friendTids = new JSONArray();

		for (MemberDTO member : memberList) {
			friendTids.put(member.getMemberIdentity());
		}
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();

			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.futureIds, friendTids);
			json.put(ApiKeys.action, 136);
			json.put(ApiKeys.threadId, threadId);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData data = new SendData(packetId, 136, 5, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 211 with friend id and pvtid. JSONException propagates.
	 */
	public static void sendFriendsContactListReq(long friendId, long pvtId) throws JSONException {
		String packetId = SettingsState.getRandromPacketId();
		JSONObject newJsonObj = new JSONObject();
		newJsonObj.put(ApiKeys.action, 211);
		newJsonObj.put(ApiKeys.packageId, packetId);
		newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		newJsonObj.put("utId", friendId);
		newJsonObj.put("pvtid", pvtId);
		SendData data = new SendData(packetId, 211, 5, newJsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

	}

	/**
	 * Sends action 110 with wOnrId and wOnrT when isNewsFeed is true, otherwise action 94 without
	 * them. tasktype keeps the SendData action matched to the JSON action.
	 */
	public static String sendFriendsNewsfeed(boolean isNewsFeed, FeedPivot pivot, long userTableId, int packetType, int newsFeedtype, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			int tasktype = 110;

			if (isNewsFeed) {
				newJsonObj.put(ApiKeys.action, 110);

				newJsonObj.put("wOnrId", userTableId);
				newJsonObj.put("wOnrT", newsFeedtype);
			} else {
				newJsonObj.put(ApiKeys.action, 94);
				tasktype = 94;
			}

			newJsonObj.put(ApiKeys.scale, packetType);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (pivot.getTimestamp() != 0)
				newJsonObj.put("pvtUUID", pivot.getPivotId());

			int limitFeed = 0;
			// Example: packetType 2 sends lmt 10; any other value sends lmt 0.
			if (packetType == 2) {
				limitFeed = 10;
			}

			newJsonObj.put("lmt", limitFeed);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, tasktype, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

		return "";

	}

	/**
	 * Sends action 1 through sendPacketWithoutResender.
	 */
	public static void sendGetRealIP() {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 1);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			SendData sendData = new SendData(packetId, 1, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 217 session-less with device id, version, device 2, apt 8 and device model and
	 * OS release. The push token goes under the date key only when present.
	 */
	public static String sendGetRecoverdPasscodeRequest(String logTag, Context context, String rb, String uid, int recoveryType, int sendBy, boolean isAdditionalRequest){

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();

			json.put(ApiKeys.action, 217);
			json.put(ApiKeys.packageId, packetId);
			json.put("rb", rb);
			json.put(ApiKeys.uniqueUserId, uid);
			json.put("lt", recoveryType);
			json.put("did", SettingsState.GET_DEVICEID(context));
			json.put(ApiKeys.version, "256");
			json.put(ApiKeys.device, 2);
			json.put("sb", sendBy);
			json.put("isAdtnl", isAdditionalRequest);
			json.put("as", WalletUtils.getApkSource());

			String fcmToken = FcmTokenHelper.getFCMToken();
			if(fcmToken != null && fcmToken.length() > 0){
				json.put(ApiKeys.date, fcmToken);
			}

			json.put("mdlNm", Build.MODEL);
			json.put("osVsn", Build.VERSION.RELEASE);
			json.put("apt" , 8);

			SendData sendData = new SendData(packetId, 217, 3, json);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
			return packetId;
		}catch (Exception e){
			ShareHelper.printStackTrace(logTag, e);
		}

		return "";
	}

	/**
	 * Sends action 134 for a group. Returns without sending for group id 0 or -1, a group with no
	 * present members, or a group whose active flag is not 0. JSONException propagates.
	 */
	public static void sendGroupChatAuthRequest(long groupId, String groupName) throws JSONException {
		if (groupId == 0 || groupId == -1) {
			return;
		}
		GroupStore store = new GroupStore();
		ArrayList<MemberDTO> groupMemIdsList = store.getAllPresentMembersOfGroup(groupId);

		if (groupMemIdsList.size() == 0)
			return;
		if (store.getGroupByTagId(groupId).getIsActive() != 0)
			return;

		String packetId = SettingsState.getRandromPacketId();
		JSONObject newJsonObj = new JSONObject();
		newJsonObj.put(ApiKeys.action, 134);
		newJsonObj.put(ApiKeys.packageId, packetId);
		newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		JSONArray ids = new JSONArray();
		for (int i = 0; i < groupMemIdsList.size(); i++) {
			long memberId = groupMemIdsList.get(i).getMemberIdentity();
			// The current user is left out of the id list; the thread id is sent as a string.
			if (UserHelper.getInstance(App.getContext()).getUserTableId() != memberId)
				ids.put(groupMemIdsList.get(i).getMemberIdentity());
		}
		newJsonObj.put(ApiKeys.futureIds, ids);
		newJsonObj.put(ApiKeys.threadId, "" + groupId);
		SendData data = new SendData(packetId, 134, 7, newJsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
	}

	/**
	 * Sends action 198. wOnrId and wOnrT 99 are added only for a positive group id.
	 */
	public static String sendGroupFeedRequest(long groupId, int packetType, FeedPivot pivot, int limit) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			if (groupId > 0) {
				newJsonObj.put("wOnrId", groupId);
				newJsonObj.put("wOnrT", 99);
			}
			newJsonObj.put(ApiKeys.scale, packetType);
			newJsonObj.put(ApiKeys.action, 198);

			if (pivot.getTimestamp() != 0)
				newJsonObj.put("pvtUUID", pivot.getPivotId());

			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("lmt", limit);
			newJsonObj.put(ApiKeys.packageId, packetId);

			SendData data = new SendData(packetId, 198, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

			return packetId;
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 187 with the feed id and the hide flag. Live check then role check.
	 */
	public static void sendHideUnhideFeedRequest(String logTag, boolean isHideReq, String newsFeedId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.action, 187);
			newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
			newJsonObj.put(ApiKeys.hideId, isHideReq);

			addServiceUtidWithLiveAppCheck(newJsonObj);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);

			SendData sendData = new SendData(packetId, 187, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 310 with the hide flag and every id under IDLst.
	 */
	public static void sendHideUnhideUpdateFromCircleRequest(String logTag, boolean isHideReq, ArrayList<Long> friendIds) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.action, 310);
			newJsonObj.put(ApiKeys.hideId, isHideReq);

			JSONArray array = new JSONArray();
			for(int i=0; i<friendIds.size();i++) {
				array.put(friendIds.get(i));
			}
			newJsonObj.put("IDLst", array);

			SendData sendData = new SendData(packetId, 310, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 203 for a user's feed with the hide flag.
	 */
	public static void sendHideUnhideUserFeedRequest(String logTag, boolean isHideReq, long friendId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 203);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("utId", friendId);
			newJsonObj.put(ApiKeys.hideId, isHideReq);
			addServiceUtidWithLiveAppCheck(newJsonObj);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);

			SendData sendData = new SendData(packetId, 203, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Delegates with banner location 0, so action 145 is sent, not the 45 of the one-argument
	 * overload.
	 */
	public static String sendHomeFeedBannerSettings() {
		return sendHomeFeedNewBannerSettings(0);
	}

	/**
	 * Sends action 145 with the banner location.
	 */
	public static String sendHomeFeedNewBannerSettings(int bannerLocation) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 145);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("bnrLctn", bannerLocation);

			SendData sendData = new SendData(packetId, 145, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 32 for the given ids. An empty list returns an empty string with nothing sent.
	 */
	public static String sendIDsforUserDetails(String logTag, ArrayList<Long> idList) {
		try {
			if (idList.size() > 0) {
				String packetId = SettingsState.getRandromPacketId();
				JSONObject newJsonObj = new JSONObject();
				newJsonObj.put(ApiKeys.action, 32);
				JSONArray array = new JSONArray();
				for (int i = 0; i < idList.size(); i++) {
					array.put(idList.get(i));
				}
				newJsonObj.put("idList", array);
				newJsonObj.put(ApiKeys.packageId, packetId);
				newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

				SendData data = new SendData(packetId, 32, 5, newJsonObj);
				CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

				return packetId;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 128 with the user id.
	 */
	public static void sendIgnoreFriendUpdate(String logTag, long userTableId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("utId", userTableId);
			newJsonObj.put(ApiKeys.action, 128);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 128, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 121 for one image id.
	 */
	public static void sendImageDetailsFetchRequest(String imgId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("imgId", imgId);
			newJsonObj.put(ApiKeys.action, 121);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, 121, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 31 only when connected and when more than four hours (14,400,000 ms) have
	 * passed since the stored check time. A negative gap also qualifies. The method only reads
	 * that time; it never stores it.
	 */
	public static boolean sendInitialSuggestionIDsRequest(String logTag, Context context) {

		long savedTime = PrefsManager.getLong("prefSggstnLstChkTm", 0L);
		long currentSuggestionDuration = System.currentTimeMillis() - savedTime;
		long oneTime = 1000 * 60 * 60 * 4;
		if (NetworkUtils.isConnectedToInternet(context) && (currentSuggestionDuration < 0 || currentSuggestionDuration > oneTime)) {
			FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(context);
			// The suggestion list is cleared before the request is built, so it is emptied even if
			// building then fails.
			friendsDatabaseFacade.clearSuggestionList();
			try {
				String packetId = SettingsState.getRandromPacketId();
				JSONObject newJsonObj = new JSONObject();
				newJsonObj.put(ApiKeys.action, 31);
				newJsonObj.put(ApiKeys.packageId, packetId);
				newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

				SendData data = new SendData(packetId, 31, 5, newJsonObj);
				CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

				return true;
			} catch (Exception e) {
				ShareHelper.printStackTrace(logTag, e);
			}
		}
		return false;
	}

	/**
	 * Sends action 1123 to like or unlike a comment. isFeedUpdating 1 addresses a feed comment
	 * with feed id and pvc. Any other value sends rtCntntType and rtid as mdaT.
	 */
	public static void sendLikeUnlikeCommentUpdate(String logTag, int islike, int isFeedUpdating, long utid, long commentUtId, String commentId, long rtid, int rtCntntType, String newsFeedId, int pvCount, String albumId, long roleUserId, String cntntId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 1123);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lkd", islike);
			newJsonObj.put("actT", isFeedUpdating);
			newJsonObj.put("utId", utid);
			newJsonObj.put("cmntrId", commentUtId);
			newJsonObj.put(ApiKeys.commentId, commentId);

			if (isFeedUpdating == 1) {
				newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
				newJsonObj.put("pvc", pvCount);
			} else {
				newJsonObj.put("rtCntntType", rtCntntType);
				newJsonObj.put("mdaT", rtid);

				// rtCntntType 1001 adds feed id and pvc; anything else adds the album id. cntntId
				// is added in this branch only when non-null.
				if (rtCntntType == 1001) {
					newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
					newJsonObj.put("pvc", pvCount);

				} else {
					newJsonObj.put("albId", albumId);
				}

				if (cntntId != null) {
					newJsonObj.put("cntntId", cntntId);
				}
			}

			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);
			SendData data = new SendData(packetId, 1123, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 184 with rtCntntType 1002, mdaT 3 and actT 2 fixed.
	 */
	public static void sendLikeUnlikeImageUpdate(String albumId, String imageId, int like, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 184);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("rtCntntType", 1002);
			newJsonObj.put("cntntId", imageId);
			newJsonObj.put("albId", albumId);
			newJsonObj.put("lkd", like);
			newJsonObj.put("mdaT", 3);
			newJsonObj.put("actT", 2);

			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, 184, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 184 for a status like with actT 1. cntntId is added only for media type 2, 5 or
	 * 8 and only when not empty.
	 */
	public static void sendLikeUnlikeStatusUpdate(String logTag, String newsFeedId, int like, int feedType, int mediaType, String cntntId, FeedTargetIds metaData) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("nfId", newsFeedId);
			newJsonObj.put(ApiKeys.action, 184);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lkd", like);
			newJsonObj.put("wOnrT", feedType);
			newJsonObj.put(ApiKeys.typeKey, mediaType);
			newJsonObj.put("actT", 1);

			if (mediaType == 2 || mediaType == 5 || mediaType == 8) {
				if (!TextUtils.isEmpty(cntntId)) {
					newJsonObj.put("cntntId", cntntId);
				}
			}

			// When metaData has priority 1 its cursorTime is written as svcutId by the
			// two-argument overload, any nonzero value. Otherwise, or with no metaData, the
			// live-app rule applies.
			if (metaData != null) {
				if (metaData.priority == 1) {
					addServiceUtidWithLiveAppCheck(newJsonObj, metaData.cursorTime);
				} else {
					addServiceUtidWithLiveAppCheck(newJsonObj);
				}
			} else {
				addServiceUtidWithLiveAppCheck(newJsonObj);
			}

			SendData data = new SendData(packetId, 184, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Delegates with banner location 4, giving action 145.
	 */
	public static String sendLiveBannerSettings() {
		return sendHomeFeedNewBannerSettings(4);
	}

	/**
	 * Sends action 190 with the live status; the third SendData argument is 3 but it still goes
	 * through the session send path.
	 */
	public static void sendLiveStatus(int liveStatus) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 190);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lsts", liveStatus);

			SendData sendData = new SendData(packetId, 190, 3, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}


    /**
     * Sends login action 20 session-less from the stored id and encrypted password. With no stored
     * id it returns an empty string and sends nothing. loginType is not put in the packet; it only
     * goes to the analytics event recorded after the send.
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

            if (TextUtils.isEmpty(ringId)) {
                return "";
            }

            job.put(ApiKeys.uniqueUserId, ringId);
            job.put("did", SettingsState.GET_DEVICEID(App.getContext()));

            // login type is always 1 for android
            job.put("lt", 1);
            job.put(ApiKeys.userPassword, encrypt_password);

            String fcmToken = FcmTokenHelper.getFCMToken();

            // The push token goes under the date key only when present and non-empty.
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

            SendData sendData = new SendData(packetId, 20, 3, job);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
            FirebaseAnalyticsHelper.getInstance().sendCustomSignInEvent(ringId, loginType);
        } catch (Exception e) {
            printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    /**
     * Sends action 256. The utId and pageId rule matches sendAlbumListRequestWithPageId, but the
     * chosen id goes under utId. The live check runs before the role check.
     */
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
            if (utId > 0 && !UserHelper.getInstance(App.getContext()).isMySelf(utId) && pageId == 0) {
                job.put("utId", utId);
            }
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

    /**
     * Sends action 719 with scale and lmt; pvtUUID only for a nonzero pivot timestamp.
     */
    public static String sendMediaFeedRequest(int scale, FeedPivot pivot, int pageSize) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.action, 719);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            job.put(ApiKeys.scale, scale);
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

    /**
     * Sends action 308 with scale and lmt only.
     */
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

    /**
     * Sends action 87. lmt is 10 when pageType is 2 and 0 otherwise.
     */
    public static String sendMediafeedRequest(String logTag, FeedPivot pivot, int pageType, int direction, int btl) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            if (pivot.getTimestamp() != 0) {
                job.put("pvtUUID", pivot.getPivotId());
            }
            job.put(ApiKeys.scale, pageType);
            job.put(ApiKeys.action, 87);

            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());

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

    /**
     * Sends action 41 with userId put directly as svcutId, with no role or live check. prfAdd and
     * prfDel are added only when their lists are non-empty. The id is drawn before the try and
     * returned even after a logged failure.
     */
    public static String sendModifyProfessionRequest(ArrayList<String> addList, ArrayList<String> delList, long userId) {
        String packetId = SettingsState.getRandromPacketId();

        try {
            JSONObject jObject = new JSONObject();
            jObject.put(ApiKeys.action, 41);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put("svcutId", userId);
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

    /**
     * Sends action 193 with the mood value.
     */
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

    /**
     * Sends action 139. albumType goes under state and feedType under scale; utId only feeds the
     * role check.
     */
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

    /**
     * Sends action 140 with the same field mapping as the image variant but no svcutId.
     */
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

    /**
     * Sends action 138 with utId placed under the state key.
     */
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

    /**
     * Sends action 118 with futId.
     */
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

    /**
     * Sends action 28, like sendFetchMySettingsRequest but without a user id.
     */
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

    /**
     * Sends action 114 with the feed id and wOnrId.
     */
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

    /**
     * Sends action 88 with a fixed page size of 10.
     */
    public static String sendNewsfeedRequest(String logTag, FeedPivot pivot, int direction) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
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

    /**
     * Sends action 294 with the page id as utId, pType, state and lmt.
     */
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

    /**
     * Sends action 296. A null list is put as null, which org.json treats as removing the key, so
     * the key is absent rather than JSON null.
     */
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
            if (follow != null) {
                JSONArray ja = new JSONArray();

                for (int i = 0; i < follow.size(); i++) {
                    String catId = follow.get(i);
                    ja.put(catId);
                }
                jObject.put(ApiKeys.newsPortalSubIds, ja);
            } else {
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

    /**
     * Delegates with svcUtId 0; logTag becomes the overload's first argument, which it uses only
     * as a log tag.
     */
    public static void sendNewsportalFollowCatagoryIds(String logTag, ArrayList<String> follow, ArrayList<String> unfollow, long pageId, int subscriptionType, int portalType) {
        sendNewsportalFollowCatagoryIds(logTag, follow, unfollow, pageId, subscriptionType, portalType, 0l);
    }

    /**
     * Sends action 195. The id list is added only when nItems is non-null.
     */
    public static void sendNotificationChangeStatus(ArrayList<NotificationItem> nItems, long importId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject job = new JSONObject();
            job.put(ApiKeys.action, 195);
            job.put(ApiKeys.packageId, packetId);
            job.put(ApiKeys.sessionId, ServerUrls.getSessionId());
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
     * Sends action 112 with every notification's id. A null list throws inside the try and is only
     * logged.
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
        // Sends action 83 with the current user's identity as receiverId. JSONException
        // propagates.
        String packetId = SettingsState.getRandromPacketId();
        JSONObject job = new JSONObject();
        job.put(ApiKeys.packageId, packetId);
        UserHelper myInfo = UserHelper.getInstance(App.getContext());

        job.put(ApiKeys.receiverId, myInfo.getUserIdentity());

        job.put(ApiKeys.action, 83);
        job.put(ApiKeys.sessionId, ServerUrls.getSessionId());

        SendData sendData = new SendData(packetId, 83, 5, job);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    /**
     * Sends action 21 with the common fields only.
     */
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
        // Writes action, packet id and session id into the caller's own JSONObject, so the
        // caller's object is changed. The id is drawn first and returned even after a logged
        // JSONException.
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
        // Sends action 299 with subscType, popular, state and pType. The id is drawn before the
        // try and returned even after a logged failure.
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put(ApiKeys.packageId, packetId);
            jObject.put(ApiKeys.action, 299);
            jObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jObject.put("subscType", subscriptionType);
            jObject.put("popular", popular);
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

    /**
     * Sends action 2042 with the page id as utId.
     */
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

    /**
     * creates request packages and send them.
     *
     **/

    public static void sendPageSubWithCategory(final String logTag, ArrayList<String> subIds, ArrayList<String> unSubIds, long pageUserTableId, int subscriptionType, int pType, boolean hasEditorialPrivilege, long parentUtid) {
        // Sends action 296 with the editorial flag as edt. A null id list removes its key as in
        // sendNewsportalCategoryRequest.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();
            packet.put("utId", pageUserTableId);
            packet.put(ApiKeys.ACTION, 296);
            packet.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            packet.put(ApiKeys.PACKET_ID, packetId);
            packet.put(ApiKeys.SUBSCRIPTION_TYPE, subscriptionType);
            packet.put("pType", pType);
            packet.put("edt", hasEditorialPrivilege);
            if (subIds != null) {
                JSONArray subArray = new JSONArray();
                for (int i = 0; i < subIds.size(); i++) {
                    subArray.put(subIds.get(i));
                }
                packet.put(ApiKeys.SUBSCRIBE_IDS, subArray);
            } else {
                packet.put(ApiKeys.SUBSCRIBE_IDS, null);
            }

            if (unSubIds != null) {
                JSONArray unSubArray = new JSONArray();
                for (int i = 0; i < unSubIds.size(); i++) {
                    unSubArray.put(unSubIds.get(i));
                }
                packet.put(ApiKeys.UNSUBSCRIBE_IDS, unSubArray);
            } else {
                packet.put(ApiKeys.UNSUBSCRIBE_IDS, null);
            }
            RequestSender.addServiceUtidWithRoleCheck(packet, parentUtid);
            RequestSender.addServiceUtidWithLiveAppCheck(packet);
            SendData sendData = new SendData(packetId, 296, 4, packet);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 38 using the caller's packet id; failures go to errorLog with only the message.
     */
    public static void sendPhoneContactIsRingUser(ArrayList<String> contactList, String packetId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.ACTION, 38);
            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetId);

            JSONArray array = new JSONArray();
            for (int i = 0; i < contactList.size(); i++) {
                array.put(contactList.get(i));
            }
            jsonObject.put("cntctLst", array);

            SendData sendData = new SendData(packetId, 38, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.getMessage());
        }
    }

    /**
     * Sends action 284. Only JSONException is caught, so a null name throws NullPointerException
     * out of the method.
     */
    public static void sendPhoneContactSyncRequest(List<ContactItem> list, boolean userOnly) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();
            packet.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            packet.put(ApiKeys.ACTION, 284);
            packet.put(ApiKeys.PACKET_ID, packetId);
            JSONArray contactList = new JSONArray();
            // consecutive entries with the same name are merged into one comma-separated number list
            int i = 0;
            while (i < list.size()) {
                JSONObject contactJSON = new JSONObject();
                contactJSON.put(ApiKeys.CONTACT_NAME, list.get(i).getName());
                String tempName = list.get(i).getName();
                String mobileNo = list.get(i).getMobileNo();
                int j;
                for (j = i + 1; j < list.size(); j++) {
                    if (tempName.equals(list.get(j).getName())) {
                        mobileNo += "," + list.get(j).getMobileNo();
                    } else {
                        break;
                    }
                }
                contactJSON.put(ApiKeys.CONTACT_NUMBERS, mobileNo);
                contactList.put(contactJSON);
                // Example: [A:1, A:2, B:3] yields {A, "1,2"} then {B, "3"}. An empty list sends an
                // empty contacts array.
                if (j == list.size()) {
                    break;
                } else {
                    i = j;
                }
            }
            packet.put(ApiKeys.CONTACTS, contactList);
            packet.put("uo", userOnly);
            SendData sendData = new SendData(packetId, 284, 4, packet);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends comment action 181 with actT 1 and returns the packet id, reusing the caller's id when
     * given. imageUrl and thumbImageURL must be non-null; otherwise the exception is logged and
     * null is returned.
     */
    public static String sendPostCommentRequest(final String tag, String NFID, StatusAndTaggedFriendsDto statusDto, String imageUrl, int imageType, String thumbImageURL, long duration, int wallOwnerType, int feedType, String contentId, int privacy, long pageUtid, String packetId, long parentUtid) {
        try {
            String packetIdC;
            if (packetId != null) {
                packetIdC = packetId;
            } else {
                packetIdC = SettingsState.getRandromPacketId();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nfId", NFID);
            jsonObject.put(ApiKeys.ACTION, 181);
            // An empty imageUrl leaves url out, and a whitespace-only thumbnail leaves thmbUrl
            // out.
            if (!imageUrl.equalsIgnoreCase("")) {
                jsonObject.put("url", imageUrl);
            }

            jsonObject.put("uType", imageType);

            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetIdC);

            if (statusDto.getStatus() == null) {
                statusDto.setStatus("");
            }
            jsonObject.put(ApiKeys.COMMENT_TEXT, statusDto.getStatus());

            if (statusDto.hasTaggedFriends()) {
                JSONArray array = new JSONArray();
                List<FriendTagInfo> list = statusDto.getStatusFriendTagInfoDTOs();
                for (FriendTagInfo taggedFriendDTO : list) {
                    JSONObject object = new JSONObject();
                    object.put(ApiKeys.TAG_START_INDEX, taggedFriendDTO.getStartIndex());
                    object.put("utId", taggedFriendDTO.getUserTableId());
                    array.put(object);
                }
                jsonObject.put("cmnTgLst", array);
            }

            if (!thumbImageURL.trim().equalsIgnoreCase("")) {
                jsonObject.put("thmbUrl", thumbImageURL);
            }
            if (duration > 0) {
                jsonObject.put("drtn", duration);
            }
            jsonObject.put("pvc", privacy);
            jsonObject.put("utId", pageUtid);
            jsonObject.put("wOnrT", wallOwnerType);
            jsonObject.put(ApiKeys.FEED_TYPE_KEY, feedType);
            jsonObject.put("actT", 1);
            // cntntId is added only for feed type 2, 5 or 8 with a non-empty content id.
            if (feedType == 2 || feedType == 5 || feedType == 8) {
                if (!TextUtils.isEmpty(contentId)) {
                    jsonObject.put("cntntId", contentId);
                }
            }
            RequestSender.addServiceUtidWithRoleCheck(jsonObject, parentUtid);
            RequestSender.addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(packetIdC, 181, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetIdC;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }

        return null;
    }

    /**
     * Sends comment action 181 on an image, with actT 2 and mdaT 3. It reuses the caller's packet
     * id when given and returns null on failure. thmbUrl is sent even when empty.
     */
    public static String sendPostImageCommentUpdate(StatusAndTaggedFriendsDto statusDto, String nfId, String contentId, String albumId, String imageUrl, int imageType, String thumbImageURL, long duration, int wallOwnerType, int typeKey, int relatedContentType, int privacy, long pageUtid, String packetId, long parentUtid) {
        try {
            String packetIdC;
            if (packetId != null) {
                packetIdC = packetId;
            } else {
                packetIdC = SettingsState.getRandromPacketId();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.ACTION, 181);
            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetIdC);

            if (statusDto.getStatus() == null) {
                statusDto.setStatus("");
            }
            jsonObject.put(ApiKeys.COMMENT_TEXT, statusDto.getStatus());

            if (statusDto.hasTaggedFriends()) {
                JSONArray array = new JSONArray();
                List<FriendTagInfo> list = statusDto.getStatusFriendTagInfoDTOs();
                for (FriendTagInfo taggedFriendDTO : list) {
                    JSONObject object = new JSONObject();
                    object.put(ApiKeys.TAG_START_INDEX, taggedFriendDTO.getStartIndex());
                    object.put("utId", taggedFriendDTO.getUserTableId());
                    array.put(object);
                }
                jsonObject.put("cmnTgLst", array);
            }

            jsonObject.put("cntntId", contentId);

            if (!imageUrl.equalsIgnoreCase("")) {
                jsonObject.put("url", imageUrl);
            }
            jsonObject.put("uType", imageType);
            jsonObject.put("rtCntntType", relatedContentType);
            // rtCntntType 1001 adds the feed id and type key; any other value adds the album id.
            if (relatedContentType == 1001) {
                jsonObject.put("nfId", nfId);
                jsonObject.put(ApiKeys.FEED_TYPE_KEY, typeKey);
            } else {
                jsonObject.put("albId", albumId);
            }
            jsonObject.put("thmbUrl", thumbImageURL);
            if (duration > 0) {
                jsonObject.put("drtn", duration);
            }
            jsonObject.put("utId", pageUtid);
            jsonObject.put("pvc", privacy);
            jsonObject.put("wOnrT", wallOwnerType);
            jsonObject.put("actT", 2);
            jsonObject.put("mdaT", 3);

            RequestSender.addServiceUtidWithRoleCheck(jsonObject, parentUtid);
            RequestSender.addServiceUtidWithLiveAppCheck(jsonObject);

            SendData sendData = new SendData(packetIdC, 181, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetIdC;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return null;
    }

    /**
     * Builds and sends a new post under a caller-chosen action and returns the packet id.
     * JSONException, and any cast or null failure from the media lists, propagates. A null profile
     * gives wall owner type 1 and no wOnrId.
     */
    public static String sendPostStatusRequest(
            int action, int feedTypeKey, StatusAndTaggedFriendsDto statusDto, Profile profile, String location,
            String NFID, long gId, String groupName, int validity, ArrayList<ImageDto> imageDtos, UrlMeta urlMeta,
            ArrayList<UploadingMedia> mediaDtos, LatLng latLng, ArrayList<Long> restrictedFriendList, ArrayList<Integer> privacyValues,
            int pivotValueCount, ArrayList<String> contentIds, AlbumDTO albumDTO, long sfwonrid, LiveScheduleDateDto liveScheduleDateDto, int ownerFlag, long ownerUtid) throws JSONException {

        int profileType = 1;
        if (profile != null) {
            profileType = profile.getProfileType();
        }

        String packetId = SettingsState.getRandromPacketId();

        JSONObject jsObj = new JSONObject();
        jsObj.put(ApiKeys.ACTION, action);
        jsObj.put(ApiKeys.PACKET_ID, packetId);
        jsObj.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());

        jsObj.put("wOnrT", profileType);
        if (profile != null) {
            jsObj.put("wOnrId", profile.getUserTableId());
        }
        // Profile types 5 and 40 also send the current user's id as gstId.
        if (profile != null && profileType == 5) {
            jsObj.put("gstId", UserHelper.getInstance(App.getContext()).getUserTableId());// guest
            // id
        }
        if (profile != null && profileType == 40) {
            jsObj.put("gstId", UserHelper.getInstance(App.getContext()).getUserTableId());// guest
            // id
        }

        if (statusDto.getStatus() == null) {
            statusDto.setStatus("");
        }
        jsObj.put(ApiKeys.STATUS, statusDto.getStatus());

        if (statusDto.hasTaggedFriends()) {
            JSONArray array = new JSONArray();
            List<FriendTagInfo> list = statusDto.getStatusFriendTagInfoDTOs();
            for (FriendTagInfo taggedFriendDTO : list) {
                JSONObject object = new JSONObject();
                object.put(ApiKeys.TAG_START_INDEX, taggedFriendDTO.getStartIndex());
                object.put("utId", taggedFriendDTO.getUserTableId());
                array.put(object);
            }
            jsObj.put("stsTags", array);
        }

        jsObj.put(ApiKeys.FEED_TYPE_KEY, feedTypeKey);
        // validity is sent as a string.
        jsObj.put("vldt", "" + validity);

        // Action 191 carries the shared feed and its owner; action 177 with link metadata adds the
        // link object with missing texts as empty strings.
        if (action == 191) {
            jsObj.put("sfId", NFID);
            jsObj.put("sfwOnrId", sfwonrid);
        } else if (action == 177 && urlMeta != null) {
            JSONObject urlObject = new JSONObject();
            urlObject.put("lnkURL", urlMeta.getMainUrl());
            if (urlMeta.getTitle() == null) {
                urlObject.put("lnkTtl", "");
            } else {
                urlObject.put("lnkTtl", urlMeta.getTitle());
            }
            if (urlMeta.getDescription() == null) {
                urlObject.put("lnkDsc", "");
            } else {
                urlObject.put("lnkDsc", urlMeta.getDescription());
            }

            if (urlMeta.getSiteUrl() == null) {
                urlObject.put("lnkDmn", "");
            } else {
                urlObject.put("lnkDmn", urlMeta.getSiteUrl());
            }
            if (urlMeta.getImageUrl() == null) {
                urlObject.put("lnlImgURL", "");
            } else {
                urlObject.put("lnlImgURL", urlMeta.getImageUrl());
            }
            urlObject.put("lnkT", urlMeta.getLinkType());
            jsObj.put("lnk", urlObject);
        }

        if (gId > 0) {
            jsObj.put(ApiKeys.GROUP_ID, gId);
            jsObj.put(ApiKeys.GROUP_NAME, groupName);
        }
        // Images in an existing album, with both name and id, get serial numbers after the album's
        // last one. Example: last serial 7 and three images give sl 8, 9, 10.
        if (imageDtos != null && imageDtos.size() > 0) {
            JSONObject albumImageInfoObject = new JSONObject();
            JSONArray imageUrls = new JSONArray();
            int imgCount = 1;
            int lastValue = 1;
            for (ImageDto imageDto : imageDtos) {
                JSONObject imageUrlObj = new JSONObject();
                if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                    if (!TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                        lastValue = (albumDTO.getLastSerialNumber() + imgCount);
                        imageUrlObj.put("sl", lastValue);
                        imgCount++;
                    }
                }
                // An image with an id is sent by id only. A new image also sets the album-level
                // size when the album has a name but no id, so the last such image's size wins.
                if (!TextUtils.isEmpty(imageDto.getImageId())) {
                    imageUrlObj.put(ApiKeys.IMAGE_ID, imageDto.getImageId());
                } else {
                    imageUrlObj.put(ApiKeys.IMAGE_URL, imageDto.getImageUrlWithoutPrefix());
                    imageUrlObj.put(ApiKeys.IMAGE_CAPTION, imageDto.getCaption());
                    imageUrlObj.put(ApiKeys.IMAGE_HEIGHT, imageDto.getImageHeight());
                    imageUrlObj.put(ApiKeys.IMAGE_WIDTH, imageDto.getImageWidth());
                    if (albumDTO != null && TextUtils.isEmpty(albumDTO.getAlbId()) && !TextUtils.isEmpty(albumDTO.getAlbn())) {
                        albumImageInfoObject.put(ApiKeys.IMAGE_HEIGHT, imageDto.getImageHeight());
                        albumImageInfoObject.put(ApiKeys.IMAGE_WIDTH, imageDto.getImageWidth());
                    }
                }
                imageUrls.put(imageUrlObj);
            }

            albumImageInfoObject.put(ApiKeys.MEDIA_URLS, imageUrls);
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumImageInfoObject.put("albId", albumDTO.getAlbId());
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn())) {
                albumImageInfoObject.put(ApiKeys.ALBUM_TITLE, albumDTO.getAlbn());
            }
            // A new album, with a name but no id, takes the first image as its cover.
            if (albumDTO != null && TextUtils.isEmpty(albumDTO.getAlbId()) && !TextUtils.isEmpty(albumDTO.getAlbn()) && imageDtos.size() > 0) {
                albumImageInfoObject.put("cvrURL", imageDtos.get(0).getImageUrlWithoutPrefix());
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumImageInfoObject.put("lstSl", albumDTO.getLastSerialNumber());
            }
            albumImageInfoObject.put("imT", "1");

            jsObj.put("albmDtls", albumImageInfoObject);
        }

        // Audio posts, type 5 to 7 with no content ids, require a non-null list of
        // UploadingAudioItem. Tags come only from the first item and are copied to every entry and
        // to the top level.
        if ((feedTypeKey == 5 || feedTypeKey == 6 || feedTypeKey == 7) && contentIds == null) {

            JSONObject albumAudioInfo = new JSONObject();
            albumAudioInfo.put("mdaT", 1);
            JSONArray lsong_strimUrls = new JSONArray();
            JSONArray tagArray = new JSONArray();
            if (mediaDtos.size() > 0 && ((UploadingAudioItem) mediaDtos.get(0)).getMediaTags() != null) {
                if (((UploadingAudioItem) mediaDtos.get(0)).getMediaTags().size() > 0) {
                    tagArray = new JSONArray(((UploadingAudioItem) mediaDtos.get(0)).getMediaTags());
                }
            }
            int lastValue = 1;
            String thumbImage = null;
            for (int k = 0; k < mediaDtos.size(); k++) {
                UploadingAudioItem audioItem = (UploadingAudioItem) mediaDtos.get(k);
                JSONObject singleUrlObject = new JSONObject();
                if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                    singleUrlObject.put("sl", (albumDTO.getLastSerialNumber() + lastValue));
                    lastValue++;
                }
                singleUrlObject.put("strmURL", audioItem.getUrl());
                if (audioItem.getThumbImageUrl() != null && audioItem.getThumbImageUrl().length() != 0) {
                    singleUrlObject.put("thmbURL", audioItem.getThumbImageUrl());
                } else {
                    singleUrlObject.put("thmbURL", "");

                }
                singleUrlObject.put("tih", audioItem.getThumbImageHeight());
                singleUrlObject.put("tiw", audioItem.getThumbImageWidth());
                singleUrlObject.put("drtn", audioItem.getDuration());
                singleUrlObject.put("ttl", audioItem.getTitle());
                singleUrlObject.put("artst", audioItem.getArtist());
                if (tagArray.length() > 0) {
                    singleUrlObject.put(ApiKeys.MEDIA_TAGS, tagArray);

                }
                // thumbImage keeps the first non-blank thumbnail seen. Once set, every later entry
                // gets media size fields even without a thumbnail of its own.
                if (thumbImage == null || thumbImage.trim().length() == 0) {
                    thumbImage = audioItem.getThumbImageUrl();
                }
                if (thumbImage != null && thumbImage.trim().length() > 0) {
                    singleUrlObject.put(ApiKeys.MEDIA_HEIGHT, audioItem.getThumbImageHeight());
                    singleUrlObject.put(ApiKeys.MEDIA_WIDTH, audioItem.getThumbImageWidth());
                }
                lsong_strimUrls.put(singleUrlObject);
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn())) {
                albumAudioInfo.put("albn", albumDTO.getAlbn());
            }
            // An existing album is referenced by id; otherwise the first thumbnail becomes the
            // cover when one exists.
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumAudioInfo.put("albId", albumDTO.getAlbId());
            } else if (thumbImage != null && thumbImage.trim().length() > 0) {
                albumAudioInfo.put("cvrURL", thumbImage);
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumAudioInfo.put("lstSl", albumDTO.getLastSerialNumber());
            }
            if (tagArray.length() > 0) {
                jsObj.put(ApiKeys.MEDIA_TAGS, tagArray);

            }
            albumAudioInfo.put("mdaLst", lsong_strimUrls);
            jsObj.put("albmDtls", albumAudioInfo);
        } else if ((feedTypeKey == 8 || feedTypeKey == 9 || feedTypeKey == 10) && contentIds == null) {
            JSONObject albumVideoInfo = new JSONObject();
            albumVideoInfo.put("mdaT", 2);

            int lastValue = 1;
            String thumbImage = null;

            JSONArray videoArray = new JSONArray();
            JSONArray tagArray = new JSONArray();
            if (mediaDtos.size() > 0 && ((UploadingVideoDto) mediaDtos.get(0)).getMediaTags() != null) {
                if (((UploadingVideoDto) mediaDtos.get(0)).getMediaTags().size() > 0) {
                    tagArray = new JSONArray(((UploadingVideoDto) mediaDtos.get(0)).getMediaTags());
                }
            }
            for (int k = 0; k < mediaDtos.size(); k++) {
                UploadingVideoDto audioItem = (UploadingVideoDto) mediaDtos.get(k);
                JSONObject singleUrlObject = new JSONObject();
                if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                    singleUrlObject.put("sl", (albumDTO.getLastSerialNumber() + lastValue));
                    lastValue++;
                }
                singleUrlObject.put("strmURL", audioItem.getUrl());
                if (audioItem.getThumbImageUrl() != null && audioItem.getThumbImageUrl().length() != 0) {
                    singleUrlObject.put("thmbURL", audioItem.getThumbImageUrl());
                } else {
                    singleUrlObject.put("thmbURL", "");

                }
                singleUrlObject.put("tih", audioItem.getVideoHieght());
                singleUrlObject.put("tiw", audioItem.getVideoWidth());
                singleUrlObject.put("drtn", audioItem.getDuration());
                singleUrlObject.put("ttl", audioItem.getTitle());
                singleUrlObject.put("artst", audioItem.getArtist());
                singleUrlObject.put("mdaT", 2);
                if (tagArray.length() > 0) {
                    singleUrlObject.put(ApiKeys.MEDIA_TAGS, tagArray);

                }
                if (thumbImage == null || thumbImage.trim().length() == 0) {
                    thumbImage = audioItem.getThumbImageUrl();
                }
                if (thumbImage != null && thumbImage.trim().length() > 0) {
                    singleUrlObject.put(ApiKeys.MEDIA_HEIGHT, audioItem.getVideoHieght());
                    singleUrlObject.put(ApiKeys.MEDIA_WIDTH, audioItem.getVideoWidth());
                }
                videoArray.put(singleUrlObject);
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn())) {
                albumVideoInfo.put("albn", albumDTO.getAlbn());
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumVideoInfo.put("albId", albumDTO.getAlbId());
            } else {
                if (thumbImage != null && thumbImage.trim().length() > 0) {
                    albumVideoInfo.put("cvrURL", thumbImage);
                }
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumVideoInfo.put("lstSl", albumDTO.getLastSerialNumber());
            }
            if (tagArray.length() > 0) {
                jsObj.put(ApiKeys.MEDIA_TAGS, tagArray);

            }
            albumVideoInfo.put("mdaLst", videoArray);
            jsObj.put("albmDtls", albumVideoInfo);
        }

        // Content ids, when given, replace the media album build above and go out as cntntIDLst.
        if (contentIds != null) {
            JSONArray contentArray = new JSONArray();
            for (String id : contentIds) {
                contentArray.put(id);
            }
            jsObj.put("cntntIDLst", contentArray);
        }

        // The location text is sent only together with coordinates; without latLng no location is
        // sent.
        if (latLng != null) {
            JSONObject locationObject = new JSONObject();
            locationObject.put("lctn", location);
            locationObject.put(ApiKeys.LATITUDE, latLng.latitude);// latitude
            locationObject.put(ApiKeys.LONGITUDE, latLng.longitude);// longitude
            jsObj.put("loctn", locationObject);
        }

        if (restrictedFriendList != null && restrictedFriendList.size() != 0) {
            JSONArray contentArray = new JSONArray();
            for (Long id : restrictedFriendList) {
                contentArray.put(id);
            }
            jsObj.put("tFrndIds", contentArray);
        }

        if (privacyValues != null && privacyValues.size() != 0) {
            JSONArray contentArray = new JSONArray();
            for (Integer privacyValue : privacyValues) {
                contentArray.put(privacyValue);
            }
            jsObj.put("mdIds", contentArray);
        }

        // With a live schedule wOnrId is overwritten by ownerUtid when ownerFlag is 1, else by the
        // user's own id. Without one only ownerFlag 1 overwrites it.
        if (liveScheduleDateDto != null) {
            jsObj.put(ApiKeys.LIVE_SCHEDULED, 1);
            JSONObject liveObject = new JSONObject();
            liveObject.put(ApiKeys.liveStartTime, liveScheduleDateDto.getUtcTime());
            jsObj.put("live", liveObject);
            if (ownerFlag == 1) {
                // set owner id
                jsObj.put("wOnrId", ownerUtid);
            } else {
                jsObj.put("wOnrId", UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        } else {
            if (ownerFlag == 1) {
                //set owner id
                jsObj.put("wOnrId", ownerUtid);
            }
        }

        // fpvc is sent only for actions other than 191 and only with a positive count.
        if (action != 191 && pivotValueCount > 0) {
            jsObj.put("fpvc", pivotValueCount);
        }

        SendData sendData = new SendData(packetId, action, 4, jsObj);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        return packetId;
    }

    /**
     * Wraps the single key and value in a map and delegates, giving action 74.
     */
    public static String sendPrivacyRequest(String keys, int values) {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put(keys, values);
        return sendPrivacyRequest(map);
    }

    /**
     * Sends action 40 with the search text; the id is returned even after a logged failure.
     */
    public static String sendProfessionSuggestionList(String search) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.ACTION, 40);
            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetId);
            jsonObject.put(ApiKeys.SEARCH_PARAM, search);

            SendData sendData = new SendData(packetId, 40, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);

        }
        return packetId;
    }

    // Builds request packets and hands them to the communication provider.

	public static void sendProfileOrCoverImageToServer(String logTag, ImageDto imageDetails, int type, long profileType) {
		// Sends action 63 with imT 2 for an image type of 2, otherwise action 103 with imT 3. The
		// profileType argument is put directly as svcutId.
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject profileObj = new JSONObject();
			profileObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			profileObj.put(ApiKeys.packageId, packetId);
			
			JSONObject obj = null;
			JSONArray objArr = new JSONArray();
			obj = new JSONObject();
			obj.put(ApiKeys.imageUrl, imageDetails.getImageUrlWithoutPrefix());
			obj.put("imgId", imageDetails.getImageId());
			objArr.put(obj);
			JSONObject albm_Dtls = new JSONObject();
			albm_Dtls.put("imageList", objArr);
			profileObj.put("albmDtls", albm_Dtls);
			
			int packetType = 0;
			if (imageDetails.getImageType() == 2) {
				profileObj.put("imT", imageDetails.getImageType());
				profileObj.put(ApiKeys.action, 63);
				profileObj.put("wOnrT", type);
				packetType = 63;
			} else {
				profileObj.put(ApiKeys.action, 103);
				profileObj.put("imT", 3);
				profileObj.put("wOnrT", type);
				packetType = 103;
			}
			profileObj.put("svcutId", profileType);
			SendData dto = new SendData(packetId, packetType, 4, profileObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Delegates with profile type 0 and service id 0.
	 */
	public static void sendProfileRequest(long userIdentity, boolean isSingle) {
		sendProfileRequest(userIdentity, isSingle, 0, 0);
	}

	/**
	 * Sends action 1103 with entry id and image url. Returns null after printing a JSONException.
	 */
	public static String sendPurchaseProductUsingCashWallet(long entryId,String imgUrl) {
		String packetId="";
		try {
			packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 1103);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.entryId,entryId);
			json.put(ApiKeys.imageUrl,imgUrl);

			SendData dto = new SendData(packetId, 1103, 4,json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		}catch (JSONException e){
			e.printStackTrace();
			return null;
		}return packetId;
	}

	/**
	 * Sends action 223 using the caller's packet id as both packet and call id; the third SendData
	 * argument is 6.
	 */
	public static void sendPushNotificationAck(String packetId) {
		try {
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 223);
			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.callId, packetId);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			SendData dto = new SendData(packetId, 223, 6, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 222 session-less with device id, version "256" and device 2.
	 */
	public static void sendRecoverySuggestionRequest(String logTag, Context context, String recoveryBase, boolean isAdditional) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action, 222);
			rootObject.put(ApiKeys.packageId, packetId);
			rootObject.put("rb", recoveryBase);
			rootObject.put("did", SettingsState.GET_DEVICEID(context));
			rootObject.put(ApiKeys.version, "256");
			rootObject.put(ApiKeys.device, 2);
			rootObject.put("isAdtnl", isAdditional);
			SendData dto = new SendData(packetId, 222, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 205 with the argument under the date key and pending 1.
	 */
	public static void sendRegistrationToServer(String gmailId) {
		String packetID = SettingsState.getRandromPacketId();
		JSONObject object = new JSONObject();
		try {
			object.put(ApiKeys.action, 205);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.date, gmailId);
			object.put(ApiKeys.pending, 1);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			SendData dto = new SendData(packetID, 205, 4, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Picks action 229, 233 or 239 by comparing type with ProfileMenuHelper values. A type
	 * matching none sends no action key and a SendData action of 0.
	 */
	public static void sendRemoveWorkEducationSkillRequest(int type, String id, long profileType) {
		try {
			String packetId = SettingsState.getRandromPacketId ();
			JSONObject profileObj = new JSONObject ();

			int packetType = 0;
			if (type == ProfileMenuHelper.counter) {
				profileObj.put (ApiKeys.action, 229);
				packetType = 229;
			} else if (type == ProfileMenuHelper.typeOne) {
				profileObj.put (ApiKeys.action, 233);
				packetType = 233;
			} else if (type == ProfileMenuHelper.typeTwo) {
				profileObj.put (ApiKeys.action, 239);
				packetType = 239;
			}
			profileObj.put("uuId", id);
			profileObj.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
			profileObj.put (ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck (profileObj, profileType);
			addServiceUtidWithLiveAppCheck(profileObj);
			SendData dto = new SendData (packetId, packetType, 4, profileObj);
			CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace (logTag, e);
		}
	}

	/**
	 * Sends action 1002 with the comment content id added.
	 */
	public static void sendReportCommentSpamRequest(int spamType, int reasonId,
												   String spamId, String contentId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1002);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			dataObject.put("rsnid", reasonId);
			dataObject.put("spmid", spamId);
			dataObject.put(ApiKeys.commentContentId, contentId);
			SendData dto = new SendData(packetId, 1002, 4, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 1002 with spam type, reason id and spam id.
	 */
	public static void sendReportSpamRequest(int spamType, int reasonId,
												String spamId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1002);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			dataObject.put("rsnid", reasonId);
			dataObject.put("spmid", spamId);
			SendData dto = new SendData(packetId, 1002, 4, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 285 session-less with the third SendData argument 10, yet still applies the
	 * live-app svcutId check.
	 */
	public static void sendRequestForCelebrityCategory(String logTag) {
		try {
			String packetID = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 285);
			jsonObject.put(ApiKeys.packageId, packetID);
			addServiceUtidWithLiveAppCheck(jsonObject);
			SendData dto = new SendData(packetID, 285, 10, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 219 session-less. Mode 2 or 3 sends hcd; any other mode sends it and smid. The
	 * unique id is added only when non-empty.
	 */
	public static void sendResetPasswordRequest(String logTag, Context context, String uniqueId, String password, int mode, String fireBaseTokenId, String token, String smsId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action, 219);
			rootObject.put(ApiKeys.packageId, packetId);
			if(uniqueId!=null &&uniqueId.length()>0) {
				rootObject.put(ApiKeys.uniqueUserId, uniqueId);
			}
			rootObject.put(ApiKeys.newPassword, password);
			rootObject.put("did", SettingsState.GET_DEVICEID(context));
			rootObject.put(ApiKeys.version, "256");
			rootObject.put(ApiKeys.device, 2);
			rootObject.put("lt", mode);
			if (mode == 2 || mode == 3) {
				rootObject.put("hcd", fireBaseTokenId);
			} else {
				rootObject.put("it", token);
				rootObject.put("smid", smsId);
			}
			SendData dto = new SendData(packetId, 219, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 3012 with the amount, typeValue 1, sndMd 2 and the method name as rmk. toUtId
	 * is sent only when positive, rid only when not empty.
	 */
	public static String sendRingbitTransferRequest(int amount, String mRingid, long mUtID) {
		String packetId = "";
		try {
			packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 3012);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			json.put(ApiKeys.packageId, packetId);
			if (mUtID > 0) {
				json.put("toUtId", mUtID);
			}

			if (!TextUtils.isEmpty(mRingid)) {
				json.put("rid", mRingid);
			}

			json.put("coinAmount", amount);
			json.put(ApiKeys.typeValue, 1);
			json.put("sndMd", 2);
			json.put("rmk", "sendRingbitTransferRequest");

			SendData dto = new SendData(packetId, 3012,
					13, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return packetId;
	}

    /**
     * Sends search action 34 with pType 10. The serchSpace value goes under searchScope and
     * popularity_type under sv.
     */
    public static void sendSearchCelebrityRequest(String logTag, String text, String searchScope, String schedulePeriod, int popularity_type, int serchSpace) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject rootObject = new JSONObject();
            rootObject.put(ApiKeys.action, 34);
            rootObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            rootObject.put(ApiKeys.packageId, packetId);
            rootObject.put(ApiKeys.schedulePeriod, schedulePeriod);
            rootObject.put(ApiKeys.searchScope, serchSpace);
            rootObject.put("sv", popularity_type);
            rootObject.put("pType", 10);
            addServiceUtidWithLiveAppCheck(rootObject);
            SendData dto = new SendData(packetId, 34, 5, rootObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

	/**
	 * Writes action and packet id into the caller's object and sends it without a session id.
	 */
	public static String sendSessionLessPacket(int action, int priority,  JSONObject json) {
		String packetId = "";
		try {
			packetId = SettingsState.getRandromPacketId();
			json.put(ApiKeys.action, action);
			json.put(ApiKeys.packageId, packetId);
			SendData dto = new SendData(packetId, action, priority, json);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return packetId;
	}

	/**
	 * Uses the owner user table id, while the mobile-number update uses getUserTableId. The catch
	 * takes any Exception, so a failure reading UserHelper or the device id is only logged.
	 */
	public static void sendSessionValidationRequest(String logTag) {
		// Sends action 76 with device code 3, version "256" and apt 8, on the session path
		// although the third SendData argument is 3.
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action,  76);
			rootObject.put(ApiKeys.packageId, packetId);
			rootObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			rootObject.put("utId", UserHelper.getInstance(App.getContext()).getOwnerUserTableId());
			rootObject.put("did", SettingsState.GET_DEVICEID(App.getContext()));
			rootObject.put(ApiKeys.deviceCode, 3);
            rootObject.put(ApiKeys.version, "256");
            rootObject.put("apt", 8);
            SendData dto = new SendData(packetId, 76, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 507 with the setting number and toggle value.
	 */
	public static void sendSettingsUpdatedRequest(int index, boolean isChecked) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 507);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetId);
			object.put("sn", index);
			object.put("tglV", isChecked);
			SendData dto = new SendData(packetId, 507,
					4, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 250. pvtUUID is added whenever non-null, so an empty string is still sent.
	 */
	public static String sendShareListForMediaRequest(String nfid, String contentId, int scroll, int limit, String privacyUUID, long serviceID) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 250);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put(ApiKeys.newsFeedId, nfid);
			dataObject.put("cntntId", contentId);
			dataObject.put(ApiKeys.scrollDirection, scroll);
			dataObject.put("lmt", limit);
			if (privacyUUID != null) {
				dataObject.put("pvtUUID", privacyUUID);
			}
			addServiceUtidWithRoleCheck(dataObject, serviceID);
			SendData dto = new SendData(packetId, 250,
					5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 115 with the same null rule for pvtUUID.
	 */
	public static String sendShareListForStatusRequest(String nfid, int scroll, int limit, String privacyUUID, long serviceID) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 115);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put(ApiKeys.scrollDirection, scroll);
			dataObject.put(ApiKeys.newsFeedId, nfid);
			dataObject.put("lmt", limit);
			if (privacyUUID != null) {
				dataObject.put("pvtUUID", privacyUUID);
			}
			addServiceUtidWithRoleCheck(dataObject, serviceID);
			SendData dto = new SendData(packetId, 115,
					5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 110 for one wall with wOnrT 10 and lmt 10.
	 */
	public static String sendSingleCelebrityNewsfeed(String logTag, long getUserTableId, FeedPivot pivot, int scrollDown) {
		try {
			String randromPacketId = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 110);
			jsonObject.put("wOnrId", getUserTableId);
			jsonObject.put("wOnrT", 10);
			jsonObject.put(ApiKeys.scrollDirection, scrollDown);
			jsonObject.put("lmt", 10);
			jsonObject.put(ApiKeys.packageId, randromPacketId);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (pivot.getTimestamp() != 0)
				jsonObject.put("pvtUUID", pivot.getPivotId());
			addServiceUtidWithLiveAppCheck(jsonObject);
			SendData sendData = new SendData(randromPacketId, 110, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return randromPacketId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 110 with wOnrT taken from type and lmt 10.
	 */
	public static String sendSingleNewsPortalFeedRequest(boolean isSingleLink, FeedPivot pivot, long ownerID,
														 long profileType, int scrollDown, int type) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonobject = new JSONObject();
			jsonobject.put(ApiKeys.action, 110);
			jsonobject.put("wOnrId", ownerID);
			jsonobject.put("wOnrT", type);
			jsonobject.put(ApiKeys.scrollDirection, scrollDown);
			jsonobject.put("lmt", 10);
			jsonobject.put(ApiKeys.packageId, packetId);
			jsonobject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (pivot.getTimestamp() != 0)
				jsonobject.put("pvtUUID", pivot.getPivotId());
			addServiceUtidWithLiveAppCheck(jsonobject);
			SendData sendData = new SendData(packetId, 110,
					5, jsonobject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Sends action 236. utId is added only when isMy is true.
	 */
	public static void sendSkillListRequest(long ownerUtId, boolean isMy, long profileType) {
		try {
			String packetId = SettingsState.getRandromPacketId ();

			JSONObject profileObj = new JSONObject();
			profileObj.put (ApiKeys.action, 236);

			if (isMy) {
				profileObj.put ("utId", ownerUtId);
			}
			profileObj.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
			profileObj.put (ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck (profileObj, profileType);
			addServiceUtidWithLiveAppCheck(profileObj);
			SendData dto = new SendData (packetId, 236, 5, profileObj);
			CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace (logTag, e);
		}
	}

	/**
	 * Sends action 1001; every exception is swallowed without logging.
	 */
	public static void sendSpamListRequest(int spamType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1001);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			SendData dto = new SendData(packetId, 1001, 5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends action 92. nfId and its scroll field are added only for a non-empty nfid. pvtid,
	 * scroll and lmt 10 only for a positive pvtid. JSONException propagates.
	 */
	public static void sendStatusLikeFetchRequest(String nfid, String cntid, int scr, long pvtid, int limtcont, int type, long profileType) throws JSONException {
		String packetId = SettingsState.getRandromPacketId ();
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put (ApiKeys.action, 92);
		jsonObject.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
		jsonObject.put (ApiKeys.packageId, packetId);
		if (!TextUtils.isEmpty (nfid)) {
			jsonObject.put ("nfId", nfid);
			jsonObject.put (ApiKeys.feedScrollDirection, scr);
		}
		jsonObject.put ("actT", type);
		jsonObject.put ("cntntId", cntid);
		if (pvtid > 0) {
			jsonObject.put ("pvtid", pvtid);
			jsonObject.put (ApiKeys.scrollDirection, limtcont);
			jsonObject.put ("lmt", 10);
		}
		addServiceUtidWithRoleCheck (jsonObject, profileType);
		addServiceUtidWithLiveAppCheck(jsonObject);
		SendData dto = new SendData (packetId, 92, 5, jsonObject);
		CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
	}

	/**
	 * Sends action 71 with the argument under schedulePeriod.
	 */
	public static final void sendSyncRequestToServer(String gmailId) {
		try {
			String packetID = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 71);
			jsonObject.put(ApiKeys.packageId, packetID);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObject.put(ApiKeys.schedulePeriod, gmailId);
			SendData dto = new SendData(packetID, 71, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 1013; only the role check can add svcutId.
	 */
	public static void sendUnseenNotificationCount(long serviceId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 1013);
			jsonObject.put(ApiKeys.packageId, packetId);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			addServiceUtidWithRoleCheck(jsonObject, serviceId);
			SendData dtoMain = new SendData(packetId, 1013, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dtoMain);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sends action 501 with the user's own id, device id, transport id and number type.
	 */
	public static void sendUpateForMobileNumberType(String tranId, int numberType) {
		try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 501);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("utId", UserHelper.getInstance(App.getContext()).getUserTableId());
            object.put("did", SettingsState.GET_DEVICEID(App.getContext()));
            object.put(ApiKeys.transportId, tranId);
            object.put(ApiKeys.mobilePhoneType, numberType);
            addServiceUtidWithLiveAppCheck(object);
            SendData dto = new SendData(packetId, 501,
                    4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
	}


    /**
     * Sends action 1034; any exception returns an empty string without logging.
     */
    public static String voteForAgent(String rid, AgentType agentType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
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
            return "";
        }
    }

    /**
     * Sends action 1063 with the follow flag and target id.
     */
    public static void FOLLOW_UNFOLLOW_CELEBRITY(boolean follow, long utId, long svcUtId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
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

    /**
     * Sends action 74 with every map entry under upvc; LinkedHashMap keeps the caller's insertion
     * order.
     */
    public static String sendPrivacyRequest(LinkedHashMap<String, Integer> updateList) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.action, 74);
            packet.put(ApiKeys.packageId, packetId);

            JSONObject privacyLists = new JSONObject();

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

    /**
     * Sends action 97. futId is added only when requestNonfetchedSet is true, albId when non-null,
     * and pvtUUID when not empty.
     */
    public static void sendAllAlbumImageListRequestWithUtid(boolean requestNonfetchedSet, long firstId, int total, String albumId, String pvtUuid, long svcUtid) {

        try {
            // The shared post caches in SettingsState are emptied before the request is built.
            // Earlier cached posts are dropped even if building or sending then fails.
            SettingsState.postsById = new HashMap<>();
            SettingsState.postListCache = new ArrayList<>();
            SettingsState.postsByKey = new HashMap<>();
            SettingsState.postList = new ArrayList<>();

            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();

            if (requestNonfetchedSet) {
                packet.put("futId", firstId);
            }

            if (albumId != null) {
                packet.put("albId", albumId);
            }

            packet.put(ApiKeys.action, 97);
            packet.put("lmt", total);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);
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

    /**
     * Sends action 100 session-less with device data. vc is added only when non-null, and the push
     * token only when present.
     */
    public static String sendVerifyMobileCodeRequestForSignUp(Context context,
                                                              String uniqueUserId, String mDCode, String mobile,
                                                              String verificationCode, int sb) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.uniqueUserId, uniqueUserId);

            packet.put(ApiKeys.action, 100);
            packet.put(ApiKeys.mobileDeviceCode, mDCode);
            packet.put(ApiKeys.mobile, mobile);
            if (verificationCode != null) {
                packet.put("vc", verificationCode);
            }
            packet.put("sb", sb);

            packet.put(ApiKeys.version, "256");
            packet.put(ApiKeys.device, 2);
            packet.put("did", SettingsState.GET_DEVICEID(context));

            packet.put("as", WalletUtils.getApkSource());
            String token = FcmTokenHelper.getFCMToken();
            if (token != null && token.length() > 0) {
                packet.put(ApiKeys.date, token);
            }
            packet.put("mdlNm", Build.MODEL);
            packet.put("osVsn", Build.VERSION.RELEASE);

            SendData sendData = new SendData(packetId, 100, 3, packet);

            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

            return "";

        }
    }

    /**
     * Sends action 218 session-less. The newPassword argument goes out as vc and verificationCode
     * as hcd.
     */
    public static void sendVerifyRecoverdPasscodeRequest(String tag, Context context, String userId, String username, String newPassword, int isTypeChnage, int ln, boolean isAdditional, String verificationCode) {

        try {

            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 218);
            packet.put(ApiKeys.packageId, packetId);
            packet.put("rb", userId);
            packet.put(ApiKeys.uniqueUserId, username);
            packet.put("vc", newPassword);

            packet.put("lt", isTypeChnage);
            packet.put("did", SettingsState.GET_DEVICEID(context));
            packet.put(ApiKeys.version, "256");
            packet.put(ApiKeys.device, 2);
            packet.put("isAdtnl", isAdditional);
            packet.put("hcd", verificationCode);
            packet.put("apt", 8);

            SendData sendData = new SendData(packetId, 218, 3, packet);

            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

        } catch (Exception e) {

            ShareHelper.printStackTrace(tag, e);

        }

    }

    /**
     * Sends action 1100 session-less. idType 1 sends auth token, uid and phone; otherwise a
     * non-null code goes as vc. apt here is the string "8".
     */
    public static String sendVerifyMobileCodeRequestForSignIn(Context context, String uniqueUserId, String mobileDeviceCode, String msisdn, String verificationCode, int sb, int idType, String authToken, String authUid) {

        try {

            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.uniqueUserId, uniqueUserId);

            packet.put(ApiKeys.action, 1100);
            packet.put("sb", sb);
            packet.put("idgt", idType);
            if (idType == 1) {
                packet.put("authToken", authToken);
                packet.put("authUid", authUid);
                packet.put(ApiKeys.mobileDeviceCode, mobileDeviceCode);
                packet.put(ApiKeys.mobile, msisdn);
            } else if (verificationCode != null) {
                packet.put("vc", verificationCode);
            }

            LanguageDTO language = LocaleHelper.getLanguage(context);
            if (language != null) {
                packet.put("lngISO", language.getIsoName());
            }

            packet.put(ApiKeys.deviceCode, 3);
            packet.put("apt", "8");
            packet.put("did", SettingsState.GET_DEVICEID(context));

            SendData sendData = new SendData(packetId, 1100, 3, packet);

            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {

            ShareHelper.printStackTrace(logTag, e);

            return "";

        }

    }

    /**
     * Sends action 234. utId is added only when isMySelf is true.
     */
    public static void sendWorkListRequest(long userId, boolean isMySelf) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 234);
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

    /**
     * Sends action 25 with one caller-chosen key and value, totalHides 1 and the user's own
     * profile type.
     */
    public static String sendUpdateProfileSettingRequest(String key, int value) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            packet.put(ApiKeys.action, 25);

            packet.put(ApiKeys.packageId, packetId);

            packet.put(key, value);

            packet.put(ApiKeys.totalHides, 1);

            packet.put("pType", UserHelper.getInstance(App.getContext()).getUserProfileType());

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

    /**
     * Sends action 631. serviceType goes out as ut, orderId as rmk and stickerId as tranId, each
     * string only when not empty.
     */
    public static String updateServiceOrderList(int serviceType, long serviceId, String orderId, String stickerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 631);
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            packet.put("ut", serviceType);
            packet.put(ApiKeys.serviceId, serviceId);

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
            return "";
        }
    }

    /**
     * Sends profile update action 25. Each fields[i] indexes SettingsState.profileFieldKeys with
     * values[i] as its value. The values are also recorded under the packet id in
     * NewProfileAboutActivity before sending.
     */
    public static String sendUpdateRequest(String tag, int filedsCount, int[] fields, String[] values, ArrayList<Integer> bdayList, ArrayList<Integer> annDaysList, int updateProfileType, long svcUtId) {

        try {

            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();
            HashMap<Integer, String> clientIdByName = new HashMap<>();

            // Page-like types nest the fields under pDTO and send no count.
            if (updateProfileType == 3 || BasicProfile.isServiceTypePage(updateProfileType) || updateProfileType == 10 || updateProfileType == 40 || updateProfileType == 5 || updateProfileType == 6) {

                JSONObject packetToSend = new JSONObject();

                // fields[i] indexes SettingsState.profileFieldKeys and values[i] holds its value, so
                // filedsCount must not exceed either array's length. A repeated field index keeps
                // the last value, both in the packet and in clientIdByName.
                for (int i = 0; i < filedsCount; i++) {

                    packetToSend.put(SettingsState.profileFieldKeys[fields[i]], values[i]);
                    clientIdByName.put(fields[i], values[i]);

                }

                if (BasicProfile.isServiceTypePage(updateProfileType)) {
                    packetToSend.put("pId", svcUtId);
                    packetToSend.put("type", updateProfileType);
                }

                packet.put("pDTO", packetToSend);

            } else {

                for (int i = 0; i < filedsCount; i++) {

                    packet.put(SettingsState.profileFieldKeys[fields[i]], values[i]);
                    clientIdByName.put(fields[i], values[i]);

                }

                // Birthday and anniversary lists need at least three entries; each present list
                // adds 4 to the count. Example: 2 fields plus both lists send totalHides 10.
                if (bdayList != null && bdayList.size() > 0) {
                    packet.put(ApiKeys.birthday, bdayList.get(0));
                    packet.put("bMnth", bdayList.get(1));
                    packet.put("bYr", bdayList.get(2));
                    packet.put("byPvc", false);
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

    /**
     * Sends action 1012 with the album's cover url and size.
     */
    public static void sendUpdateAlbumCoverImageRequest(String tag, AlbumDTO albumDTO, long svcUtId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1012);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("mdaT", albumDTO.getMediaType());
            jobj.put("albId", albumDTO.getAlbId());
            jobj.put("cvrURL", albumDTO.getCvImgWithoutPrefix());
            jobj.put(ApiKeys.imageHeight, albumDTO.getImgHight());
            jobj.put(ApiKeys.imageWidth, albumDTO.getImgWidth());
            addServiceUtidWithLiveAppCheck(jobj);
            addServiceUtidWithRoleCheck(jobj, svcUtId);
            SendData sendData = new SendData(packetId, 1012, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    /**
     * Sends action 256; utId is omitted when it is the user or one of the user's pages.
     */
    public static void sendMediaAlbumListRequest(String tag, long utId, int mediaType, String orderId, int limit, long svUtid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 256);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("mdaT", mediaType);
            if (!TextUtils.isEmpty(orderId)) {
                jobj.put("pvtUUID", orderId);
            }
            jobj.put("lmt", limit);
            if (!UserHelper.getInstance(App.getContext()).isMySelfOrPage(utId)) {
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

    /**
     * Sends action 204 with pType 1; utId only when positive. The id is returned even after a
     * logged failure.
     */
    public static String sendUserDetailsRequest(long contactId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 204);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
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

    /**
     * Sends action 204 with pType 1. A mobile lacking the "21" prefix gets it. Example: "555"
     * becomes "21555", while "21555" is unchanged.
     */
    public static String sendUserDetailsRequest(long contactId, String mobile) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();

            packet.put(ApiKeys.action, 204);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            if (contactId > 0) {
                packet.put("utId", contactId);
            }
            if (!TextUtils.isEmpty(mobile)) {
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

    /**
     * Sends action 184 with rtCntntType 1001 and actT 2. imageId goes out as nfId, albumId as
     * cntntId, mediaType as wOnrT and actionType as typeKey.
     */
    public static void sendLikeUnlikeImageUpdate(String imageId, String albumId, int mediaType, int actionType, int likeUnlike, long svcUtId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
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
     * Puts the user's own id as svcutId only when the app is the live type, replacing any value
     * already there.
     */
    public static void addServiceUtidWithLiveAppCheck(JSONObject packet) throws JSONException {
        if (AppUtils.isAppTypeRingIdLive()) {
            packet.put("svcutId", UserHelper.getInstance(App.getContext()).getUserTableId());
        }
    }

    /**
     * Sends action 1002; the second argument goes out as rsnid.
     */
    public static void sendReportSpamRequest(int spamType, int ringId, String spamId, long svcUtId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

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

    /**
     * Sends action 296; the first argument is only the log tag. A null list removes its key.
     */
    public static void sendNewsportalFollowCatagoryIds(String packetIdValue, ArrayList<String> subIdsList, ArrayList<String> unsubIdsList, long contactId, int followingId, int pType, long svcUtId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject packet = new JSONObject();
            packet.put("utId", contactId);
            packet.put(ApiKeys.action, 296);
            packet.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packet.put(ApiKeys.packageId, packetId);
            packet.put(ApiKeys.subscriptionType, followingId);
            packet.put("pType", pType);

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

            ShareHelper.printStackTrace(packetIdValue, e);

        }

    }

    /**
     * Sends action 95 with utId when hasUserTableID is true. Otherwise it sends action 21, with
     * svcutId and pType for a nonzero id other than the user's own. The live-app check then may
     * replace svcutId, and pType with the user's own profile type.
     */
    public static void sendProfileRequest(long userTableId, boolean hasUserTableID, int profileType, long serviceUtid) {
        try {

            String packetId = SettingsState.getRandromPacketId();

            JSONObject packet = new JSONObject();
            int apiAction = 21;
            if (hasUserTableID) {
                packet.put(ApiKeys.action, 95);
                packet.put("utId", userTableId);
                addServiceUtidWithLiveAppCheck(packet);
                apiAction = 95;
            } else {
                packet.put(ApiKeys.action, 21);

                if (serviceUtid != 0 && serviceUtid != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    packet.put("svcutId", serviceUtid);
                    packet.put("pType", profileType);
                }
                addServiceUtidWithLiveAppCheck(packet);
                if (AppUtils.isAppTypeRingIdLive()) {
                    packet.put("pType", UserHelper.getInstance(App.getContext()).getUserProfileType());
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

    /**
     * Sends action 45 with the banner location. This is distinct from the 145 sent by
     * sendHomeFeedNewBannerSettings.
     */
    public static String sendHomeFeedBannerSettings(int bannerLocation) {
        try {
            String packetId = SettingsState.getRandromPacketId();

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
