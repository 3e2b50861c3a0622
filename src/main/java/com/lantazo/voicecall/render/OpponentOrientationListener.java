package com.lantazo.voicecall.render;

/**
 * Told by VoiceCallEventHandler when the orientation of the opponent's video frames changes.
 */
public interface OpponentOrientationListener {
    void onOpponentDeviceOrientationChange(int orientation);
}
