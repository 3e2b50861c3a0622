/*
 * Callbacks for delivered image bytes and for a failure to open the camera.
 */
package com.lantazo.messenger.multimedia.camera;

public interface CaptureListener {
    void onCapturedChange(byte[] imageData);

    void onErrorCameraOpen();
}
