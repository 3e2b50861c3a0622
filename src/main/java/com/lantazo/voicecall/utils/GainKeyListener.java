/*
 * Lets volume keys step the right cursor of a gain seek bar through indexes 0 to 3 and applies the
 * matching gain, -1, 10, 11 or 12, to the voice call or the live stream chosen by gainTarget. Key
 * down events are consumed without action; the change happens on key up. Every key event is
 * consumed, so the dialog's own key handling never runs.
 */
package com.lantazo.voicecall.utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicesdk.CallProperty;

public class GainKeyListener implements DialogInterface.OnKeyListener {

	public static String logTag = "DialogKeyListener";

	private final RangeSeekbar seekBar;
	/**
	 * Any other value still moves the cursor but applies and saves no gain.
	 */
	private final int gainTarget; // 0 for voice call, 1 for live streaming

	public GainKeyListener(RangeSeekbar seekBar, int gainTarget) {
		this.seekBar = seekBar;
		this.gainTarget = gainTarget;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		int gainVal = -1;
		int rightIndex = seekBar.getRightCursorIndex();
		ShareHelper.debugLog(logTag, "onKey =============================================== keyEvent: " + event.getAction());
		ShareHelper.debugLog(logTag, "onKey rightIndex: " + rightIndex);

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}

		// Volume up from index 1 moves to 2 and applies gain 11; at index 3 it stays there and
		// reapplies gain 12.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (rightIndex < 3) {
				rightIndex += 1;
			} else {
				rightIndex = 3;
			}

			// Clearing the flag first tells the cursor listener set in audioGainDialog to skip its
			// own gain call, since this method applies the gain.
			seekBar.setGainNeeded(false);
			seekBar.setRightSelection(rightIndex);

			switch (rightIndex) {
			case 0:
				gainVal = -1;
				break;
			case 1:
				gainVal = 10;
				break;
			case 2:
				gainVal = 11;
				break;
			case 3:
				gainVal = 12;
				break;
			}

			ShareHelper.debugLog(logTag, "KEYCODE_VOLUME_UP rightIndex: " + rightIndex + "  gainVal: " + gainVal);

			if (gainTarget == 0) {
				VoiceSdkHelper.setGain(gainVal, CallAudioManager.getInstance().isLoudSpeaker(App.getContext()));
				CallState.getInstace().setSavedGainLevel(gainVal);
			} else if (gainTarget == 1) {
				com.lantazo.live.utils.VoiceSdkHelper.setGain(CallProperty.getInstance().getSessionIdForLiveStreaming(), gainVal, true);
				LiveStreamingHelper.getInstance().setSavedGainLevel(gainVal);
			}

			seekBar.invalidate();
			ShareHelper.debugLog(logTag, "KEYCODE_VOLUME_UP after invalidate rightIndex: " + rightIndex + "  gainVal: " + gainVal);

			return true;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume down at index 0 closes the dialog and reapplies gain -1 without moving the
			// cursor; from index 2 it moves to 1 and applies gain 10.
			if (rightIndex == 0) {
				gainVal = -1;
				dialog.dismiss();
			} else {
				rightIndex = rightIndex - 1;

				seekBar.setGainNeeded(false);
				seekBar.setRightSelection(rightIndex);

				switch (rightIndex) {
				case 0:
					gainVal = -1;
					break;
				case 1:
					gainVal = 10;
					break;
				case 2:
					gainVal = 11;
					break;
				case 3:
					gainVal = 12;
					break;
				}
			}

			ShareHelper.debugLog(logTag, "KEYCODE_VOLUME_DOWN setGain gain: " + gainVal + " rightIndex: " + rightIndex);

			if (gainTarget == 0) {
				VoiceSdkHelper.setGain(gainVal, CallAudioManager.getInstance().isLoudSpeaker(App.getContext()));
				CallState.getInstace().setSavedGainLevel(gainVal);
			} else if (gainTarget == 1) {
				com.lantazo.live.utils.VoiceSdkHelper.setGain(CallProperty.getInstance().getSessionIdForLiveStreaming(), gainVal, true);
				LiveStreamingHelper.getInstance().setSavedGainLevel(gainVal);
			}

			seekBar.invalidate();
			ShareHelper.debugLog(logTag, "KEYCODE_VOLUME_UP after invalidate rightIndex: " + rightIndex + "  gainVal: " + gainVal);
			return true;
		}

		return true;
	}

}
