/*
 * Screen that lists network usage counters (messages, media, calls, live publishing, live viewing,
 * channels and totals) in a RecyclerView of header and value rows. Opening the screen first sends
 * a live-stream statistics request, then builds the rows from the static NetworkUsageCounter
 * getters. While the screen is resumed, it listens for changes to the counter's SharedPreferences
 * and rebuilds the rows on each change. The reset button asks for confirmation, then clears the
 * counters, records a reset timestamp and refreshes the list.
 */
package com.lantazo.ring.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.live.request.LiveStreamRequests;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.settings.usage.UsageDetailsAdapter;
import com.lantazo.ring.settings.usage.UsageRow;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NetworkUsageActivity extends LocalizedActivity implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    public static String logTag = "NetworkUsageActivity";

    private LinearLayout backButtonLayout;
    private TextView titleText;
    private Button resetButton;
    private RecyclerView recyclerView;
    private TextView lastResetText;
    private UsageDetailsAdapter adapter;
    /**
     * Shared with the adapter, which is built on this same list instance, so it is cleared and
     * refilled in place rather than replaced; a new list would leave the adapter showing the old
     * rows.
     */
    private List<UsageRow> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.network_usage_recycler_view);

        initActionBar();
        // Sent before any views are set up; it takes a null argument, and any resulting counter
        // updates arrive through the preference listener registered in onResume.
        requestStatistics();

        resetButton = findViewById(R.id.btn_reset);
        lastResetText = findViewById(R.id.last_reset_txt);
        resetButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.network_usage_recycler_view);

        adapter = new UsageDetailsAdapter(rows);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // onResume runs refreshStatistics right after this, which clears and rebuilds the same
        // rows, so this first fill is replaced before the screen is interactive.
        prepareStatisticData();
        adapter.notifyDataSetChanged();
    }

    private void initActionBar() {
        titleText = (TextView) findViewById(R.id.actionbar_title);
        titleText.setText(getString(R.string.network_usage));
        backButtonLayout = (LinearLayout) findViewById(R.id.actionbar_back_selection_LL);
        backButtonLayout.setOnClickListener(this);
    }

    /**
     * Builds one UsageRow per index from two parallel arrays: title[i] is the label and data[i]
     * the value. A data entry of "--" turns that index into a section header. Both arrays have
     * exactly 30 entries, in seven sections (message, media, call, live, channel, total). The loop
     * bound is hard-coded, so adding or removing a row means editing title, data and the bound
     * together.
     */
    private void prepareStatisticData() {
        ShareHelper.debugLog(logTag, "prepareNetworkUsageStatisticData");
        String[] title = {getResources().getString(R.string.g_setting_message_header), getResources().getString(R.string.g_settings_message_send), getResources().getString(R.string.g_settings_message_receive),
                getResources().getString(R.string.g_settings_message_byte_send), getResources().getString(R.string.g_settings_message_byte_receive)
                , getResources().getString(R.string.g_setting_media_header), getResources().getString(R.string.g_settings_media_byte_send), getResources().getString(R.string.g_settings_media_byte_receive),
                getResources().getString(R.string.g_setting_call_header), getResources().getString(R.string.g_settings_outgoing_call), getResources().getString(R.string.g_settings_incoming_call),
                getResources().getString(R.string.g_settings_video_byte_send), getResources().getString(R.string.g_settings_video_byte_received)

                , getResources().getString(R.string.g_Setting_live_header), getResources().getString(R.string.g_settings_live_publish), getResources().getString(R.string.g_settings_publish_duration),
                getResources().getString(R.string.g_settings_publish_data_sent), getResources().getString(R.string.g_settings_publish_data_received),

                getResources().getString(R.string.g_settings_live_views), getResources().getString(R.string.g_settings_live_view_duration), getResources().getString(R.string.g_settings_live_data_sent), getResources().getString(R.string.g_settings_live_data_received)
                , getResources().getString(R.string.g_setting_channel_header), getResources().getString(R.string.g_settings_channel_views), getResources().getString(R.string.g_settings_channel_view_duration), getResources().getString(R.string.g_settings_channel_data_sent), getResources().getString(R.string.g_settings_channel_data_received),
                getResources().getString(R.string.g_setting_total_stat_header), getResources().getString(R.string.g_settings_total_byte_send), getResources().getString(R.string.g_settings_total_byte_received)
        };

        // Message, media, video-call and total byte counts are shown as raw numbers, while live
        // and channel byte counts go through formatBytes and durations through formatDuration. For
        // example, index 3 is the raw sent-message byte count, but index 16 is the formatted live
        // publisher data sent.
        String[] data = {"--", "" + NetworkUsageCounter.getNoOfSentMessage(), "" + NetworkUsageCounter.getNoOfReceiveMessage(), "" + NetworkUsageCounter.getSentMessageByte(), "" + NetworkUsageCounter.getReceiveMessageByte(),
                "--", "" + NetworkUsageCounter.getSentMediaMessageByte(), "" + NetworkUsageCounter.getReceiveMediaMessageByte(),
                "--", "" + NetworkUsageCounter.getNoOfOutgoingCall(), "" + NetworkUsageCounter.getNoOfIncomingCall(), "" + NetworkUsageCounter.getSentVideoCallByte(), "" + NetworkUsageCounter.getReceiveVideoCallByte()
                , "--", "" + NetworkUsageCounter.getNoOfLivePublish(), formatDuration(NetworkUsageCounter.getLivePublishDuration()),
                formatBytes(NetworkUsageCounter.getLivePublisherDataSent()), formatBytes(NetworkUsageCounter.getLivePublisherDataReceive()),
                "" + NetworkUsageCounter.getNoOfLiveView(), formatDuration(NetworkUsageCounter.getLiveViewDuration()), formatBytes(NetworkUsageCounter.getLiveViewerDataSent()), formatBytes(NetworkUsageCounter.getLiveViewerDataReceive())
                , "--", "" + NetworkUsageCounter.getNoOfChannelView(), formatDuration(NetworkUsageCounter.getChannelViewDuration()), formatBytes(NetworkUsageCounter.getChannelDataSent()), formatBytes(NetworkUsageCounter.getChannelDataReceive()),
                "--", "" + NetworkUsageCounter.getTotalDataSent(), "" + NetworkUsageCounter.getTotalDataReceived()
        };

        String value = null;
        // With i running 0..29, each index must exist in both arrays. A shorter array would throw
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i < 30; i++) {
            value = data[i];
            UsageRow row = new UsageRow();
            // "--" marks a section header
            if (value != "--") {
                row.setRow(true);
                row.setRowTitle(title[i]);
                row.setRowValue(value);
            } else {

                row.setRow(false);
                row.setHeaderTitle(title[i]);
            }
            rows.add(row);
        }
    }

    /**
     * Converts milliseconds to a zero-padded HH:MM:SS string. Hours are taken modulo 24, so whole
     * days are dropped. For example, 3,723,000 ms gives seconds 3723 % 60 = 3, minutes 62 % 60 = 2
     * and hours 1, so the result is "01:02:03". A duration of 90,000,000 ms (25 h) shows as
     * "01:00:00".
     */
    private String formatDuration(long durationtime) {
        ShareHelper.debugLog(logTag, "processLivePublishDuration duration: " + durationtime);
        String duration = null;
        int seconds = (int) (durationtime / 1000) % 60;
        int minutes = (int) ((durationtime / (60 * 1000)) % 60);
        int hours = (int) ((durationtime / (60 * 60 * 1000)) % 24);

        String finalHour;
        // Each field is padded to two digits separately, so 9 becomes "09" but 10 stays "10".
        if (hours < 10) {
            finalHour = "0" + hours;
        } else {
            finalHour = "" + hours;
        }
        String finalMinute;
        if (minutes < 10) {
            finalMinute = "0" + minutes;
        } else {
            finalMinute = "" + minutes;
        }
        String finalseconds;
        if (seconds < 10) {
            finalseconds = "0" + seconds;
        } else {
            finalseconds = "" + seconds;
        }
        duration = finalHour + ":" + finalMinute + ":" + finalseconds;

        return duration;
    }

    private void requestStatistics() {
        LiveStreamRequests.sendLiveStreamStatRequest(null);
    }

    /**
     * The false flag is passed straight to GalleryUtility.humanReadableByteCount, which decides
     * the unit style.
     */
    private String formatBytes(long bytes) {
        return GalleryUtility.humanReadableByteCount(bytes, false);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id because this activity is the click listener for both the
        // action-bar back area and the reset button.
        switch (v.getId()) {
            case R.id.actionbar_back_selection_LL:
                onBackPressed();
                break;
            case R.id.btn_reset:
                showDeleteStatiticConfirmDialog(logTag, this);
                break;
            default:
                break;
        }
    }

    /**
     * Clearing first is required: prepareStatisticData only appends, so skipping the clear would
     * duplicate every row. The adapter null check covers calls made before onCreate has built the
     * adapter. The last-reset label is refreshed here only, not in onCreate.
     */
    private void refreshStatistics() {
        rows.clear();
        prepareStatisticData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        lastResetText.setText(NetworkUsageCounter.getLastResetTime());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        ShareHelper.debugLog("NetworkUsageCounter", "onSharedPreferenceChanged>>>>" + key);
        refreshStatistics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareHelper.debugLog("NetworkUsageCounter", "onResume");
        // Registered here and removed in onPause, so updates reach the list only while the screen
        // is in the foreground. The refresh that follows picks up anything that changed while
        // paused.
        NetworkUsageCounter.getPref().registerOnSharedPreferenceChangeListener(this);
        refreshStatistics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShareHelper.debugLog("NetworkUsageCounter", "onPause");
        NetworkUsageCounter.getPref().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareHelper.debugLog("NetworkUsageCounter", "onDestroy");
        // Removing the listener again here is harmless, because unregistering a listener that is
        // not registered has no effect.
        NetworkUsageCounter.getPref().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Shows an OK/Cancel dialog. Only OK has a listener, so Cancel just closes the dialog. On OK,
     * the counter preferences are removed and a new last-reset time is stored, formatted with the
     * default locale as weekday, day, short month, year and 24-hour time. The rows are then
     * rebuilt so the cleared values and the new timestamp appear at once.
     */
    public void showDeleteStatiticConfirmDialog(String mFeedId, Activity mActivity) {
        Resources res = mActivity.getResources();
        View.OnClickListener yesClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUsageCounter.removeSharedPref();
                NetworkUsageCounter.setLastResetTime(new SimpleDateFormat("EEE, d MMM yyyy, HH:mm").format(Calendar.getInstance().getTime()));
                refreshStatistics();
            }
        };
        DialogUtils.showDialogWithDoubleBtn(mActivity,
                res.getString(R.string.reset_statistics_dialog_header),
                res.getString(R.string.reset_statistics_dialog_body),
                res.getString(R.string.ok),
                res.getString(R.string.cancel),
                yesClickListener,
                null, true);
    }
}
