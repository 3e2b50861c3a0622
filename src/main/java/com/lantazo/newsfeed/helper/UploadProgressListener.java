/*
 * Callback that receives an upload progress value as an int.
 */
package com.lantazo.newsfeed.helper;

public interface UploadProgressListener {
    public void onUploadProgress(int progress);
}
