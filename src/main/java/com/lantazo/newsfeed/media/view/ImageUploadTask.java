/*
 * Uploads one local image in the background while a horizontal progress dialog is shown, then
 * passes the server path to a callback. onPreExecute builds and shows the dialog. doInBackground
 * prepares a rotated copy of the image, uploads it, forwards progress to the dialog, and deletes
 * that copy once a non-empty server path comes back. The server path is kept in a field rather
 * than returned, and onPostExecute reads that field.
 */
package com.lantazo.newsfeed.media.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ShareHelper;

public class ImageUploadTask extends AsyncTask<String, Integer, String> {

    private Activity activity;
    private ProgressDialog progressDialog;
    private String logTag = "ImageSaveAndSendToServerTask";
    private UploadCallback callback;
    private String localImagePath;
    /**
     * Stays null if an exception is thrown before the upload returns, so the callback then
     * receives null.
     */
    private String serverImagePath = null;

    public ImageUploadTask(Activity activity, String localImagePath, UploadCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.localImagePath = localImagePath;
    }

    private ProgressDialog createProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Uploading image...");
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    /**
     * Same as calling the constructor; each call gives a new task, and an AsyncTask instance can
     * be executed only once.
     */
    public static ImageUploadTask getInstance(Activity activity, String localImagePath, UploadCallback callback) {
        return new ImageUploadTask(activity, localImagePath, callback);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = createProgressDialog();
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            UploadingMedia uploadingMedia = ImageUtils.getRotatedImagePathForUpload1(localImagePath, "");
            serverImagePath = ImageUploaderService.uploadMediaThumbImage(uploadingMedia.getUrl(), new UploadProgressListener() {
                @Override
                public void onUploadProgress(int progress) {
                    publishProgress(progress);
                    // Closes the dialog as soon as 100 is reported; onPostExecute dismisses it
                    // again for uploads that never report 100.
                    if (progress == 100) progressDialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(serverImagePath)) ImageUtils.deleteFileCustom(uploadingMedia.getUrl()); // upload done, remove the prepared local file

            ShareHelper.debugLog(logTag, serverImagePath + " imagePath Upload ");

        } catch (Exception e) {
        }
        // The task result is unused: onPostExecute reads serverImagePath instead.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        callback.serverImgPath(serverImagePath);
        progressDialog.dismiss();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes one value, so only values[0] is read.
        progressDialog.setProgress(values[0]);
    }

    public interface UploadCallback {
        void serverImgPath(String imagePath);
    }
}
