/*
 * Rings for an incoming call by looping an asset ringtone on the ring stream and running a
 * repeating vibration pattern, each gated by its own preference. One shared instance holds the
 * MediaPlayer and the Vibrator. Pause and resume keep the player, while stopRingtone releases it
 * so the next playRingTone builds a new one. startVibration acts once until stopVibration clears
 * the vibrator.
 */
package com.lantazo.voicecall.audio2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import app.chat.ChatUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.audio.CallAudioManager;

import java.io.IOException;

public class RingtonePlayer {

	private static RingtonePlayer instance = null;

	private String logTag = "PlayRingtone";
	private MediaPlayer mediaPlayer;
	Vibrator vibrator;

	SharedPreferences preferences;

	private RingtonePlayer() {
		preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
	}

	public static RingtonePlayer getInstance() {
		if (instance == null)
			instance = new RingtonePlayer();
		return instance;
	}

	public void pauseRingTone() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void playRingTone(String rtName) {
		try {
			// The tone plays only while the "turnoffsound" preference is true, and a missing key
			// counts as true.
			if (preferences.getBoolean("turnoffsound", true)) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}

				// A call made while the tone is already playing does nothing, so the tone does not
				// restart from the beginning.
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.reset();
					AssetFileDescriptor afd = App.getContext().getAssets().openFd(rtName);
					try {
						mediaPlayer.setDataSource(afd.getFileDescriptor(),
								afd.getStartOffset(), afd.getLength());
					} finally {
						ChatUtils.close(afd);
					}
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
					mediaPlayer.prepare();
					// Looping keeps the tone ringing until stopRingtone or pauseRingTone is
					// called.
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				}

			}
		} catch (IllegalArgumentException ex) {
			ShareHelper.printStackTrace(logTag, ex);
		} catch (IllegalStateException ex) {
			ShareHelper.printStackTrace(logTag, ex);
		} catch (IOException ex) {
			ShareHelper.printStackTrace(logTag, ex);
		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}
	}

	public void resumeRingTone() {
		if (mediaPlayer != null) {
			int currentPosition = mediaPlayer.getCurrentPosition();
			// Seeking to the current position and starting again continues from the point where
			// playback paused.
			mediaPlayer.seekTo(currentPosition);
			mediaPlayer.start();
		}
	}

	public void startVibration() {

		// Vibration needs both this preference, true when the key is missing, and
		// CallAudioManager's vibrate setting.
		boolean isTurnOfVibration = preferences.getBoolean("turnoffvibration", true);

		if (CallAudioManager.getInstance().isVibrateOn(App.getContext())
				&& isTurnOfVibration) {
			// A held vibrator means vibration is already running, so repeated calls add nothing.
			if (vibrator == null) {
				// No delay, then 1500 ms of vibration and 2000 ms of pause; repeat index 0 loops
				// the pattern until cancel.
				long[] pattern = { 0, 1500, 2000 };
				vibrator = (Vibrator) App.getContext().getSystemService(
						Context.VIBRATOR_SERVICE);
				vibrator.vibrate(pattern, 0);
			}
		}
	}

	public void stopRingtone(int sourceType) {
		try {
			if(mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}
	}

	public void stopVibration() {
		// The field is read once, so cancel and the reset act on the same vibrator.
		Vibrator current = vibrator;
		if (current != null) {
			current.cancel();
			vibrator = null;
		}
	}

}
