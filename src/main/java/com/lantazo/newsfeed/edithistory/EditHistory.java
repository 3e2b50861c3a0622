/*
 * Holds what changed in one edit of a feed post, on top of the post data inherited from HomeFeed.
 * Add/remove flags record which kinds of content changed: image, media, tag, location, mood and
 * link. Separate counts record deleted images, media and tags, and a timestamp records the edit.
 * The two URL setters turn relative paths into full URLs by prefixing a server base URL. They
 * append to lists that the constructor creates once. The tagged-friend count overrides only
 * delegate to HomeFeed.
 */
package com.lantazo.newsfeed.edithistory;

import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;

public class EditHistory extends HomeFeed {

	/**
	 * Each add/remove pair is set independently, so both flags of a pair can be true. Every flag
	 * stays false until its setter is called.
	 */
	private boolean imgRemoved;
	private boolean imgAdded;
	private boolean mediaRemoved;
	private boolean mediaAdded;
	private boolean tagRemoved;
	private boolean tagAdded;
	private boolean locationRemoved;
	private boolean locationAdded;
	private boolean moodRemoved;
	private boolean moodAdded;
	private boolean linkRemoved;
	private boolean linkAdded;
	/**
	 * Delete counts default to zero, and their setters store any value given without a range
	 * check.
	 */
	private int imageDeleteCount;
	private int mediaDeleteCount;
	private int tagDeleteCount;
	/**
	 * Both lists are created in the constructor and never reassigned, so their getters never
	 * return null. They hold full URLs, not the relative paths passed to the setters.
	 */
	private ArrayList<String> mediaUrls;
	private ArrayList<String> imgUrls;
	/**
	 * Stored exactly as given and defaults to 0. No unit is applied here.
	 */
	private long editedTime;

	public EditHistory() {
		mediaUrls = new ArrayList<String>();
		imgUrls = new ArrayList<String>();
	}

	public long getEditedTime() {
		return editedTime;
	}

	public int getImgDeleteCount() {
		return imageDeleteCount;
	}

	/**
	 * Returns the internal list itself, so a caller that changes it changes this object's state
	 * too.
	 */
	public ArrayList<String> getImgURLS() {
		return imgUrls;
	}

	public int getMediaDeleteCount() {
		return mediaDeleteCount;
	}

	public ArrayList<String> getMediaURLS() {
		return mediaUrls;
	}

	public int getTagDeleteCount() {
		return tagDeleteCount;
	}

	/**
	 * Delegates only, so it behaves exactly like HomeFeed's version.
	 */
	@Override
	public int getTotalTaggedFriendCount() {
		return super.getTotalTaggedFriendCount();
	}

	public boolean isImgAdded() {
		return imgAdded;
	}

	public boolean isImgRemoved() {
		return imgRemoved;
	}

	public boolean isLinkAdded() {
		return linkAdded;
	}

	public boolean isLinkRemoved() {
		return linkRemoved;
	}

	public boolean isLocationAdded() {
		return locationAdded;
	}

	public boolean isLocationRemoved() {
		return locationRemoved;
	}

	public boolean isMediaAdded() {
		return mediaAdded;
	}

	public boolean isMediaRemoved() {
		return mediaRemoved;
	}

	public boolean isMoodAdded() {
		return moodAdded;
	}

	public boolean isMoodRemoved() {
		return moodRemoved;
	}

	public boolean isTagAdded() {
		return tagAdded;
	}

	public boolean isTagRemoved() {
		return tagRemoved;
	}

	public void setAddImg(boolean addImg) {
		imgAdded = addImg;
	}

	public void setAddLLink(boolean addLink) {
		this.linkAdded = addLink;
	}

	public void setAddLocation(boolean addLocation) {
		this.locationAdded = addLocation;
	}

	public void setAddMedia(boolean addMedia) {
		this.mediaAdded = addMedia;
	}

	public void setAddMood(boolean addMood) {
		this.moodAdded = addMood;
	}

	public void setAddTag(boolean addTag) {
		this.tagAdded = addTag;
	}

	public void setEditedTime(long editedTime) {
		this.editedTime = editedTime;
	}

	public void setImageDeleteCount(int count) {
		this.imageDeleteCount = count;
	}

	/**
	 * Appends rather than replaces: calling twice with ["a.jpg"] leaves two entries. Each entry is
	 * plain concatenation, base + path, with no separator added, so base "B" and path "x/1.jpg"
	 * give "Bx/1.jpg". A null argument throws NullPointerException.
	 */
	public void setImgURLS(ArrayList<String> imgUrls) {
		// An empty input only skips the loop and leaves the stored list as it was.
		if (!imgUrls.isEmpty()) {
			for (int i = 0; i < imgUrls.size(); i++) {
				String imgUrl = ServerUrls.getImageServerBaseUrl() + imgUrls.get(i);
				this.imgUrls.add(imgUrl);
			}
		}
	}

	public void setMediaDeleteCount(int count) {
		this.mediaDeleteCount = count;
	}

	/**
	 * Same appending behaviour as setImgURLS, but it prefixes the VOD resource server base instead
	 * of the image server base.
	 */
	public void setMediaURLS(ArrayList<String> mediaUrls) {
		if (!mediaUrls.isEmpty()) {
			for (int i = 0; i < mediaUrls.size(); i++) {
				String mediaUrl = ServerUrls.getVodResServerBaseUrl() + mediaUrls.get(i);
				this.mediaUrls.add(mediaUrl);
			}
		}
	}

	public void setPivotId(long value) {
	}

	public void setRemoveImg(boolean removeImg) {
		imgRemoved = removeImg;
	}

	public void setRemoveLink(boolean removeLink) {
		this.linkRemoved = removeLink;
	}

	public void setRemoveLocation(boolean removeLocation) {
		this.locationRemoved = removeLocation;
	}

	public void setRemoveMedia(boolean removeMedia) {
		mediaRemoved = removeMedia;
	}

	public void setRemoveMood(boolean removeMood) {
		this.moodRemoved = removeMood;
	}

	public void setRemoveTag(boolean removeTag) {
		this.tagRemoved = removeTag;
	}

	public void setTagDeleteCount(int count) {
		this.tagDeleteCount = count;
	}

	@Override
	public void setTotalTaggedFriendCount(int totalTagged) {
		// Delegates only, so the count is stored exactly as HomeFeed stores it.
		super.setTotalTaggedFriendCount(totalTagged);
	}
}
