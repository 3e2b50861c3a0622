/*
 * A single registry of download tasks, keeping an ordered list for queue position alongside a map
 * keyed by stream url for lookup. addToList and removeTask keep the two in step. getInstance
 * creates the instance lazily on first call, with no locking. cancelTask and pauseTask only
 * forward to the task and leave it registered; dropping it from both collections happens in
 * removeTask.
 */
package com.lantazo.downloader;

import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadFileList {
    private static DownloadFileList instance;
    public ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
    public HashMap<String, DownloadTask> tasksByUrl = new HashMap<String, DownloadTask>();
    public static DownloadFileList getInstance() {
        if(instance == null) {
            instance = new DownloadFileList();
        }
        return instance;
    }

    public void addToList(DownloadTask task) {
        // A url already registered is ignored, so the first task added for a url stays in place.
        if(!tasksByUrl.containsKey(task.getUrlString())) {
            tasks.add(task);
            tasksByUrl.put(task.getUrlString(), task);
        }
    }

    /**
     * Returns false without touching anything when the url is unknown.
     */
    public boolean cancelTask(String urlString) {
        ShareHelper.debugLog("DownloadFileList", "cancelTask  ");
        if(tasksByUrl.containsKey(urlString)) {
            DownloadTask task = tasksByUrl.get(urlString);
            task.cancel();
            return true;
        }
        return false;
    }
    public boolean pauseTask(String urlString) {
        ShareHelper.debugLog("DownloadFileList", "cancelTask  ");
        if(tasksByUrl.containsKey(urlString)) {
            DownloadTask task = tasksByUrl.get(urlString);
            task.pause();
            return true;
        }
        return false;
    }
    public boolean removeTask(String urlString) {
        ShareHelper.debugLog("DownloadFileList", "removeTask  ");
        if(tasksByUrl.containsKey(urlString)) {
            // The task is removed from the map first, and that same instance is then removed from
            // the list. deleteObservers detaches listeners such as DownloadService, so a removed
            // task no longer reports to them.
            DownloadTask task = tasksByUrl.remove(urlString);
            boolean success = tasks.remove(task);
            task.deleteObservers();
            ShareHelper.debugLog("DownloadFileList", "removeTask sucs " + success);
            return true;
        }
        return false;
    }
}
