/*
 * Holds one video's path, numeric size and the duration and size texts; the adapter reads the path
 * for thumbnails and selection, and the numeric size for its empty and limit checks.
 */
package com.lantazo.messenger.multimedia;

public class VideoItem {
	private String path;
	private long originalSize;
	private String duration;
	private String size;

	public void setId(int id){}
	public void setMediaTakenDateMillis(long millis){}


	public String getDuration() {
		return duration;
	}

	public long getOriginalSize() {
		return originalSize;
	}

	public String getPath() {
		return path;
	}

	public String getSize() {
		return size;
	}


	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setOriginalSize(long originalSize) {
		this.originalSize = originalSize;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
