/*
 * Runs queued media downloads one at a time on a background HandlerThread and reports progress in
 * one shared notification. onStartCommand dispatches on the intent action: START fills the shared
 * DownloadFileList from DownloadManager's offline media map and registers this service as an
 * observer of each task, and ADD starts the handler thread if none is running. goNext posts a
 * message carrying a list index; the callback starts the task at that index, or quits the looper
 * when the index is past the end. Each task reports back through update, which removes finished,
 * paused or cancelled tasks, records them in the database and calls goNext(0) so the new head of
 * the list starts. The service stops itself once the list is empty.
 */
package com.lantazo.downloader;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.AppUtils;

import app.chat.notify.ChatNotificationHelper;
import app.friends.UserHelper;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service implements Observer {
    /**
     * Shared with other classes in the package through getLock; the handler holds it while it
     * checks a task's status and removes it.
     */
    private static final Object LOCK = new Object();
    private HandlerThread handlerThread = null;
    /**
     * Created by processAdd and passed to goNext from update, so the queue keeps moving on the
     * same thread.
     */
    private Handler handler;
    private NotificationCompat.Builder notificationBuilder, completedNotificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Every task uses this one id, so each update replaces the previous notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_MEDIA_DOWNLOAD_ID = 2002;
    FriendsDatabaseFacade databaseHandler;

    static Object getLock() {
        return LOCK;
    }

    /**
     * The callback needs the handler so it can quit the looper, but the handler needs the callback
     * to be built, so the handler is given to the callback afterwards.
     */
    private Handler startDownloadHandler() {
        handlerThread = new HandlerThread("Download Thread");
        handlerThread.start();
        DownloadHandlerCallback handlerCallback = new DownloadHandlerCallback();
        Handler handler = new Handler(handlerThread.getLooper(), handlerCallback);
        handlerCallback.setHandler(handler);
        return handler;
    }

    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    /**
     * idx indexes DownloadFileList.tasks; with no handler or nothing queued the service stops
     * instead of posting.
     */
    private void goNext(int idx, Handler handler) {
        if (handler == null || DownloadFileList.getInstance().tasks == null || DownloadFileList.getInstance().tasks.size() == 0) {
            ShareHelper.debugLog("DownloadService", "before stopSelf in goNext");
            stopSelf();
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg1 = idx;
        handler.sendMessage(msg);
    }

    private class DownloadHandlerCallback implements Handler.Callback {
        private Handler handler;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Past the end of the list the looper is quit and handlerThread is cleared, so the
                // next processAdd starts a fresh thread.
                if (msg.arg1 >= DownloadFileList.getInstance().tasks.size()) {
                    if (handler != null && handler.getLooper() != null) {
                        handler.getLooper().quit();
                        handler = null;
                        handlerThread = null;
                    }
                    return true;
                }
                DownloadTask task = DownloadFileList.getInstance().tasks.get(msg.arg1);
                // Status check and removal run as one step under the shared lock; since removal
                // shifts the list, the queue restarts from index 0.
                synchronized (LOCK) {
                    // a task with status 1 is dropped and the next one is started instead
                    if (task.getStatus() == 1) {
                        DownloadFileList.getInstance().removeTask(task.getMediaDTO().getStreamUrl());
                        goNext(0, handler);
                        return true;
                    }
                }
                task.startDownload();
            }
            return true;
        }

        public Handler.Callback setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }
    }

    @SuppressLint("NewApi")
    private void showNotification(DownloadTask task, MediaDTO mediaDTO) {
        String channelId = getString(R.string.notification_download_id);

        Notification notification;
        Intent i = new Intent(getApplicationContext(), MediaMainActivity.class);
        i.putExtra("extRoleDto", new UserRoleDto());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        i.putExtra("VIEW_TYPE", 5);
        // Masking keeps the low 28 bits of the clock, so the request code cast to int is never
        // negative and differs between calls.
        PendingIntent pI = PendingIntent.getActivity(DownloadService.this, (int) (System.currentTimeMillis() & 0xfffffff), i, PendingIntent.FLAG_UPDATE_CURRENT);
        // state 2 is completed, state 1 is paused
        if (mediaDTO.getDownloadState() == 2 || mediaDTO.getDownloadState() == 1) {

            // Paused and completed states use their own lazily created builder with a done icon
            // and auto-cancel; any other state uses the other builder, which stays ongoing and
            // cannot be swiped away.
            if (completedNotificationBuilder == null) {
                completedNotificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            }

            completedNotificationBuilder
                    .setContentIntent(pI)
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setTicker("")
                    .setContentTitle("" + mediaDTO.getTitle())
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoing)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, mediaDTO.getProgress(), false)
                    .setContentTitle(mediaDTO.getTitle());
            // Only the suffix of the text differs between the paused and completed states.
            if (mediaDTO.getDownloadState() == 1) {
                completedNotificationBuilder.setContentText("Downloading " + mediaDTO.getProgress() + "%(pasued)");
            } else if (mediaDTO.getDownloadState() == 2) {

                completedNotificationBuilder.setContentText("Downloading " + mediaDTO.getProgress() + "%(completed)");
            }
            notification = completedNotificationBuilder.build();
        } else {
            if (notificationBuilder == null) {
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            }
            notificationBuilder
                    .setContentIntent(pI)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setContentTitle("" + mediaDTO.getTitle())
                    .setContentText("Downloading " + mediaDTO.getProgress() + "%")
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, mediaDTO.getProgress(), false)
                    .setContentTitle(mediaDTO.getTitle());

            notification = notificationBuilder.build();
        }

        // Once the manager has been fetched, state 3 cancels the notification instead of posting
        // it; on the call that fetches the manager, the notification is posted whatever the state.
        if (notificationManager != null) {
            ChatNotificationHelper.updateForOreo(notificationManager, channelId, getString(R.string.notification_download));
            if (mediaDTO.getDownloadState() == 3)
                notificationManager.cancel(NOTIFICATION_MEDIA_DOWNLOAD_ID);
            else
                notificationManager.notify(NOTIFICATION_MEDIA_DOWNLOAD_ID, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ChatNotificationHelper.updateForOreo(notificationManager, channelId, getString(R.string.notification_download));
            notificationManager.notify(NOTIFICATION_MEDIA_DOWNLOAD_ID, notification);
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public FriendsDatabaseFacade getFnFDatabaseHandler() {
        if (databaseHandler == null) {
            databaseHandler = new FriendsDatabaseFacade(getApplicationContext());
        }
        return databaseHandler;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        currentVersionSupportBigNotification();
    }

    @Override
    public void onDestroy() {
        ShareHelper.debugLog("DownloadService", "onDestroy");
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.onDestroy();
    }

    /**
     * Unknown actions are ignored; START_NOT_STICKY means the system does not recreate the service
     * after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        ShareHelper.debugLog("DownloadService", "onStartCommand ");
        if (action.equals("com.lantazo.ring.Download.DownloadService.action.ADD")) {
            processAdd(intent);
        } else if (action.equals("com.lantazo.ring.Download.DownloadService.action.PAUSE")) {
            processPause(intent);
        } else if (action.equals("com.lantazo.ring.Download.DownloadService.action.RESUME")) {
            processResume(intent);
        } else if (action.equals("com.lantazo.ring.Download.DownloadService.action.START")) {
            processStart(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * When the app's task is removed, the state of the task at the head of the list is written to
     * the database before that task is cancelled. Observers are removed first, so any notice sent
     * by cancel reaches neither this service nor any other observer.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ShareHelper.debugLog("DownloadService", "onTaskRemoved");
        if (DownloadFileList.getInstance().tasks != null && DownloadFileList.getInstance().tasks.size() > 0) {
            DownloadTask currentTask = DownloadFileList.getInstance().tasks.get(0);
            MediaDTO mediaDTO = currentTask.getMediaDTO();
            ShareHelper.debugLog("DownloadService", "onTaskRemoved listNotNull "
                    + mediaDTO.getTitle() + " status" + DownloadTask.statusLabels[mediaDTO.getDownloadState()]);
            getFnFDatabaseHandler()
                    .updateOfflineMediaDownloadStatus(
                            UserHelper.getInstance(this.getApplicationContext()).getUserTableId(), mediaDTO.getStreamUrl(), mediaDTO.getDownloadFileFullSize(),
                            mediaDTO.getDownloadedFileSize(), mediaDTO.getDownloadState(), mediaDTO.getDowloadedLocalFilePath());
            currentTask.deleteObservers();
            currentTask.cancel();
        }
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The extra's URL must already be a key in tasksByUrl. When a thread is already running, no
     * new message is posted; the running queue reaches the new task through goNext(0) after the
     * current one ends.
     */
    public void processAdd(Intent intent) {
        if (intent.hasExtra("extAddedStrmPth")) {
            String addedTaskUrl = intent.getStringExtra("extAddedStrmPth");
            DownloadFileList.getInstance().tasksByUrl.get(addedTaskUrl).addObserver(this);
        }
        if (handlerThread == null) {
            handler = startDownloadHandler();
            goNext(0, handler);
        }
    }

    public void processPause(Intent intent) {

    }

    public void processResume(Intent intent) {

    }

    /**
     * An empty or missing offline map stops the service at once. Otherwise two passes queue every
     * state 0 item before any state 5 item.
     */
    public void processStart(Intent intent) {
        ConcurrentHashMap<String, MediaDTO> mediaDtoMap = DownloadManager.getInstance().getOfflineMediaMap();
        if (mediaDtoMap == null || mediaDtoMap.size() <= 0) {
            stopSelf();
        } else {
            // tasks in state 0 are queued before those in state 5
            for (MediaDTO dto : mediaDtoMap.values()) {
                if (dto.getDownloadState() == 0)
                    DownloadFileList.getInstance().addToList((DownloadManager.getInstance().createDownloadTask(dto)));
            }
            for (MediaDTO dto : mediaDtoMap.values()) {
                if (dto.getDownloadState() == 5)
                    DownloadFileList.getInstance().addToList((DownloadManager.getInstance().createDownloadTask(dto)));
            }

            if (DownloadFileList.getInstance().tasks != null && DownloadFileList.getInstance().tasks.size() > 0) {
                // Every queued task, including ones already in the list, gets this service as an
                // observer; java.util.Observable skips an observer it already holds.
                for (DownloadTask task : DownloadFileList.getInstance().tasks) {
                    task.addObserver(this);
                    ShareHelper.debugLog("DownloadService", "getStreamUrl " + task.getMediaDTO().getStreamUrl() + " STATUSES " + DownloadTask.statusLabels[task.getMediaDTO().getDownloadState()]);
                }
                // The same intent is reused, so an ADD extra on it is honoured, and the handler
                // thread starts if it is not running.
                processAdd(intent);
            } else {
                stopSelf();
            }
        }
    }


    /**
     * Started only; binding is not supported.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by a DownloadTask with its MediaDTO. Paused or completed items have their status
     * saved, and cancelled items (state 3 or 4) have their database row and local file deleted.
     * Both cases remove the task and advance the queue. For every state the notification is then
     * refreshed and DownloadManager is told about the change.
     */
    @Override
    public void update(Observable o, Object arg) {
        ShareHelper.debugLog("DownloadService", "update ");
        if (o instanceof DownloadTask) {
            ShareHelper.debugLog("DownloadService", "update ok");
            if (arg instanceof MediaDTO) {
                MediaDTO mediaDTO = (MediaDTO) arg;
                if (mediaDTO.getDownloadState() == 2 || mediaDTO.getDownloadState() == 1) {

                    DownloadFileList.getInstance().removeTask(mediaDTO.getStreamUrl());
                    getFnFDatabaseHandler().updateOfflineMediaDownloadStatus(
                            UserHelper.getInstance(this.getApplicationContext()).getUserTableId(), mediaDTO.getStreamUrl(), mediaDTO.getDownloadFileFullSize(),
                            mediaDTO.getDownloadedFileSize(), mediaDTO.getDownloadState(), mediaDTO.getDowloadedLocalFilePath());
                    // Removal has made the next task the head of the list, so the queue continues
                    // from index 0.
                    goNext(0, handler);
                }
                // Processing Canceled
                else if (mediaDTO.getDownloadState() == 3 || mediaDTO.getDownloadState() == 4) {
                    ShareHelper.debugLog("DownloadService", "CANCELLED " + DownloadTask.statusLabels[mediaDTO.getDownloadState()] + " " + mediaDTO.getStreamUrl());
                    DownloadFileList.getInstance().removeTask(mediaDTO.getStreamUrl());
                    getFnFDatabaseHandler()
                            .deleteOfflineMediaDto(UserHelper.getInstance(getApplicationContext()).getUserTableId(), mediaDTO.getStreamUrl());
                    // Deletes the partly or fully downloaded file at the stored local path.
                    AppUtils.deleteFileFromSDCard(mediaDTO.getDowloadedLocalFilePath());
                    goNext(0, handler);
                }
                showNotification((DownloadTask) o, mediaDTO);
                DownloadManager.getInstance().notifyUpdate(mediaDTO);
            }

        }

    }



}
