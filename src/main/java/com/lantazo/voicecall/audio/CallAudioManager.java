/*
 * Holds process-wide call audio state in a lazily created singleton. This state covers the mute
 * and live-audio-mute flags, a cached system AudioManager and the speakerphone switch. A speaker
 * change runs on a background thread that toggles the speakerphone, the echo canceller and the
 * communication mode, then restarts the player and reports the speaker type to the call SDK for
 * the current session. While that thread runs, the speakerSwitching flag turns further speaker
 * requests into no-ops. Mute changes are sent to the SDK as a microphone on/off state, and the
 * overloads that take an Activity and ImageView then swap the overlay icon on the UI thread.
 * Voice-call stream volume can be saved to default shared preferences and restored later.
 */
package com.lantazo.voicecall.audio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.prefs.ChatSettings;
import com.lantazo.ring.App;
import com.lantazo.ring.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.bubble.CallOverlayController;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

public class CallAudioManager {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static CallAudioManager instance;

	/**
	 * Static speaker flag written by the speaker-switch threads after they change the route; it is
	 * not read back from the system.
	 */
	public static boolean loudSpeakerOn = false;
	private String logTag = "AudioServiceManager";
	/**
	 * muted is the microphone state reported to the call SDK, while liveAudioMuted only selects
	 * the live-audio overlay icon.
	 */
	private boolean muted = false, liveAudioMuted = false;
	/**
	 * Resolved on the first getAudioManager call and reused afterwards, so context arguments
	 * passed to later calls have no effect.
	 */
	private AudioManager audioManager;
	private String volumeKey = "CALL_VOLUME";
	/**
	 * True while a speaker-switch thread is running and cleared at its end. Both setLoudSpeaker
	 * overloads do nothing while it is set, so a request made during a switch is dropped, not
	 * queued.
	 */
	boolean speakerSwitching = false;

	private CallAudioManager() {
	}

    /**
     * Returns the saved voice-call volume, or the stream's maximum when nothing has been saved, or
     * -1 for a null context so that restoreCallVolume can skip. For example, with a maximum of 5
     * and no stored key, the result is 5.
     */
    private int getSavedCallVolume(Context mContext) {
        if (mContext == null) return -1;

        AudioManager mAudioManager = getAudioManager(mContext);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int currentVolume = prefs.getInt(volumeKey, maxVolume);

        return currentVolume;
	}

	/**
	 * Creates the singleton under a class lock and checks again inside the lock, so two first
	 * callers that race still create only one instance.
	 */
	public static CallAudioManager getInstance() {
		if (instance == null) {
			synchronized (CallAudioManager.class) {
				if (instance == null) {
					instance = new CallAudioManager();
				}
			}
		}
		return instance;
	}

	public AudioManager getAudioManager(Context context) {
		if (audioManager == null) {
			audioManager = (AudioManager) context.getSystemService(
					Context.AUDIO_SERVICE);
		}
		return audioManager;
	}

	/**
	 * True when either Bluetooth SCO or A2DP audio is active; any exception from the audio service
	 * yields false.
	 */
	public boolean isBluetoothHeadsetOn() {
		boolean bluetoothIsOn = false;

		try {
			bluetoothIsOn = getAudioManager(App.getContext())
					.isBluetoothScoOn()
					|| getAudioManager(App.getContext()).isBluetoothA2dpOn();
		} catch (Exception e) {
		}

		return bluetoothIsOn;
	}

	public boolean isHeadsetPluggedIn() {
		return CallAudioManager.getInstance()
				.getAudioManager(App.getContext()).isWiredHeadsetOn();
	}

	public boolean isLiveAudioMute() {
		return liveAudioMuted;
	}

	/**
	 * Reads the live speakerphone state from the system. An exception yields false, which
	 * setLoudSpeaker then treats as speaker off.
	 */
	public boolean isLoudSpeaker(Context context) {
		boolean isSpeakerOn = false;

		try {

			ShareHelper.debugLog(logTag, " isLoudSpeaker "
					+ getAudioManager(context).isSpeakerphoneOn());
			isSpeakerOn = getAudioManager(context).isSpeakerphoneOn();
		} catch (Exception e) {
		}

		return isSpeakerOn;
	}

	public boolean isMute() {
		try {
			return muted;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean isVibrateOn(Context context) {
		return getAudioManager(context).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
				|| getAudioManager(context).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * Turns the speakerphone off if it is on, clears the mute flag without notifying the SDK, and
	 * returns the audio mode to normal.
	 */
	public void resetAudioManager(Context context) {
		if (isLoudSpeaker(App.getContext())) {
			getAudioManager(App.getContext()).setSpeakerphoneOn(false);
		}

		muted = false;
		if (getAudioManager(App.getContext()).getMode() != AudioManager.MODE_NORMAL) {
			setAudioMode(AudioManager.MODE_NORMAL, context);
		}
	}

    /**
     * Writes the value from getSavedCallVolume back to the voice-call stream with no UI flags, and
     * stops early when that value is -1.
     */
    public void restoreCallVolume(Context mContext) {
        if (mContext == null) return;
        int currentVolume = getSavedCallVolume(mContext);
        if (currentVolume < 0) return;
        AudioManager mAudioManager = getAudioManager(mContext);
        mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);

        String msg = "Restored Current Volume = " + currentVolume;
        ShareHelper.debugLog(logTag, msg);
    }

    /**
     * Stores the current voice-call stream volume under CALL_VOLUME; apply() commits the write
     * asynchronously.
     */
    public void saveCallVolume(Context mContext) {
        if (mContext == null) return;
        CallAudioManager audioManager = CallAudioManager.getInstance();
        AudioManager mAudioManager = audioManager.getAudioManager(mContext);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(volumeKey, currentVolume);
        editor.apply();

        String msg = "Saved Call Volume : " + currentVolume;
        ShareHelper.debugLog(logTag, msg);
	}

	/**
	 * Sets the mode only when it differs from the current one, so repeating a call changes
	 * nothing.
	 */
	public void setAudioMode(int mode, Context context) {
		if (mode != getAudioManager(context).getMode()) {
			getAudioManager(context).setMode(mode);
		}
	}

	/**
	 * Records the live-audio flag and swaps the overlay icon, but sends nothing to the call SDK.
	 * The icon update is skipped when either the activity or the image view is null.
	 */
	public void setLiveAudioMute(final Activity activity, final ImageView imageView,
			boolean b_live_mute) {
		try {
			if (b_live_mute) {
				liveAudioMuted = true;
			} else {
				liveAudioMuted = false;
			}

			if (imageView != null && activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reads the field, not the parameter, so a later call that lands before
						// this runnable runs decides which icon is shown.
						if (liveAudioMuted) {
							CallOverlayController.getInstance(activity).updateUI(imageView,
									R.drawable.live_audio_recording);
						} else {
							CallOverlayController.getInstance(activity).updateUI(imageView,
									R.drawable.live_audio_control);
						}
					}
				});
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public void setLiveSoundOff(boolean isOn) {

	}

	/**
	 * Speaker switch with no UI. It returns at once if a switch is already running or the system
	 * already matches the request. Otherwise the work runs on a new thread, so the method returns
	 * before the route has changed.
	 */
	public void setLoudSpeaker(final boolean speakerOn) {
		if (!speakerSwitching) {
			try {
				if (speakerOn == isLoudSpeaker(App.getContext())) {
					return;
				}

				// Set before the thread starts so that a call arriving in the meantime is
				// rejected.
				speakerSwitching = true;
				ShareHelper.debugLog(logTag, "b_speaker === " + speakerOn);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (speakerOn) {
							getAudioManager(App.getContext()).setSpeakerphoneOn(true);
							// The echo canceller is toggled only when the saved audio volume level
							// is above zero.
							if (ChatSettings.getAudioVolumeLevel() > 0) {
								VoiceSdkHelper.setEchocanceller(true);
							}
							// Speaker type later sent to the SDK: MODE_IN_COMMUNICATION (3) for
							// the speaker, or 1 for the earpiece.
							CallUtils.defaultAudioChannels = AudioManager.MODE_IN_COMMUNICATION;
							setAudioMode(AudioManager.MODE_IN_COMMUNICATION, App.getContext());

							loudSpeakerOn = true;
						} else {
							if (ChatSettings.getAudioVolumeLevel() > 0) {
								VoiceSdkHelper.setEchocanceller(false);
							}

							getAudioManager(App.getContext()).setSpeakerphoneOn(false);
							CallUtils.defaultAudioChannels = 1;

							loudSpeakerOn = false;
							// Both branches end in MODE_IN_COMMUNICATION; they differ only in
							// speakerphone, echo canceller and speaker type.
							setAudioMode(AudioManager.MODE_IN_COMMUNICATION, App.getContext());
						}

						// Playback restarts after the route change, and only then is the speaker
						// type for the current session reported.
						VoiceCallEventHandler.getInstance().restartPlayer();
						CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance()
								.getSessionId(), CallUtils.defaultAudioChannels);

						speakerSwitching = false;
					}
				}).start();
			} catch (Exception e) {
				ShareHelper.printStackTrace(logTag, e);
			}
		}
	}

	/**
	 * Same switch as the other overload, plus an icon swap on the UI thread after the SDK has been
	 * told. The early check reads the speaker state through the given activity, and the from
	 * argument is not used.
	 */
	public void setLoudSpeaker(final Activity activity,
			final ImageView imageView, final boolean speakerOn, int from) {
		if (!speakerSwitching) {
			try {
				if (speakerOn == isLoudSpeaker(activity)) {
					return;
				}

				speakerSwitching = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (speakerOn) {
							getAudioManager(App.getContext()).setSpeakerphoneOn(true);
							if (ChatSettings.getAudioVolumeLevel() > 0) {
								VoiceSdkHelper.setEchocanceller(true);
							}

							setAudioMode(AudioManager.MODE_IN_COMMUNICATION, App.getContext());

							loudSpeakerOn = true;
							CallUtils.defaultAudioChannels = AudioManager.MODE_IN_COMMUNICATION;
						} else {
							if (ChatSettings.getAudioVolumeLevel() > 0) {
								VoiceSdkHelper.setEchocanceller(false);
							}

							getAudioManager(App.getContext()).setSpeakerphoneOn(false);
							CallUtils.defaultAudioChannels = 1;

							loudSpeakerOn = false;
							setAudioMode(AudioManager.MODE_IN_COMMUNICATION, App.getContext());
						}

						VoiceCallEventHandler.getInstance().restartPlayer();
						CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance()
								.getSessionId(), CallUtils.defaultAudioChannels);

						// With a null activity the route still switches, but no icon changes.
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (speakerOn) {
										CallOverlayController.getInstance(
												activity).updateUI(imageView,
												R.drawable.ic_call_bubble_on_speaker);
									} else {

										CallOverlayController.getInstance(
												activity).updateUI(imageView,
												R.drawable.ic_call_bubble_off_speaker);
									}
								}
							});
						}

						speakerSwitching = false;
					}
				}).start();
			} catch (Exception e) {
				ShareHelper.printStackTrace(logTag, e);
			}
		}
	}

	/**
	 * Stores the flag and tells the SDK the microphone state for the current session as the
	 * inverse of the flag, so muting sends false.
	 */
	public void setMute(boolean isMute) {
		try {
			if (isMute) {
				muted = true;
			} else {
				muted = false;
			}

			CallSdkCommunicationHelper.notifyMicroPhoneMode(CallProperty
					.getInstance().getSessionId(), !muted);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * The mute is applied before the activity is used. A null activity therefore throws inside the
	 * try only after the SDK has been told, and that exception is just logged.
	 */
	public void setMute(final Activity activity, final ImageView imageView,
			final boolean isMute) {
		try {
			setMute(isMute);

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isMute) {
						CallOverlayController.getInstance(activity).updateUI(
								imageView, R.drawable.ic_call_bubble_mute);
					} else {
						CallOverlayController.getInstance(activity).updateUI(
								imageView, R.drawable.ic_call_bubble_unmute);
					}
				}
			});
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Routes the activity's hardware volume keys to the given stream, setting it only when it
	 * differs.
	 */
	public void controlHardwareVolumeKey(Activity activity, int streamType) {

        if (activity.getVolumeControlStream() != streamType) {
            activity.setVolumeControlStream(streamType);
        }
	}
}
