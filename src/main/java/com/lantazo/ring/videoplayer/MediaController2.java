package com.lantazo.ring.videoplayer;

/**
 * Player controls bound to a {@link MediaPlayerControl}.
 */
public interface MediaController2 {
	void setMediaPlayer(MediaPlayerControl player);

	void show();

	void hide();

	/**
	 * Variant of show() that takes a timeout value.
	 */
	void show(int timeout);

	void setEnabled(boolean enabled);
}
