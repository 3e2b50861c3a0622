/*
 * Holds one media entry's path, media type, original size, duration text, date taken and sorting
 * index, with a getter and setter per field and no other logic.
 */
package com.lantazo.messenger.multimedia;

public class MediaItem {
	private String path;

	private int mediaType;

	private long originalSize;

	/**
	 * Starts at 1 unless a caller sets it.
	 */
	private int sortingIndex = 1;

	/**
	 * Kept as text rather than a number.
	 */
	private String duration;

	private long dateTaken;

	public long getDateTaken() {
		return dateTaken;
	}

	public String getDuration() {
		return duration;
	}

	public int getMediaType() {
		return mediaType;
	}

	public long getOriginalSize() {
		return originalSize;
	}

	public String getPath() {
		return path;
	}

	public int getSortingIndex() {
		return sortingIndex;
	}

	public void setDateTaken(long dateTaken) {
		this.dateTaken = dateTaken;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public void setOriginalSize(long originalSize) {
		this.originalSize = originalSize;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSortingIndex(int sortingIndex) {
		this.sortingIndex = sortingIndex;
	}

}
