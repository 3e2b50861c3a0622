/*
 * Holds one news-feed post as a serializable list item and works out how it should be displayed.
 * Setters fill in the raw fields from the server, such as type, wall owner, album and counters.
 * makeDecision then derives the content category, the single-item mode and the layout code, in
 * that order, and getItemViewType hands that layout code to the list. Like and comment updates for
 * an image or media item go to the matching album entry and, for single-item posts, are copied
 * onto the post's own counters. updateChangeableFeedVars and the copy constructor move data from a
 * newer copy of the same status into this one.
 */
package com.lantazo.newsfeed;

import android.text.TextUtils;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.newsfeed.helper.AlbumDTO2;
import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MoodDTO;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.newsfeed.helper.SerializableModel;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ArrayListUtils;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class HomeFeed implements Serializable, FeedListItem {

	/**
	 * Mode values read by updateChangeableFeedVars. MODE_NONE has no initializer, so it is 0. Only
	 * 1 makes that method recompute the display types; every other value copies them unchanged.
	 */
	public static int MODE_NONE;
	public static int MODE_SINGLE = 1;
	public static int MODE_MULTI = 2;
	/** Refreshes the entry in place (PagesListFragment.updateUI). */
	public static int MODE_UPDATE = 3;

	private boolean saved = false;
	private long savedTime = 0;
	private boolean hidden = false;
	private boolean edited = false;
	private int validity = 0;

	/**
	 * Content category set by determineFeedType: 2 for image types that have images, 3 for types 5
	 * to 7 that have media, 4 for types 8 to 10 that have media, and 1 for type 1 or when the
	 * matching album list is empty.
	 */
	private int customFeedType = 0;
	/**
	 * Layout code returned by getItemViewType. makeDecision sets it together with
	 * localFeedTypeMain, but may then replace only this field with 23 or 24 when shares are
	 * listed. setLocalFeedTypeToBasic and setLocalFeedType also change only this field.
	 */
	private int localFeedType = 0;
	/**
	 * Layout code chosen before the share override, so it still names the post layout while
	 * localFeedType holds a share layout.
	 */
	private int localFeedTypeMain = 0;
	/**
	 * Single-item mode from setVariableFeedType: 2 for a one-image post of type 2, and 3 for a
	 * one-media post of type 5 or 8 with subType 0. Only these two values make like and comment
	 * updates copy onto this feed's counters.
	 */
	private int variableFeedType = 0;

	/**
	 * Parsed form of statusId, set through setStId or the copy constructor.
	 */
	private UUID stUUID;
	private String statusId;
	private BasicProfile wallOwner;
	/**
	 * Profile type of the wall owner, taken from the profile in setWallOwner. It selects the
	 * branches in makeDecision, setVariableFeedType and getPostOwner.
	 */
	private int wallOwnerType;
	private int imagePrivacy;
	private BasicProfile guestWriter;
	private StatusAndTaggedFriendsDto statusAndTaggedFriendsDto;

	/**
	 * timeInLongValue orders feeds in FeedTimeComparator. addedTime drives timeText, the list item
	 * time and the four-way image layout choice.
	 */
	private long timeInLongValue;
	private long addedTime;

	private int type;
	private int numberOfComments;
	private int numberOfLikes;
	private int numberOfShare;
	/**
	 * Stored as int flags. getiLike treats any non-zero value as true, and -1 passed to
	 * updateLikeVars or updateCommentVars keeps the current value.
	 */
	private int iLike;
	private int iComment;
	private int iShare;

	private String timeText;
	private NamedLocation namedLocation;

	private String sharedFeedId;
	private HomeFeed sharedFeed;
	/**
	 * Feeds listing who shared this post. One entry gives layout 23 and more than one gives 24 at
	 * the end of makeDecision.
	 */
	private ArrayList<HomeFeed> whoshared;
	private int totalShare;
	private AlbumDTO2 albumDetail;
	private int totalMediaCount;

	/**
	 * Derived by updateActivityType from which of commenter, sharer and liker is set: 2, 3, 1, or
	 * 0 when none is set.
	 */
	private int activity;
	private BasicProfile commenter;
	private BasicProfile sharer;
	private BasicProfile liker;

	private boolean showContinue;
	private long startLimit;

	private int feedPrivacy;
	private int subType;
	
	private UrlMeta urlMetaDto;
	private ArrayList<FriendTagInfo> friendTags;
	private int totalTaggedFriendCount;
	private ArrayList<MoodDTO> moods;
	
	private SerializableModel pagesParentDTO;
	
	private LiveStream liveDto;
	private boolean liveFeed;
	private boolean shouldShowOnlyContent;
	
	private boolean sharable;
	
	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	public long getSavedTime() {
		return savedTime;
	}

	public void setSavedTime(long savedTime) {
		this.savedTime = savedTime;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setIsHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
	}

	public int getValidity() {
		return validity;
	}

	public void setValidity(int validity) {
		this.validity = validity;
	}

	/**
	 * Starts with no album, no profiles and zeroed counters, so the setters must supply the wall
	 * owner and the album before makeDecision reads them. imagePrivacy 3 makes
	 * getUserImageWithPrivacyCheck return an empty string until it is set to 1.
	 */
	public HomeFeed() {
		super();
		stUUID = null;
		statusId = null;
		wallOwner = null;
		wallOwnerType = 0;
		imagePrivacy = 3;
		guestWriter = null;
		statusAndTaggedFriendsDto=StatusAndTaggedFriendsDto.getStatusAndTaggedFriendsDto("");

		timeInLongValue = 0;
		addedTime = 0;
		type = 0;
		numberOfComments = 0;
		numberOfLikes = 0;
		numberOfShare = 0;
		iLike = 0;
		iComment = 0;
		iShare = 0;

		timeText = "";
		namedLocation = null;

		sharedFeedId = null;
		sharedFeed = null;
		whoshared = null;
		totalShare = 0;
		albumDetail = null;
		totalMediaCount = 0;

		activity = 0;
		commenter = null;
		sharer = null;
		liker = null;

		showContinue = false;
		startLimit = 0;

		feedPrivacy = 25;
		subType = 0;
		saved = false;
		savedTime = 0;
		hidden = false;
		edited = false;
		validity=0;
		
		urlMetaDto=null;
		friendTags=null;
		totalTaggedFriendCount=0;
		moods=null;
		pagesParentDTO=null;
		
		localFeedType = 0;
		localFeedTypeMain = 0;
		customFeedType = 0;
		variableFeedType = 0;
		
		liveDto=null;
		liveFeed=false;
		
		shouldShowOnlyContent=false;
		
		sharable=false;
	}

	// Copy constructor
	public HomeFeed(HomeFeed feed) {
		super();
		// statusId must be copied before updateChangeableFeedVars, because that method returns
		// without copying anything when the ids differ. Mode 0 also copies the shared feed, the
		// share list and the computed display types instead of recomputing them.
		this.statusId = feed.statusId;
		stUUID = feed.getStUUID();
		this.wallOwner = feed.wallOwner;
		this.wallOwnerType = feed.wallOwnerType;

		updateChangeableFeedVars(feed, 0);

	}

	/**
	 * Keeps timeText in step with addedTime, which is read as milliseconds since the epoch; setAt
	 * calls this.
	 */
	private void refreshTimeText() {
		timeText = (new Date(addedTime)).toGMTString();
	}
	
	/**
	 * For single-item posts, pushes this feed's like and comment state down to its only image
	 * (mode 2) or media item (mode 3), so the item and the post show the same numbers. It relies
	 * on variableFeedType already being set by determineFeedType.
	 */
	private void syncMediaCounts() {
		if (this.variableFeedType == 2) {
			ImageDto temp = albumDetail.getImageList().get(0);
			temp.setiLike(this.iLike);
			temp.setNl(this.numberOfLikes);
			temp.setiComment(this.iComment);
			temp.setNc(this.numberOfComments);
		} else if (this.variableFeedType == 3) {
			MediaDTO temp = albumDetail.getMediaDTOs().get(0);
			temp.setIsILike(this.iLike);
			temp.setTotalLikes(this.numberOfLikes);
			temp.setIsIComment(this.iComment);
			temp.setTotalComments(this.numberOfComments);
		}

	}

	/**
	 * Picks the live layout from the stream's live type: 1 gives 82, 3 gives 83 and 2 gives 84. It
	 * returns true for any live feed, so a live type outside these leaves the layout codes
	 * unchanged and still skips the normal layout choice.
	 */
	private boolean updateLiveFeedType(){
		if(isLiveFeed()){
			if(getLiveDto().getLiveType()==1){
				localFeedType=82;
				localFeedTypeMain=82;
			}else if(getLiveDto().getLiveType()==3){
				localFeedType=83;
				localFeedTypeMain=83;
			}else if(getLiveDto().getLiveType()==2){
				localFeedType=84;
				localFeedTypeMain=84;
			}
			return true;
		}
		
		return false;
	}
	
	/**
	 * Priority is commenter, then sharer, then liker. For example, with both a commenter and a
	 * liker set, activity is 2; clearing the commenter drops it to 1.
	 */
	private void updateActivityType() {
		if (commenter != null) {
			activity = 2;
		} else if (sharer != null) {
			activity = 3;
		} else if (liker != null) {
			activity = 1;
		} else
			activity = 0;
	}

	/**
	 * Maps the server type to a content category. For example, type 3 with no images gives 1, and
	 * type 9 with media gives 4. Types 2 to 10 read albumDetail, so it must be set for them.
	 * setVariableFeedType runs last because it reads the category just set.
	 */
	private void determineFeedType() {
		if (type == 1) {
			customFeedType = 1;
		} else if (type == 2 || type == 3 || type == 4) {
			if (ArrayListUtils.isNotEmpty(albumDetail.getImageList())) {
				customFeedType = 2;
			} else {
				customFeedType = 1;
			}
		} else if (type == 5 || type == 6 || type == 7) {
			if (ArrayListUtils.isNotEmpty(albumDetail.getMediaDTOs())) {
				customFeedType = 3;
			} else {
				customFeedType = 1;
			}
		} else if (type == 8 || type == 9 || type == 10) {
			if (ArrayListUtils.isNotEmpty(albumDetail.getMediaDTOs())) {
				customFeedType = 4;
			} else {
				customFeedType = 1;
			}
		} else {
			customFeedType = 1;
		}

		this.setVariableFeedType();
	}

	/**
	 * Must run after the raw fields are set, and the steps keep this order: category and
	 * single-item mode first, then counts synced into the item, then the layout code from the wall
	 * owner type, and finally the share override.
	 */
	public void makeDecision() {
		determineFeedType();

		syncMediaCounts();

		// Owner types in this list get the full layout choice. Live posts are handled first and
		// skip the rest of it.
		if (wallOwnerType == 1 || wallOwnerType == 99
				|| BasicProfile.isServiceTypePage(wallOwnerType) || wallOwnerType == 10
				|| wallOwnerType == 2 || wallOwnerType == 3
				|| wallOwnerType == 6 || wallOwnerType == 5 || wallOwnerType == 40) {

			if (!updateLiveFeedType()) {
				if (customFeedType == 2) {
					if (albumDetail.getImageList().size() == 1) {
						localFeedType = 10;
						localFeedTypeMain = 10;
					} else if (albumDetail.getImageList().size() == 2) {
						localFeedType = 11;
						localFeedTypeMain = 11;
					} else {
						// determine three or more images profile post view
						// type
						long position = getAddedTime() % 4;
						if (position == 0) {
							localFeedType = 12;
							localFeedTypeMain = 12;
						} else if (position == 1) {
							localFeedType = 13;
							localFeedTypeMain = 13;
						} else if (position == 2) {
							localFeedType = 14;
							localFeedTypeMain = 14;
						} else {
							localFeedType = 15;
							localFeedTypeMain = 15;
						}
					}

				} else if (customFeedType == 3) {
					localFeedType = 50;
					localFeedTypeMain = 50;
				} else if (customFeedType == 4) {
					if (albumDetail.getMediaDTOs().size() == 1) {
						localFeedType = 60;
						localFeedTypeMain = 60;
					} else {
						localFeedType = 63;
						localFeedTypeMain = 63;
					}
				} else if (customFeedType == 1 && getSharedFeed() == null && getUrlMetaDto() != null) {
					localFeedType = 21;
					localFeedTypeMain = 21;
				} else if (customFeedType == 1 && getSharedFeed() == null && getUrlMetaDto() == null
						&& namedLocation != null && namedLocation.hasValidLocation()) {
					localFeedType = 22;
					localFeedTypeMain = 22;
				} else {
					localFeedType = 20;
					localFeedTypeMain = 20;

				}

			}

		} else if (wallOwnerType == 15 || wallOwnerType == 7) {
			if (customFeedType == 1 && getSharedFeed() == null && getUrlMetaDto() != null) {
				localFeedType = 21;
				localFeedTypeMain = 21;
			} else {
				localFeedType = 71;
				localFeedTypeMain = 71;
			}

		} else if (wallOwnerType == 25) {
			// Always 81 for this owner type; setLocalFeedTypeCustom can turn it into 80.
			localFeedType = 81;
			localFeedTypeMain = 81;

		} else if (wallOwnerType == 20 || wallOwnerType == 35) {

			// Same media and link choices as the full branch, but without the image layouts or the
			// location layout, so image posts here get 20.
			if (customFeedType == 3) {
				localFeedType = 50;
				localFeedTypeMain = 50;
			} else if (customFeedType == 4) {
				if (albumDetail.getMediaDTOs().size() == 1) {
					localFeedType = 60;
					localFeedTypeMain = 60;
				} else {
					localFeedType = 63;
					localFeedTypeMain = 63;
				}
			} else if (customFeedType == 1 && getSharedFeed() == null && getUrlMetaDto() != null) {
				localFeedType = 21;
				localFeedTypeMain = 21;
			} else {
				localFeedType = 20;
				localFeedTypeMain = 20;
			}

		} else {
			localFeedType = 20;
			localFeedTypeMain = 20;
		}

		// The share override changes only localFeedType, so localFeedTypeMain keeps the layout
		// chosen above.
		if (getWhoshared() != null && getWhoshared().size() > 0) {
			if (getWhoshared().size() == 1) {
				localFeedType = 23;
			} else {
				localFeedType = 24;
			}
		}

	}

	// -----------------setters and getters-----------------------

	@Override
	public long getItemAddedTime() {
		return this.addedTime;
	}

	@Override
	public int getItemBaseType() {
		// Constant base type, the same for every feed.
		return 1;
	}

	@Override
	public int getItemViewType() {
		// Returns the layout code after any share override, so a list shows 23 or 24 when shares
		// are listed.
		return localFeedType;
	}

	/**
	 * Orders feeds newest first by timeInLongValue. With uivo1 at 100 and uivo2 at 200 it returns
	 * 1, so uivo1 sorts after uivo2; equal times return 0.
	 */
	public static class FeedTimeComparator implements Comparator<HomeFeed> {
		@Override
		public int compare(HomeFeed uivo1, HomeFeed uivo2) {
			if (uivo2.getTimeInLongValue() == uivo1.getTimeInLongValue()) {
				return 0;
			}
			if (uivo2.getTimeInLongValue() > uivo1.getTimeInLongValue()) {
				return 1;
			}
			return -1;
		}

	}

	public boolean getShowContinue() {
		return showContinue;
	}

	public void setShowContinue(boolean showContinue) {
		this.showContinue = showContinue;
	}

	public long getStartLimit() {
		return startLimit;
	}

	public void setStartLimit(long startLimit) {

		ShareHelper.debugLog("HOMEFEED", "START LIMIT " + startLimit);
		this.startLimit = startLimit;
	}

	public String getSharedFeedId() {
		return sharedFeedId;
	}

	public void setSharedFeedId(final String sharedFeedId) {
		this.sharedFeedId = sharedFeedId;
	}

	public void removeActivityInfo(final int type) {
		// Type 2 clears the commenter; every other type, including 3, clears the liker. In both
		// cases activity is recomputed through the setter.
		if (type == 2) {
			setCommenter(null);
		} else {
			setLiker(null);
		}
	}

	public void updateActivityInfo(final int type, final String uuid, final long userID) {
		// Type 2 sets the commenter and any other type sets the liker, each built from the user id
		// and uuid, with activity recomputed.
		if (type == 2) {
			setCommenter(BasicProfile.getBasicProfile(userID, uuid));
		} else {
			setLiker(BasicProfile.getBasicProfile(userID, uuid));
		}

	}

	public void setCommenter(final BasicProfile commenter) {
		this.commenter = commenter;

		updateActivityType();
	}

	public void setSharer(final BasicProfile sharer) {
		this.sharer = sharer;
		updateActivityType();
	}

	public void setLiker(final BasicProfile liker) {
		this.liker = liker;
		updateActivityType();
	}

	public String getStatusId() {
		return statusId;
	}

	private void setStUUID(UUID stUUID) {
		this.stUUID = stUUID;
	}

	public UUID getStUUID() {
		return stUUID;
	}

	public void setStId(String stId) {

		this.statusId = stId;
		// The UUID is parsed only for a non-empty id. UUID.fromString throws
		// IllegalArgumentException for text not in UUID form, and an empty or null id leaves the
		// previous stUUID in place.
		if (!TextUtils.isEmpty(this.statusId))
			this.setStUUID(UUID.fromString(statusId));

	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getNumberOfComments() {
		return numberOfComments;
	}

	public void setNc(final int numberOfComments) {
		this.numberOfComments = numberOfComments;
	}

	public int getNumberOfLikes() {
		return numberOfLikes;
	}

	public void setNl(final int numberOfLikes) {
		this.numberOfLikes = numberOfLikes;
	}

	public int getNumberOfShare() {
		return numberOfShare;
	}

	public void setNumberOfShare(final int numberOfShare) {
		this.numberOfShare = numberOfShare;
	}

	public boolean getiLike() {
		return iLike != 0 ? true : false;
	}

	public void setiLike(final int i) {
		this.iLike = i;
	}

	public int getiComment() {
		return iComment;
	}

	public void setiComment(final int i) {
		this.iComment = i;
	}

	public int getiShare() {
		return iShare;
	}

	public void setiShare(final int i) {
		this.iShare = i;
	}

	public void setAt(final long at) {
		// Also refreshes timeText, so timeText always matches the latest added time.
		this.addedTime = at;
		refreshTimeText();
	}

	public long getAddedTime() {
		return addedTime;
	}

	public void setTm(final long tm) {
		this.timeInLongValue = tm;

	}

	public long getTimeInLongValue() {
		return timeInLongValue;
	}

	public NamedLocation getNamedLocation() {
		return namedLocation;
	}

	public void setNamedLocation(NamedLocation namedLocation) {
		this.namedLocation = namedLocation;
	}

	public void setWallOwner(final BasicProfile usr) {
		// Derives wallOwnerType from the profile, so the profile must be non-null; set it before
		// makeDecision.
		wallOwner = usr;
		wallOwnerType = wallOwner.getProfileType();
	}

	public BasicProfile getWallOwner() {
		return wallOwner;
	}

	public int getWallOwnerType() {
		return wallOwnerType;
	}

	public void setPrImPr(final int privacy) {
		imagePrivacy = privacy;
	}

	public String getUserImageWithPrivacyCheck() {
		// Only privacy value 1 shows the post owner's image. Value 2, the default 3 and any other
		// value give an empty string.
		if (imagePrivacy == 1) {
			return this.getPostOwner().getProfileImage();
		} else if (imagePrivacy == 2) {
			return "";

		} else {
			return "";
		}
	}

	public BasicProfile getGuestWriter() {
		return guestWriter;
	}

	public void setGuestWriter(final BasicProfile gWriter) {
		this.guestWriter = gWriter;
	}

	/**
	 * @return the guest writer for the listed wall owner types when one is set, otherwise the wall owner
	 */
	public BasicProfile getPostOwner() {
		// Owner type 6 gets the full layout in makeDecision but is missing from this list, so its
		// posts show the wall owner even when a guest writer is set.
		if (guestWriter == null) {
			return wallOwner;
		} else if (wallOwnerType == 1
				|| wallOwnerType == 99
				|| BasicProfile.isServiceTypePage(wallOwnerType)
				|| wallOwnerType == 10
				|| wallOwnerType == 2
				|| wallOwnerType == 3
				|| wallOwnerType == 5
				|| wallOwnerType == 40) {
			return guestWriter;
		}
		return wallOwner;
	}

	public ArrayList<HomeFeed> getWhoshared() {
		return whoshared;
	}

	public void setWhoshared(final ArrayList<HomeFeed> whoshared) {
		this.whoshared = whoshared;
	}

	public HomeFeed getSharedFeed() {
		return sharedFeed;
	}

	public void setSharedFeed(HomeFeed sharedFeed) {
		this.sharedFeed = sharedFeed;

		// Takes the shared feed's own sharedFeedId only when none was set here; an id that is
		// already set is kept.
		if (sharedFeed != null && sharedFeedId == null) {
			sharedFeedId = sharedFeed.sharedFeedId;
		}
	}

	public int getTotalShare() {
		return totalShare;
	}

	public void setTs(final int totalShare) {
		this.totalShare = totalShare;
	}

	public void setAlbumDetail(AlbumDTO2 albumDetail) {
		this.albumDetail = albumDetail;

	}

	public AlbumDTO2 getAlbumDetail() {
		return albumDetail;
	}

	public int getTotalMediaCount() {
		return totalMediaCount;
	}

	public void setTotalMediaCount(final int totalMediaCount) {
		this.totalMediaCount = totalMediaCount;
	}

	public int getActivity() {

		return activity;
	}

	/**
	 * Looks up the profile for the activity passed in, not the stored one. Returns 0 when that
	 * profile is absent or the value is not 1 to 3.
	 */
	public long getActivityUserTableId(int activity) {
		long userTableId = 0;
		if (activity == 2) {
			if (commenter != null)
				userTableId = commenter.getUserTableId();
		} else if (activity == 1) {
			if (liker != null)
				userTableId = liker.getUserTableId();
		} else if (activity == 3) {
			if (sharer != null)
				userTableId = sharer.getUserTableId();
		}
		return userTableId;
	}

	public BasicProfile getActivist() {
		// Returns the profile that matches the stored activity, which updateActivityType keeps in
		// step with the set profiles; returns null for activity 0.
		if (activity == 2) {
			return commenter;
		} else if (activity == 1) {
			return liker;
		} else if (activity == 3) {
			return sharer;
		}
		return null;
	}

	public void setShouldShowOnlyContent(boolean show) {
		shouldShowOnlyContent = show;
	}

	public boolean isShouldShowOnlyContent() {
		return shouldShowOnlyContent;
	}

	/**
	 * Finds the first image with this id, updates its like state and, in single-image mode 2, this
	 * feed's as well. Returns that image, or null when there is no album, no list or no match.
	 */
	public ImageDto setImageLikeUnlike(String imageId, int iLike, int ln) {
		ImageDto dto = null;

		if (this.albumDetail != null && albumDetail.getImageList() != null) {
			int size = albumDetail.getImageList().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getImageList().get(i).getImageId().equals(imageId)) {
					albumDetail.getImageList().get(i).updateLikeVars(iLike, ln);

					if (variableFeedType == 2) {
						updateLikeVars(iLike, ln);
					}
					dto = albumDetail.getImageList().get(i);
					break;
				}
			}

		}

		return dto;
	}

	/**
	 * Same search, but only the like count changes; the image's like flag and this feed's flag
	 * stay as they are.
	 */
	public ImageDto setImageLikeUnlikeNotCurrentRole(String imageId, int ln) {

		ImageDto dto = null;

		if (this.albumDetail != null && albumDetail.getImageList() != null) {
			int size = albumDetail.getImageList().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getImageList().get(i).getImageId().equals(imageId)) {
					albumDetail.getImageList().get(i).updateLikeCount(ln);

					if (variableFeedType == 2)
						updateLikeCount(ln);
					dto = albumDetail.getImageList().get(i);
					break;
				}
			}
		}

		return dto;
	}

	/**
	 * Comment counterpart of setImageLikeUnlike. The copy onto this feed applies only in mode 2.
	 */
	public ImageDto updateImageCommentCount(String imageId, int iComment, int nc) {
		ImageDto dto = null;
		if (this.albumDetail != null && albumDetail.getImageList() != null) {
			int size = albumDetail.getImageList().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getImageList().get(i).getImageId().equals(imageId)) {

					albumDetail.getImageList().get(i).updateCommentVars(iComment, nc);

					if (variableFeedType == 2)
						updateCommentVars(iComment, nc);
					dto = albumDetail.getImageList().get(i);
					break;
				}
			}
		}

		return dto;
	}

	/**
	 * Sets only the comment count on the image and, in mode 2, on this feed.
	 */
	public ImageDto updateImageCommentCountNotCurrentRole(String imageId, int nc) {
		ImageDto dto = null;
		if (this.albumDetail != null && albumDetail.getImageList() != null) {
			int size = albumDetail.getImageList().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getImageList().get(i).getImageId().equals(imageId)) {
					albumDetail.getImageList().get(i).setNc(nc);

					if (variableFeedType == 2)
						setNc(nc);
					dto = albumDetail.getImageList().get(i);
					break;
				}
			}
		}

		return dto;
	}

	public ImageDto getImageDtoWithImageID(String imageId) {

		ImageDto dto = null;
		if (this.albumDetail != null && albumDetail.getImageList() != null) {
			int size = albumDetail.getImageList().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getImageList().get(i).getImageId().equals(imageId)) {
					dto = albumDetail.getImageList().get(i);
					break;
				}
			}
		}

		return dto;
	}

	/**
	 * Media counterpart of setImageLikeUnlike, matched by media id. The copy onto this feed
	 * applies only in mode 3.
	 */
	public MediaDTO updateMediaLikeCount(String mediaId, int iLike, int count) {
		MediaDTO mediaDTO = null;

		if (this.albumDetail != null && albumDetail.getMediaDTOs() != null) {
			int size = albumDetail.getMediaDTOs().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getMediaDTOs().get(i).getMediaId().equals(mediaId)) {
					albumDetail.getMediaDTOs().get(i).updateLikeVars(iLike, count);

					if (variableFeedType == 3) {
						updateLikeVars(iLike, count);
					}
					mediaDTO = albumDetail.getMediaDTOs().get(i);
					break;
				}
			}

		}

		return mediaDTO;
	}

	/**
	 * Changes only the like count, on the media item and, in mode 3, on this feed.
	 */
	public MediaDTO updateMediaLikeCountWithNotCurrentRole(String mediaId, int count) {
		MediaDTO mediaDTO = null;

		if (this.albumDetail != null && albumDetail.getMediaDTOs() != null) {
			int size = albumDetail.getMediaDTOs().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getMediaDTOs().get(i).getMediaId().equals(mediaId)) {
					albumDetail.getMediaDTOs().get(i).updateLikeCount(count);

					if (variableFeedType == 3)
						updateLikeCount(count);
					mediaDTO = albumDetail.getMediaDTOs().get(i);
					break;
				}
			}
		}

		return mediaDTO;
	}

	/**
	 * Updates the comment flag and count on the matching media item and, in mode 3, on this feed;
	 * returns the item or null.
	 */
	public MediaDTO updateMediaCommentCount(String mediaId, int iComment, int nc) {
		MediaDTO mediaDTO = null;
		if (this.albumDetail != null && albumDetail.getMediaDTOs() != null) {
			int size = albumDetail.getMediaDTOs().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getMediaDTOs().get(i).getMediaId().equals(mediaId)) {
					albumDetail.getMediaDTOs().get(i).updateCommentVars(iComment, nc);

					if (variableFeedType == 3)
						updateCommentVars(iComment, nc);
					mediaDTO = albumDetail.getMediaDTOs().get(i);
					break;
				}
			}
		}

		return mediaDTO;
	}

	/**
	 * Sets only the comment count, on the media item and, in mode 3, on this feed.
	 */
	public MediaDTO updateMediaCommentCountNotCurrentRole(String mediaId, int nc) {
		MediaDTO mediaDTO = null;
		if (this.albumDetail != null && albumDetail.getMediaDTOs() != null) {
			int size = albumDetail.getMediaDTOs().size();

			for (int i = 0; i < size; ++i) {
				if (albumDetail.getMediaDTOs().get(i).getMediaId().equals(mediaId)) {
					albumDetail.getMediaDTOs().get(i).setTotalComments(nc);

					if (variableFeedType == 3)
						setNc(nc);
					mediaDTO = albumDetail.getMediaDTOs().get(i);
					break;
				}
			}
		}

		return mediaDTO;
	}

	public void setImageList(final ArrayList<ImageDto> imageList) {
		// When no album exists, creates one from the first image's album id, name and image type,
		// with media type 3. An existing album only has its list replaced.
		if (this.albumDetail == null && ArrayListUtils.isNotEmpty(imageList)) {
			this.albumDetail = new AlbumDTO2();
			this.albumDetail.setAlbumId(imageList.get(0).getAlbumId());
			this.albumDetail.setAlbumName(imageList.get(0).getAlbumName());
			this.albumDetail.setImageType(imageList.get(0).getImageType());
			this.albumDetail.setMediaType(3);
		}
		this.albumDetail.setImageList(imageList);
	}

	/**
	 * Only one-item posts get a special mode. For example, owner type 1 with type 2 and one image
	 * gives 2, while type 3 with one image gives 4. Owner type 20 qualifies only for media. It
	 * reads customFeedType, so call it after determineFeedType.
	 */
	public void setVariableFeedType() {

		if (wallOwnerType == 1
				|| wallOwnerType == 99
				|| BasicProfile.isServiceTypePage(wallOwnerType)
				|| wallOwnerType == 10
				|| wallOwnerType == 2
				|| wallOwnerType == 3) {

			if (customFeedType == 2 && albumDetail.getImageList().size() == 1) {
				if (type == 2) {
					variableFeedType = 2;
				} else {
					variableFeedType = 4;
				}
			} else if ((customFeedType == 3 || customFeedType == 4)
					&& albumDetail.getMediaDTOs().size() == 1) {
				if ((type == 5 || type == 8) && subType == 0) {
					variableFeedType = 3;
				} else {
					variableFeedType = 5;
				}
			} else {
				variableFeedType = 1;
			}
		} else if (wallOwnerType == 20 && (customFeedType == 3 || customFeedType == 4)
				&& albumDetail.getMediaDTOs().size() == 1) {
			if ((type == 5 || type == 8) && subType == 0) {
				variableFeedType = 3;
			} else {
				variableFeedType = 5;
			}
		} else {
			variableFeedType = 1;
		}

	}

	public int getVariableFeedType() {
		return variableFeedType;
	}

	public int getLocalFeedType() {
		return localFeedType;
	}

	public int getLocalFeedTypeMain() {
		return localFeedTypeMain;
	}

	public void setLocalFeedType(int localFeedType) {
		this.localFeedType = localFeedType;
	}

	public void setLocalFeedTypeToBasic() {
		// Changes only localFeedType; localFeedTypeMain keeps the chosen layout.
		localFeedType = 20;
	}

	public void setLocalFeedTypeCustom() {
		// Only 71 and 81 have custom variants, 70 and 80. Any other code is left unchanged.
		if (localFeedType == 71) {
			localFeedType = 70;
			localFeedTypeMain = 70;
		} else if (localFeedType == 81) {
			localFeedType = 80;
			localFeedTypeMain = 80;
		}
	}

	public int getFeedPrivacy() {
		return feedPrivacy;
	}

	public void setFeedPrivacy(final int privacy) {
		feedPrivacy = privacy;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	/**
	 * @return the content category derived from the feed type and the album contents
	 */
	public int getCustomFeedType() {
		return customFeedType;
	}

	public void setLiveDto(LiveStream dto) {
		liveDto = dto;
	}

	public LiveStream getLiveDto() {
		return liveDto;
	}

	public void setLiveFeed(boolean isLV) {
		liveFeed = isLV;
	}

	public boolean isLiveFeed() {
		return liveFeed;
	}

	public void updateCommentVars(final int iComment, final int nc) {
		// -1 for iComment keeps the current flag, while the count is always replaced. For example,
		// (-1, 7) keeps iComment and sets 7 comments.
		this.iComment = (iComment == -1 ? this.iComment : iComment);
		this.numberOfComments = nc;
	}

	public void updateLikeVars(final int iLike, final int nl) {

		// -1 keeps the current like flag and the count is always replaced. For example, (1, 5)
		// marks the post as liked with 5 likes.
		this.iLike = (iLike == -1 ? (this.iLike) : iLike);
		this.numberOfLikes = nl;
	}
	
	public void updateLikeCount(final int nl){
		this.numberOfLikes = nl;
	}

	public void updateChangeableFeedVars(final HomeFeed feed, final int MODE) {
		// Copies content from another feed for the same status and does nothing when the ids
		// differ. Identity fields are never copied. Objects such as the album, the profiles and
		// the lists are shared by reference, so a later change through either feed shows in both.
		// MODE 1 recomputes the display types and keeps this feed's shared feed and share list;
		// any other mode copies those and the computed types as they are.
		if (! statusId.equals(feed.statusId)) {
			return;
		}

		imagePrivacy = feed.imagePrivacy;
		guestWriter = feed.guestWriter;
		statusAndTaggedFriendsDto = feed.statusAndTaggedFriendsDto;

		timeInLongValue = feed.timeInLongValue;
		addedTime = feed.addedTime;

		type = feed.type;
		numberOfComments = feed.numberOfComments;
		numberOfLikes = feed.numberOfLikes;
		numberOfShare = feed.numberOfShare;
		iLike = feed.iLike;
		iComment = feed.iComment;
		iShare = feed.iShare;

		timeText = feed.timeText;
		namedLocation = feed.namedLocation;

		totalShare = feed.totalShare;
		albumDetail = feed.albumDetail;
		totalMediaCount = feed.totalMediaCount;

		activity = feed.activity;
		commenter = feed.commenter;
		sharer = feed.sharer;
		liker = feed.liker;

		showContinue = feed.showContinue;
		startLimit = feed.startLimit;

		feedPrivacy = feed.feedPrivacy;
		subType = feed.subType;
		saved = feed.saved;
		savedTime = feed.savedTime;
		hidden = feed.hidden;
		edited = feed.edited;
		validity=feed.validity;
		
		urlMetaDto=feed.urlMetaDto;
		friendTags = feed.friendTags;
		totalTaggedFriendCount = feed.totalTaggedFriendCount;
		moods = feed.moods;
		
		liveDto=feed.liveDto;
		liveFeed=feed.liveFeed;
		
		shouldShowOnlyContent = feed.shouldShowOnlyContent;
		
		sharable=feed.sharable;
		
		pagesParentDTO=feed.pagesParentDTO;
		
		if(MODE==1){
			makeDecision();
		}else{
			sharedFeedId = feed.sharedFeedId;

			sharedFeed = feed.sharedFeed;
		
			whoshared = feed.whoshared;

			localFeedType = feed.localFeedType;
			customFeedType = feed.customFeedType;
			variableFeedType = feed.variableFeedType;
			
			localFeedTypeMain = feed.localFeedTypeMain;
		}

	}

	public int getCustomFeedCatagoryWithRingIdOfficialCheck() {
		// Returns 1 when the owner type is 2 or the wall owner's user table id equals the id from
		// ServerUrls, otherwise 0. A wall owner must be set.
		if (this.wallOwnerType == 2 || this.wallOwner.getUserTableId() == ServerUrls.getRingIdOfficialUtid()) {
			return 1;
		}

		return 0;
	}

	public String getProperContentIdOrAlbumId() {
		// Single-item types 2, 5 and 8 give the id of the first image or media item. Album types
		// 3, 4, 6, 7, 9 and 10 give the album id. Any other type, including 1, gives null.
		if (type == 2) {
			return ((ImageDto) (albumDetail.getImageList().get(0))).getImageId();
		} else if (type == 5 || type == 8) {
			return ((MediaDTO) (albumDetail.getMediaDTOs().get(0))).getMediaId();
		} else if (type == 3 || type == 4) {
			return albumDetail.getAlbumId();
		} else if (type == 6 || type == 7 || type == 9 || type == 10) {

			return albumDetail.getAlbumId();
		}
		return null;
	}

	@Override
	public String toString() {
		// The doubled backslashes put literal backslash-t and backslash-n text into the string,
		// not tab or newline characters.
		return "HomeFeed [" + "\\t" + "stId=" + statusId + ",\\n" + "wallOwner=" + wallOwner + ",\\n" + "prImPr=" + imagePrivacy + ",\\n" + "guestWriter="
				+ guestWriter + ",\\n" + "cptn=" + statusAndTaggedFriendsDto.getStatus() + ",\\n" + "tm=" + timeInLongValue + ",\\n" + "at=" + addedTime + ",\\n"
				+ "type=" + type + ",\\n" + "nc=" + numberOfComments + ",\\n" + "nl=" + numberOfLikes + ",\\n" + "numberOfShare=" + numberOfShare + ",\\n"
				+ "iLike=" + iLike + ",\\n" + "time=" + timeText + ",\\n" + "sharedFeedId=" + sharedFeedId + ",\\n" + "whoshared=" + whoshared + ",\\n" + "ts="
				+ totalShare + "]";
	}

	public SerializableModel getPagesParentDTO() {
		return pagesParentDTO;
	}

	public void setPagesParentDTO(SerializableModel pagesParentDTO) {
		this.pagesParentDTO = pagesParentDTO;
	}
	public UrlMeta getUrlMetaDto() {
		return urlMetaDto;
	}

	public ArrayList<FriendTagInfo> getFriendTags() {
		return friendTags;
	}

	public void setFriendTags(ArrayList<FriendTagInfo> friendTags) {
		this.friendTags = friendTags;
	}

	public void setUrlMetaDto(UrlMeta urlMetaDto) {
		this.urlMetaDto = urlMetaDto;
	}
	public void setTotalTaggedFriendCount(int size) {
		this.totalTaggedFriendCount = size;
	}

	public int getTotalTaggedFriendCount(){
		return totalTaggedFriendCount;
	}

	public StatusAndTaggedFriendsDto getStatusAndTaggedFriendsDto() {
		return statusAndTaggedFriendsDto;
	}

	public void setStatusAndTaggedFriendsDto(StatusAndTaggedFriendsDto statusAndTaggedFriendsDto) {
		this.statusAndTaggedFriendsDto = statusAndTaggedFriendsDto;
	}

	public ArrayList<MoodDTO> getMoods() {
		return moods;
	}

	public void setMoods(ArrayList<MoodDTO> moods) {
		this.moods = moods;
	}
	
	public boolean isSharable() {
		return sharable;
	}

	public void setSharable(boolean sharable) {
		this.sharable = sharable;
	}

}
