/*
 * Describes one media item (audio or video) for feeds and players. It holds social counters, owner
 * data, download progress and display strings. Several setters derive other fields as they run.
 * The stream URL, media type, thumbnail URL, duration, full name and media id each refresh a
 * derived value. Because of this, the order in which setters are called matters. Title and artist
 * defaults are read from app resources, so an App context must exist when an instance is created.
 */
package com.lantazo.newsfeed.helper;

import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.IpTokenEncoder;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.UUID;

public class MediaDTO implements Serializable,Comparable<MediaDTO>,Cloneable {

	/**
	 * Object.clone gives a shallow copy: the copy shares the UUID and string references with the
	 * original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	private UUID mediaUUID;
	private String mediaId;
	/**
	 * Zero means false and any other value means true, as read by isIComment.
	 */
	private int iCommentValue = 0;
	private int totalComments;
	private String statusId = "";

	private int totalLikes;
	private int iLikeValue = 0;

	private String fullName = "";
	private String ellipsizedName = "";
	private long utid;

	private int iShareValue = 0;
	private int mediaPrivacy = 25; // 25 for public, 15 for friends, 1 for private
	private String downloadedLocalFilePath = "";
	private long downloadFileFullSize = 0;
	private long downloadedFileSize = 0;
	/**
	 * Starts at -1, and previousDownloadState starts at the same value, so isDownloadStateChanged
	 * is false until setDownloadState gives a different value.
	 */
	private int downloadState = -1;
	private int previousDownloadState = -1;
	private int downloadDbId = 0;

	private String fbShareLinkContentId = "";

	private String hashTagName = "";
	private String ownerProfileImage = "";
	private int searchSuggestionType;

	private long ownerId;

	public long getUtid() {
		return utid;
	}

	public void setUtid(long utid) {
		this.utid = utid;
	}

	private int mediaViewType = 0;
	private int mediaType = 0;
	private String streamUrl = "";
	private String streamUrlWithPrefix = "";

	private String thumbImageUrl = "";
	private String thumbImageUrlWithPrefix = "";

	private int thumbImageHeight,thumbImageWidth;

	private long duration;
	private String title = App.getContext().getResources().getString(R.string.title_untitled);
	private String showableDuration = "";
	private String artist = App.getContext().getResources().getString(R.string.artist_unknown);
	private String albumId;
	private String albumName = "";
	private int totalMediaCount;

	private int totalViews;
	private int totalShares;
	private boolean isLocal = false;
	private long lastSeekPosition;
	
	/**
	 * Copies utid into ownerId on each call, so the result is always the current utid.
	 */
	public long getOwnerId() {
		ownerId=utid;
		return ownerId;
	}


	public MediaDTO(int mediaType){
		this.mediaType = mediaType;
	}

	public MediaDTO() {
	}
	
	public boolean isIComment() {
		return iCommentValue != 0;
	}

	public void setIsIComment(boolean comment) {
		this.iCommentValue = (!comment) ? 0 : 1;
	}
	
	public void setIsIComment(int comment) {
		this.iCommentValue = comment;
	}

	/**
	 * An iComment of -1 keeps the current flag while still replacing the comment total.
	 */
	public void updateCommentVars(int iComment, int totalComment) {
		this.iCommentValue = (iComment == -1) ? this.iCommentValue : iComment;
		this.totalComments = totalComment;
	}

	public int getTotalComments() {
		return totalComments;
	}

	public void setTotalComments(int totalComments) {
		this.totalComments = totalComments;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	/**
	 * Copies download progress only when both items have an equal streamUrl. The fields are
	 * written directly, so previousDownloadState is not updated.
	 */
	public void updateDownloadVars(MediaDTO newObj) {
		if(streamUrl.equals(newObj.streamUrl)){
			this.downloadedLocalFilePath = newObj.downloadedLocalFilePath;
			this.downloadFileFullSize = newObj.downloadFileFullSize;
			this.downloadedFileSize = newObj.downloadedFileSize;
			this.downloadState = newObj.downloadState;
		}
	}

	public int getTotalLikes() {
		return totalLikes;
	}

	public void setTotalLikes(int totalLikes) {
		this.totalLikes = totalLikes;
	}

	public boolean isILike() {
		return iLikeValue != 0;
	}

	public void setIsILike(boolean like) {
		this.iLikeValue = (!like) ? 0 : 1;
	}
	public void setIsILike(int like) {
		this.iLikeValue = like;
	}
	/**
	 * An iLike of -1 keeps the current like flag and only updates the total.
	 */
	public void updateLikeVars(int iLike, int totalLike) {
		this.iLikeValue = (iLike == -1) ? this.iLikeValue : iLike;
		this.totalLikes = totalLike;
	}
	public void updateLikeCount(int totalLike) {
		this.totalLikes = totalLike;
	}
	public int getMediaViewType() {
		return mediaViewType;
	}

	public void setMediaViewType(int mediaViewType) {
		this.mediaViewType = mediaViewType;
	}

	public int getMediaType() {
		return mediaType;
	}
	
	public boolean isLocal() {

		return isLocal;
	}	

	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * Recomputes the prefixed stream URL, because the prefix depends on the media type.
	 */
	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
		updateStreamUrlWithPrefix();
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
		updateStreamUrlWithPrefix();
	}
	//set Streem Urls With Prefix
	private void updateStreamUrlWithPrefix() {
		// isLocal is read at this moment, and setIsLocal does not recompute. So setIsLocal must
		// come before setStreamUrl or setMediaType for a local item to skip the server prefix. A
		// null or blank URL yields "".
		if(streamUrl==null||streamUrl.trim().length()==0){
			streamUrlWithPrefix="";
			return;
		}
		// 1: audio, 2: vod, 4: used as is
		if(mediaType == 1 && !isLocal()){
			// For example, type 1, not local, and stream "a.mp3" gives the audio server base URL
			// followed by "a.mp3".
			streamUrlWithPrefix = ServerUrls.getAudioServerBaseUrl()+streamUrl;
		}else if(mediaType == 2 && !isLocal()){
			streamUrlWithPrefix = ServerUrls.getVodResServerBaseUrl()+streamUrl;
		}
		else if(mediaType == 4 && !isLocal()){
			streamUrlWithPrefix= streamUrl;
		}
		else{
			streamUrlWithPrefix = streamUrl;
		}
	}

	public String getStreamUrlWithPrefix() {
		return streamUrlWithPrefix;
	}
	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
		setThumbImageUrlWithPrefix();
	}
	
	/**
	 * A null or blank thumbnail gives ""; otherwise the VOD resource base URL is put in front of
	 * the thumbnail path.
	 */
	public void setThumbImageUrlWithPrefix(){
		if(thumbImageUrl==null||thumbImageUrl.trim().length()==0){
			thumbImageUrlWithPrefix="";
			return;
		}
		thumbImageUrlWithPrefix=ServerUrls.getVodResServerBaseUrl()+thumbImageUrl;//set vodMainResBaseUrl with vodImage Url
	}
	public String getThumbImageUrlWithPrefix() {
		return thumbImageUrlWithPrefix;
	}

	public long getDuration() {
		return duration;
	}

	/**
	 * Also refreshes showableDuration, so the display string always follows the last duration set.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
		setShowableDuration();
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getShowableDuration() {
		return showableDuration;
	}

	public void setShowableDuration() {
		this.showableDuration = DateUtils.getShowableDurationString(duration);
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public int getTotalMediaCount() {
		return totalMediaCount;
	}
	public void setTotalMediaCount(int totalMediaCount) {
		this.totalMediaCount = totalMediaCount;
	}

	// value is not kept
	public void setAudioSize(int audioSize) {
	}

	// value is not kept
	public void setSerial(int serial) {
	}

	// value is not kept
	public void setLastSerial(int last_serial) {
	}

	public boolean isIShare() {
		if (iShareValue != 0) {
			return true;
		} else {
			return false;
		}
	}

	public void setIsIShare(int share) {
		this.iShareValue = share;
	}

	public String getFullName() {
		return fullName;
	}

	/**
	 * A non-empty name also refreshes ellipsizedName. A null or empty name clears ellipsizedName.
	 */
	public void setFullName(String fullName) {
		if (!TextUtils.isEmpty(fullName)) {
			this.fullName = fullName;
			setEllipsizedName();
		} else {
			this.fullName = "";
			this.ellipsizedName = "";
		}
		this.fullName = fullName;
	}

	public String getEllipsizedName() {
		return ellipsizedName;
	}

	/**
	 * Names over 30 characters are cut to 30 and get "..." added. A 35-character name becomes 33
	 * characters. fullName must be non-null here.
	 */
	public void setEllipsizedName() {
		if (fullName.length() > 30) {
			this.ellipsizedName = this.fullName.substring(0, 30) + "...";
		}else{
			this.ellipsizedName = this.fullName;
		}
	}

	public int getMediaPrivacy() {
		return mediaPrivacy;
	}

	public void setMediaPrivacy(int mediaPrivacy) {
		this.mediaPrivacy = mediaPrivacy;
	}

	public String getDowloadedLocalFilePath() {
		return downloadedLocalFilePath;
	}

	// value is not kept
	public void setPageId(long pageId) {
	}

	public void setDowloadedLocalFilePath(String dowloadedLocalFilePath) {
		this.downloadedLocalFilePath = dowloadedLocalFilePath;
	}

	public int getDownloadState() {
		return downloadState;
	}
	
	/**
	 * Saving the old state lets isDownloadStateChanged report whether the last call changed it.
	 */
	public void setDownloadState(int downloadState) {
		// keep the previous state so isDownloadStateChanged() can tell whether the state changed
		this.previousDownloadState = this.downloadState;
		this.downloadState = downloadState;
	}

	public void setDownloadedFileSize(long downloadedFileSize) {
		this.downloadedFileSize = downloadedFileSize;
	}
	
	public long getDownloadedFileSize() {
		return downloadedFileSize;
	}
	
	/**
	 * The float division avoids integer truncation to 0, and the zero guard avoids dividing by
	 * zero. For example, 512 of 2048 bytes gives 25.
	 */
	public int getProgress(){
		if(downloadFileFullSize == 0){
			return 0;
		}
		return (int) (((float) downloadedFileSize / (float) downloadFileFullSize) * 100);
	}
	
	public void setDownloadFileFullSize(long downloadFileFullSize) {
		this.downloadFileFullSize = downloadFileFullSize;
	}
	
	public long getDownloadFileFullSize() {
		return downloadFileFullSize;
	}

	public boolean isDownloadStateChanged(){
		return previousDownloadState != downloadState;
	}
	
	public void setDownloadDbId(int downloadDbId) {
		this.downloadDbId = downloadDbId;
	}
	
	public int getDownloadDbId() {
		return downloadDbId;
	}
	
	
	/**
	 * Clears and then stores the encoded content id, so getfbShareLinkCntntIdHs returns the value
	 * from the most recent call. The link is the web URL plus "player/embed?id=" plus that id.
	 */
	public String getFbShareLinkWithPrefix(long utId,String cntntId) {
		fbShareLinkContentId="";
		String prefixFbShareLink=ServerUrls.getWebUrl()+"player/embed?id=";
		ShareHelper.debugLog("MediaLinkToShare","utId is "+utId+" mediaId is "+cntntId);
		fbShareLinkContentId = IpTokenEncoder.encrypt(utId, cntntId, ServerUrls.getAuthServerIp(), ServerUrls.getComPort());
		ShareHelper.debugLog("MediaLinkToShare",prefixFbShareLink+fbShareLinkContentId);
		return prefixFbShareLink+fbShareLinkContentId;
	}
	
	public String getfbShareLinkCntntIdHs() {
		return ""+  fbShareLinkContentId;
	}
	
	
	public String getHashTagName() {
		return hashTagName;
	}
	
	public void setHashTagName(String hashTagName) {
		this.hashTagName = hashTagName;
	}
	
	public String getOwnerProfileImage() {
		return ownerProfileImage;
	}
	
	public void setOwnerProfileImage(String ownerProfileImage) {
		this.ownerProfileImage = ownerProfileImage;
	}
	
	// value is not kept
	public void setHashTagList(String[] hashTagList) {
	}
	
	public String getMediaId() {
		return mediaId;
	}
	
	/**
	 * A non-empty id must be in UUID form, or UUID.fromString throws IllegalArgumentException. A
	 * null or empty id leaves the previous mediaUUID in place.
	 */
	public void setMediaId(String mediaID) {
		this.mediaId = mediaID;
		if(!TextUtils.isEmpty(mediaId)){
			setMediaUUID(UUID.fromString(mediaId));
		}
	}
	
	public UUID getMediaUUID() {
		return mediaUUID;
	}

	public void setMediaUUID(UUID mediaUUID) {
		this.mediaUUID = mediaUUID;
	}
	
	public long getLastSeekPosition() {
		return lastSeekPosition;
	}
	
	public void setLastSeekPosition(long lastSeekPosition) {
		this.lastSeekPosition = lastSeekPosition;
	}

	public int getTotalViews() {
		return totalViews;
	}

	public void setTotalViews(int totalViews) {
		this.totalViews = totalViews;
	}

	public int getTotalShares() {
		return totalShares;
	}

	public void setTotalShares(int totalShares) {
		this.totalShares = totalShares;
	}
	/**
	 * Compares the other item's id to this one's, the reverse of natural order, so sorting puts
	 * media ids in descending string order. Both ids must be non-null.
	 */
	@Override
	public int compareTo(MediaDTO another) {
		return another.getMediaId().compareTo(this.mediaId);
	}
	
	public int getThumbImageHeight() {
		return thumbImageHeight;
	}
	
	public void setThumbImageHeight(int thumbImageHeight) {
		this.thumbImageHeight = thumbImageHeight;
	}
	
	public int getThumbImageWidth() {
		return thumbImageWidth;
	}
	
	public void setThumbImageWidth(int thumbImageWidth) {
		this.thumbImageWidth = thumbImageWidth;
	}
	
	public int getSearachSuggestionType() {
		return searchSuggestionType;
	}
	
	public void setSearachSuggestionType(int searchSuggestionType) {
		this.searchSuggestionType = searchSuggestionType;
	}
}
