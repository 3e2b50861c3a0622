/*
 * Base data shared by queued media uploads: URLs, caption, media id, original path, source type,
 * edit flag and upload state. Subclasses fix the media type through the protected constructor, and
 * the other fields are set afterwards through setters.
 */
package com.lantazo.newsfeed.helper;

import java.io.Serializable;

public abstract class UploadingMedia implements Serializable {

	protected int mediaType = 0;
	protected String mainUrl;
	protected String url;
	/**
	 * By default the caption is empty, the item is editable and the upload state is 0.
	 */
	protected String caption = "";
	private String originalPath;
	protected boolean editable = true;

	protected int sourceType;

	public String getCaption() {
		return caption;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public String getMediaId() {
		return mediaId;
	}

	public int getMediaType() {
		return mediaType;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public int getSourceType() {
		return sourceType;
	}

	public int getUploadingState() {
		return uploadingState;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * The constructor always replaces the field's initial 0 with the value given here.
	 */
	protected UploadingMedia(int mediaType) {
		this.mediaType = mediaType;
	}

	public boolean isEditable() {
		return editable;
	}

	protected String mediaId;

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	protected int uploadingState = 0;

	public void setUploadingState(int uploadingState) {
		this.uploadingState = uploadingState;
	}

	public void setUploadingRatio(int ratio) {

	}

	public void setUrl(String url) {
		this.url = url;
	}
}
