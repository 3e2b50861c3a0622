/*
 * Holds one banner row's data for InviteBannerAdapter: image paths, display text, drawable
 * resource ids for the card parts, and the card view the adapter sets back after layout. Most
 * accessors return fields as stored; getDisplayfollowerCount and getDisplayID add display text,
 * and setDisplayID also derives mainId.
 */
package com.lantazo.wallet.invite.model;

import android.view.View;

public class InviteBannerItem {

    private String bannerType;
    private String fullBannerURL;

    private String backgroundBanner;
    private String displayId;
    private String displayName;
    private int profileType;
    private String profilePic;
    /**
     * Raw follower count text; getDisplayfollowerCount adds the display suffix.
     */
    private String followerCount;


    /**
     * The int fields hold drawable resource ids; 0 is the unset default, and the adapter checks
     * for a positive value only for photoFrame and otherAppFrame.
     */
    private int sideTxtImage;


    private int infoHolder;
    private int otherAppFrame;
    private int photoFrame;

    private String pathToStorage;
    private String mainId;

    /**
     * Card view stored by the adapter's posted resize task; null until that task has run.
     */
    private View frameLayoutView;

    public String getBackgroundBanner() {
        return backgroundBanner;
    }

    /**
     * Returns null when no count was set, which makes the adapter leave the count text alone;
     * otherwise e.g. 1200 becomes 1200 followers.
     */
    public String getDisplayfollowerCount() {
        if (followerCount != null)
            return followerCount + " followers";
        else
            return null;
    }

    public View getFrameLayoutView() {
        return frameLayoutView;
    }

    public int getInfoHolder() {
        return infoHolder;
    }

    public int getOtherAppFrame() {
        return otherAppFrame;
    }

    public int getPhotoFrame() {
        return photoFrame;
    }

    public String getPathToStorage() {
        return pathToStorage;
    }

    public int getSideTxtImage() {
        return sideTxtImage;
    }

    public String getBannerType() {
        return bannerType;
    }

    public int getProfileType() {
        return profileType;
    }

    /**
     * Always prefixes ID: , so an unset id yields ID: null rather than null.
     */
    public String getDisplayID() {
        return "ID: " + displayId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProfilePic() {
        return profilePic;
    }


    public String getFullBannerURL() {
        return fullBannerURL;
    }


    public String getMainID() {
        return mainId;
    }

    public void setBackgroundBanner(String backgroundBanner) {
        this.backgroundBanner = backgroundBanner;
    }


    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setOtherAppFrame(int otherAppFrame) {
        this.otherAppFrame = otherAppFrame;
    }

    public void setPathToStorage(String pathToStorage) {
        this.pathToStorage = pathToStorage;
    }

    public void setPhotoFrame(int photoFrame) {
        this.photoFrame = photoFrame;
    }

    public void setSideTxtImage(int sideTxtImage) {
        this.sideTxtImage = sideTxtImage;
    }

    public void setInfoHolder(int infoHolder) {
        this.infoHolder = infoHolder;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Also sets mainId to the id with outer whitespace trimmed and all spaces removed, e.g. ' 12
     * 34 ' becomes 1234; a null id throws here.
     */
    public void setDisplayID(String displayId) {
        this.displayId = displayId;
        setMainID(this.displayId.toString().trim().replaceAll(" ", ""));
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDisplayfollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public void setFullBannerURL(String fullBannerURL) {
        this.fullBannerURL = fullBannerURL;
    }


    public void setMainID(String mainId) {
        this.mainId = mainId;
    }

    public void setFrameLayoutView(View frameLayoutView) {
        this.frameLayoutView = frameLayoutView;
    }
}
