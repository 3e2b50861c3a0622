/*
 * Holds one news-feed entry (author, status with tagged friends, time, like state and media URL,
 * thumbnail and duration) and exposes it to list code through FeedListItem. The full constructor
 * turns the raw profile image path into a "crp"-prefixed file name, and getProfileImagePathCrop
 * later puts the image server base URL in front of it. Like state is changed afterwards only
 * through updateLikeVars. Callers store measured image dimensions with the setters and use the
 * calculated flag to avoid measuring again.
 */
package com.lantazo.newsfeed;

import android.text.TextUtils;

import com.lantazo.newsfeed.helper.FeedListItem;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class FeedItem implements FeedListItem, Serializable {

    private int imageWidth;
    private int imageHeight;

    /**
     * Set by callers once imageWidth and imageHeight have been filled in; nothing in this class
     * computes them.
     */
    private boolean imageWidthHeightCalculated;

    /**
     * Both constructors end with 200: the full one sets it explicitly and the short one keeps this
     * initializer.
     */
    private int viewType = 200;
    /**
     * profileImagePath starts as "" and setImagePath only overwrites it for a non-empty path, so
     * it is never null.
     */
    private String cmnId, fullName, url = "", profileImagePath = "", videoThumb;
    private int uType, totalLikes, likeFlag;
    private long userTableId, mediaDuration, itemAddedTime;
    private StatusAndTaggedFriendsDto comment;

    /**
     * iLikeInt becomes likeFlag, and any nonzero value reads as liked. A non-empty cmnId must be
     * in UUID text form, or UUID.fromString throws IllegalArgumentException and construction
     * fails.
     */
    public FeedItem(String cmnId, long utId, String fullName, String profileImagePath, StatusAndTaggedFriendsDto comment,
                    long tm, int totalLikes, int iLikeInt, int uType, String url, String videoThumb, long tempVideoDuration) {
        this.cmnId = cmnId;
        this.userTableId = utId;
        this.fullName = fullName;
        setImagePath(profileImagePath);
        this.comment = comment;
        this.itemAddedTime = tm;
        this.totalLikes = totalLikes;
        this.likeFlag = iLikeInt;
        this.uType = uType;
        this.url = url;
        this.videoThumb = videoThumb;
        this.mediaDuration = tempVideoDuration;
        setViewType(200);
        formatAddedTime();
        if (!TextUtils.isEmpty(cmnId)) {
            setCmnUUID(UUID.fromString(cmnId));
        }
    }

    @Override
    public int getItemBaseType() {
        return 2;
    }

    private void formatAddedTime() {
        Date date = new Date(itemAddedTime);
        String strDate = date.toGMTString();
    }

    public String getCmnId() {
        return cmnId;
    }

    public StatusAndTaggedFriendsDto getComment() {
        return comment;
    }

    public String getFullName() {
        return fullName;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    @Override
    public long getItemAddedTime() {
        return itemAddedTime;
    }

    @Override
    public int getItemViewType() {
        return viewType;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    /**
     * For example, a stored "u/7/crpa.jpg" is returned as the base URL followed by "u/7/crpa.jpg";
     * an empty path is returned as "" with no base URL.
     */
    public String getProfileImagePathCrop() {
        if (profileImagePath != null && profileImagePath.length() > 0)
            return ServerUrls.getImageServerBaseUrl() + profileImagePath;
        else return profileImagePath;
    }

    public long getTm() {
        return itemAddedTime;
    }

    public int getTotalLikes() {
        return totalLikes;
    }

    public String getUrl() {
        return url;
    }

    public long getUserTableId() {
        return userTableId;
    }

    public String getVideoThumb() {
        return videoThumb;
    }

    public boolean getiLike() {
        return likeFlag != 0;
    }

    public int getuType() {
        return uType;
    }

    public boolean isImageWidthHeightCalculated() {
        return imageWidthHeightCalculated;
    }

    public void setCmnUUID(UUID cmnUUID) {
    }

    public void setComment(StatusAndTaggedFriendsDto comment) {
        this.comment = comment;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * The prefix goes right after the last slash: "u/7/a.jpg" becomes "u/7/crpa.jpg". With no
     * slash, lastIndexOf gives -1, so the index is 0 and "a.jpg" becomes "crpa.jpg". A null or
     * empty argument leaves the current path unchanged.
     */
    public void setImagePath(String profileImagePath) {
        if (profileImagePath != null && profileImagePath.length() > 0) {
            StringBuilder sbForUrl = new StringBuilder(profileImagePath);
            StringBuilder sb = new StringBuilder(profileImagePath);
            // "crp" prefix on the file name selects the cropped image
            int index = sbForUrl.lastIndexOf("/") + 1;
            sb.insert(index, "crp");
            this.profileImagePath = sb.toString();
        }
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageWidthHeightCalculated(boolean imageWidthHeightCalculated) {
        this.imageWidthHeightCalculated = imageWidthHeightCalculated;
    }

    public void setShowContinue(boolean showContinueReading) {
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * A likeCount of -1 keeps the current flag: updateLikeVars(-1, 5) only sets totalLikes to 5,
     * while updateLikeVars(1, 6) marks the item liked and sets 6.
     */
    public void updateLikeVars(int likeCount, int totalLikes) {
        this.likeFlag = likeCount == -1 ? likeFlag : likeCount;
        this.totalLikes = totalLikes;
    }

    /**
     * Skips the path rewrite and UUID parsing; fullName, url and media fields stay at their
     * defaults.
     */
    public FeedItem(String cmnId, int uType, long tm) {
        this.uType = uType;
        this.itemAddedTime = tm;
        this.cmnId = cmnId;
    }
}
