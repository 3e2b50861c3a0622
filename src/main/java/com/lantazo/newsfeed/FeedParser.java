/*
 * Turns server JSON news-feed objects into HomeFeed objects and their nested album, media, image,
 * link, mood and tag DTOs, and also loads thumbnails into image views. getFeedFromJson and its two
 * variants run parseBasicFeedFields, then parseWallOwnerFields, which picks a content parser first
 * by wall owner type and then by feed type, with media feeds ending in parseMediaList and
 * getAlbumDetail. Required keys are read with throwing getters, so one missing field or unknown
 * type aborts the whole feed. The public entry points catch that, log it under the caller's tag
 * and return null. The feed they return has had makeDecision called on it.
 */
package com.lantazo.newsfeed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.chat.ChatUtils;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.newsfeed.helper.AlbumDTO2;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MoodDTO;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.newsfeed.helper.PagesFeedInfo;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedParser {
	/**
	 * Builds the image list of an album in JSON order. Any image that fails to parse stops the
	 * whole list with an exception, so one bad image makes the enclosing feed parse return null.
	 */
	private static ArrayList<ImageDto> parseImageList(String tag, HomeFeed feed, AlbumDTO2 albumDTO, JSONArray arr) throws Exception {
		ArrayList<ImageDto> imageDtos = new ArrayList<>();

		for (int j = 0; j < arr.length(); j++) {
			ImageDto tempImageFeed = FeedParser.getSingleImageObjectFromJson(tag, arr.getJSONObject(j), albumDTO);

			if (tempImageFeed != null) {
				imageDtos.add(tempImageFeed);
			} else {
				// getSingleImageObjectFromJson returns null when a required image key is missing,
				// which is turned here into a failure of the feed.
				throw new Exception("tempImageFeed = null type = " + feed.getType() + " for nfID = " + feed.getStatusId() + " for WallOwnerType = " + feed.getWallOwnerType());
			}
		}

		return imageDtos;
	}

	/**
	 * Copies the fields shared by every feed, whatever its wall. The type key, nfId, wlOnr, the
	 * timestamp key and at are required and throw JSONException if absent. The other keys are
	 * optional and fall back to 0, false or no value.
	 */
	private static void parseBasicFeedFields(String tag, HomeFeed feed, JSONObject obj) throws JSONException {
		feed.setType(obj.getInt(ApiKeys.typeKey));
		// A list type that is present and non-zero marks a live feed, and then the "live" object
		// becomes mandatory. getJSONObject throws if it is missing, while its inner fields are all
		// optional.
		if (obj.has(ApiKeys.listType) && (obj.getInt(ApiKeys.listType)) != 0) {
			feed.setLiveFeed(true);

			LiveStream liveDto = new LiveStream();
			liveDto.setLiveType(obj.getInt(ApiKeys.listType));

			JSONObject live = obj.getJSONObject("live");
			liveDto.setDuration(live.optInt("drtn"));
			liveDto.setStreamId(live.optString("streamId"));
			liveDto.setStreamUrl(live.optString("url"));
			liveDto.setLiveMediaType(live.optInt("type"));
			liveDto.setViewerCount(live.optLong("vwc"));
			liveDto.setLocation(live.optString("lctn"));
			liveDto.setiHeight(live.optInt(ApiKeys.imageHeightPx));
			liveDto.setiWidth(live.optInt(ApiKeys.imageWidthPx));
			liveDto.setImgUrl(live.optString("img"));
			liveDto.setTtl(live.optString(ApiKeys.title));
			liveDto.setStartTime(live.optLong(ApiKeys.startTime));
			liveDto.setEndTime(live.optLong(ApiKeys.endTime));

			feed.setLiveDto(liveDto);
		} else {
			feed.setLiveFeed(false);
		}

		feed.setStId(obj.getString("nfId"));
		feed.setWallOwner(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("wlOnr")));
		feed.setTm(obj.getLong(ApiKeys.timestamp));
		feed.setNl(obj.optInt(ApiKeys.notifyList, 0));
		feed.setiLike(obj.optInt(ApiKeys.itemList, 0));
		feed.setNc(obj.optInt(ApiKeys.newCount, 0));
		feed.setiComment(obj.optInt(ApiKeys.imageCount, 0));
		feed.setNumberOfShare(obj.optInt(ApiKeys.newsStatus, 0));
		feed.setiShare(obj.optInt(ApiKeys.isEnabled, 0));
		feed.setSharable(obj.optBoolean(ApiKeys.issueDate, false));
		feed.setStatusAndTaggedFriendsDto(getStatusAndTaggedFriendsDto(obj));
		if (obj.has("loctn")) {
			feed.setNamedLocation(NamedLocation.getNamedLocation(obj.getJSONObject("loctn")));
		}
		// This must stay after the type is set, because parseWallOwnerFields and every error
		// message read the values set in this method.
		feed.setAt(obj.getLong("at"));

		if (obj.has(ApiKeys.profileImagePrivacy)) {
			feed.setPrImPr(obj.getInt(ApiKeys.profileImagePrivacy));
		}
		if (obj.has("cmntr")) {
			feed.setCommenter(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("cmntr")));
		}
		if (obj.has("shrer")) {
			feed.setSharer(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("shrer")));
		}
		if (obj.has("lkr")) {
			feed.setLiker(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("lkr")));
		}
		if (obj.has("sc")) {
			feed.setShowContinue(obj.getBoolean("sc"));
		}
		if (obj.has(ApiKeys.statusLength)) {
			feed.setStartLimit(obj.getLong(ApiKeys.statusLength));
		}

		if (obj.has("fTgLst")) {
			feed.setFriendTags(getFriendTagInfoDTOList(obj.getJSONArray("fTgLst")));
			// When tfc is absent, the total falls back to the size of the parsed tag list, for
			// example 3 for three entries in fTgLst.
			feed.setTotalTaggedFriendCount(obj.optInt("tfc", feed.getFriendTags() == null ? 0 : feed.getFriendTags().size()));
		}

		if (obj.has("mdLst")) {
			feed.setMoods(FeedParser.getMoodList(obj.getJSONArray("mdLst")));
		}

		if (obj.has("fpvc")) {
			feed.setFeedPrivacy(obj.getInt("fpvc"));
		}

		// These trailing keys are all optional, so older payloads without them still parse.
		feed.setSubType(obj.optInt("stp", 0));
		feed.setSaved(obj.optBoolean("svd", false));
		feed.setSavedTime(obj.optLong("stm", 0));
		feed.setIsHidden(obj.optBoolean("ishdn", false));
		feed.setEdited(obj.optBoolean("edtd", false));
		feed.setValidity(obj.optInt("vldt", 0));
	}

	/**
	 * Sends the feed to one content parser according to its wall owner type. Any owner type
	 * outside the listed cases throws, and that rejects the feed.
	 */
	private static void parseWallOwnerFields(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		// For page service types the guest writer rules and parseTypedContent are the same as in
		// the switch below.
		if (BasicProfile.isServiceTypePage(feed.getWallOwnerType())) {
			// Owner type 99 requires a gstWtr object, and getJSONObject throws without it. Other
			// owner types only read gstWtr when it is present.
			if (feed.getWallOwnerType() == 99) {
				feed.setGuestWriter(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("gstWtr")));
			} else if (obj.has("gstWtr")) {
				feed.setGuestWriter(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("gstWtr")));
			}
			parseTypedContent(tag, feed, obj);
		} else {
			switch (feed.getWallOwnerType()) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
				case 10:
				case 40:
				case 99:
					if (feed.getWallOwnerType() == 99) {
						feed.setGuestWriter(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("gstWtr")));
					} else if (obj.has("gstWtr")) {
						feed.setGuestWriter(BasicProfile.getBasicProfileFromJson(obj.getJSONObject("gstWtr")));
					}
					parseTypedContent(tag, feed, obj);
					break;

				case 7:
				case 15:
					parseNewsPortalContent(tag, feed, obj);
					break;

				case 25:
					parsePagesFeed(tag, feed, obj);
					break;

				case 20:
				case 35:
					parseLinkOrMedia(tag, feed, obj);
					break;

				// Reached for any owner type not listed, for example 4, and the feed is then
				// dropped by the caller.
				default:
					throw new Exception("Invalid WallOwnerType = " + feed.getWallOwnerType() + " for nfID = " + feed.getStatusId());
			}
		}
	}

	/**
	 * Page feeds need npFeedInfo. Type 1 carries nothing more, and types 2 to 10 carry an album.
	 * Any other type throws.
	 */
	private static void parsePagesFeed(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		feed.setPagesParentDTO(PagesFeedInfo.getPagesFeedInfo(obj.getJSONObject("npFeedInfo")));

		switch (feed.getType()) {
			case 1:
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				parseMediaList(tag, feed, obj);
				break;

			default:
				throw new Exception("Invalid type = " + feed.getType() + " for nfID = " + feed.getStatusId() + " for WallOwnerType = " + feed.getWallOwnerType());
		}
	}

	/**
	 * Type 1 may carry an optional link preview, and types 2 to 10 carry an album. Any other type,
	 * including 0, throws.
	 */
	private static void parseTypedContent(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		switch (feed.getType()) {
			case 1:
				// getUrlMetaDto may return null for a blank URL, which leaves the feed without a
				// link preview.
				if (obj.has("lnk"))
					feed.setUrlMetaDto(getUrlMetaDto(obj.getJSONObject("lnk")));
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				parseMediaList(tag, feed, obj);
				break;

			default:
				throw new Exception("Invalid type = " + feed.getType() + " for nfID = " + feed.getStatusId() + " for WallOwnerType = " + feed.getWallOwnerType());
		}
	}

	/**
	 * The link is read before the type check, so a link is stored for any accepted type, not only
	 * type 1.
	 */
	private static void parseLinkOrMedia(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		if (obj.has("lnk"))
			feed.setUrlMetaDto(getUrlMetaDto(obj.getJSONObject("lnk")));

		switch (feed.getType()) {
			case 1:
				break;

			// types 2 to 4 are not accepted on these walls
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				parseMediaList(tag, feed, obj);
				break;

			default:
				throw new Exception("Invalid type = " + feed.getType() + " for nfID = " + feed.getStatusId() + " for WallOwnerType = " + feed.getWallOwnerType());
		}
	}

	/**
	 * npFeedInfo takes precedence: when it is present, lnk is ignored, so a feed gets either a
	 * portal header or a link preview, never both from here.
	 */
	private static void parseNewsPortalContent(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		if (obj.has("npFeedInfo")) {
			feed.setPagesParentDTO(NewsPortalFeedInfo.getNewsPortalFeedInfo(obj.getJSONObject("npFeedInfo")));
		} else if (obj.has("lnk")) {
			feed.setUrlMetaDto(getUrlMetaDto(obj.getJSONObject("lnk")));
		}

		switch (feed.getType()) {
			case 1:
				break;

			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				parseMediaList(tag, feed, obj);
				break;

			default:
				throw new Exception("Invalid type = " + feed.getType() + " for nfID = " + feed.getStatusId() + " for WallOwnerType = " + feed.getWallOwnerType());
		}
	}

	/**
	 * Builds the album for a media feed. albumName, albId, utId and mdaT are required, while albT
	 * defaults to 1. Media type 3 reads an image list, and any other media type reads a media
	 * list.
	 */
	public static AlbumDTO2 getAlbumDetail(String tag, HomeFeed feed, JSONObject albmDtls) throws Exception {
		AlbumDTO2 dto = new AlbumDTO2();
		dto.setAlbumName(albmDtls.getString(ApiKeys.albumName));
		dto.setAlbumId(albmDtls.getString("albId"));
		dto.setAlbumType(albmDtls.optInt("albT", 1));
		dto.setAlbumOwnerUtid(albmDtls.getLong("utId"));
		dto.setMediaType(albmDtls.getInt("mdaT"));

		// The image type and the album name and id must be set before parsing the images, because
		// getSingleImageObjectFromJson copies them from this DTO into every image.
		if (dto.getMediaType() == 3) {
			dto.setImageType(albmDtls.getInt("imT"));
			dto.setImageListWithSerialSort(parseImageList(tag, feed, dto, albmDtls.getJSONArray("imageList")));
		} else {
			// The album's media type is only the default for each item, and the feed's status id
			// becomes each item's parent id.
			dto.setMediaDTOs(FeedParser.getMediaDTOList(albmDtls.getJSONArray("mdaLst"), dto.getMediaType(), feed.getStatusId(), dto));
		}
		return dto;
	}

	/**
	 * Pairs the comment text, empty when absent, with its cmntTags entries. Every tag is parsed
	 * with the flag true, unlike getFriendTagInfoDTOList, which passes false.
	 */
	public static StatusAndTaggedFriendsDto getCommentWithTaggedFriendsDto(JSONObject jObj) throws JSONException {
		String comment = jObj.optString(ApiKeys.comment, "");
		ArrayList<FriendTagInfo> tagList = new ArrayList<>();
		if (jObj.has("cmntTags")) {
			JSONArray taggedFrnObjArray = jObj.getJSONArray("cmntTags");

			for (int i = 0; i < taggedFrnObjArray.length(); i++) {
				JSONObject taggedFrnObj = taggedFrnObjArray.getJSONObject(i);
				FriendTagInfo tempTaggedFrnDto = FriendTagInfo.getFriendTagInfoDTO(taggedFrnObj, true);
				tagList.add(tempTaggedFrnDto);
			}
		}
		return StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(comment, tagList);
	}

	/**
	 * Full parse of one feed, including sharing. When orgFd is present, the original feed is
	 * returned in place of this one, and this feed becomes the first entry of its whoshared list.
	 * Any exception yields null.
	 */
	public static HomeFeed getFeedFromJson(String tag, JSONObject obj) {
		HomeFeed feed = new HomeFeed();
		try {
			parseBasicFeedFields(tag, feed, obj);
			parseWallOwnerFields(tag, feed, obj);

			// sfId stays null when absent.
			feed.setSharedFeedId(obj.optString("sfId", null));

			// The original is parsed recursively, so it may itself carry orgFd or whShrLst. If it
			// fails, the sharing feed is dropped as well.
			if (obj.has("orgFd")) {
				HomeFeed originalFeed = FeedParser.getFeedFromJson(tag, obj.getJSONObject("orgFd"));
				if (originalFeed == null) {
					return null;
				} else {
					feed.setSharedFeed(originalFeed);

					// The current sharer goes first, followed by the original's earlier sharers.
					// Entries whose status id equals this feed's are skipped to avoid listing it
					// twice.
					ArrayList<HomeFeed> whoShared = new ArrayList<>();
					whoShared.add(feed);

					if (originalFeed.getWhoshared() != null) {
						for (HomeFeed sharer : originalFeed.getWhoshared()) {
							if (!sharer.getStatusId().equals(feed.getStatusId())) {
								whoShared.add(sharer);
							}
						}
					}

					originalFeed.setWhoshared(whoShared);

					// If the original has no total share yet, it takes its own share count, for
					// example 0 becomes 5 when the number of shares is 5.
					if (originalFeed.getTotalShare() == 0) {
						originalFeed.setTs(originalFeed.getNumberOfShare());
					}

					// makeDecision runs again here because whoshared and the share total changed
					// after the recursive call had already run it once.
					originalFeed.makeDecision();

					return originalFeed;
				}
			}
			// Only reached when there is no orgFd. Each entry is a full feed pointing back at this
			// one, and entries that fail to parse are left out rather than failing the whole feed.
			if (obj.has("whShrLst")) {
				ArrayList<HomeFeed> whoShared = new ArrayList<>();
				JSONArray wsArray = obj.getJSONArray("whShrLst");

				for (int i = 0; i < wsArray.length(); i++) {
					HomeFeed sharer = FeedParser.getFeedFromJson(tag, wsArray.getJSONObject(i));
					if (sharer != null) {
						sharer.setSharedFeed(feed);
						whoShared.add(sharer);
					}
				}
				feed.setWhoshared(whoShared);

				// ts defaults to 0 and is only set when whShrLst is present.
				feed.setTs(obj.optInt("ts", 0));
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag,e);
			return null;
		}

		feed.makeDecision();
		return feed;
	}

	/**
	 * Reads the feed under the "newsFeed" wrapper and rejects type 1 with null. Only the basic and
	 * wall owner fields are parsed: sfId, orgFd and whShrLst are ignored.
	 */
	public static HomeFeed getFeedFromJsonAddStatusType1(String tag, JSONObject outerRoot) {
		HomeFeed feed = new HomeFeed();
		try {
			JSONObject obj = outerRoot.getJSONObject("newsFeed");
			// A missing newsFeed or type key throws here and is caught below, which also gives
			// null.
			if (obj.getInt(ApiKeys.typeKey) == 1) {
				return null;
			}

			parseBasicFeedFields(tag, feed, obj);
			parseWallOwnerFields(tag, feed, obj);
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag,e);
			return null;
		}

		feed.makeDecision();
		return feed;
	}

	/**
	 * Accepts either a wrapped or a bare feed object. The wrapped form gets the full sharing-aware
	 * parse, while the bare form gets only the basic and wall owner fields.
	 */
	public static HomeFeed getFeedFromJsonUpdate(String tag, JSONObject obj) {
		HomeFeed feed = new HomeFeed();

		try {
			if (obj.has("newsFeed")) {
				return getFeedFromJson(tag, obj.getJSONObject("newsFeed"));
			}

			parseBasicFeedFields(tag, feed, obj);
			parseWallOwnerFields(tag, feed, obj);
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag,e);
			return null;
		}


		feed.makeDecision();
		return feed;
	}

	/**
	 * Parses tag entries with the flag false and then overwrites the full name from nm, which
	 * defaults to an empty string.
	 */
	public static ArrayList<FriendTagInfo> getFriendTagInfoDTOList(JSONArray arr) throws JSONException {
		ArrayList<FriendTagInfo> tempDtos = new ArrayList<>();

		for (int i = 0; i < arr.length(); i++) {
			JSONObject tobj = arr.getJSONObject(i);
			FriendTagInfo obj = FriendTagInfo.getFriendTagInfoDTO(tobj, false);
			obj.setFullName(tobj.optString("nm", ""));
			tempDtos.add(obj);
		}

		return tempDtos;
	}


	/**
	 * Parses every media item of an album and returns them sorted by MediaDTO's natural order.
	 * strmURL, cntntId and drtn are required, so a missing one throws for the whole list.
	 */
	public static ArrayList<MediaDTO> getMediaDTOList(JSONArray arr, int mediaType, String parentId, AlbumDTO2 albumDTO) throws JSONException {
		ArrayList<MediaDTO> tempMedias = new ArrayList<>();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);

			// The assignment updates the parameter, so an item's mdaT becomes the default for the
			// next items. For example, with a default of 2, an item with mdaT 4 followed by one
			// without mdaT gives 4 and 4.
			MediaDTO dto = new MediaDTO(mediaType = obj.optInt("mdaT", mediaType));
			dto.setStreamUrl(obj.getString("strmURL"));

			if (parentId != null)
				dto.setStatusId(parentId);

			// A missing thumbnail becomes an empty string rather than staying unset.
			if (obj.has("thmbURL")) {
				dto.setThumbImageUrl(obj.getString("thmbURL"));
			} else {
				dto.setThumbImageUrl("");
			}

			if (obj.has("tiw")) {
				dto.setThumbImageWidth(obj.getInt("tiw"));
			}

			if (obj.has("tih")) {
				dto.setThumbImageHeight(obj.getInt("tih"));
			}

			if (obj.has(ApiKeys.countryCode)) {
				dto.setTotalComments(obj.getInt(ApiKeys.countryCode));
			}

			if (obj.has(ApiKeys.likeCount)) {
				dto.setTotalLikes(obj.getInt(ApiKeys.likeCount));
			}

			if (obj.has(ApiKeys.account)) {
				dto.setTotalViews(obj.getInt(ApiKeys.account));
			}

			if (obj.has("mpvc")) {
				dto.setMediaPrivacy(obj.getInt("mpvc"));
			}

			dto.setMediaId(obj.getString("cntntId"));
			dto.setDuration(obj.getLong("drtn"));

			if (obj.has("artst")) {
				dto.setArtist(obj.getString("artst"));
			}

			if (obj.has("ttl")) {
				dto.setTitle(obj.getString("ttl"));
			}

			if (obj.has("albId")) {
				dto.setAlbumId(obj.getString("albId"));
			}

			if (obj.has("albn")) {
				dto.setAlbumName(obj.getString("albn"));
			}

			dto.setTotalShares(obj.optInt(ApiKeys.newsStatus, 0));
			dto.setIsIShare(obj.optInt(ApiKeys.isEnabled, 0));
			dto.setIsIComment(obj.optInt(ApiKeys.imageCount, 0));
			dto.setIsILike(obj.optInt(ApiKeys.itemList, 0));
			dto.setUtid(obj.optLong("utId", 0));
			dto.setFullName(obj.optString(ApiKeys.fileName, ""));

			// The album's id, name and owner override whatever the item itself carried.
			if (albumDTO != null) {
				dto.setAlbumId(albumDTO.getAlbumId());
				dto.setAlbumName(albumDTO.getAlbumName());
				dto.setUtid(albumDTO.getAlbumOwnerUtid());
			}
			tempMedias.add(dto);
		}
		Collections.sort(tempMedias);
		return tempMedias;
	}

	/**
	 * Moods that MoodDTO cannot build are skipped, so the result can be shorter than the array.
	 */
	public static ArrayList<MoodDTO> getMoodList(JSONArray array) throws JSONException {
		ArrayList<MoodDTO> moodDTOs = new ArrayList<>();

		for (int i = 0; i < array.length(); i++) {
			MoodDTO moodDto = MoodDTO.getMoodDTOFromJson(array.getJSONObject(i));
			if (moodDto != null) {
				moodDTOs.add(moodDto);
			}
		}
		return moodDTOs;
	}

	/**
	 * Returns 0 when stm is missing or unreadable, after logging the error.
	 */
	public static long getSavedTimeOnlyFromJson(String tag, JSONObject obj) {
		try {
			return obj.getLong("stm");
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag,e);
			return 0;
		}
	}

	/**
	 * Builds one image. imgId, the image URL, width and height are required, and returns null when
	 * any is missing. Optional counters are only set when present.
	 */
	public static ImageDto getSingleImageObjectFromJson(String tag, JSONObject obj, AlbumDTO2 albumDTO) {
		ImageDto dto = new ImageDto();
		try {
			if (obj.has(ApiKeys.caption)) {
				dto.setCptn(obj.getString(ApiKeys.caption));
			}
			dto.setImageId(obj.getString("imgId"));
			dto.setIurl(obj.getString(ApiKeys.imageUrl));
			dto.setIw(obj.getInt(ApiKeys.imageWidth));
			dto.setIh(obj.getInt(ApiKeys.imageHeight));

			if (obj.has("albId")) {
				dto.setAlbId(obj.getString("albId"));
				dto.setAlbn(obj.optString(ApiKeys.albumName, ""));
			}

			if (obj.has(ApiKeys.timestamp)) {
				dto.setTm(obj.getLong(ApiKeys.timestamp));
			}

			if (obj.has("utId")) {
				dto.setOwnerUtID(obj.getLong("utId"));
			}

			if (obj.has(ApiKeys.notifyList)) {
				dto.setNl(obj.getInt(ApiKeys.notifyList));
			}

			if (obj.has(ApiKeys.itemList)) {
				dto.setiLike(obj.getInt(ApiKeys.itemList));
			}

			if (obj.has(ApiKeys.newCount)) {
				dto.setNc(obj.getInt(ApiKeys.newCount));
			}

			if (obj.has(ApiKeys.imageCount)) {
				dto.setiComment(obj.getInt(ApiKeys.imageCount));
			}
			// The serial number defaults to 0.
			dto.setSerialNum(obj.optInt("sl", 0));

			// When an album is given, it decides the album id, name and image type. Otherwise imT
			// is read from the image, with 1 as the default.
			if (albumDTO != null) {
				dto.setAlbId(albumDTO.getAlbumId());
				dto.setAlbn(albumDTO.getAlbumName());
				dto.setImageType(albumDTO.getImageType());
			} else {
				dto.setImageType(obj.optInt("imT", 1));
			}
		} catch (JSONException e) {
			ShareHelper.printStackTrace(tag, e);
			return null;
		}

		return dto;
	}

	/**
	 * Pairs the status text, empty when absent, with its stsTags entries. The structure is the
	 * same as the comment variant but uses different keys.
	 */
	public static StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto(JSONObject jObj) throws JSONException {
		String status = "";
		ArrayList<FriendTagInfo> tagList = new ArrayList<>();
		if (jObj.has(ApiKeys.status)) {
			status = jObj.getString(ApiKeys.status);
		}

		if (jObj.has("stsTags")) {
			JSONArray taggedFrnObjArray = jObj.getJSONArray("stsTags");

			for (int i = 0; i < taggedFrnObjArray.length(); i++) {
				JSONObject taggedFrnObj = taggedFrnObjArray.getJSONObject(i);
				FriendTagInfo tempTaggedFrnDto = FriendTagInfo.getFriendTagInfoDTO(taggedFrnObj, true);
				tagList.add(tempTaggedFrnDto);
			}
		}
		return StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto(status, tagList);
	}

	public static UUID getStatusIdOnlyFromJson(String tag, JSONObject obj) {
		try {
			// Yields null both when nfId is missing and when it is not a valid UUID string, which
			// makes UUID.fromString throw.
			return UUID.fromString(obj.getString("nfId"));
		} catch (Exception e) {
			ShareHelper.printStackTrace(tag, e);
			return null;
		}
	}

	/**
	 * Builds a link preview. lnkURL is required and the other fields are optional. Returns null
	 * when the main URL is null or only whitespace, so callers store no preview.
	 */
	public static UrlMeta getUrlMetaDto(JSONObject lnk) throws JSONException {
		UrlMeta urlMeta = new UrlMeta();
		urlMeta.setMainUrl(lnk.getString("lnkURL"));
		if (lnk.has("lnkTtl")) {
			urlMeta.setTitle(lnk.getString("lnkTtl"));
		}

		if (lnk.has("lnkDsc")) {
			urlMeta.setDescription(lnk.getString("lnkDsc"));
		}

		if (lnk.has("lnkDmn")) {
			urlMeta.setSiteUrl(lnk.getString("lnkDmn"));
		}

		if (lnk.has("lnlImgURL")) {
			urlMeta.setImageUrl(lnk.getString("lnlImgURL"));
		}

		if (lnk.has("lnkT")) {
			urlMeta.setLinkType(lnk.getInt("lnkT"));
		}

		if (urlMeta.getMainUrl() == null || urlMeta.getMainUrl().trim().length() == 0) {
			return null;
		}

		return urlMeta;
	}

	/**
	 * Shows defaultImgResId while loading and on failure, then swaps in the loaded drawable. The
	 * request is built from the application context, so it is not tied to the lifecycle of the
	 * screen that owns the view.
	 */
	public static void loadImageToImageView(String tag, String thumbUrl, ImageView imgView, int defaultImgResId) {
		ViewTarget<ImageView, GlideDrawable> imgViewTarget = new ViewTarget<ImageView, GlideDrawable>(imgView) {

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				imgView.setImageResource(defaultImgResId);
			}

			@Override
			public void onLoadStarted(Drawable placeholder) {
				imgView.setImageResource(defaultImgResId);
			}

			@Override
			public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
				// getCurrent gives the drawable that the GlideDrawable currently displays.
				imgView.setImageDrawable(resource.getCurrent());
			}
		};
		DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext()).load(ChatUtils.getUrlWithBase(thumbUrl));
		// SOURCE keeps the downloaded original in Glide's disk cache.
		requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
		requestBuilder.into(imgViewTarget);
	}

	/**
	 * Media feeds need both albmDtls and tmc, and either one missing throws.
	 */
	public static void parseMediaList(String tag, HomeFeed feed, JSONObject obj) throws Exception {
		feed.setAlbumDetail(FeedParser.getAlbumDetail(tag, feed, obj.getJSONObject("albmDtls")));
		feed.setTotalMediaCount(obj.getInt("tmc"));
	}

	/**
	 * Variant for callers that already know the album name and id. Here imT is required, and a
	 * missing utId gives 0.
	 */
	public static ImageDto getSingleImageObjectFromJson(String tag, JSONObject obj, String albumName, String albumId) {
		ImageDto dto = new ImageDto();
		try {
			if (obj.has(ApiKeys.caption)) {
				dto.setCptn(obj.getString(ApiKeys.caption));
			}
			dto.setImageId(obj.getString("imgId"));
			dto.setIurl(obj.getString(ApiKeys.imageUrl));
			dto.setIw(obj.getInt(ApiKeys.imageWidth));
			dto.setIh(obj.getInt(ApiKeys.imageHeight));
			dto.setOwnerUtID(obj.optLong("utId"));
			dto.setAlbId(albumId);
			dto.setAlbn(albumName);
			dto.setImageType(obj.getInt("imT"));

			if (obj.has(ApiKeys.timestamp)) {
				dto.setTm(obj.getLong(ApiKeys.timestamp));
			}

			if (obj.has(ApiKeys.notifyList)) {
				dto.setNl(obj.getInt(ApiKeys.notifyList));
			}

			if (obj.has(ApiKeys.itemList)) {
				dto.setiLike(obj.getInt(ApiKeys.itemList));
			}

			if (obj.has(ApiKeys.newCount)) {
				dto.setNc(obj.getInt(ApiKeys.newCount));
			}

			if (obj.has(ApiKeys.imageCount)) {
				dto.setiComment(obj.getInt(ApiKeys.imageCount));
			}
			return dto;
		} catch (JSONException e) {
			ShareHelper.printStackTrace(tag, e);
			return null;
		}
	}

	/**
	 * Maps a JSON type to an activity type: 3 gives 2, 1 or 2 gives 3, and any other value, for
	 * example 0 or 7, gives 1.
	 */
	public static int getActivityType(int typeFromJson) {
		switch (typeFromJson) {
			case 3:
				return 2;
			case 1:
			case 2:
				return 3;
			default:
				return 1;
		}
	}
}
