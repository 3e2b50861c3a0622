/*
 * Runs a foreground service whose ongoing notification reopens the channel viewer while a channel
 * is being watched. onStartCommand copies the publisher id, channel name and channel DTO from the
 * start intent into fields. createNotification then builds the notification from those fields and
 * promotes the service to the foreground. Removing the app's task quits the overlay viewer and
 * drops the notification, and onDestroy drops it as well.
 */
package com.lantazo.channel.utils;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.chat.notify.ChatNotificationHelper;
import channel.overlay.ChannelOverlayView;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class ChannelNotification extends Service {
    /**
     * Serves as both the notification id and the PendingIntent request code; it stays 101 until a
     * start intent supplies publisherID.
     */
    private int notificationId = 101;
    private String channelName = null;
    private ChannelDTO channelDto;


    public void createNotification() {
        final Intent liveIntent = new Intent(App.getContext().getApplicationContext(),
                ChannelViewerActivityNew.class);
        liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        liveIntent.putExtra("live_activity_old_session", true);
        // Without a DTO the activity gets only the old-session flag. Here channel_dto holds a byte
        // array, while ChannelHelper.isValid puts the DTO object itself under that key, so the
        // activity receives this extra in two forms.
        if (channelDto != null) {
            // The DTO is passed to the activity as serialized bytes
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream out = null;
                out = new ObjectOutputStream(bos);
                out.writeObject(channelDto);
                out.flush();
                byte[] bytes = bos.toByteArray();
                liveIntent.putExtra("channel_dto", bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so a
        // restart with a new DTO does not reuse the old extras.
        PendingIntent pIntent = PendingIntent.getActivity(App.getContext(), notificationId,
                liveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(App.getContext(), getString(R.string.notification_channel_id));
        ChatNotificationHelper.updateForOreo(null, getString(R.string.notification_channel_id), getString(R.string.notification_channel));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.ic_noti_ring_m_white_24dp);
            try {
                notificationBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception ignore) {
            }
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_alart_white);
        }
        notificationBuilder.setContentIntent(pIntent);
        // Being ongoing and not auto-cancelled, the notification survives taps and swipes;
        // stopForeground(true) is what removes it.
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        // channelName is overwritten by every start intent, so a start without that extra falls
        // back to the generic channel string.
        if (channelName == null)
            channelName = getResources().getString(R.string.channel);
        notificationBuilder.setContentTitle(channelName);
        String msg = App.getContext().getResources().getString(
                R.string.live_noti_msg);
        notificationBuilder.setContentText(msg);


        startForeground(notificationId, notificationBuilder.build());
    }

    public ChannelNotification() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            // The long extra is truncated to int, so publisher ids beyond the int range wrap; a
            // missing extra keeps the current id.
            notificationId = (int) intent.getLongExtra("publisherID", notificationId);
            channelName = intent.getStringExtra("channelName");
            // getExtras is used without a null check, so a non-null start intent must carry
            // extras.
            channelDto = (ChannelDTO) intent.getExtras().getSerializable("channel_dto");
        }

        createNotification();


        // NOT_STICKY means the system does not recreate the service after killing its process, so
        // the notification is not restored.
        return Service.START_NOT_STICKY;

    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Swiping the app away ends viewing through the overlay before the notification is
        // removed.
        ChannelOverlayView.getInstance().quitViewing();

        stopForeground(true);
    }
}
