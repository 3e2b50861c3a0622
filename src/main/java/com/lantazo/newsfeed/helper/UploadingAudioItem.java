/*
 * Audio entry in an upload list, built either empty or from a MediaDTO. It holds track details
 * such as title, artist, album, duration and a thumbnail with its size. It passes media type 1 to
 * UploadingMedia, which holds the shared URL, id and state fields.
 */
package com.lantazo.newsfeed.helper;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class UploadingAudioItem extends UploadingMedia implements Comparable, Serializable {

	private long audioId;
	/**
	 * thumbImageUrl, title and artist default to empty strings; albumId and albumName stay null
	 * until set.
	 */
	private String thumbImageUrl = "", albumId, title = "", artist = "";
	private int thumbImageWidth, thumbImageHeight;
	private long duration;
	private String albumName;
	private ArrayList<String> mediaTags;

	public UploadingAudioItem() {
		super(1);
	}

	/**
	 * Source type 2 is set for entries built from a media record. The stream URL fills both
	 * mainUrl and url. albumId is assigned directly, bypassing setAlbumId's UUID parse. audioId is
	 * not copied, so it stays 0.
	 */
	public static UploadingAudioItem getUploadingAudioDtoFromMediaDto(MediaDTO audioDto) {
		UploadingAudioItem participant = new UploadingAudioItem();
		participant.setSourceType(2);

		participant.setMediaId(audioDto.getMediaId());
		participant.setMainUrl(audioDto.getStreamUrlWithPrefix());
		participant.setUrl(audioDto.getStreamUrlWithPrefix());

		participant.setThumbImageUrl(audioDto.getThumbImageUrlWithPrefix());
		participant.setThumbImageWidth(audioDto.getThumbImageWidth());
		participant.setThumbImageHeight(audioDto.getThumbImageHeight());

		participant.setTitle(audioDto.getTitle());
		participant.setArtist(audioDto.getArtist());
		participant.setDuration(audioDto.getDuration());
		participant.albumId = audioDto.getAlbumId();
		participant.setAlbumName(audioDto.getAlbumName());

		return participant;
	}

	/**
	 * Returns 0 when both audio ids are equal and 1 otherwise, never a negative value. An argument
	 * of any other type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		if (((UploadingAudioItem) another).getAudioId() == audioId)
			return 0;
		return 1;
	}

	public String getAlbumId() {
		return albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getArtist() {
		return artist;
	}

	public long getAudioId() {
		return audioId;
	}

	public long getDuration() {
		return duration;
	}

	public ArrayList<String> getMediaTags() {
		return mediaTags;
	}

	public int getThumbImageHeight() {
		return thumbImageHeight;
	}

	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public int getThumbImageWidth() {
		return thumbImageWidth;
	}

	public String getTitle() {
		return title;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
		// A null or empty id skips parsing. Any other value must be a UUID string, or
		// UUID.fromString throws IllegalArgumentException.
		if (!TextUtils.isEmpty(albumId)) {
			setAlbumUUID(UUID.fromString(albumId));
		}
	}

	public void setAlbumUUID(UUID fromString) {

	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setMediaTags(ArrayList<String> mediaTags) {
		this.mediaTags = mediaTags;
	}

	public void setThumbImageHeight(int thumbImageHeight) {
		this.thumbImageHeight = thumbImageHeight;
	}

	public void setThumbImageUrl(String thumbImageUrl) {
		this.thumbImageUrl = thumbImageUrl;
	}

	public void setThumbImageWidth(int thumbImageWidth) {
		this.thumbImageWidth = thumbImageWidth;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
