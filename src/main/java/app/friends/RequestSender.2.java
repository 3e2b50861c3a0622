package app.friends;
import android.text.TextUtils;

import actions.CommunicationProvider;
import app.messages.SendData;

import com.google.android.gms.maps.model.LatLng;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.UrlMeta;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.PacketUtils;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.ringme.ContactItem;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * creates request packages and send them.
 *
 **/

public class RequestSender {
    /**
     * Default tag for methods that take no tag. sendPageSubWithCategory's logTag parameter shadows
     * it.
     */
    static String logTag = "MakeServerRequest";

    /**
     * Builds action 296 carrying subscribe and unsubscribe id lists for a page. Any exception is
     * logged under the caller's tag and nothing is sent.
     */
    public static void sendPageSubWithCategory(final String logTag, ArrayList<String> subIds, ArrayList<String> unSubIds, long pageUserTableId, int subscriptionType, int pType, boolean hasEditorialPrivilege, long parentUtid) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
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
                // With org.json, putting a null value removes the key. So a null list leaves the
                // key out of the packet, while an empty list sends an empty array.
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
     * The caller supplies the packet id. A null contact list throws inside the try and is only
     * logged, so nothing is sent.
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
     * Only consecutive entries with the same name are merged. For [A:111, A:222, B:333, A:444]
     * this sends A "111,222", then B "333", then A "444". Callers should sort by name if they want
     * one entry per name. An empty list sends an empty contacts array. Names are compared with
     * equals, so each getName() must be non-null. Only JSONException is caught here; any other
     * runtime exception reaches the caller.
     */
    public static void sendPhoneContactSyncRequest(List<ContactItem> list, boolean userOnly) {
        try {
            String packetId = PacketUtils.getRandromPacketId();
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
                // j equals list.size() only when the inner scan reached the end, so the outer loop
                // stops. Otherwise i jumps to the first entry with a different name, and no entry
                // is visited twice.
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
     * Reuses the given packet id when non-null, otherwise generates one. Returns the id used, or
     * null if building or sending threw. imageUrl and thumbImageURL must be non-null; a null one
     * throws, is caught and yields null.
     */
    public static String sendPostCommentRequest(final String tag, String NFID, StatusAndTaggedFriendsDto statusDto, String imageUrl, int imageType, String thumbImageURL, long duration, int wallOwnerType, int feedType, String contentId, int privacy, long pageUtid, String packetId, long parentUtid) {
        try {
            String packetIdC;
            if (packetId != null) {
                packetIdC = packetId;
            } else {
                packetIdC = PacketUtils.getRandromPacketId();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nfId", NFID);
            jsonObject.put(ApiKeys.ACTION, 181);
            if (!imageUrl.equalsIgnoreCase("")) {
                jsonObject.put("url", imageUrl);
            }

            jsonObject.put("uType", imageType);

            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetIdC);

            // A null status is replaced on the caller's dto itself, not only in the packet.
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

            // A whitespace-only thumbnail URL is treated as absent.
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
            // The content id is sent only for feed types 2, 5 and 8, and only when non-empty.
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
     * Sends action 181 with "actT" 2, while sendPostCommentRequest uses 1. Returns the packet id
     * used, or null if an exception was caught. imageUrl must be non-null.
     */
    public static String sendPostImageCommentUpdate(StatusAndTaggedFriendsDto statusDto, String nfId, String contentId, String albumId, String imageUrl, int imageType, String thumbImageURL, long duration, int wallOwnerType, int typeKey, int relatedContentType, int privacy, long pageUtid, String packetId, long parentUtid) {
        try {
            String packetIdC;
            if (packetId != null) {
                packetIdC = packetId;
            } else {
                packetIdC = PacketUtils.getRandromPacketId();
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.ACTION, 181);
            jsonObject.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.PACKET_ID, packetIdC);

            // As in the comment request, a null status is replaced on the caller's dto.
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
            // Related content type 1001 identifies the target by feed id and feed type. Any other
            // type identifies it by album id.
            if (relatedContentType == 1001) {
                jsonObject.put("nfId", nfId);
                jsonObject.put(ApiKeys.FEED_TYPE_KEY, typeKey);
            } else {
                jsonObject.put("albId", albumId);
            }
            // Unlike the comment request, the thumbnail is always put. A null value leaves the key
            // out.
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
     * Unlike the other senders, this one does not catch JSONException; it passes to the caller.
     * Returns the generated packet id once the packet is handed to the communication provider.
     */
    public static String sendPostStatusRequest(
            int action, int feedTypeKey, StatusAndTaggedFriendsDto statusDto, Profile profile, String location,
            String NFID, long gId, String groupName, int validity, ArrayList<ImageDto> imageDtos, UrlMeta urlMeta,
            ArrayList<UploadingMedia> mediaDtos, LatLng latLng, ArrayList<Long> restrictedFriendList, ArrayList<Integer> privacyValues,
            int pivotValueCount, ArrayList<String> contentIds, AlbumDTO albumDTO, long sfwonrid, LiveScheduleDateDto liveScheduleDateDto, int ownerFlag, long ownerUtid) throws JSONException {

        // With no profile, the wall owner type defaults to 1 and no wOnrId is sent from the
        // profile.
        int profileType = 1;
        if (profile != null) {
            profileType = profile.getProfileType();
        }

        String packetId = PacketUtils.getRandromPacketId();

        JSONObject jsObj = new JSONObject();
        jsObj.put(ApiKeys.ACTION, action);
        jsObj.put(ApiKeys.PACKET_ID, packetId);
        jsObj.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());

        jsObj.put("wOnrT", profileType);
        if (profile != null) {
            jsObj.put("wOnrId", profile.getUserTableId());
        }
        // Profile types 5 and 40 also carry the current user's id as "gstId".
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
        // Validity is sent as a string, e.g. 7 becomes "7".
        jsObj.put("vldt", "" + validity);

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
        if (imageDtos != null && imageDtos.size() > 0) {
            JSONObject albumImageInfoObject = new JSONObject();
            JSONArray imageUrls = new JSONArray();
            int imgCount = 1;
            int lastValue = 1;
            for (ImageDto imageDto : imageDtos) {
                JSONObject imageUrlObj = new JSONObject();
                if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                    if (!TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                        // Serial numbers continue from the album's last serial, one per image in
                        // list order. With getLastSerialNumber() 10 and three images, "sl" is 11,
                        // 12 and 13, and "lstSl" below stays 10. They are only set when the album
                        // has both a name and an id.
                        lastValue = (albumDTO.getLastSerialNumber() + imgCount);
                        imageUrlObj.put("sl", lastValue);
                        imgCount++;
                    }
                }
                if (!TextUtils.isEmpty(imageDto.getImageId())) {
                    imageUrlObj.put(ApiKeys.IMAGE_ID, imageDto.getImageId());
                } else {
                    imageUrlObj.put(ApiKeys.IMAGE_URL, imageDto.getImageUrlWithoutPrefix());
                    imageUrlObj.put(ApiKeys.IMAGE_CAPTION, imageDto.getCaption());
                    imageUrlObj.put(ApiKeys.IMAGE_HEIGHT, imageDto.getImageHeight());
                    imageUrlObj.put(ApiKeys.IMAGE_WIDTH, imageDto.getImageWidth());
                    // For an album that has a name but no id yet, each image sent by URL
                    // overwrites the album-level height and width. The last such image in the list
                    // wins.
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
            // A new album (name but no id) takes the first image's URL as its cover. Its size
            // check is already guaranteed by the enclosing condition.
            if (albumDTO != null && TextUtils.isEmpty(albumDTO.getAlbId()) && !TextUtils.isEmpty(albumDTO.getAlbn()) && imageDtos.size() > 0) {
                albumImageInfoObject.put("cvrURL", imageDtos.get(0).getImageUrlWithoutPrefix());
            }
            if (albumDTO != null && !TextUtils.isEmpty(albumDTO.getAlbn()) && !TextUtils.isEmpty(albumDTO.getAlbId())) {
                albumImageInfoObject.put("lstSl", albumDTO.getLastSerialNumber());
            }
            albumImageInfoObject.put("imT", "1");

            jsObj.put("albmDtls", albumImageInfoObject);
        }

        // When contentIds is non-null, no media album is built and only the id list below is sent.
        // An empty list still sends an empty "cntntIDLst".
        if ((feedTypeKey == 5 || feedTypeKey == 6 || feedTypeKey == 7) && contentIds == null) {

            JSONObject albumAudioInfo = new JSONObject();
            albumAudioInfo.put("mdaT", 1);
            JSONArray lsong_strimUrls = new JSONArray();
            JSONArray tagArray = new JSONArray();
            // Tags are read from the first item only. They are attached to every item and to the
            // packet itself. mediaDtos must be non-null here, and every element must be an
            // UploadingAudioItem, or the cast throws.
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
                // thumbImage holds the first non-blank thumbnail in the list. Once it is found,
                // this item and every later item get MEDIA_HEIGHT and MEDIA_WIDTH. Earlier items
                // without a thumbnail do not.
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
            // The cover URL is sent only when the album has no id, i.e. when the album is being
            // created by this post.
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
            // Same rule as the audio branch: tags come from the first item only, and every element
            // must be an UploadingVideoDto.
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
                // For video, "tih" and "tiw" carry the video's own dimensions, not the
                // thumbnail's.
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


        if (contentIds != null) {
            JSONArray contentArray = new JSONArray();
            for (String id : contentIds) {
                contentArray.put(id);
            }
            jsObj.put("cntntIDLst", contentArray);
        }

        // Location is sent only with coordinates. A null location name leaves "lctn" out of the
        // nested object.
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

        if (liveScheduleDateDto != null) {
            jsObj.put(ApiKeys.LIVE_SCHEDULED, 1);
            JSONObject liveObject = new JSONObject();
            liveObject.put(ApiKeys.liveStartTime, liveScheduleDateDto.getUtcTime());
            jsObj.put("live", liveObject);
            // A scheduled live post always overwrites the wOnrId set from the profile. With
            // ownerFlag 1 it becomes ownerUtid, otherwise the current user's id. These puts must
            // stay after the profile block, or the profile value would win.
            if (ownerFlag == 1) {
                // set owner id
                jsObj.put("wOnrId", ownerUtid);
            } else {
                jsObj.put("wOnrId", UserHelper.getInstance(App.getContext()).getUserTableId());
            }
        } else {
            // Without a live schedule, wOnrId is replaced only when ownerFlag is 1. Otherwise the
            // profile's id, if any, stays.
            if (ownerFlag == 1) {
                //set owner id
                jsObj.put("wOnrId", ownerUtid);
            }
        }

        // Shares (action 191) never carry "fpvc".
        if (action != 191 && pivotValueCount > 0) {
            jsObj.put("fpvc", pivotValueCount);
        }

        SendData sendData = new SendData(packetId, action, 4, jsObj);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        return packetId;
    }


    /**
     * Wraps one key and value in a one-entry map and delegates to the map overload.
     */
    public static String sendPrivacyRequest(String keys, int values) {
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put(keys, values);
        return sendPrivacyRequest(map);
    }


    public static String sendProfessionSuggestionList(String search) {
        // The packet id is created before the try, so it is returned even when building or sending
        // the packet fails.
        String packetId = PacketUtils.getRandromPacketId();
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

}
