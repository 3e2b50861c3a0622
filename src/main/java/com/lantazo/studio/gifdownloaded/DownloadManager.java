/*
 * Turns a media item into a queued download. It derives a local file path from the item's server
 * URL, zeroes the item's size counters and queues a new task in the shared list. Only when that
 * URL was not already queued does it start the download service with the ADD action and notify its
 * own observers. The service later relays each task state change back through notifyUpdate.
 */
package com.lantazo.studio.gifdownloaded;

import android.content.Context;
import android.content.Intent;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import app.studio.model.FrameDTO;

import java.io.File;
import java.util.Observable;

public class DownloadManager extends Observable {
    private static DownloadManager instance;

    private String buildLocalFilePath(String folderUrl) {
        String fileName = folderUrl.substring(folderUrl.lastIndexOf('/') + 1);
        return new File(SettingsState.getDownloadedGifDirectory(),
                fileName).getAbsolutePath();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addToDownloadQueue(FrameDTO mediaDTO, Context mContext) {
        String localFilePath = buildLocalFilePath(mediaDTO.getServerUrl());
        ShareHelper.debugLog("DownloadManager", "localFilePath " + localFilePath);
        mediaDTO.setDowloadedLocalFilePath(localFilePath);
        mediaDTO.setDownloadFileFullSize(0L);
        mediaDTO.setDownloadedFileSize(0L);
        DownloadTask task = createDownloadTask(mediaDTO);
        if (DownloadList.getInstance().addToList(task)) {
            Intent intent = new Intent("com.lantazo.studio.gifdownloaded.DownloadService.action.ADD");
            intent.putExtra("extAddedStrmPth", mediaDTO.getServerUrl());
            intent.setPackage("com.lantazo.ringagent");
            mContext.startService(intent);
            notifyUpdate(mediaDTO);
        }
        ShareHelper.errorLog("DownloadManager", mediaDTO.toString());
    }

    public DownloadTask createDownloadTask(FrameDTO mediaDTO) {
        return new DownloadTask(mediaDTO);
    }

    protected void notifyUpdate(FrameDTO mediaDTO) {
        // Observable delivers notifyObservers only while the changed flag is set, so the flag must
        // be raised first.
        setChanged();
        notifyObservers(mediaDTO);
    }
}
