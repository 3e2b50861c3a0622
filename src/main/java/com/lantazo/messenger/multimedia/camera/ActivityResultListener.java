/*
 * Callback contract that passes back a string, call and stream ids, and a stream type.
 */
package com.lantazo.messenger.multimedia.camera;

public interface ActivityResultListener {
    public void onActivityResultCallBack(String str, int callToId, int streamID, int streamType);
}
