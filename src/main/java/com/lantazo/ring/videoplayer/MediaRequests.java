/*
 * Builds JSON request packets for media items, albums, hashtag and media searches, trending lists,
 * view counts, likes and comments, and hands each to the shared communication provider; it also
 * turns a media content JSON object into a MediaDTO. Every sender follows the same sequence: pick
 * a packet id, write action, session id and package id, add the request fields, let RequestSender
 * add its service ids, then wrap the object in SendData and send it. The action number appears
 * twice, in the JSON and in the SendData constructor, and the two must change together. JSON
 * errors are caught inside each method, so nothing is thrown to callers; id-returning senders hand
 * back the packet id, or an empty string or null when building fails.
 */
package com.lantazo.ring.videoplayer;

import android.text.TextUtils;

import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import actions.CommunicationProvider;
import app.friends.RequestSender;
import app.messages.SendData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds media request packets (actions 181..1189) and hands them to the communication provider.
 */
public class MediaRequests {
	
	/**
	 * Requests details of one media item (action 262) by content id and host user-table id; if
	 * building the JSON throws, the stack trace is printed and no packet is sent.
	 */
	public static void sendMediaContentDetailsRequest(String TAG, String mediaId, long hostUtId, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.action, 262);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put("cntntId", mediaId);
			reqObjSelf.put("utId", hostUtId);
			// Both RequestSender helpers receive the finished object, and only the second one
			// receives liveUT.
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 262, 5, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Always returns a non-null MediaDTO: a null input gives an untouched new DTO, and if a
	 * getString call throws part way, the fields set before it are kept and the rest stay at their
	 * defaults.
	 */
	public static MediaDTO processMediaContentJSON(JSONObject jObjData) {
		MediaDTO mediaData = new MediaDTO();
		if (jObjData != null) {
			try {
				// mediaId is set only when cntntId is present, so a missing key leaves the DTO's
				// own default instead of the empty string optString would return.
				if (jObjData.has("cntntId")) {
					mediaData.setMediaId(jObjData.optString("cntntId"));
				}

				// The opt getters never throw: a missing key yields 0, 0L or an empty string, so
				// these fields are always assigned.
				mediaData.setMediaType(jObjData.optInt("mdaT"));
				mediaData.setAlbumId(jObjData.optString("albId"));
				mediaData.setAlbumName(jObjData.optString("albn"));

				// A missing or empty title falls back to the localized untitled string; for
				// example {"ttl":""} gives the untitled text and {"ttl":"Song"} gives Song.
				if (jObjData.has("ttl") && !TextUtils.isEmpty(jObjData.getString("ttl"))) {
					mediaData.setTitle(jObjData.optString("ttl"));
				} else {
					mediaData.setTitle(App.getContext().getResources().getString(R.string.title_untitled));
				}

				// Same fallback rule as the title, using the unknown-artist resource string.
				if (jObjData.has("artst") && !TextUtils.isEmpty(jObjData.getString("artst"))) {
					mediaData.setArtist(jObjData.optString("artst"));
				} else {
					mediaData.setArtist(App.getContext().getResources().getString(R.string.artist_unknown));
				}

				mediaData.setUtid(jObjData.optLong("utId"));
				mediaData.setDuration(jObjData.optLong("drtn"));

				mediaData.setStreamUrl(jObjData.optString("strmURL"));
				mediaData.setThumbImageUrl(jObjData.optString("thmbURL"));
				mediaData.setThumbImageHeight(jObjData.optInt("tih"));
				mediaData.setThumbImageWidth(jObjData.optInt("tiw"));

				// Counts and per-user flags are read through ApiKeys constants; the key string
				// each constant holds, not its name, decides which response field reaches which
				// setter, so these lines must follow the response format.
				mediaData.setTotalComments(jObjData.optInt(ApiKeys.countryCode));
				mediaData.setTotalLikes(jObjData.optInt(ApiKeys.likeCount));
				mediaData.setTotalShares(jObjData.optInt(ApiKeys.newsStatus));

				mediaData.setIsIComment(jObjData.optInt(ApiKeys.imageCount));
				mediaData.setIsILike(jObjData.optInt(ApiKeys.itemList));
				mediaData.setIsIShare(jObjData.optInt(ApiKeys.isEnabled));
				
				mediaData.setTotalViews(jObjData.optInt(ApiKeys.account));
				mediaData.setMediaPrivacy(jObjData.optInt("mpvc"));
				mediaData.setLastSerial(jObjData.optInt("lstSl"));
				mediaData.setSerial(jObjData.optInt("sl"));
				mediaData.setPageId(jObjData.optLong("pId"));
				mediaData.setFullName(jObjData.optString(ApiKeys.fileName));
				mediaData.setOwnerProfileImage(jObjData.optString(ApiKeys.profileImage));

				// Hashtags are copied into a new String array only when the array exists and is
				// non-empty, so setHashTagList is never called for a missing or empty list; for
				// example ["a","b"] becomes a two-element array.
				JSONArray hashtagArray = jObjData.optJSONArray(ApiKeys.hashtagList);

				if (hashtagArray != null && hashtagArray.length() > 0) {
					String[] hashTagList = new String[hashtagArray.length()];

					for (int i = 0; i < hashtagArray.length(); i++) {
						hashTagList[i] = hashtagArray.getString(i);
					}

					mediaData.setHashTagList(hashTagList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mediaData;
	}
	
	/**
	 * Hashtag content request (action 279): the hashtag text goes under ApiKeys.hostName and lmt
	 * carries the page size.
	 */
	public static void sendHashContentDetailsRequest(String hashId, String hashValue, String pvtUUID, int refresh, int limit, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 279);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put(ApiKeys.hostName, hashValue);
			// TextUtils.isEmpty treats null and "" alike, so the pvtUUID key is left out in both
			// cases.
			if(pvtUUID != null && !TextUtils.isEmpty(pvtUUID)) {
				reqObjSelf.put("pvtUUID", pvtUUID);
			}
			reqObjSelf.put("lmt", limit);
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 279, 5, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Media search (action 277). searchKeyword goes under the schedulePeriod key, and JSONObject.put
	 * with a null value removes the key instead.
	 */
	public static void sendMediaSearchRequest(String logTag, boolean fromMember, int limit, String searchKeyword, long liveUserId){
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject reqObj = new JSONObject();
			reqObj.put(ApiKeys.fromMember, fromMember);
			reqObj.put(ApiKeys.packageId, packetId);
			reqObj.put(ApiKeys.schedulePeriod, searchKeyword);
			reqObj.put(ApiKeys.action, 277);
			reqObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObj);
			RequestSender.addServiceUtidWithRoleCheck(reqObj, liveUserId);
			SendData sendData = new SendData(packetId, 277, 5, reqObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Media content search (action 278): suggestion, schedulePeriod, state and lmt go alongside
	 * the common action, session and package fields.
	 */
	public static void sendMediaContentSearchRequest(String TAG, int suggestion, String schedulePeriod, int state, int offset, int limit, long liveUserId){
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject reqObj = new JSONObject();
			reqObj.put(ApiKeys.packageId, packetId);
			reqObj.put(ApiKeys.suggestion, suggestion);
			reqObj.put(ApiKeys.schedulePeriod, schedulePeriod);
			reqObj.put(ApiKeys.state, state);
			reqObj.put("lmt", limit);
			reqObj.put(ApiKeys.action, 278);
			reqObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObj);
			RequestSender.addServiceUtidWithRoleCheck(reqObj, liveUserId);
			SendData sendData = new SendData(packetId, 278, 5, reqObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Trending media request (action 281) with only the common fields; unlike the other senders it
	 * applies only the live-app helper and has no live user-table id to pass on.
	 */
	public static void sendTrendingMediaRequest(String pvtUUID) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 281);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			SendData sendData = new SendData(pakId, 281, 5, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update request (action 259): the editable media fields are nested under mdaCntntDTO, with
	 * utId taken from hostId, not from the DTO. Returns the packet id, or an empty string when
	 * building the JSON fails.
	 */
	public static String sendMediaContentUpdateRequest(String TAG, MediaDTO mediaData, long hostId, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 259);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			JSONObject dataObj = new JSONObject();

			// JSONObject.put with a null value drops the key, so any null string on the DTO is
			// simply absent from mdaCntntDTO.
			dataObj.put("cntntId", mediaData.getMediaId());
			dataObj.put("strmURL", mediaData.getStreamUrl());
			dataObj.put("albId", mediaData.getAlbumId());
			dataObj.put("thmbURL", mediaData.getThumbImageUrl());
			dataObj.put("ttl", mediaData.getTitle());
			dataObj.put("artst", mediaData.getArtist());
			dataObj.put("drtn", mediaData.getDuration());
			dataObj.put("utId", hostId);
			dataObj.put("mdaT", mediaData.getMediaType());
			dataObj.put("tih", mediaData.getThumbImageHeight());
			dataObj.put("tiw", mediaData.getThumbImageWidth());

			reqObjSelf.put("mdaCntntDTO", dataObj);

			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 259, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Album change request (action 258): the outer object carries the media's current albId and
	 * owner id, while mdaCntntDTO carries the media fields plus the target album.
	 */
	public static String sendUpdateMediaAlbumRequest(String logTag, MediaDTO mediaDTO, String albumId, String albumName, long liveUT) {
		try {
			ShareHelper.errorLog(logTag, "sendUpdateMediaAlbumRequest "+logTag);
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 258);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put("albId", mediaDTO.getAlbumId());
			reqObjSelf.put("onrId", mediaDTO.getOwnerId());
			JSONArray totalArray = new JSONArray();
			JSONObject reqObjBatch = new JSONObject();
			reqObjBatch.put("cntntId", mediaDTO.getMediaId());
			reqObjBatch.put("mdaT", mediaDTO.getMediaType());
			reqObjBatch.put("strmURL", mediaDTO.getStreamUrl());
			reqObjBatch.put("thmbURL", mediaDTO.getThumbImageUrl());
			reqObjBatch.put("drtn", mediaDTO.getDuration());
			// A non-empty albumId wins; albumName is used only when albumId is empty, and with
			// both empty the inner object gets no album key. Example: albumId "" and albumName
			// "Trips" puts albn "Trips".
			if (!TextUtils.isEmpty(albumId)) {
				reqObjBatch.put("albId", albumId);
			} else if (!TextUtils.isEmpty(albumName)) {
				reqObjBatch.put("albn", albumName);
			}
			reqObjBatch.put("ttl", mediaDTO.getTitle());
			reqObjBatch.put("tiw", mediaDTO.getThumbImageWidth());
			reqObjBatch.put("tih", mediaDTO.getThumbImageHeight());
			reqObjSelf.put("mdaCntntDTO", reqObjBatch);
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 258, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * View count request (action 272); returns nothing, so the caller cannot learn the packet id.
	 */
	public static void sendMediaViewCountRequest(String TAG, String newsfeedid, String cntntId, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.action, 272);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put(ApiKeys.packageId, pakId);
			// newsFeedId is attached only for a non-empty id, so the packet can carry just
			// cntntId.
			if(!TextUtils.isEmpty(newsfeedid)){
				reqObjSelf.put(ApiKeys.newsFeedId, newsfeedid);
			}
			reqObjSelf.put("cntntId", cntntId);
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 272, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like request (action 184): rtCntntType carries isSelfFeed, and when it equals 1001 the feed
	 * id, wOnrT and typeKey are sent, otherwise albId alone locates the item. actT is fixed at 3.
	 * Here the role-check helper runs before the live-app helper, the reverse of the senders
	 * above.
	 */
	public static void sendLikeRequest(String TAG, String feedId, String imgId, String song, int like, int type, int compareId, int isSelfFeed, int currentActionType, long liveUT){
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject reqBodyObj = new JSONObject();
			reqBodyObj.put(ApiKeys.action, 184);
			reqBodyObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqBodyObj.put(ApiKeys.packageId, packetId);
			reqBodyObj.put("lkd", like);
			
			reqBodyObj.put("cntntId" ,song);
			reqBodyObj.put("rtCntntType", isSelfFeed);
			if(isSelfFeed == 1001){
				reqBodyObj.put(ApiKeys.newsFeedId, feedId);
				reqBodyObj.put("wOnrT", type);
				reqBodyObj.put(ApiKeys.typeKey, compareId);
			} else {
				reqBodyObj.put("albId", imgId);
			}
			reqBodyObj.put("mdaT", currentActionType);
			reqBodyObj.put("actT", 3);
			RequestSender.addServiceUtidWithRoleCheck(reqBodyObj, liveUT);
			RequestSender.addServiceUtidWithLiveAppCheck(reqBodyObj);
			SendData sendData = new SendData(packetId, 184, 4, reqBodyObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Comment request (action 181). When orgPakId is non-null it becomes the packet id and is
	 * returned unchanged; otherwise a fresh id is drawn and returned.
	 */
	public static String sendImageCommentRequest(String TAG, String feedId, String imgId, StatusAndTaggedFriendsDto status, String song, String url, int mood, String thumb, long duration, int type, int compareId, int isSelfFeed, int currentActionType, int currentPrivacy, long hostUTiD, String orgPakId, long liveUT) {
		try{
			String pakId = "";
			if(orgPakId != null) {
				pakId = orgPakId;
			} else {
				pakId = SettingsState.getRandromPacketId();
			}
			
			JSONObject jobj = new JSONObject();
			jobj.put(ApiKeys.action, 181); 
			jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jobj.put(ApiKeys.packageId, pakId);
			// url and thumb are dereferenced directly, so null for either throws
			// NullPointerException, which the broad catch turns into a null return; an empty url
			// or a blank thumb only omits its key.
			if (!url.equalsIgnoreCase("")) jobj.put("url", url); 
			if(mood>0) jobj.put("uType", mood);
			jobj.put("rtCntntType", isSelfFeed);
			if(isSelfFeed == 1001){
				ShareHelper.debugLog("nfid hereee", ""+feedId);
				jobj.put(ApiKeys.newsFeedId, feedId);
				jobj.put(ApiKeys.typeKey, compareId);
				
			} else {
				jobj.put("albId", imgId); 
			}
			if(duration > 0) jobj.put("drtn", duration);
			// actT is 2 here; sendMediaCommentRequest builds the same packet with actT 3, and that
			// value is the only difference between the two methods.
			jobj.put("actT", 2);
			jobj.put("mdaT", currentActionType);
			// A null status text is replaced on the caller's own DTO, so the comment key is always
			// written, possibly as an empty string.
			if(status.getStatus() == null) status.setStatus(""); 
			jobj.put(ApiKeys.comment, status.getStatus()); 
			// Each tagged friend becomes an object holding its start index under ApiKeys.position
			// and its user-table id under utId, collected in cmnTgLst; with no tags the key is
			// omitted.
			if(status.hasTaggedFriends()) {
				JSONArray frndArray = new JSONArray();
				JSONObject frndArrayobj;
				for (FriendTagInfo tg : status.getStatusFriendTagInfoDTOs()) {
					frndArrayobj = new JSONObject();
					frndArrayobj.put(ApiKeys.position, tg.getStartIndex());
					frndArrayobj.put("utId", tg.getUserTableId());
					frndArray.put(frndArrayobj);
				}
				jobj.put("cmnTgLst", frndArray);
			}
			jobj.put("cntntId", song); 
			if (!thumb.trim().equalsIgnoreCase("")) jobj.put("thmbUrl", thumb);	
			jobj.put("utId", hostUTiD);
			jobj.put("pvc", currentPrivacy);
			jobj.put("wOnrT", type);
			RequestSender.addServiceUtidWithRoleCheck(jobj, liveUT);
			RequestSender.addServiceUtidWithLiveAppCheck(jobj);
			SendData sendData = new SendData(pakId, 181, 4, jobj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
			return null;
		}
	}
	
	/**
	 * Same packet as sendImageCommentRequest except actT 3; a change to either method normally has
	 * to be made in both.
	 */
	public static String sendMediaCommentRequest(String TAG, String feedId, String imgId, StatusAndTaggedFriendsDto status, String song, String url, int mood, String thumb, long duration, int type, int compareId, int isSelfFeed, int currentActionType, int currentPrivacy, long hostUTiD, String orgPakId, long liveUT) {
		try{
			String pakId = "";
			if(orgPakId != null) {
				pakId = orgPakId;
			} else {
				pakId = SettingsState.getRandromPacketId();
			}
			
			JSONObject jobj = new JSONObject();
			jobj.put(ApiKeys.action, 181); 
			jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jobj.put(ApiKeys.packageId, pakId);
			if (!url.equalsIgnoreCase("")) jobj.put("url", url); 
			if(mood>0) jobj.put("uType", mood);
			jobj.put("rtCntntType", isSelfFeed);
			if(isSelfFeed == 1001){
				ShareHelper.debugLog("nfid hereee", ""+feedId);
				jobj.put(ApiKeys.newsFeedId, feedId);
				jobj.put(ApiKeys.typeKey, compareId);
				
			} else {
				jobj.put("albId", imgId); 
			}
			if(duration > 0) jobj.put("drtn", duration);
			jobj.put("actT", 3);
			jobj.put("mdaT", currentActionType);
			if(status.getStatus() == null) status.setStatus(""); 
			jobj.put(ApiKeys.comment, status.getStatus()); 
			if(status.hasTaggedFriends()) {
				JSONArray frndArray = new JSONArray();
				JSONObject frndArrayobj;
				for (FriendTagInfo tg : status.getStatusFriendTagInfoDTOs()) {
					frndArrayobj = new JSONObject();
					frndArrayobj.put(ApiKeys.position, tg.getStartIndex());
					frndArrayobj.put("utId", tg.getUserTableId());
					frndArray.put(frndArrayobj);
				}
				jobj.put("cmnTgLst", frndArray);
			}
			jobj.put("cntntId", song); 
			if (!thumb.trim().equalsIgnoreCase("")) jobj.put("thmbUrl", thumb);	
			jobj.put("utId", hostUTiD);
			jobj.put("pvc", currentPrivacy);
			jobj.put("wOnrT", type);
			RequestSender.addServiceUtidWithRoleCheck(jobj, liveUT);
			RequestSender.addServiceUtidWithLiveAppCheck(jobj);
			SendData sendData = new SendData(pakId, 181, 4, jobj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
			return null;
		}
	}
	
	/**
	 * Comment edit request (action 1189): resends the full comment text and tag list together with
	 * commentId. Feed fields are added only when snType equals 1001, and the feed id only when
	 * non-empty, while wOnrT, utId, albId, cntntId and pvc are set unconditionally.
	 */
	public static void sendMediaCommentEditRequest(String TAG, StatusAndTaggedFriendsDto status, String feedid, String cntntId, String commentId, String albumid, int snType, int typeKey, int wOnrT, int mediaType, int privacy, long liveUserId, long hostUtId){
		try {
			String pak = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 1189);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObject.put(ApiKeys.packageId, pak);
			
			// As in the comment senders, a null status text is replaced on the passed DTO itself.
			if(status.getStatus() == null) status.setStatus("");
			jsonObject.put(ApiKeys.comment, status.getStatus());
			
			if(status.hasTaggedFriends()){
				JSONArray taggedFriendsArray = new JSONArray();
				JSONObject taggedFriendObject;
				for(FriendTagInfo tg : status.getStatusFriendTagInfoDTOs()){
					taggedFriendObject = new JSONObject();
					taggedFriendObject.put(ApiKeys.position, tg.getStartIndex());
					taggedFriendObject.put("utId", tg.getUserTableId());
					taggedFriendsArray.put(taggedFriendObject);
				}
				jsonObject.put("cmnTgLst", taggedFriendsArray);
			}
			if(snType == 1001) {
				if(!TextUtils.isEmpty(feedid)) jsonObject.put(ApiKeys.newsFeedId, feedid);
				jsonObject.put(ApiKeys.typeKey, typeKey);
			}
			jsonObject.put("wOnrT", wOnrT);
			jsonObject.put("utId", hostUtId);
			jsonObject.put("albId", albumid);
			jsonObject.put("cntntId", cntntId);
			jsonObject.put(ApiKeys.commentId, commentId);
			jsonObject.put("mdaT", mediaType);
			jsonObject.put("actT", 3);
			jsonObject.put("pvc", privacy);
			RequestSender.addServiceUtidWithRoleCheck(jsonObject, liveUserId);
			RequestSender.addServiceUtidWithLiveAppCheck(jsonObject);
			SendData sendData = new SendData(pak, 1189, 4, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Album delete request (action 255), identifying the album by albId and media type; returns
	 * the packet id, or an empty string when building fails.
	 */
	public static String sendMediaAlbumDeleteRequest(String TAG, AlbumDTO mediaData, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 255);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put("albId", mediaData.getAlbId());
			reqObjSelf.put("mdaT", mediaData.getMediaType());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 255, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Album update request (action 254) sending albId, the cover URL without its prefix, media
	 * type and album name; the debug log reads the cover value before the packet id is drawn.
	 */
	public static String sendMediaAlbumUpdateRequest(String TAG, AlbumDTO albumDto, long liveUT) {
		try {
			ShareHelper.debugLog(TAG,"getCvImgWithoutPrefix "+albumDto.getCvImgWithoutPrefix());
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 254);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			
			reqObjSelf.put("albId", albumDto.getAlbId());
			reqObjSelf.put("cvrURL", albumDto.getCvImgWithoutPrefix());
			reqObjSelf.put("mdaT", albumDto.getMediaType());
			reqObjSelf.put(ApiKeys.albumName, albumDto.getAlbn());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 254, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Media delete request (action 260) sending content id, album id and media type; returns the
	 * packet id, or an empty string when building the JSON fails.
	 */
	public static String sendMediaContentDeleteRequest(String TAG, MediaDTO mediaData, long liveUT) {
		try {
			String pakId = SettingsState.getRandromPacketId();
			JSONObject reqObjSelf = new JSONObject();
			reqObjSelf.put(ApiKeys.packageId, pakId);
			reqObjSelf.put(ApiKeys.action, 260);
			reqObjSelf.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			reqObjSelf.put("cntntId", mediaData.getMediaId());
			reqObjSelf.put("albId", mediaData.getAlbumId());
			reqObjSelf.put("mdaT", mediaData.getMediaType());
			RequestSender.addServiceUtidWithLiveAppCheck(reqObjSelf);
			RequestSender.addServiceUtidWithRoleCheck(reqObjSelf, liveUT);
			SendData sendData = new SendData(pakId, 260, 4, reqObjSelf);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return pakId;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
}
