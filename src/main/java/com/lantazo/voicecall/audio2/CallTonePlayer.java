/*
 * Plays one asset sound at a time through a single lazily created MediaPlayer, either the one-shot
 * call-ending tone or looping hold music. play resets an existing player before loading a new
 * source, so a new tone replaces any tone in progress. stop releases the player, and the next play
 * creates a fresh one.
 */
package com.lantazo.voicecall.audio2;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.chat.ChatUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;

public class CallTonePlayer {

	private static CallTonePlayer instance;

	MediaPlayer mediaPlayer = null;
	String logTag = "PlayCallTone";

	private CallTonePlayer() {

	}

	public static CallTonePlayer getInstance() {
		if (instance == null)
			instance = new CallTonePlayer();
		return instance;
	}

	/**
	 * 
	 * @param fileName
	 *            (asset file name, e.g. call_waiting.mp3 or off.wav)
	 *            <p>
	 * @param isLoop
	 *            (true if you want to loop)
	 *            <p>
	 * @param isFromCall
	 *            (true if you use it from call)
	 */
	public void play(String fileName, boolean isLoop, boolean isFromCall) {
		try {
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();
			else
				mediaPlayer.reset();

			if (mediaPlayer != null) {
				// The descriptor is closed in the finally block, so it is not left open even when
				// setDataSource throws.
				AssetFileDescriptor afd = App.getContext().getAssets().openFd(fileName);
				try {
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
				} finally {
					ChatUtils.close(afd);
				}
				// Tones used during a call go to the voice-call stream and are heard with the call
				// audio; the others go to the ring stream.
				if (isFromCall) {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
				} else {
					mediaPlayer
							.setAudioStreamType(AudioManager.STREAM_RING);
				}
				// prepare runs synchronously and must finish before start, and looping is set
				// before playback begins.
				mediaPlayer.prepare();
				mediaPlayer.setLooping(isLoop);
				mediaPlayer.start();

			}

		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}
	}

	public void playCallEndingTone() {
		try {
			CallTonePlayer.getInstance().play("off.wav", false, false);
		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}
	}

	public void playCallHoldMusic() {
		try {
			CallTonePlayer.getInstance().play("call_waiting.mp3", true, true);
		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}
	}

	public void stop() {
		try {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
				} finally {
					// Release is in a finally block, so the player is freed and dropped even when
					// stop throws because of an invalid state.
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}

		} catch (Exception ex) {
			ShareHelper.printStackTrace(logTag, ex);
		}		
	}

	public void stopCallHoldMusic() {
		try {
			CallTonePlayer.getInstance().stop();
		} catch (Exception ex) {
		}
	}

}
