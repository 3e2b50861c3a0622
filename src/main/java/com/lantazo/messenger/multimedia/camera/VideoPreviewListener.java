/*
 * Callback that receives the recorded video file and its elapsed time.
 */
package com.lantazo.messenger.multimedia.camera;

import java.io.File;

public interface VideoPreviewListener {
    public void onVideoPreviewStart(File file, long elapsedTime);
}
