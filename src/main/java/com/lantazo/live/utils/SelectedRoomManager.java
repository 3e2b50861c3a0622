/*
 * Process-wide holder for the selected live-stream room category. Setting a room also pushes its
 * room id to LiveStreamingHelper.
 */
package com.lantazo.live.utils;

import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;

import java.util.HashMap;

public class SelectedRoomManager {
    private static SelectedRoomManager instance;
    LiveStreamCategoryDTO selectedRoom;

    public SelectedRoomManager() {
        new HashMap<String, Integer>();

    }

    /**
     * The whole method is synchronized, so the single instance is created lazily on the first
     * call.
     */
    public static synchronized SelectedRoomManager getInstance() {
        if (instance == null) {
            synchronized (SelectedRoomManager.class) {
                if (instance == null) {
                    instance = new SelectedRoomManager();
                }
            }
        }
        return instance;
    }

    public LiveStreamCategoryDTO getSelectedRoom() {
        return selectedRoom;
    }

    public void removeRoom() {
        this.selectedRoom = null;
    }

    /**
     * selectedRoom must not be null, since its room id is read. removeRoom clears the selection
     * without changing LiveStreamingHelper's room id.
     */
    public void setSelectedRoom(LiveStreamCategoryDTO selectedRoom) {
        this.selectedRoom = null;
        this.selectedRoom = selectedRoom;
        LiveStreamingHelper.getInstance().setRoomID(selectedRoom.getRoomId());
    }
}
