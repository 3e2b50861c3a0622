/*
 * Receives audio focus gains and losses; a loss says whether ducking is allowed.
 */
package com.lantazo.ring.AudioPlayer;

public interface AudioFocusCallback {
	public void onGainedAudioFocus();
	public void onLostAudioFocus(boolean canDuck);
}
