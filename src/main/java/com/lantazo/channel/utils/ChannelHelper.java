/*
 * Holds process-wide channel state and the checks made before a channel is opened. The shared
 * state is the channel list, three category maps, a cache and the intent of the notification
 * service. isValid reads the live-streaming and call state to decide whether a new channel may
 * start. When the requested channel is already running, it looks that channel up in channelDtoList
 * and brings its viewer back to the front instead. getShowableDurationString formats a duration
 * for display.
 */
package com.lantazo.channel.utils;

import android.app.Activity;
import android.content.Intent;

import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.utils.CallUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelHelper {
    /**
     * Read and written from several threads; code that iterates it must hold the list's own lock,
     * as isValid does.
     */
    public static List<ChannelDTO> channelDtoList = Collections.synchronizedList(new ArrayList<>());
    public static ConcurrentHashMap<Integer, ChannelCategoryDTODummy> categoryMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Integer, ChannelCategoryDTODummy> categoryMapSecondary = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Integer, ChannelCategoryDTODummy> categoryMapTertiary = new ConcurrentHashMap<>();
    public static ArrayList<ChannelDTO> channelDtoCache = new ArrayList<>();
    /**
     * Kept so that ChannelViewHelper.shutDownChannel can stop the same service later; while it is
     * null, nothing is stopped.
     */
    public static Intent serviceIntent;

    /**
     * Truncates to whole minutes, so 5,430,000 ms becomes 90 minutes and then "01h 30min"; hours
     * are not capped at 24.
     */
    public static String getShowableDurationString(long durationInMilliSeconds) {
        int durationInMinutes = (int) (durationInMilliSeconds / 1000 / 60);
        int hours = durationInMinutes / 60;
        int minutes = durationInMinutes % 60;
        return String.format("%02dh %02dmin", hours, minutes);
    }

    public final static class ChannelStatus {
        public static int modeOne = 1;
    }

    public final static class ChannelRole {
        public static int modeTwo = 2;
        public static int modeThree = 3;
    }

    /**
     * Returns true only when the device is online and no channel, live session or call is in
     * progress; every other path shows a toast or reopens the viewer and returns false.
     */
    public static boolean isValid(Activity mActivity, String selectedChannelId) {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            // This check comes before the general isChannelRunning branch so that tapping the
            // channel already being watched reopens it instead of showing the busy notice.
            if (LiveStreamingHelper.getInstance().isChannelRunning() && selectedChannelId.equals(LiveStreamingHelper.getInstance().getChannelId())) {
                ChannelDTO dto = null;
                // Iterating a synchronized list needs a manual lock on the list, or a concurrent
                // change can throw during the loop.
                synchronized (ChannelHelper.channelDtoList) {
                    for (ChannelDTO channelDTO : ChannelHelper.channelDtoList) {
                        if (channelDTO.getChannelId().equals(selectedChannelId)) {
                            dto = channelDTO;
                            break;
                        }
                    }
                }
                if (dto != null) {
                    Intent intent = new Intent(mActivity, ChannelViewerActivityNew.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    // The flag and the stored DTO let the viewer resume the running session rather
                    // than start a new one.
                    intent.putExtra("live_activity_old_session", true);
                    intent.putExtra("channel_dto", dto);
                    mActivity.startActivity(intent);
                } else {
                    ThrottledToast.showShort(App.getContext(), mActivity.getResources().getString(R.string.engage_notice_for_channel));
                }
                // Returns false even after reopening the viewer, so the caller does not start a
                // second session.
                return false;
            } else if (CallUtils.isCallEngaged()) {
                ThrottledToast.showShort(App.getContext(), mActivity.getResources().getString(R.string.call_engage_notice_for_live));
                return false;
            } else if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
                ThrottledToast.showShort(App.getContext(), mActivity.getResources().getString(R.string.engage_notice_for_live));
                return false;
            } else if (LiveStreamingHelper.getInstance().isChannelRunning()) {
                ThrottledToast.showShort(App.getContext(), mActivity.getResources().getString(R.string.engage_notice_for_channel));
                return false;
            } else {
                return true;
            }
        } else {
            // Offline is checked first, so no network means only this toast, whatever else is
            // running.
            ThrottledToast.showShort(App.getContext(), mActivity.getResources().getString(R.string.check_network));
            return false;
        }
    }
}
