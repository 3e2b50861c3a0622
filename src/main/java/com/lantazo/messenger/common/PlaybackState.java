/*
 * Process-wide static playback status and the media player, shared by any code that reads or
 * writes these fields.
 */
package com.lantazo.messenger.common;

import android.media.MediaPlayer;

public class PlaybackState {
    /**
     * Starts at -1, so no position 0 or above matches before playback begins.
     */
    public static int playingPosition = -1;
    public static boolean isPlaying = false;
    public static boolean isPaused = false;
    public static boolean isMuted = false;
    public static int playingType;
    public static MediaPlayer mediaPlayer = null;
}
