/*
 * Single-method callback for reacting when playback ends.
 */
package com.lantazo.ringidvideos.callback;

public interface PlayEndListener {

	void onPlayEnd();

}
