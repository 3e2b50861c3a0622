/*
 * Callback contract for reporting a camera failure.
 */
package com.lantazo.voicecall.camera;

public interface CameraErrorListener {
    public abstract void onCameraError();
}
