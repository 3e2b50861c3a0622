/*
 * Android service that works through a shared queue of DownloadTasks one at a time on a single
 * HandlerThread. An ADD intent subscribes the service to the task for a URL and, if no thread
 * exists yet, creates it and posts queue position 0. The handler callback skips completed tasks by
 * posting the next position and runs the first unfinished one in place, so each download occupies
 * that thread. When a task reports complete, cancelled or error through update(), position 0 is
 * posted again; once a position passes the end of the queue the callback quits the looper, clears
 * the list and stops the service.
 */
package com.lantazo.studio.gifdownloaded;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AppUtils;
import app.studio.model.FrameDTO;

import java.util.Observable;
import java.util.Observer;

public class GifDownloadService extends Service implements Observer {

    /**
     * Static monitor taken while the handler reads a task's status; getLock() hands the same
     * object to code in this package.
     */
    private static final Object downloadLock = new Object();
    public HandlerThread downloadThread;
    private Handler handler;

    static Object getLock() {
        return downloadLock;
    }

    /**
     * The callback gets a reference to the handler built on the new thread's looper, so it can
     * post its own next message and later quit that looper.
     */
    private Handler createHandler() {
        this.downloadThread = new HandlerThread("Download Thread");
        this.downloadThread.start();
        QueueHandlerCallback calback = new QueueHandlerCallback();
        Handler handler = new Handler(this.downloadThread.getLooper(), calback);
        calback.setHandler(handler);
        return handler;
    }

    /**
     * True from API 16 onward; onCreate calls it and discards the result.
     */
    public static boolean currentVersionSupportBigNotification() {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        return true;
    }

    // Posts the task at the given queue position to the download thread, or stops the service when nothing is left.
    private void goNext(int position, Handler handler) {
        ShareHelper.errorLog("DownloadService", "goNext-->" + position);
        // A missing handler or an empty or null queue stops the service instead of posting
        // anything.
        if (handler == null || (DownloadList.getInstance().taskList == null || DownloadList.getInstance().taskList.size() == 0)) {
            ShareHelper.debugLog("DownloadService", "before stopSelf in goNext");
            stopSelf();
        } else {
            Message rmsg = handler.obtainMessage();
            // The callback acts only on what 1, and reads the queue index from arg1.
            rmsg.what = 1;
            rmsg.arg1 = position;
            handler.sendMessage(rmsg);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        currentVersionSupportBigNotification();
    }

    @Override
    public void onDestroy() {
        ShareHelper.debugLog("DownloadService", "onDestroy");
        if (this.downloadThread != null) {
            // Quitting ends the looper after any message already running, so a download inside
            // run() is not interrupted here.
            this.downloadThread.quit();
            this.downloadThread = null;
        }
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // No binding interface is offered; work arrives only through start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        ShareHelper.debugLog("DownloadService", "onStartCommand ");
        // Actions are compared as exact strings, and any other action does nothing.
        if (action.equals("com.lantazo.studio.gifdownloaded.DownloadService.action.ADD")) {
            processAdd(intent);
        } else if (action.equals("com.lantazo.studio.gifdownloaded.DownloadService.action.PAUSE")) {
            processPause(intent);
        } else if (action.equals("com.lantazo.studio.gifdownloaded.DownloadService.action.RESUME")) {
            processResume(intent);
        } else if (action.equals("com.lantazo.studio.gifdownloaded.DownloadService.action.START")) {
            processStart(intent);
        }
        // 2 is Service.START_NOT_STICKY, so the system does not restart the service after killing
        // it unless new start intents are pending.
        return 2;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ShareHelper.debugLog("DownloadService", "onTaskRemoved");
        // When the app's task is removed, files of unfinished downloads are deleted and every task
        // is cancelled so a running loop exits.
        if (DownloadList.getInstance().taskList != null && DownloadList.getInstance().taskList.size() > 0) {
            for (int i = 0; i < DownloadList.getInstance().taskList.size(); i++) {
                ShareHelper.debugLog("DownloadService", "GifFiles " + i);
                DownloadTask task = DownloadList.getInstance().taskList.get(i);
                if (task.getMediaDTO().getDownloadState() != 2) {
                    AppUtils.deleteFileFromSDCard(task.getMediaDTO().getDowloadedLocalFilePath());
                }
                // Observers are dropped before cancel() so the cancel does not reach update(),
                // which would remove tasks from the list being iterated and post more work.
                task.deleteObservers();
                task.cancel();
            }
        }
        super.onTaskRemoved(rootIntent);
    }

    public void processStart(Intent intent) {
    }

    public void processAdd(Intent intent) {
        ShareHelper.errorLog("DownloadService", "processAdd");
        // The extra holds the task's URL, the key into taskMap; an empty or unknown URL subscribes
        // nothing.
        if (intent.hasExtra("extAddedStrmPth")) {
            String url = intent.getStringExtra("extAddedStrmPth");
            if (!TextUtils.isEmpty(url) && DownloadList.getInstance().taskMap.get(url) != null) {
                DownloadList.getInstance().taskMap.get(url).addObserver(this);
            }
        }
        // The thread is created only once; later ADD intents just subscribe and rely on the queue
        // restarting from 0 to reach the new task.
        if (this.downloadThread == null) {
            ShareHelper.errorLog("DownloadService", "serialThread created");
            this.handler = createHandler();
            goNext(0, this.handler);
        }
    }

    public void processPause(Intent intent) {
    }

    public void processResume(Intent intent) {
    }

    @Override
    public void update(Observable observable, Object data) {
        ShareHelper.debugLog("DownloadService", "update ");
        // Runs on the download thread inside the task's run(), because notifyObservers calls
        // observers synchronously.
        if (observable instanceof DownloadTask) {
            DownloadTask task = (DownloadTask) observable;
            ShareHelper.debugLog("DownloadService", "update ok");
            if (data instanceof FrameDTO) {
                FrameDTO mediaDTO = (FrameDTO) data;
                if (mediaDTO.getDownloadState() == 2) {
                    ShareHelper.errorLog("DownloadService", "COMPLETE ");
                    // Restarting at 0 lets the callback skip finished tasks until it finds the
                    // next unfinished one; the message is handled after the current run() returns.
                    goNext(0, this.handler);
                } else if (mediaDTO.getDownloadState() != 1) {
                    if (mediaDTO.getDownloadState() == 3 || mediaDTO.getDownloadState() == 4) {
                        ShareHelper.debugLog("DownloadService", "CANCELLED " + DownloadTask.STATE_NAMES[mediaDTO.getDownloadState()] + " " + mediaDTO.getServerUrl());
                        DownloadList.getInstance().removeTask(mediaDTO.getServerUrl());
                        AppUtils.deleteFileFromSDCard(mediaDTO.getDowloadedLocalFilePath());
                        goNext(0, this.handler);
                    }
                }
                // Every notification, including plain progress, is forwarded to DownloadManager.
                DownloadManager.getInstance().notifyUpdate(mediaDTO);
            }
        }
    }

    private class QueueHandlerCallback implements Handler.Callback {
        private Handler handler;

        @Override
        public boolean handleMessage(Message msg) {
            ShareHelper.errorLog("DownloadService", "handleMessage ");
            if (msg.what == 1) {
                // With three tasks queued, an arg1 of 3 means the queue is exhausted.
                if (msg.arg1 >= DownloadList.getInstance().taskList.size()) {
                    // Queue exhausted: stop the download thread and release the list.
                    if (this.handler != null && this.handler.getLooper() != null) {
                        this.handler.getLooper().quit();
                        QueueHandlerCallback.this.handler = null;
                        GifDownloadService.this.downloadThread = null;
                        DownloadList.getInstance().clearList();
                        ShareHelper.debugLog("DownloadServicebondho:", "before stopSelf in goNext");
                        GifDownloadService.this.stopSelf();
                    }
                    return true;
                }
                DownloadTask task = DownloadList.getInstance().taskList.get(msg.arg1);
                // The lock covers only the status check, not the download that follows.
                synchronized (GifDownloadService.getLock()) {
                    if (task.getStatus() == 2) {
                        ShareHelper.errorLog("DownloadService", "Handler ");
                        goNext(msg.arg1 + 1, this.handler);
                        return true;
                    }
                }
                // Blocks this handler thread until the transfer ends; the next position is posted
                // from update(), not from here.
                task.startDownload();
            }
            return true;
        }

        public Handler.Callback setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }
    }
}
