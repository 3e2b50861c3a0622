/*
 * Uploads or reposts one cropped image in the background and then announces the stored image to
 * the server in a JSON album packet; all of this happens only in mode 3. A static singleton holds
 * the crop geometry, owner and profile read from the caller's Intent, and getManager replaces it
 * when the mode changes. uploadTask or repostTask store the Intent, load it and start an
 * AsyncTask. Each task shows a toast and finishes the activity, then sets busy, which blocks a
 * second start until onPostExecute clears it. Only the upload path posts a progress notification,
 * which the upload listener updates.
 */
package com.lantazo.ring.settings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.ImageResult;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity;
import com.lantazo.ring.profile.ui.imageupload.ImageUploadUtils;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;

import app.friends.RequestSender;
import app.friends.UserHelper;
import actions.CommunicationProvider;
import app.messages.SendData;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageUploadManager {
    /**
     * Holds the server result of the last task. A catch block sets it to null, and onPostExecute
     * turns that into the failure toast.
     */
    private ImageResult uploadResult;
    /**
     * Local path of the chosen image, copied from the ImageDto's URL without prefix. It stays
     * empty until loadIntentData runs in mode 3.
     */
    private String imagePath = "";
    private ImageDto imageInfo;
    private static String TAG = "MediaUploadManager";
    public static int DEFAULT_MODE = 1;
    private Activity activity;
    /**
     * Written by the catch blocks on the worker thread and elsewhere on the main thread; volatile
     * lets isBusy see the latest write.
     */
    private volatile boolean busy = false;
    /**
     * Shared by every caller of getManager. It is dropped when the mode changes, so the new
     * manager starts again from the default crop values.
     */
    private static volatile ImageUploadManager instance = null;
    private int sourceType;
    private Profile profile;

    /**
     * Static so it outlives a replaced instance. Only the value 3 makes loadIntentData and both
     * tasks do any work.
     */
    private static int currentMode;
    /**
     * These 300 values and the zero origin are used only when the Intent lacks the matching
     * extras.
     */
    private int cropWidth = 300;
    private int cropHeight = 300;
    private int cropX = 0, cropY = 0;
    private long ownerId = 0;
    private int mainImageWidth = 300;
    private int mainImageHeight = 300;
    private Intent intent;

    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews notificationView;
    /**
     * Only logged. It is filled from FileInputStream.available() and keeps its earlier value if
     * the file cannot be opened.
     */
    private int fileSize;
    /**
     * A fixed id, so updateProgress redraws one notification and the tasks can cancel that same
     * one.
     */
    private int notificationId = 12;

    private ImageUploadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Progress is drawn against a maximum of 100 and redrawn only on multiples of ten. For
     * example, 0, 10 and 20 update the bar, while 15 is only logged. It dereferences
     * notificationView and notificationManager, so initNotification must run first.
     */
    private void updateProgress(int progress) {
        ShareHelper.errorLog(TAG, " " + progress + " mMaxSize " + fileSize);

        if (progress % 10 == 0) {
            notificationView.setProgressBar(R.id.bookNotificationProgressBar, 100, progress, false);
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * The instance is thrown away when the mode differs from the previous call, so going from mode
     * 3 to mode 1 builds a fresh manager. With the same mode the existing manager is kept and only
     * its activity is swapped.
     */
    public static ImageUploadManager getManager(Activity activity, int mode, int nfID) {
        if (currentMode != mode) {
            instance = null;
        }
        ShareHelper.errorLog(TAG, " instance " + instance);

        // Stored after the comparison above. Storing it first would make the check always see
        // equal modes and never reset the instance.
        currentMode = mode;
        if (instance == null) {
            instance = new ImageUploadManager(activity);
        } else {
            instance.setActivity(activity);
        }

        return instance;
    }

    /**
     * Builds the custom progress notification and posts it at 0 through updateProgress. UploadTask
     * calls it in onPreExecute, so the listener's calls from doInBackground find the views ready.
     */
    private void initNotification() {
        notificationView = new RemoteViews(App.getContext().getPackageName(), R.layout.book_notification_remoteview);
        notificationView.setTextViewText(R.id.bookNotificationTitleText, activity.getResources().getString(R.string.image_upload));
        notificationManager = (NotificationManager)App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        int requestID;
        requestID = 0;
        // The content intent is an empty broadcast with request code 0; FLAG_UPDATE_CURRENT reuses
        // a matching PendingIntent instead of adding another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(App.getContext(), requestID, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setTextViewText(R.id.bookNotificationContentText, activity.getResources().getString(R.string.img_uploading));
        notificationView.setViewVisibility(R.id.bookNotificationProgressBar, View.VISIBLE);

        // On API 21 and later the notification is built through Notification.Builder with a small
        // and a large icon. Older versions create a bare Notification and set only its icon field.
        if (Build.VERSION.SDK_INT >= 21) {
            Bitmap mSmallIcon = BitmapFactory.decodeResource(App.getContext().getResources(), 2131232641);
            notification = new Notification.Builder(App.getContext())
                    .setSmallIcon(2131232644)
                    .setLargeIcon(mSmallIcon)
                    .build();
        } else {
            notification = new Notification();
            notification.icon = 2131232641;
        }

        // Assigned after either branch, so both share the same custom layout and the empty intent.
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        notification.contentView = notificationView;
        notification.contentIntent = contentIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        updateProgress(0);
    }

    /**
     * Reads nothing unless an Intent is stored and the mode is 3. Otherwise the fields keep the
     * values from an earlier run or their defaults.
     */
    private void loadIntentData() {
        if (intent != null && currentMode == 3) {
            ownerId = intent.getLongExtra("ext_role_id", 0);
            imageInfo = (ImageDto)intent.getSerializableExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO);
            sourceType = intent.getIntExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, 0);
            // The ImageDto extra must be present, because the path and the later log line both
            // read it.
            imagePath = imageInfo.getImageUrlWithoutPrefix();
            cropX = intent.getIntExtra("image-startx", 0);
            cropY = intent.getIntExtra("image-starty", 0);
            cropWidth = intent.getIntExtra("image-width", 300);
            cropHeight = intent.getIntExtra("image-height", 300);
            mainImageWidth = intent.getIntExtra("main-image-width", 300);
            mainImageHeight = intent.getIntExtra("main-image-height", 300);
            try {
                // try-with-resources closes the stream. A failure to open it is logged and loading
                // goes on without a new size.
                try (FileInputStream stream = new FileInputStream(imagePath)) {
                    fileSize = stream.available();
                }
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, e.toString());
            }

            // If ownerId names one of the user's own pages, that page's profile is used. Otherwise
            // ownerId is replaced with the user's table id and the user's own profile is used.
            if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(ownerId)) {
                profile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(ownerId);
            } else {
                ownerId = UserHelper.getInstance(App.getContext()).getUserTableId();
                profile = UserHelper.getInstance(App.getContext()).getUserProfile();
            }
            ShareHelper.errorLog(TAG, " mImagePath " + imagePath + " imgID " + imageInfo.getImageId() + " " + imageInfo.getImageUrlWithoutPrefix());
        }
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Uses the application context, so the toast still shows after the activity finishes. A null
     * activity only skips the finish.
     */
    private void showToastAndFinish(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
        if (activity != null) {
            activity.finish();
        }
    }

    public boolean isBusy() {
        ShareHelper.errorLog(TAG, "isBusy " + busy);
        return busy;
    }

    /**
     * Starts only when no task is running; otherwise it shows the upload_ongoing toast. From
     * Honeycomb on, the thread pool executor runs the task beside other AsyncTasks rather than
     * queuing it on the serial executor.
     */
    public void repostTask(Intent intent) {
        if (!isBusy()) {
            this.intent = intent;
            loadIntentData();
            RepostTask task = new RepostTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            AppUtils.showCustomToast(null, activity.getResources().getString(R.string.upload_ongoing));
        }
    }

    /**
     * Same start rules as repostTask, but it runs UploadTask, which uploads the file with progress
     * reporting instead of reposting it.
     */
    public void uploadTask(Intent intent) {
        if (!isBusy()) {
            this.intent = intent;
            loadIntentData();
            UploadTask task = new UploadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        } else {
            AppUtils.showCustomToast(null, activity.getResources().getString(R.string.upload_ongoing));
        }
    }

    private class RepostTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is finished before busy is set, so the user leaves the screen as soon
            // as the task starts.
            String msg = activity.getResources().getString(R.string.uploading_image);
            showToastAndFinish(msg);
            busy = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (currentMode == 3) {
                    // A status of 1 means the server stored the image; any other status skips the
                    // packet, and onPostExecute then shows the result's message.
                    uploadResult = ImageUploadUtils.repostImage(profile, sourceType, imagePath, cropX, cropY, cropWidth, cropHeight, mainImageWidth, mainImageHeight);
                    if (uploadResult.getStatus() == 1) {
                        int ac = 103;
                        String packetID = SettingsState.getRandromPacketId();
                        ImageDto imageDto = uploadResult.getImageDto();
                        JSONObject abmJSONObj = new JSONObject();
                        abmJSONObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
                        abmJSONObj.put(ApiKeys.packageId, packetID);

                        JSONArray abmArray = new JSONArray();
                        JSONObject objImageDtls = new JSONObject();
                        objImageDtls.put(ApiKeys.imageWidthPx, imageDto.getImageWidth());
                        objImageDtls.put(ApiKeys.imageHeightPx, imageDto.getImageHeight());
                        objImageDtls.put(ApiKeys.imageUrl, imageDto.getImageUrlWithoutPrefix());
                        // Unlike the upload packet, the repost packet carries the original image's
                        // id from imageInfo and also sets issueAt to 1.
                        objImageDtls.put(ApiKeys.imageId, imageInfo.getImageId());
                        abmArray.put(objImageDtls);
                        JSONObject objFnlAlbum = new JSONObject();
                        objFnlAlbum.put("imageList", abmArray);
                        abmJSONObj.put("albmDtls", objFnlAlbum);
                        abmJSONObj.put(ApiKeys.issueAt, 1);
                        // image type 2 goes with action 63, any other type is sent as type 3 with action 103
                        if (imageDto.getImageType() == 2) {
                            abmJSONObj.put("imT", imageDto.getImageType());
                            abmJSONObj.put(ApiKeys.action, 63);
                            abmJSONObj.put("wOnrT", profile.getProfileType());
                            ac = 63;
                        } else {
                            abmJSONObj.put(ApiKeys.action, 103);
                            abmJSONObj.put("imT", 3);
                            abmJSONObj.put("wOnrT", profile.getProfileType());
                            ac = 103;
                        }
                        // Both helpers add their fields to the finished JSON before it is wrapped
                        // in SendData.
                        RequestSender.addServiceUtidWithRoleCheck(abmJSONObj, ownerId);
                        RequestSender.addServiceUtidWithLiveAppCheck(abmJSONObj);
                        // The action code given to SendData is the same value written into the
                        // JSON above: 63 or 103.
                        SendData sendData = new SendData(packetID, ac, 4, abmJSONObj);
                        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
                    }
                }
            } catch (Exception e) {
                // Any failure here, including a JSON error or a null result, clears the result so
                // the user sees the failure toast.
                ShareHelper.errorLog(TAG, e.toString());
                uploadResult = null;
                busy = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Cleared on the main thread after every outcome, which allows the next upload to
            // start.
            busy = false;

            // A result that has no message gets the same failure text as a thrown exception.
            if (uploadResult == null) {
                showToastAndFinish("Upload Failed! Please try again.");
            } else {
                if (uploadResult.getMessage() != null) {
                    showToastAndFinish(uploadResult.getMessage());
                } else {
                    showToastAndFinish("Upload Failed! Please try again.");
                }
            }

        }
    }


    /**
     * Same flow as RepostTask, but it sends the file with progress updates, and its packet has no
     * image id or issueAt.
     */
    private class UploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String msg = activity.getResources().getString(R.string.image_upload_msg);
            showToastAndFinish(msg);
            // Posted before busy is set and before doInBackground runs, so the progress listener
            // always has a notification to update.
            initNotification();
            busy = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (currentMode == 3) {
                    // Each progress callback from the upload goes to updateProgress; only
                    // multiples of ten reach the notification.
                    uploadResult = ImageUploadUtils.saveImageAndSendToServer(profile, sourceType, imagePath, cropX, cropY, cropWidth, cropHeight, mainImageWidth, mainImageHeight, new UploadProgressListener() {
                        @Override
                        public void onUploadProgress(int progress) {
                            updateProgress(progress);
                        }
                    });
                    // Only status 1 triggers the album packet, as in the repost path.
                    if (uploadResult.getStatus() == 1) {
                        int ac = 103;
                        String packetID = SettingsState.getRandromPacketId();
                        ImageDto imageDto = uploadResult.getImageDto();
                        JSONObject abmJSONObj = new JSONObject();
                        abmJSONObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
                        abmJSONObj.put(ApiKeys.packageId, packetID);

                        JSONArray abmArray = new JSONArray();
                        JSONObject objImageDtls = new JSONObject();
                        objImageDtls.put(ApiKeys.imageWidthPx, imageDto.getImageWidth());
                        objImageDtls.put(ApiKeys.imageHeightPx, imageDto.getImageHeight());
                        objImageDtls.put(ApiKeys.imageUrl, imageDto.getImageUrlWithoutPrefix());
                        abmArray.put(objImageDtls);
                        JSONObject objFnlAlbum = new JSONObject();
                        objFnlAlbum.put("imageList", abmArray);
                        abmJSONObj.put("albmDtls", objFnlAlbum);

                        // image type 2 goes with action 63, any other type is sent as type 3 with action 103
                        if (imageDto.getImageType() == 2) {
                            abmJSONObj.put("imT", imageDto.getImageType());
                            abmJSONObj.put(ApiKeys.action, 63);
                            abmJSONObj.put("wOnrT", profile.getProfileType());
                            ac = 63;
                        } else {
                            abmJSONObj.put(ApiKeys.action, 103);
                            abmJSONObj.put("imT", 3);
                            abmJSONObj.put("wOnrT", profile.getProfileType());
                            ac = 103;
                        }
                        RequestSender.addServiceUtidWithRoleCheck(abmJSONObj, ownerId);
                        RequestSender.addServiceUtidWithLiveAppCheck(abmJSONObj);
                        SendData sendData = new SendData(packetID, ac, 4, abmJSONObj);
                        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
                    }
                }
            } catch (Exception e) {
                // Clears the result and removes the progress notification at once, so a failed
                // upload leaves no bar behind.
                ShareHelper.errorLog(TAG, e.toString());
                uploadResult = null;
                busy = false;
                if (notificationManager != null) {
                    notificationManager.cancel(notificationId);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            busy = false;

            if (uploadResult == null) {
                showToastAndFinish("Upload Failed! Please try again.");
            } else {
                if (uploadResult.getMessage() != null) {
                    showToastAndFinish(uploadResult.getMessage());
                } else {
                    showToastAndFinish("Upload Failed! Please try again.");
                }
            }
            // Removes the progress notification after every outcome, once the result toast has
            // been shown.
            if (notificationManager != null) {
                notificationManager.cancel(notificationId);
            }



        }
    }
}
