/*
 * Receives upload state changes and progress updates; MediaUploadTask passes its MediaItem to
 * both.
 */
package com.lantazo.newsfeed.likecomment.listener;

public interface UploadListener {

    public void onUploadState(Object object);

    public void onUploadProgress(Object object);
}
