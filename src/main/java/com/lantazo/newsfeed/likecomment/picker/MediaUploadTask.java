/*
 * Uploads one MediaItem off the UI thread with AsyncTask, choosing the image, video or audio
 * uploader by the item's media type. The uploader's progress goes through publishProgress to
 * onProgressUpdate, which records the percent on the item and notifies the UploadListener.
 * onPostExecute marks the item uploaded with its server URL when a non-empty URL came back, or
 * failed otherwise, then notifies the listener.
 */
package com.lantazo.newsfeed.likecomment.picker;

import android.os.AsyncTask;

import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.newsfeed.likecomment.listener.UploadListener;
import com.lantazo.newsfeed.likecomment.model.MediaItem;
import com.lantazo.ring.ImageUtils;

public class MediaUploadTask extends AsyncTask<String, Integer, String> {

    private MediaItem mediaItem;
    private int uploadType;
    private String localPath;
    /**
     * The result travels in this field rather than in the AsyncTask return value, which is always
     * null.
     */
    private String uploadedUrl;

    private UploadListener listener;

    public MediaUploadTask(MediaItem mediaItem, UploadListener listener) {

        this.listener = listener;
        this.mediaItem = mediaItem;
        this.uploadType = mediaItem.getuType();
        // Type and path are captured here, so changes to the item after construction do not affect
        // the upload.
        this.localPath = mediaItem.getMediaLocalUrl();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mediaItem != null) {
            mediaItem.setUploadingState(MediaItem.STATE_UPLOADING);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The execute arguments are not read. A type other than 1, 5 or 6 leaves uploadedUrl
            // null, so onPostExecute marks the item STATE_FAILED.
            if (uploadType == 1) { // image

                // The image path first goes through ImageUtils.getRotatedImagePathForUpload1, and
                // the URL of that result is what gets uploaded.
                uploadedUrl = ImageUploaderService.uploadCommentImage(ImageUtils.getRotatedImagePathForUpload1(localPath, "").getUrl(), new UploadProgressListener() {
                    @Override
                    public void onUploadProgress(int progress) {
                        publishProgress(progress);
                    }
                });

            } else if (uploadType == 6) { // video
                uploadedUrl = ImageUploaderService.uploadCommentVideo(localPath, new UploadProgressListener() {
                    @Override
                    public void onUploadProgress(int progress) {
                        publishProgress(progress);
                    }
                });
            } else if (uploadType == 5) { // audio
                uploadedUrl = ImageUploaderService.uploadCommentAudio(localPath, new UploadProgressListener() {
                    @Override
                    public void onUploadProgress(int progress) {
                        publishProgress(progress);
                    }
                });
            }
        } catch (Exception e) {
            if (mediaItem != null) {
                mediaItem.setUploadingState(MediaItem.STATE_FAILED);
            }

            if (listener != null) {
                listener.onUploadState(mediaItem);
            }

        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (mediaItem != null) {
            // An empty string also counts as failure: both null and "" lead to STATE_FAILED.
            if (uploadedUrl != null && uploadedUrl.length() != 0) {
                mediaItem.setUploadingState(MediaItem.STATE_UPLOADED);
                mediaItem.setMediaServerUrl(uploadedUrl);
            } else {
                mediaItem.setUploadingState(MediaItem.STATE_FAILED);
            }
        }

        if (listener != null) {
            listener.onUploadState(mediaItem);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (mediaItem != null) {
            // Each publishProgress call sends one value, so only values[0] is read.
            mediaItem.setUploadPercent(values[0]);
        }

        if (listener != null) {
            listener.onUploadProgress(mediaItem);
        }
    }

}
