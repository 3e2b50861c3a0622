package com.lantazo.messenger.multimedia.camera;

/**
 * Receives the captured file path with its timeout, media type and recorded duration.
 */
public interface ActivityResultListener {
    public void onActivityResultCallBack(String path, int timeSeconds, int type, int duration);
}
