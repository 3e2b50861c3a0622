/*
 * Receives playback, buffering, first-frame and external-error events; the error callback returns
 * a boolean.
 */
package com.lantazo.ring.videoplayer;

public interface PlaybackListener {
	void onPlay();
	void onBuffer();
	
	boolean onStopWithExternalError(int code);
	void onFirstVideoFrameRendered();
}
