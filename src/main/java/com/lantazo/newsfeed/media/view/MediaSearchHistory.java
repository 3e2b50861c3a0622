/*
 * Keeps a persistent, size-capped history of media items, keyed by stream URL or, when that is
 * empty, by a normalized title plus media type. The map is read from storage through
 * ObjectSaveHelper in getRecentSearchHistoryList, and that method must run before add or remove,
 * because it is the only place that assigns historyMap. Each add or remove writes the whole map
 * back under the caller's key. Insertion order in the LinkedHashMap stands for age: the first
 * entry is the oldest, and lists handed out are reversed so the newest comes first. A single
 * registered observer is told of each add.
 */
package com.lantazo.newsfeed.media.view;

import android.text.TextUtils;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ObjectSaveHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaSearchHistory {
    public static String searchHistoryKey = "SEARCH_HISTORY";
    public static String recentMediaKey = "recent_media_history";

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile MediaSearchHistory instance = null;
    /**
     * Insertion order is age order; re-adding a key moves it to the end, so the first key is
     * always the eviction candidate.
     */
    private LinkedHashMap<String, MediaDTO> historyMap;
    private HistoryObserver observer;
    private int maxSize = 100;
    /**
     * Newest-first snapshot of historyMap, rebuilt each time the history is read from storage.
     */
    private List<MediaDTO> recentList;

    public static MediaSearchHistory getInstance() {
        if (instance == null) {
            synchronized (MediaSearchHistory.class) {
                if (instance == null) {
                    instance = new MediaSearchHistory();
                }
            }
        }
        return instance;
    }

    public interface HistoryObserver {
        void updateObserver(MediaDTO dto, int position);
    }

    public synchronized boolean addHistoryData(MediaDTO dto, String key) {
        ShareHelper.debugLog("", " addHistoryData " + dto.getStreamUrl() + " " + observer);
        boolean flag;
        // Key rule shared with removeHistoryData: with no stream URL, a title " News " of media
        // type 2 gives the key "news2".
        String title = dto.getStreamUrl();
        if (TextUtils.isEmpty(title)) {
            title = dto.getTitle().trim().toLowerCase() + dto.getMediaType();
        }
        // Drop the oldest entry once the history is full
        if (historyMap.size() == maxSize && !historyMap.containsKey(title)) {
            // The first key in a LinkedHashMap is the earliest inserted, so at 100 entries a new
            // key evicts the oldest one and the size stays at 100; an existing key evicts nothing.
            Set<String> set = historyMap.keySet();
            List<String> keyList = new ArrayList<>();
            keyList.addAll(set);
            String previousKey = keyList.get(0);
            historyMap.remove(previousKey);
        }
        if (!historyMap.containsKey(title)) {
            historyMap.put(title, dto);
            flag = true;
            saveHistory(historyMap, key);
        } else {
            flag = false;
            // Removing before putting moves an existing entry to the newest position, because put
            // alone would keep its old slot; the result is false to show nothing new was added.
            historyMap.remove(title);
            historyMap.put(title, dto);
            saveHistory(historyMap, key);
        }
        if (observer != null) {
            // Position 0 matches the newest-first order of the lists this class returns.
            observer.updateObserver(dto, 0);
        }
        return flag;
    }

    public void addObserver(HistoryObserver observer) {
        this.observer = observer;
    }

    /**
     * Looks up by the same derived key, so a caller must pass a stream URL or a normalized title
     * plus type; returns null before the history is loaded.
     */
    public MediaDTO getDTOIfAvailable(String title) {
        if (historyMap != null && historyMap.containsKey(title)) {
            return historyMap.get(title);
        }
        return null;
    }

    public List<MediaDTO> getFiveRecentList() {
        List<MediaDTO> returnList = new ArrayList<>();
        int maxRecentResultCount = 5;
        // Reloads from storage on every call. With 8 entries the 5 newest are copied; with 5 or
        // fewer the recentList object itself is returned.
        recentList = getRecentSearchHistoryList(MediaSearchHistory.searchHistoryKey);
        if (recentList.size() > maxRecentResultCount) {
            for (int i = 0; i < maxRecentResultCount; i++) {
                returnList.add(recentList.get(i));
            }
        } else {
            returnList = recentList;
        }
        return returnList;
    }

    public List<MediaDTO> getRecentSearchHistoryList(String key) {

        // Replaces the in-memory map with the stored one, so unsaved changes are not kept across
        // this call.
        historyMap = (LinkedHashMap<String, MediaDTO>) ObjectSaveHelper.getInstance(App.getContext()).loadObject(key);

        // With nothing stored yet, an empty map is created and saved, so later loads find a map.
        if (historyMap == null) {
            historyMap = new LinkedHashMap<>();
            ObjectSaveHelper.getInstance(App.getContext()).saveObject(key, historyMap);
        }
        if (recentList == null) {
            recentList = new ArrayList<>();
        } else {
            recentList = new ArrayList<>();
        }

        // An empty history leaves recentList as the fresh empty list.
        if (historyMap.size() != 0) {
            this.recentList = toReversedList(historyMap);
        }
        return this.recentList;
    }

    private void saveHistory(LinkedHashMap<String, MediaDTO> historyMap, String key) {
        ObjectSaveHelper.getInstance(App.getContext()).saveObject(key, this.historyMap);
    }

    /**
     * Returns true only when an entry with the derived key existed and was removed and saved.
     */
    public synchronized boolean removeHistoryData(MediaDTO dto, String key) {
        boolean flag;
        String title = dto.getStreamUrl();
        if (TextUtils.isEmpty(title)) {
            title = dto.getTitle().trim().toLowerCase() + dto.getMediaType();
        }
        ShareHelper.debugLog("", "TITLE " + title + " MAP " + historyMap.size() + " " + historyMap.containsKey(title));
        if (historyMap.containsKey(title)) {
            flag = true;
            historyMap.remove(title);
            saveHistory(historyMap, key);
        } else {
            flag = false;
        }
        return flag;
    }

    // Returns the history entries newest first
    private ArrayList<MediaDTO> toReversedList(LinkedHashMap<String, MediaDTO> history) {
        // Entries inserted A, B, C are first copied into recentList in that order, then read
        // backwards into a new list C, B, A.
        recentList.clear();
        ShareHelper.debugLog("SAVE", history.size() + " getList ");

        for (Map.Entry<String, MediaDTO> entry : history.entrySet()) {
            recentList.add(entry.getValue());
        }
        ArrayList<MediaDTO> historyList = new ArrayList<>();
        for (int i = recentList.size() - 1; i >= 0; i--) {
            historyList.add(recentList.get(i));
        }
        return historyList;
    }
}
