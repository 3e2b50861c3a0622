/*
 * Callback that receives a boolean whenever player controls are shown or hidden.
 */
package com.lantazo.ring.videoplayer;

public interface ControlsVisibilityListener {
  void onControlsVisibilityChange(boolean visible);
}
