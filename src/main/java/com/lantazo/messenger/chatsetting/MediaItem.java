/*
 * One entry of the media grid, either a date header (isContent false, only creationDate set) or a
 * media file with its local path, video flag, packet id, tag and user ids and timestamp.
 * groupMediaByDate compares the creationDate text of neighbouring entries to decide where headers
 * go, and deletion works on the entries' packet ids.
 */
package com.lantazo.messenger.chatsetting;

import java.io.Serializable;

public class MediaItem implements Serializable {
	private String localPath;
	private boolean isVideo;
	/**
	 * False marks a date header and true a media entry; groupMediaByDate sets it on every entry it
	 * outputs.
	 */
	private boolean isContent;

	private long tagId;
	private long userId;
	/**
	 * Text compared case-insensitively when grouping, separate from the numeric date field.
	 */
	private String creationDate;
	private long date;
	private String packetId;
	private boolean isSingleChat;

	public String getCreationDate() {
		return creationDate;
	}

	public long getDate() {
		return date;
	}

	public String getLocalPath()
	{
		return localPath;
	}

	public String getPacketId()
	{
		return packetId;
	}

	public long getTagId() {
		return tagId;
	}

	public long getUserId() {
		return userId;
	}

	public boolean isContent()
	{
		return isContent;
	}

	public boolean isSingleChat()
	{
		return isSingleChat;
	}

	public boolean isVideo()
	{
		return isVideo;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setIsContent(boolean isContent) {
		this.isContent = isContent;
	}

	public void setIsSingleChat(boolean isSingleChat) {
		this.isSingleChat = isSingleChat;
	}

	public void setIsVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setPacketId(String packetId) {
		this.packetId = packetId;
	}

    public void setRemotePath(String remoteUrl)
    {
    }

	public void setTagId(long tagId) {
		this.tagId = tagId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
