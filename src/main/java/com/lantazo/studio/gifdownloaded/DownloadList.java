/*
 * A singleton download queue that keeps each task both in an ordered list, whose indexes serve as
 * queue positions, and in a map keyed by the task's server URL. Adding and removing always touch
 * both collections, so they stay in step.
 */
package com.lantazo.studio.gifdownloaded;

import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadList {
    private static DownloadList instance;
    public ArrayList<DownloadTask> taskList = new ArrayList<>();
    public HashMap<String, DownloadTask> taskMap = new HashMap<>();

    public static DownloadList getInstance() {
        if (instance == null) {
            instance = new DownloadList();
        }
        return instance;
    }

    /**
     * Returns false and adds nothing when a task with the same server URL is already queued.
     */
    public boolean addToList(DownloadTask task) {
        if (this.taskMap.containsKey(task.getUrlString())) {
            return false;
        }
        this.taskList.add(task);
        this.taskMap.put(task.getUrlString(), task);
        return true;
    }

    /**
     * Nulls both collections and the singleton, so the next getInstance call builds a fresh, empty
     * queue.
     */
    public void clearList() {
        this.taskList = null;
        this.taskMap = null;
        instance = null;
    }

    public boolean removeTask(String url) {
        ShareHelper.debugLog("DownloadFileList", "removeTask  ");
        if (!this.taskMap.containsKey(url)) {
            return false;
        }
        DownloadTask task = this.taskMap.remove(url);
        boolean sucs = this.taskList.remove(task);
        task.deleteObservers();
        ShareHelper.debugLog("DownloadFileList", "removeTask sucs " + sucs);
        return true;
    }
}
