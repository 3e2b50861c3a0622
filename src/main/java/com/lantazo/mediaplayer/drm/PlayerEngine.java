package com.lantazo.mediaplayer.drm;

/**
 * The playback calls PlayerEngineAdapter needs. Playback states: 1 idle, 2 preparing,
 * 3 buffering, 4 ready, 5 ended. A duration of -1 means unknown.
 */
public interface PlayerEngine {
    int getBufferedPercentage();

    long getCurrentPosition();

    long getDuration();

    boolean getPlayWhenReady();

    int getPlaybackState();

    void seekTo(long positionMs);

    void setPlayWhenReady(boolean playWhenReady);
}
