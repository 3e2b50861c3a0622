/*
 * Started, unbound Android service that keeps a live session in the foreground with an ongoing
 * notification whose tap reopens the publisher or viewer screen. Each start reads the role, role
 * id and stream parameters from the intent, posts the notification, then copies counters and ids
 * from the LiveStreamingHelper singleton into default shared preferences. When the user removes
 * the app's task, onTaskRemoved reads that snapshot back and sends the matching end, unregister
 * and call-hangup requests, so the values sent are those saved at the last onStartCommand.
 */
package com.lantazo.live.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.chat.notify.ChatNotificationHelper;
import app.friends.UserHelper;
import app.live.bubble.LiveOverlayView;
import app.live.request.LiveStreamRequests;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class LiveNotification extends Service {

    private static int baseNotificationId = 9;
    /**
     * Computed once at class load as the user table id plus 9, e.g. id 100 gives 109. It is both
     * the PendingIntent request code and the foreground notification id, so each start replaces
     * the same notification; the cast keeps only the low 32 bits of the long.
     */
    private static int notificationId = (int) (UserHelper.getInstance(App.getContext()).getUserTableId()) + baseNotificationId;
    public static String IS_PUBLISHER_KEY = "is_publisher";

    private boolean isPublisher;
    private long userRoleId;
    private StreamViewingParams streamingParams;


    private SharedPreferences preferences;
    private String streamIdKey = "streamid";
    private String likeCountKey = "likecount";
    private String viewCountKey = "viewcount";
    private String publisherCoinCountKey = "publisher_coin_count";
    private String followerCountKey = "follower_count";
    private String liveCallConnectedKey = "livecall_connected";
    private String liveCallUtIdKey = "live_callutid";
    private String utIdKey = "utid";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // With a null intent the three fields keep whatever values they already hold.
            isPublisher = intent.getExtras().getBoolean(IS_PUBLISHER_KEY);

            userRoleId = intent.getExtras().getLong("user_role_id");

            streamingParams = (StreamViewingParams) intent.getExtras().getSerializable("extra_streaming_params_object");
        }
        // Must follow the reads above, because the notification's title and target screen depend
        // on isPublisher and streamingParams.
        showForegroundNotification();
        // Assigned before saveStateToPreferences, which dereferences it.
        preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());

        saveStateToPreferences();
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start request arrives.
        return START_NOT_STICKY;
    }

    private void saveStateToPreferences() {
        // Each put is followed by apply() on the same editor, so the last apply writes all nine
        // values; apply persists asynchronously.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(streamIdKey, LiveStreamingHelper.getInstance().getStreamId()).apply();
        editor.putLong(likeCountKey, LiveStreamingHelper.getInstance().getLikeCount()).apply();
        editor.putLong(viewCountKey, LiveStreamingHelper.getInstance().getViewCount()).apply();
        editor.putLong(publisherCoinCountKey, LiveStreamingHelper.getInstance().getPublisherCoinCount()).apply();
        editor.putLong(followerCountKey, LiveStreamingHelper.getInstance().getFollowerCount()).apply();
        editor.putBoolean(liveCallConnectedKey, LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()).apply();
        editor.putLong(liveCallUtIdKey, LiveStreamingHelper.getInstance().getLiveCallUtID()).apply();
        editor.putLong(utIdKey, LiveStreamingHelper.getInstance().getUtId()).apply();
        // Persisting the role lets onTaskRemoved choose the publisher or viewer branch from
        // preferences rather than from a field.
        editor.putBoolean(IS_PUBLISHER_KEY, isPublisher).apply();
    }

    private void showForegroundNotification() {
        String channelId = getString(R.string.notification_live_id);
        String notificationTitle = App.getContext().getResources().getString(R.string.live_noti_title);
        Intent notificationIntent;
        if (isPublisher) {
            notificationTitle = App.getContext().getResources().getString(R.string.live_noti_title_pub);
            notificationIntent = new Intent(App.getContext().getApplicationContext(), LivePublisherActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            notificationIntent = new Intent(App.getContext().getApplicationContext(), LiveViewerActivity.class);
            notificationIntent.putExtra("live_activity_old_session", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Parameters travel as Java-serialized bytes; if serialization throws, the extra is
            // skipped and the tap still opens the viewer screen without it.
            if (streamingParams != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos;
                try {
                    oos = new ObjectOutputStream(baos);
                    oos.writeObject(streamingParams);
                    oos.flush();
                    notificationIntent.putExtra("extra_streaming_params_byte_object", baos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so the
        // newest extras are the ones delivered on tap.
        PendingIntent intent = PendingIntent.getActivity(App.getContext(), notificationId,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(App.getContext(), channelId);
        ChatNotificationHelper.updateForOreo(null, channelId, getString(R.string.notification_live));

        // Lollipop and later get the light icon plus an accent colour; if the colour lookup
        // throws, the notification is posted untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ringid_notification_light);
            try {
                notificationBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception ignored) {
            }
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ringid_status_bar_icon);
        }
        notificationBuilder.setContentIntent(intent);
        // Ongoing and not auto-cancelled, so the user cannot swipe it away and tapping it leaves
        // it in place.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(App.getContext().getResources().getString(R.string.live_noti_msg));
        startForeground(notificationId, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        LiveOverlayView.getInstance().quitViewing();
        stopForeground(true);
        // preferences is still null if this instance never ran onStartCommand, so it is fetched
        // here.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        }
        if (preferences.getBoolean(LiveNotification.IS_PUBLISHER_KEY, false)) {
            com.lantazo.voicecall.camera.VoiceSdkHelper.initiateVoiceSdk();
            // userRoleId lives only in a field, never in preferences, so an instance that got no
            // start intent has 0 here and sends the overload without it.
            if (userRoleId > 0) {
                // Missing keys fall back to an empty stream id and zero counts.
                LiveStreamRequests.sendEndSignaltoAuth(preferences.getString(streamIdKey, ""),
                        preferences.getLong(likeCountKey, 0), preferences.getLong(publisherCoinCountKey, 0), userRoleId);
            } else {
                LiveStreamRequests.sendEndSignaltoAuth(preferences.getString(streamIdKey, ""),
                        preferences.getLong(likeCountKey, 0), preferences.getLong(publisherCoinCountKey, 0));
            }
            VoiceSdkHelper.publisherUnregister(preferences.getLong(viewCountKey, 0),
                    preferences.getLong(publisherCoinCountKey, 0), preferences.getLong(followerCountKey, 0));

        } else {
            VoiceSdkHelper.viewerUnregister(preferences.getLong(utIdKey, 0), 6);
        }
        // A hangup goes out if a call was flagged connected or a call user id was stored; it uses
        // that id, which is 0 when only the flag was set.
        if (preferences.getBoolean(liveCallConnectedKey, false) || preferences.getLong(liveCallUtIdKey, 0) > 0) {
            VoiceSdkHelper.byeLiveCall(preferences.getLong(liveCallUtIdKey, 0));
        }
    }
}
