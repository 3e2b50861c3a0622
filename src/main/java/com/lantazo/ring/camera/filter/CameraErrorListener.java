/*
 * Callback interface with one notification for a camera failure.
 */
package com.lantazo.ring.camera.filter;

public interface CameraErrorListener {
    void onCameraError();
}
