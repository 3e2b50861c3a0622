/*
 * Uploads a post's media files (audio, video or images) in the background, one after another,
 * using hand-built multipart POST requests. It then sends either a new-post or an edit request and
 * reports the result through a progress notification and packet-queue broadcasts. The static start
 * helpers pack the post's fields into an Intent, and readIntentExtras reads them back into
 * instance fields. onHandleIntent uploads each item through postMultipartFile or
 * uploadSingleImage, while updateMediaProgress keeps the notification and the shared
 * MediaUploadProgressInfo current. For new posts the worker then waits on this object's monitor
 * for up to 20 seconds, until onLocalDataReceived matches the server's answer by postRequestId,
 * clears responseMissing and wakes it. Local temp files are deleted last.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.google.android.gms.maps.model.LatLng;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.FeedPostInfo;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.newsfeed.helper.MediaUploadProgressInfo;
import com.lantazo.newsfeed.helper.StatusAndTaggedFriendsDto;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.newsfeed.helper.UploadingAudioItem;
import com.lantazo.newsfeed.helper.UploadingMedia;
import com.lantazo.newsfeed.helper.UploadingVideoDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserRoleLoader;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements PacketListener so the packet queue can deliver the post answer (action 6014) to this
 * instance while onHandleIntent is blocked waiting for it.
 */
public class ImageUploaderService extends IntentService implements PacketListener {

    /**
     * Set to this at the start of onHandleIntent and reset to null by showFinalNotification,
     * showCompleteNotification, onDestroy and onTaskRemoved, so it is non-null only while an
     * upload is being handled.
     */
    public static ImageUploaderService instance = null;
    private StatusAndTaggedFriendsDto statusDto;
    private Profile owner = null;
    private long groupId;
    private String groupName;
    private String location;
    private AlbumDTO album;
    /**
     * Sent as the "time" argument of the post request; it falls back to 30 when the intent carries
     * no "time" extra.
     */
    private int time = 30;
    /**
     * postType here starts at 0, but readIntentExtras defaults it to 2. postState is overwritten
     * with 1 before every new-post request.
     */
    private int postType = 0, postState = 1;
    private ArrayList<UploadingMedia> mediaList;
    private UserRoleDto userRole = new UserRoleDto();
    /**
     * Collects one ImageDto per image item for image posts. It is sent with the post request or
     * assigned to editableData.feedItems in edit mode, and is recreated for each intent.
     */
    private ArrayList<ImageDto> imageList = null;
    private LatLng latLng;
    private ArrayList<Long> tagFriendIds;
    private ArrayList<Integer> moodIds;
    private int feedPrivacy;
    private LiveScheduleDateDto scheduleDate = null;
    /**
     * 0 for a new post and 1 for an edit. It decides which extras are read, whether progress is
     * broadcast under 5011 and whether the server answer is awaited.
     */
    private int work = 0;
    private FeedPostInfo editableData;
    /**
     * Shared progress record, rebuilt per intent. updateMediaProgress writes to it, and it is
     * broadcast under action 5011 both during the upload and with the final result.
     */
    private MediaUploadProgressInfo uploadStatus;
    /**
     * Only the value 1 makes notifyFeedShareResult broadcast anything. startUploadService always
     * passes 0.
     */
    private int feedPostOption = 0;


    public ImageUploaderService() {
        super("ImageUploaderService");
    }


    /**
     * Deletes every file in the tmpfd folder that is older than one day, except .nomedia markers.
     * Any exception, including one from a missing folder where listFiles yields null, is only
     * logged.
     */
    private void clearTempFolder() {
        try {
            File mediaStorageDir = new File(SettingsState.fileSaveDirectory(), "tmpfd");
            FilenameFilter fileFilter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Any name containing .nomedia is filtered out, so such marker files are never
                    // deleted by this sweep.
                    return !name.contains(".nomedia");
                }
            };
            File[] files = mediaStorageDir.listFiles(fileFilter);
            ShareHelper.debugLog("ImageUploaderService", "clearTempFolder size " + files.length);
            for (File f : files) {
                // delete files older than one day
                if (f.lastModified() + 86400000L < System.currentTimeMillis()) {
                    f.delete();
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("ImageUploaderService", ex);
        }
    }

    /**
     * Copies the intent's extras into fields. In edit mode (work 1) only editableData and its
     * pendingMedia are read. All other fields then keep whatever an earlier intent handled by this
     * same instance stored in them.
     */
    private void readIntentExtras(Intent intent) {
        work = intent.getIntExtra("extWork", 0);
        // The role is loaded for both modes before branching, so userRole is always replaced from
        // the current intent.
        userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, intent);
        if (work == 1) {
            editableData = (FeedPostInfo) intent.getSerializableExtra("extEditableData");
            // Edit mode uploads the post's pending media, and editableData must be present or this
            // dereference throws.
            mediaList = editableData.pendingMedia;
        } else {
            statusDto = (StatusAndTaggedFriendsDto) intent.getSerializableExtra("statusAndTaggedFriendsDto");

            // Reset first so a schedule from a previous intent is not carried into a post whose
            // intent has no "extScheduleData".
            scheduleDate = null;
            if (intent.hasExtra("extScheduleData")) {
                scheduleDate = (LiveScheduleDateDto) intent.getSerializableExtra("extScheduleData");
            }
            owner = (Profile) intent.getSerializableExtra("ownerDTO");
            groupId = intent.getLongExtra("grpId", 0L);
            groupName = intent.getStringExtra("grpnme");
            location = intent.getStringExtra("lctn");
            album = (AlbumDTO) intent.getParcelableExtra("extAlbmDto");

            // These defaults apply when the sender omitted the extra. startUploadIntent always
            // sets time, extTyp, extPst, extFeedPrivacy and extFeedPostOption.
            time = intent.getIntExtra("time", 30);
            postType = intent.getIntExtra("extTyp", 2);
            postState = intent.getIntExtra("extPst", 1);
            feedPrivacy = intent.getIntExtra("extFeedPrivacy", 25);
            feedPostOption = intent.getIntExtra("extFeedPostOption", 0);
            // A failure to read the media list is swallowed, which leaves mediaList holding its
            // previous value.
            try {
                mediaList = (ArrayList<UploadingMedia>) intent.getSerializableExtra("imgUpldUrlsWthCptn");
            } catch (Exception e) {

            }
            // Location, tagged friend ids and mood ids are read together, so an exception on any
            // of them skips the ones after it, and it is only logged.
            try {
                latLng = (LatLng) intent.getParcelableExtra("extLctnLatLng");
                tagFriendIds = (ArrayList<Long>) intent.getSerializableExtra("extTagFrndIds");
                moodIds = (ArrayList<Integer>) intent.getSerializableExtra("extMoodIds");
            } catch (Exception ex) {
                ShareHelper.printStackTrace("ImageUploaderService",ex);
            }
        }
    }

    /**
     * Rebuilds, as one string, every byte that postMultipartFile and uploadSingleImage write
     * around the file contents. It returns the UTF-8 length so the caller can add the file size
     * and fix the request's Content-Length. The fields and their order must match the writers
     * exactly. The writers use writeBytes, which emits one byte per char, so both counts agree
     * only while every value is ASCII. It returns 0 if encoding fails.
     */
    private static int computeFormHeaderLength(String fileName, String newLineChar, String twoHyphens, String boundary) {
        String extraStreamStr;
        byte[] extraStreambyte;
        int len = 0;
        try {
            extraStreamStr = twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\""
                    + ApiKeys.sessionId
                    + "\""
                    + newLineChar
                    + newLineChar
                    + ServerUrls.getSessionId()
                    + newLineChar
                    + twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\""
                    + ApiKeys.uniqueUserId
                    + "\""
                    + newLineChar
                    + newLineChar
                    + UserHelper.getInstance(App.getContext()).getUserIdentity()
                    + newLineChar
                    + twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\"authServer\""
                    + newLineChar
                    + newLineChar
                    + ServerUrls.getAuthServerIp()
                    + newLineChar
                    + twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\"comPort\""
                    + newLineChar
                    + newLineChar
                    + ServerUrls.getComPort()
                    + newLineChar
                    + twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\"x-app-version\""
                    + newLineChar
                    + newLineChar
                    + "256"
                    + newLineChar
                    + twoHyphens
                    + boundary
                    + newLineChar
                    + "Content-Disposition: form-data; name=\"uploadedFile\";filename=\""
                    + fileName
                    + "\""
                    + newLineChar
                    + newLineChar
                    + newLineChar + twoHyphens + boundary + twoHyphens + newLineChar;
            // With boundary "*****" each part opener "--*****\r\n" counts 9 bytes, and the closing
            // "\r\n--*****--\r\n" counts 13 bytes.
            extraStreambyte = extraStreamStr.getBytes("UTF-8");
            len = extraStreambyte.length;
            ShareHelper.errorLog("ImageUploaderService", "ExtraStreamLenth: " + len);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return len;
    }

    /**
     * Broadcasts the share outcome under action 6013 only when feedPostOption is 1. A successful
     * call with a non-empty message sends the message string, and every other case sends Boolean
     * false.
     */
    private void notifyFeedShareResult(boolean success, String msg) {
        if (feedPostOption == 1) {
            try {
                if (success && !TextUtils.isEmpty(msg)) {
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6013, msg);
                } else {
                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(6013, false);
                }
            } catch (Exception ex) {
                ShareHelper.printStackTrace("ImageUploaderService",ex);
            }
        }
    }


    /**
     * Created per intent in onHandleIntent. updateNotificationProgress and both final-notification
     * methods dereference these, so they may only run after that setup.
     */
    NotificationManager notificationManager;
    Notification notification;
    RemoteViews remoteViews;

    /**
     * Reposts the shared notification (id 2001) only when progress is a multiple of 10. Example:
     * with maxProgress 300, progress 150 updates the bar and 155 is skipped. Every notification
     * here uses id 2001, so each post replaces the previous one.
     */
    private void updateNotificationProgress(int maxProgress, int progress) {
        if (progress % 10 == 0) {
            remoteViews.setProgressBar(R.id.bookNotificationProgressBar, maxProgress, progress, false);
            notificationManager.notify(2001, notification);
        }
    }

    /**
     * Builds the new-post intent (extWork 0) and starts the service, but only when the memory card
     * is available; otherwise it shows a toast. Optional values are added only when meaningful, so
     * the receiving side sees its defaults otherwise. A group id of 0 or less arrives as 0, and an
     * empty location arrives as null.
     */
    private static void startUploadIntent(Activity context, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto, Profile ownerDTO, long grpId, String grpName, String location,
                                          ArrayList<UploadingMedia> uploadFaildImage, HashMap<String, String> hm, AlbumDTO album, int postType,
                                          int postState, int time, LatLng latLng, ArrayList<Long> tagFriendIds, ArrayList<Integer> moodIds, int feedPrivacy, int feedPostOption, LiveScheduleDateDto scheduleData, UserRoleDto userRole) {
        if (AppUtils.checkMemoryCardAvailability()) {
            Intent intent = new Intent(context, ImageUploaderService.class);
            intent.putExtra("extWork", 0);
            intent.putExtra("statusAndTaggedFriendsDto", statusAndTaggedFriendsDto);
            // The owner is attached only when it is another user, so for the user's own posts
            // readIntentExtras reads owner back as null.
            if (ownerDTO != null && !UserHelper.getInstance(context).isMySelf(ownerDTO.getUserTableId())) {
                intent.putExtra("ownerDTO", ownerDTO);
            }
            if (grpId > 0) {
                intent.putExtra("grpId", grpId);
                intent.putExtra("grpnme", grpName);
            }
            if (location != null && location.length() > 0) {
                intent.putExtra("lctn", location);
            }

            if (album != null) {

                intent.putExtra("extAlbmDto", album);
            }
            intent.putExtra("time", time);
            intent.putExtra("extTyp", postType);
            intent.putExtra("extPst", postState);

            intent.putExtra("imgUpldUrlsWthCptn", uploadFaildImage);
            intent.putExtra("imgPathIds", hm);

            intent.putExtra("extLctnLatLng", latLng);
            intent.putExtra("extTagFrndIds", tagFriendIds);
            intent.putExtra("extMoodIds", moodIds);

            if (scheduleData != null) intent.putExtra("extScheduleData", scheduleData);

            intent.putExtra("extFeedPrivacy", feedPrivacy);
            intent.putExtra("extFeedPostOption", feedPostOption);
            intent.putExtra("extRoleDto", userRole);

            context.startService(intent);
        } else {
            FeedActions.toast(context, "Uploading photo feature require memory card availability");
        }
    }

    /**
     * Public entry point for a new post. It forwards to startUploadIntent with feedPostOption
     * fixed at 0, so no 6013 share result is ever broadcast for these uploads.
     */
    public static void startUploadService(Activity context, StatusAndTaggedFriendsDto statusAndTaggedFriendsDto, Profile ownerDTO, long grpId, String grpName, String location,
                                          ArrayList<UploadingMedia> uploadFaildImage, HashMap<String, String> hm, AlbumDTO album, int postType,
                                          int postState, int tagFriendsCount, LatLng latLng, ArrayList<Long> tagFriendIds, ArrayList<Integer> moodIds, int feedPrivacy, LiveScheduleDateDto scheduleData, UserRoleDto userRole) {
        startUploadIntent(context, statusAndTaggedFriendsDto, ownerDTO, grpId, grpName, location,
                uploadFaildImage, hm, album, postType,
                postState, tagFriendsCount, latLng, tagFriendIds, moodIds, feedPrivacy, 0, scheduleData, userRole);
    }

    /**
     * Starts an edit upload carrying only extWork 1 and the FeedPostInfo. The service takes the
     * media to upload from its pendingMedia and the role from UserRoleLoader.
     */
    public static void startUploadServiceForEdit(Activity context, FeedPostInfo feedPostInfo) {
        if (AppUtils.checkMemoryCardAvailability()) {
            Intent intent = new Intent(context, ImageUploaderService.class);
            intent.putExtra("extWork", 1);
            intent.putExtra("extEditableData", feedPostInfo);
            context.startService(intent);
        } else {
            FeedActions.toast(context, "Uploading photo feature require memory card availability");
        }
    }

    /**
     * Per-upload counter that holds the total byte count and the last percent reported. The
     * listener then fires only when the whole-number percent changes.
     */
    private static class UploadProgress {
        long totalBytes = 0L;
        int sentPercent = 0;
    }

    /**
     * Maps one item's percent onto the combined bar as position * 100 + ratio. Example: the third
     * item (position 2) at 40% gives 240 out of a maxProgress of 300. This service passes state 1
     * while an item is uploading and 2 once its upload returned.
     */
    private void updateMediaProgress(UploadingMedia mediaItem, int uploadingState, int uploadingRatio, int position) {

        int subProgress = position * 100 + uploadingRatio;

        // A ratio of 0, sent when an item starts, does not touch the notification, so the bar is
        // not reset at each item's start.
        if (uploadingRatio > 0) {
            updateNotificationProgress(uploadStatus.getMaxProgress(), subProgress);
        }

        // This must run before setUploadingState below, because the first call for an item moves
        // it out of state 0. After that the local URL would no longer be recorded.
        if (mediaItem.getUploadingState() == 0) {
            uploadStatus.setCurrentlyUploadingMediaLocalUrl(mediaItem.getUrl());
        }

        mediaItem.setUploadingState(uploadingState);
        mediaItem.setUploadingRatio(uploadingRatio);

        uploadStatus.setCurrentlyUploadingPosition(position);
        uploadStatus.setUploadedProgress(subProgress);

        // Edit uploads are not broadcast. For new posts the 10% throttle matches the
        // notification's, so 0, 10, …, 100 are sent.
        if (work != 1 && uploadingRatio % 10 == 0) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5011, uploadStatus);
        }
    }

    /**
     * Ends the visible upload: it shows the message, hides the progress bar, makes the
     * notification auto-cancel and reposts it under id 2001. It also clears instance.
     */
    private void showFinalNotification(String msg) {
        instance = null;
        remoteViews.setTextViewText(R.id.bookNotificationContentText, msg);
        remoteViews.setViewVisibility(R.id.bookNotificationProgressBar, View.GONE);

        // notify is the same object as the notification field, so the flag change also applies to
        // later posts of that field.
        Notification notify = notification;
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(2001, notify);
    }

    /**
     * Like showFinalNotification, but it also attaches a PendingIntent built around an empty
     * Intent as the content intent before reposting.
     */
    private void showCompleteNotification(String msg, String statusId) {
        instance = null;
        remoteViews.setTextViewText(R.id.bookNotificationContentText, msg);
        remoteViews.setViewVisibility(R.id.bookNotificationProgressBar, View.GONE);

        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Masking with 0xfffffff keeps the low 28 bits, which yields a non-negative int that
        // varies between calls and is used as the PendingIntent request code.
        int uniqueCode = (int) (System.currentTimeMillis() & 0xfffffff);
        Intent intent = new Intent();
        notification.contentIntent = PendingIntent.getActivity(this, uniqueCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager.notify(2001, notification);
    }

    /**
     * Posts one file as multipart/form-data with five text fields before it: session id, user
     * identity, auth server, com port and app version. The file contents are streamed in chunks of
     * up to 1024 bytes, and the percent is reported as it goes. The reply is binary: a leading
     * byte of 1 is followed by a length byte and that many bytes, which become the trimmed
     * response. Any other leading byte, or any Exception, gives null. A length byte caps the
     * response at 255 bytes.
     */
    private static String postMultipartFile(String file, String urlStr, UploadProgressListener progressListener) {

        ShareHelper.debugLog("ImageUploaderService", "in upload service class filenamePath: " + file + " urlString:" + urlStr);
        HttpURLConnection httpUrlConnection = null;
        String response = null;
        FileInputStream fileInputStream = null;
        try {
            URL url = new URL(urlStr);
            File sourceFile = new File(file);

            // The existence check only logs. A missing file makes the FileInputStream below throw,
            // which the Exception handler turns into a null result.
            if (sourceFile.exists()) {
                ShareHelper.errorLog("File: ", "Ase " + sourceFile.getAbsolutePath());
            }
            fileInputStream = new FileInputStream(file);

            String fileName = URLEncoder.encode(sourceFile.getName(), "UTF-8");
            // available() is taken as the file size. It feeds both the fixed streaming length and
            // the percent calculation.
            int len = fileInputStream.available();
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setUseCaches(false); // Don't use a Cached Copy
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            httpUrlConnection.setRequestProperty("access-control-allow-origin", "*");
            String newLineChar = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            // In fixed-length streaming mode the bytes written must total exactly this sum of file
            // size and form text, or the connection raises an error. This is why
            // computeFormHeaderLength has to mirror the writes below.
            httpUrlConnection.setFixedLengthStreamingMode(len+computeFormHeaderLength(fileName, newLineChar, twoHyphens, boundary));
            DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
            // The parts are written in the same order as computeFormHeaderLength builds them:
            // session id, user identity, authServer, comPort, x-app-version, then the file part
            // header.
            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + ApiKeys.sessionId + "\"" + newLineChar + newLineChar


                    + ServerUrls.getSessionId() + newLineChar);
            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + ApiKeys.uniqueUserId + "\"" + newLineChar + newLineChar


                    + UserHelper.getInstance(App.getContext())
                    .getUserIdentity() + newLineChar);
            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + "authServer" + "\"" + newLineChar + newLineChar
                    + ServerUrls.getAuthServerIp() + newLineChar);
            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\""
                    + "comPort" + "\"" + newLineChar + newLineChar
                    + ServerUrls.getComPort() + newLineChar);

            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\"x-app-version\"" + newLineChar + newLineChar
                    + "256" + newLineChar);
            dos.writeBytes(twoHyphens + boundary + newLineChar);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename="
                    + "\"" + fileName + "\"" + newLineChar);
            // The blank line ends the file part's headers, so the raw file bytes follow right
            // after it.
            dos.writeBytes(newLineChar);
            UploadProgress uploadProgress = new UploadProgress();
            uploadProgress.totalBytes = len;
            // create a buffer of maximum size
            int bufferSize = Math.min(len, 1024);
            byte[] buffer = new byte[bufferSize];
            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int totalRead = 0;
            while (bytesRead > 0) {
                totalRead += bytesRead;
                dos.write(buffer, 0, bufferSize);

                // Example: after 2048 of 10240 bytes the result is (2048 / 10240) * 100 = 20. The
                // listener is called only when this differs from the last value sent.
                int pct = (int) (((float) totalRead / uploadProgress.totalBytes) * 100);
                if (progressListener != null && pct != uploadProgress.sentPercent) {
                    uploadProgress.sentPercent = pct;
                    progressListener.onUploadProgress(pct);
                }
                // Each following chunk is sized by what the stream still reports as available.
                // When that reaches 0, read returns 0 and the loop stops.
                bufferSize = Math.min(fileInputStream.available(), 1024);
                buffer = new byte[bufferSize];
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            // send multipart form data necesssary after file data...
            dos.writeBytes(newLineChar);
            // The closing boundary has a trailing "--", which marks the end of the multipart body.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + newLineChar);
            // close streams
            fileInputStream.close();
            dos.flush();
            // read the responseInfo from web service

            InputStream is = httpUrlConnection.getInputStream();
            // The first byte of the reply chooses the format. -1 (end of stream) or any value
            // other than 1 leaves response null.
            int fByte = is.read();
            ShareHelper.debugLog("ImageUploaderService", "fByte " + fByte);
            // Example: reply bytes 1, 5, then five text bytes produce a five-character response
            // string.
            if (fByte == 1) {
                int len11 = is.read();
                ShareHelper.debugLog("ImageUploaderService", "len " + len11);
                byte[] array = new byte[len11];
                int off = 0;
                while (off < len11) {
                    int r = is.read(array, off, len11 - off);
                    // If the stream ends early, the loop stops, and the unread tail of the array
                    // stays as zero bytes, which become characters in the string.
                    if (r < 0) break;
                    off += r;
                }
                response = new String(array);
                ShareHelper.debugLog("ImageUploaderService", "response " + response.trim());
                response = response.trim();
            } else {
                ShareHelper.debugLog("ImageUploaderService", "response ");
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("ImageUploaderService",e);
            ShareHelper.errorLog("ImageUploaderService", "sharePhoto2 = " + e.toString());
            return null;
        } catch (Throwable throwable) {
            if (throwable instanceof OutOfMemoryError) {
                ShareHelper.errorLog("ImageUploaderService", throwable.toString());
            }
        } finally {
            // The stream may already be closed after a successful send, and a second close failure
            // is ignored. The connection is always disconnected once it was opened.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (httpUrlConnection != null) {
                ShareHelper.errorLog("ImageUploaderService", "Connection Close");
                httpUrlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * These private wrappers differ only in the upload URL taken from ServerUrls, and share
     * postMultipartFile's binary reply format and null-on-failure rule.
     */
    private static String uploadAudio(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getAudioUploadUrl(), progressListener);
    }

    private static String uploadVideo(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getVideoUploadUrl(), progressListener);
    }

    /**
     * These public wrappers let callers outside this service upload a single file to the given
     * ServerUrls endpoint with the same request and reply handling.
     */
    public static String uploadCommentAudio(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getCommentAudioURL(), progressListener);
    }

    public static String uploadCommentImage(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getCommentImageURL(), progressListener);
    }

    public static String uploadCommentVideo(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getCommentVideoURL(), progressListener);
    }

    public static String uploadMediaThumbImage(String file, UploadProgressListener progressListener) {
        return postMultipartFile(file, ServerUrls.getMediaThumbImageUploadURL(), progressListener);
    }

    /**
     * Sends the same multipart form as postMultipartFile to the album upload URL, using the given
     * context for the user identity. The reply is read as text instead of binary and parsed as
     * JSON. A true "sucs" field yields the value stored under ApiKeys.imageUrl, and every other
     * outcome returns null. The outer try covers failures before the connection exists, such as a
     * bad URL or a missing file.
     */
    public static String uploadSingleImage(Context context, String filePath, UploadProgressListener progressListener) {
        try {
            ShareHelper.debugLog("ImageUploaderService", ServerUrls.getAlbumUploadUrl());
            URL url = new URL(ServerUrls.getAlbumUploadUrl());
            FileInputStream fileInputStream = new FileInputStream(filePath);
            File sourceFile = new File(filePath);
            String fileName = URLEncoder.encode(sourceFile.getName(), "UTF-8");
            ShareHelper.debugLog("ImageUploaderService", "upload fileInputStream= false fileName=" + fileName);
            String responseStr = "";
            HttpURLConnection httpUrlConnection = null;
            try {
                int len = fileInputStream.available();
                httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                httpUrlConnection.setUseCaches(false); // Don't use a Cached Copy
                httpUrlConnection.setRequestMethod("POST");
                httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                httpUrlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                httpUrlConnection.setRequestProperty("access-control-allow-origin", "*");
                String newLineChar = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                // The same fixed-length rule applies: file size plus computeFormHeaderLength must
                // equal the bytes written below.
                httpUrlConnection.setFixedLengthStreamingMode(len+computeFormHeaderLength(fileName, newLineChar, twoHyphens, boundary));

                DataOutputStream dos = new DataOutputStream(httpUrlConnection.getOutputStream());
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\""
                        + ApiKeys.sessionId + "\"" + newLineChar + newLineChar


                        + ServerUrls.getSessionId() + newLineChar);
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\""
                        + ApiKeys.uniqueUserId + "\"" + newLineChar + newLineChar


                        + UserHelper.getInstance(context)
                        .getUserIdentity() + newLineChar);
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\""
                        + "authServer" + "\"" + newLineChar + newLineChar
                        + ServerUrls.getAuthServerIp() + newLineChar);
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\""
                        + "comPort" + "\"" + newLineChar + newLineChar
                        + ServerUrls.getComPort() + newLineChar);
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\"x-app-version\"" + newLineChar + newLineChar
                        + "256" + newLineChar);
                dos.writeBytes(twoHyphens + boundary + newLineChar);
                dos.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\";filename="
                        + "\"" + fileName + "\"" + newLineChar);
                dos.writeBytes(newLineChar);

                // create a buffer of maximum size
                UploadProgress uploadProgress = new UploadProgress();
                uploadProgress.totalBytes = len;

                int bufferSize = Math.min(len, 1024);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                int totalRead = 0;
                while (bytesRead > 0) {
                    totalRead += bytesRead;
                    // Progress here uses the same percent rule as postMultipartFile, with an extra
                    // log line for each new value.
                    dos.write(buffer, 0, bufferSize);

                    int pct = (int) (((float) totalRead / uploadProgress.totalBytes) * 100);
                    if (progressListener != null && pct != uploadProgress.sentPercent) {
                        uploadProgress.sentPercent = pct;
                        ShareHelper.errorLog("ImageUploaderService", "Vid PROGRESS: " + pct);
                        progressListener.onUploadProgress(pct);
                    }

                    bufferSize = Math.min(fileInputStream.available(), 1024);
                    buffer = new byte[bufferSize];
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                dos.writeBytes(newLineChar);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + newLineChar);

                // close streams
                fileInputStream.close();
                ShareHelper.errorLog("ImageUploaderService", "sharePhoto = beforeFlush");
                dos.flush();

                ShareHelper.errorLog("ImageUploaderService", "sharePhoto = afterFlush");

                InputStream is = httpUrlConnection.getInputStream();
                ShareHelper.errorLog("ImageUploaderService", "sharePhoto = afterIS");
                StringBuffer b = new StringBuffer();
                int ch;
                // Each byte read becomes one char, and the string is then passed through
                // AppUtils.traduceUtf8 before JSON parsing.
                while ((ch = is.read()) != -1) {
                    b.append((char) ch);
                }

                responseStr = b.toString();
                responseStr = responseStr.trim();
                responseStr = AppUtils.traduceUtf8(responseStr);
                ShareHelper.errorLog("ImageUploaderService", "background response " + responseStr);

                // The output stream is closed only after the whole reply has been read.
                dos.close();

                JSONObject jObject = new JSONObject(responseStr);
                boolean suc = jObject.getBoolean("sucs");
                ShareHelper.errorLog("ImageUploaderService", "suc" + suc);
                // When "sucs" is false the method leaves this block through finally and returns
                // null at its end.
                if (suc) {
                    ShareHelper.errorLog("ImageUploaderService", "imgDto : " + jObject.getString(ApiKeys.imageUrl));
                    return jObject.getString(ApiKeys.imageUrl);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace("ImageUploaderService",e);
                ShareHelper.errorLog("ImageUploaderService", "sharePhoto1 = " + e.toString());
                return null;
            } catch (Throwable throwable) {
                if (throwable instanceof OutOfMemoryError) {
                    ShareHelper.errorLog("ImageUploaderService", throwable.toString());
                }
                return null;
            } finally {
                // The file stream is closed again unconditionally, because earlier paths may have
                // left it open. Close errors are ignored.
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
                ShareHelper.errorLog("ImageUploaderService", "Connection Close");
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ImageUploaderService",e);
            ShareHelper.errorLog("ImageUploaderService", "sharePhoto2 = " + e.toString());
        }
        return null;
    }

    /**
     * Unregisters the 6014 listener and clears instance. IntentService destroys the service once
     * its queued intents are done.
     */
    @Override
    public void onDestroy() {
        ShareHelper.debugLog("ImageUploaderService", "onDestroy");
        instance = null;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions, this);
        super.onDestroy();
    }

    /**
     * Set true at the start of each intent, and set false only by onLocalDataReceived once the
     * matching post answer arrives. After the wait it decides whether a new post counts as failed.
     */
    boolean responseMissing = true;

    /**
     * Runs on the IntentService worker thread, one intent at a time. It reads the extras, sets up
     * the notification, uploads every media item in order and stops at the first failure. It then
     * sends the edit or post request and, for new posts, blocks until the answer arrives or 20
     * seconds pass. Finally it reports failure and deletes temp files.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        responseMissing = true;

        // The listener is registered before any request is sent, so an answer that arrives quickly
        // is still delivered.
        PacketQueueProcessor.getInstance().addActionReceiveListener(receiveActions, this);
        readIntentExtras(intent);

        instance = this;
        imageList = new ArrayList<ImageDto>();
        remoteViews = new RemoteViews(getPackageName(), R.layout.book_notification_remoteview);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent updateIntent = new Intent();
        // This broadcast PendingIntent wraps an empty Intent and serves as the content intent
        // until showCompleteNotification replaces it.
        PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(this, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        remoteViews.setTextViewText(R.id.bookNotificationContentText, getResources().getString(R.string.img_uploading));
        remoteViews.setViewVisibility(R.id.bookNotificationProgressBar, View.VISIBLE);
        // From API 21 on, Notification.Builder is used with small and large icons; older versions
        // get a bare Notification with only an icon. Both then receive the custom RemoteViews
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_notification_default_capital_current);
            notification = new Notification.Builder(getApplicationContext()).setSmallIcon(R.drawable.im_icon_white).setLargeIcon(icon).build();
        } else {
            notification = new Notification();
            notification.icon = R.drawable.cube_img;
        }

        notification.contentView = remoteViews;
        notification.contentIntent = pendingUpdateIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Each item gets 100 progress units. Example: 3 items give maxProgress 300.
        int count = mediaList != null ? mediaList.size() : 0;
        int maxProgress = count * 100;
        uploadStatus = new MediaUploadProgressInfo();
        uploadStatus.setMaxProgress(maxProgress);
        uploadStatus.setUploadedProgress(0);
        uploadStatus.setUploadOngoing(true);
        boolean isUploadSucsess = false;
        // An empty or missing media list leaves isUploadSucsess false, so the run goes straight to
        // the failure notification without sending any request.
        if (mediaList != null && count > 0) {
            isUploadSucsess = true;
            updateNotificationProgress(maxProgress, 0);
            // The first item's media type chooses the branch for the whole list. Every item is
            // cast to that branch's class, so the list must hold a single kind of media.
            int mediaType = mediaList.get(0).getMediaType();
            ShareHelper.debugLog("ImageUploaderService", "mediaType " + mediaType);
            // Audio: the optional thumbnail is uploaded first without progress, and its returned
            // URL, "" when there is no thumbnail, replaces the local one. Then the audio file
            // itself is uploaded.
            if (mediaType == 1) {

                for (int i = 0; i < count; i++) {
                    final int finalI = i;
                    final UploadingAudioItem audioItem = (UploadingAudioItem) mediaList.get(i);
                    updateMediaProgress(audioItem, 1, 0, i);
                    String audioImgUrl = "";

                    if (audioItem.getThumbImageUrl() != null && audioItem.getThumbImageUrl().length() > 0) {
                        audioImgUrl = uploadMediaThumbImage(audioItem.getThumbImageUrl(), null);
                        ShareHelper.debugLog("ImageUploaderService", "audioImgUrl " + audioImgUrl);
                    }
                    // If the thumbnail upload fails, uploadMediaThumbImage returns null and that
                    // null is stored. The audio upload still goes ahead.
                    audioItem.setThumbImageUrl(audioImgUrl);

                    String audioUrl = uploadAudio(audioItem.getUrl(), new UploadProgressListener() {
                        @Override
                        public void onUploadProgress(int progress) {
                            updateMediaProgress(audioItem, 1, progress, finalI);
                        }
                    });
                    ShareHelper.debugLog("ImageUploaderService", "audioUrl " + audioUrl);
                    // On success the item's URL becomes the server URL that the post request will
                    // carry. The first failure ends the loop, and the remaining items are not
                    // uploaded.
                    if (audioUrl != null) {
                        isUploadSucsess = true;
                        audioItem.setUrl(audioUrl);
                        updateMediaProgress(audioItem, 2, 100, i);
                    } else {
                        isUploadSucsess = false;
                        break;
                    }
                }
            } else if (mediaType == 2) {

                for (int i = 0; i < count; i++) {
                    final int finalI = i;


                    final UploadingVideoDto vdo = (UploadingVideoDto) mediaList.get(i);

                    updateMediaProgress(vdo, 1, 0, i);

                    String vidUrl = uploadVideo(vdo.getUrl(), new UploadProgressListener() {
                        @Override
                        public void onUploadProgress(int progress) {
                            updateMediaProgress(vdo, 1, progress, finalI);
                        }
                    });

                    ShareHelper.debugLog("ImageUploaderService", "vidUrl " + vidUrl);

                    if (vidUrl != null) {
                        isUploadSucsess = true;
                        vdo.setUrl(vidUrl);
                        // The thumbnail URL is derived from the returned video URL by swapping its
                        // extension. Example: ".../clip.mp4" becomes ".../clip.jpg". A URL with no
                        // dot gets an empty thumbnail.
                        int ind = vidUrl.lastIndexOf('.');
                        if (ind != -1) {
                            StringBuilder builder = new StringBuilder(vidUrl);
                            String vidImgUrl = builder.replace(ind, builder.length(), ".jpg").toString();
                            vdo.setThumbImageUrl(vidImgUrl);
                            ShareHelper.debugLog("ImageUploaderService", "vidImgUrl " + vidImgUrl);
                        } else {
                            vdo.setThumbImageUrl("");
                        }
                        updateMediaProgress(vdo, 2, 100, i);
                    } else {
                        isUploadSucsess = false;
                        break;
                    }
                }
            } else if (mediaType == 3) {
                for (int i = 0; i < count; i++) {
                    final int finalI = i;
                    final UploadingImageDto mediaItem = (UploadingImageDto) mediaList.get(i);

                    updateMediaProgress(mediaItem, 1, 0, i);
                    // An image whose URL starts with "http:" is already on the server. Only its
                    // media id is reused and no upload happens, so isUploadSucsess keeps its
                    // current value.
                    if (mediaItem.getUrl().startsWith("http:")) {
                        if (imageList == null) imageList = new ArrayList<ImageDto>();
                        ImageDto imgDto = new ImageDto();
                        imgDto.setImageId(mediaItem.getMediaId());

                        imageList.add(imgDto);
                        updateMediaProgress(mediaItem, 2, 100, i);
                    } else {
                        if (imageList == null) imageList = new ArrayList<ImageDto>();
                        String imageUrl = uploadSingleImage(getApplicationContext(), mediaItem.getUrl(), new UploadProgressListener() {
                            @Override
                            public void onUploadProgress(int progress) {
                                updateMediaProgress(mediaItem, 1, progress, finalI);
                            }
                        });

                        if (imageUrl != null) {


                            // Newly uploaded images carry the server URL together with the local
                            // height, width and caption into the ImageDto sent with the post.
                            isUploadSucsess = true;
                            ImageDto imgDto = new ImageDto();
                            imgDto.setIurl(imageUrl);
                            imgDto.setIh(mediaItem.getImageHeight());
                            imgDto.setIw(mediaItem.getImageWidth());
                            imgDto.setCptn(mediaItem.getCaption());

                            imageList.add(imgDto);
                            updateMediaProgress(mediaItem, 2, 100, i);
                        } else {
                            isUploadSucsess = false;
                            break;
                        }
                    }
                }
            } else {
                // Media types other than 1, 2 and 3 count as a failure.
                isUploadSucsess = false;
            }
        }

        // Edit mode: editableData.offset decides where the uploaded media goes. Offsets 2 to 4
        // receive imageList as feedItems, 5 to 10 receive mediaList as attachments, and any other
        // offset is left unchanged. The edit request is sent only when online, and the complete
        // notification is shown at once without waiting for a server answer.
        if (work == 1) {
            ShareHelper.errorLog("ImageUploaderService", "Work==1");
            if (isUploadSucsess) {
                switch (editableData.offset) {
                    case 2:
                    case 3:
                    case 4:
                        editableData.feedItems = imageList;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        editableData.attachments = mediaList;
                        break;
                }
                try {
                    if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                        RequestSender.sendEditStatusRequest(editableData, userRole);
                        showFinalNotification(getResources().getString(R.string.img_upload_complete));
                    } else {
                        isUploadSucsess = false;
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("ImageUploaderService",e);
                    isUploadSucsess = false;
                }
            }
        } else {
            // For a new post the final type depends on media type, item count and album. Video
            // gives 8, 9 when a single item has an album with a name or id, or 10 for several
            // items. Audio gives 5, 6 or 7, and images give 2, 3 or 4. Example: two images give 4
            // whatever album is set.
            int postTypeNew = postType;
            if (isUploadSucsess) {
                int mediaType = mediaList.get(0).getMediaType();
                ShareHelper.errorLog("ImageUploaderService", "Work==2" + mediaType);
                switch (mediaType) {
                    case 2:
                        if (mediaList.size() == 1) postTypeNew = 8;
                        if (mediaList.size() == 1 && album != null && (!TextUtils.isEmpty(album.getAlbn()) || !TextUtils.isEmpty(album.getAlbId())))
                            postTypeNew = 9;
                        if (mediaList.size() > 1) postTypeNew = 10;
                        break;
                    case 1:
                        if (mediaList.size() == 1) postTypeNew = 5;
                        if (mediaList.size() == 1 && album != null && (!TextUtils.isEmpty(album.getAlbn()) || !TextUtils.isEmpty(album.getAlbId())))
                            postTypeNew = 6;
                        if (mediaList.size() > 1) postTypeNew = 7;
                        break;
                    case 3:

                        if (mediaList.size() == 1) {
                            postTypeNew = 2;
                        }
                        if (mediaList.size() == 1 && album != null && (!TextUtils.isEmpty(album.getAlbn()) || !TextUtils.isEmpty(album.getAlbId())))
                            postTypeNew = 3;
                        if (mediaList.size() > 1) postTypeNew = 4;
                        break;
                    default:
                        break;
                }
                // postState is forced to 1, so the postState != 0 check below always passes.
                postState = 1;

                ShareHelper.debugLog("ImageUploaderService", postTypeNew + " " + postState);
                try {
                    if (NetworkUtils.isConnectedToInternet(getApplicationContext())) {
                        if (postState != 0) {

                            // Audio and video posts send mediaList, whose URLs now point to the
                            // server, as the media argument. Image posts send imageList instead.
                            // The returned client packet id is kept so the answer can be matched.
                            switch (mediaType) {
                                case 2:
                                case 1:
                                    postRequestId = RequestSender.sendPostStatusRequest(177, postTypeNew, statusDto, owner, location, "", groupId, groupName,
                                            time, null, null, mediaList, latLng, tagFriendIds, moodIds, feedPrivacy, null, album, 0L, scheduleDate, userRole.getUserCurrentRole(), userRole.getRoleId());
                                    break;
                                case 3:
                                    postRequestId = RequestSender.sendPostStatusRequest(177, postTypeNew, statusDto, owner, location, "", groupId, groupName,
                                            time, imageList, null, null, latLng, tagFriendIds, moodIds, feedPrivacy, null, album, 0L, scheduleDate, userRole.getUserCurrentRole(), userRole.getRoleId());
                                    break;
                                default:
                                    break;
                            }

                        }
                    } else {
                        isUploadSucsess = false;
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("ImageUploaderService",e);
                    isUploadSucsess = false;
                }
            }
        }


        // Only new posts wait for the server answer. wait returns when onLocalDataReceived calls
        // notify or after 20 seconds. If the answer arrived before the wait began, the full 20
        // seconds pass, but responseMissing is already false and the post still counts as a
        // success.
        if (work != 1) {
            if (isUploadSucsess) {
                ShareHelper.debugLog("ImageUploaderService", " block sucs ");
                // wait up to 20 seconds for the server's answer to the post request
                try {
                    synchronized (this) {
                        this.wait(20000);
                    }
                } catch (InterruptedException e) {
                    ShareHelper.printStackTrace("ImageUploaderService",e);
                }
                if (responseMissing) {
                    isUploadSucsess = false;
                }
                ShareHelper.debugLog("ImageUploaderService", " block sucs finish");
            }
        }


        // Any failure shows the failed notification. For new posts it also broadcasts a finished,
        // unsuccessful status under 5011 and a false share result when feedPostOption is 1.
        if (!isUploadSucsess) {
            showFinalNotification(getResources().getString(R.string.img_upload_failed));
            if (work != 1) {
                notifyFeedShareResult(false, null);
                uploadStatus.setUploadOngoing(false);
                uploadStatus.setUploadSucceed(false);
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5011, uploadStatus);
            }
        }


        // Only local files inside the tmpfd folder are deleted. Audio and video items that
        // uploaded now hold server URLs from setUrl, so this check matches only items whose URL is
        // still a local path.
        File mediaStorageDir = new File(SettingsState.fileSaveDirectory(), "tmpfd");
        if (mediaList != null && count > 0) {
            for (int i = 0; i < count; i++) {
                if (!mediaList.get(i).getUrl().startsWith("http:") && mediaList.get(i).getUrl().startsWith(mediaStorageDir.getAbsolutePath())) {
                    ImageUtils.deleteFileCustom(mediaList.get(i).getUrl());
                }
            }
        }

        // The sweep then removes any tmpfd file older than a day, including files left behind by
        // earlier runs.
        clearTempFolder();
        ShareHelper.debugLog("ImageUploaderService", "service end");
    }

    /**
     * Client packet id returned by the post request. onLocalDataReceived compares incoming 6014
     * packets against it.
     */
    String postRequestId = "";

    /**
     * The only action this service registers for with the packet queue.
     */
    private int[] receiveActions = new int[]{
            6014,
    };

    /**
     * Handles the answer to the post request. Only a 6014 Packet whose client id equals
     * postRequestId is used. It records the outcome in uploadStatus, shows the matching
     * notification and, when feedPostOption is 1, sends a share link only for a type 8 feed that
     * has album detail. It then broadcasts 5011, clears responseMissing and wakes the waiting
     * worker. Exceptions are only logged.
     */
    @Override
    public void onLocalDataReceived(int action, Object object) {
        try {
            if (action == 6014) {
                if (object instanceof Packet) {
                    Packet packet = (Packet) object;
                    ShareHelper.debugLog("ImageUploaderService", "6014 " + packet.getJsonObject());
                    // Packets for other requests are ignored, and the worker keeps waiting until
                    // its timeout.
                    if (packet.getClientPacketID().equals(postRequestId)) {
                        uploadStatus.setUploadOngoing(false);
                        boolean isSucess = packet.getJsonObject().getBoolean(ApiKeys.success);
                        uploadStatus.setUploadSucceed(isSucess);
                        if (isSucess) {
                            try {
                                // A success reply that cannot be parsed into a feed still counts
                                // as uploaded. It gets the plain complete notification and a false
                                // share result.
                                HomeFeed feed = FeedParser.getFeedFromJsonAddStatusType1("ImageUploaderService", packet.getJsonObject());
                                if (feed != null) {
                                    showCompleteNotification(getResources().getString(R.string.img_upload_complete), feed.getStatusId());

                                    if (feedPostOption == 1) {
                                        if (feed.getType() == 8 && feed.getAlbumDetail() != null) {
                                            MediaDTO dto = (MediaDTO) feed.getAlbumDetail().getMediaDTOs().get(0);
                                            // The share link uses the first media item's owner id.
                                            // When that id is 0, the current user's table id is
                                            // used instead.
                                            String url = dto.getFbShareLinkWithPrefix(dto.getUtid() == 0L ? UserHelper.getInstance(App.getContext()).getUserTableId() : dto.getUtid(), dto.getMediaId());
                                            notifyFeedShareResult(true, url);
                                        } else {
                                            notifyFeedShareResult(false, null);
                                        }
                                    }

                                } else {
                                    showFinalNotification(getResources().getString(R.string.img_upload_complete));
                                    notifyFeedShareResult(false, null);
                                }
                            } catch (Exception ex) {
                                ShareHelper.printStackTrace("ImageUploaderService",ex);
                                notifyFeedShareResult(false, null);
                            }
                        } else {
                            showFinalNotification(getResources().getString(R.string.img_upload_failed));
                            notifyFeedShareResult(false, null);
                        }
                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(5011, uploadStatus);
                        // The flag is cleared before notify, so when the worker wakes it sees the
                        // answer as received.
                        responseMissing = false;
                        synchronized (this) {
                            this.notify();
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("ImageUploaderService",e);
        }
    }

    /**
     * Does the same cleanup as onDestroy when the app's task is removed: it unregisters the 6014
     * listener and clears instance.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ShareHelper.debugLog("ImageUploaderService", "onTaskRemoved");
        instance = null;
        PacketQueueProcessor.getInstance().removeActionReceiveListener(receiveActions, this);
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Left empty: this service reacts only to local data delivered through onLocalDataReceived.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

    }
}
