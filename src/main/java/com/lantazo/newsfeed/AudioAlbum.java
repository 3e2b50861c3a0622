/*
 * Plain data holder for one audio album with an id, a title, an art path and a song count, read by
 * AlbumListAdapter when binding rows.
 */
package com.lantazo.newsfeed;

public class AudioAlbum {
	public String getAlbumArtPath() {
		return albumArtPath;
	}

	public long getAlbumId() {
		return albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public int getTotalSongs() {
		return totalSongs;
	}

	public void setAlbumArtPath(String albumArtPath) {
		this.albumArtPath = albumArtPath;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	/**
	 * Writes totalSongs, the field that getTotalSongs returns.
	 */
	public void setTotalSongCount(int totalSongs) {
		this.totalSongs = totalSongs;
	}

	public String albumArtPath;
	private long albumId;
	private String albumTitle;
	private int totalSongs;
}
