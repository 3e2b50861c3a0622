/*
 * Lets controls drive a player's playback and read its position, duration, buffering and
 * completion state.
 */
package com.lantazo.ring.videoplayer;

public interface MediaPlayerControl
{
    void start();
    void pause();
    int getDuration();
    int getCurrentPosition();
    void seekTo(int pos);
    boolean isPlaying();
	int getBufferPercentage();
	
	boolean isPlayBackComplete();
}
