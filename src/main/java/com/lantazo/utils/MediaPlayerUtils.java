/*
 * Plays a short sound resource once, but only when the app's sound preference allows it and the
 * ringer is in normal mode. The player releases itself when playback completes.
 */
package com.lantazo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.PreferenceHelper;

public class MediaPlayerUtils {
    public static MediaPlayer playSound(Context context, int i) {
        // When the stored "turnoffsound" value is false, nothing plays. A missing value counts as
        // true.
        if (!PreferenceHelper.getPreferenceValueBoolean(context, "turnoffsound", Boolean.TRUE)) {
            return null;
        }
        boolean canPlay = false;
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Silent and vibrate block playback. Normal mode and any other value allow it. If
            // reading the ringer mode throws, canPlay stays false and nothing plays.
            switch (audio.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    canPlay = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    canPlay = true;
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("MediaPlayerUtils", e);
        }
        if (!canPlay) {
            return null;
        }
        try {
            // MediaPlayer.create returns null when the resource cannot be prepared. The resulting
            // NullPointerException is caught below and the method returns null.
            final MediaPlayer mediaPlayer = MediaPlayer.create(context, i);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releases the player when playback finishes, so callers must not use the
                    // returned instance after completion.
                    mediaPlayer.release();
                }
            });
            mediaPlayer.start();
            return mediaPlayer;
        } catch (Exception e) {
            ShareHelper.printStackTrace("MediaPlayerUtils", e);
        }
        return null;
    }
}
