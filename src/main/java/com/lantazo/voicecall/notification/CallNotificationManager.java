/*
 * Builds and posts the app's call notifications: an ongoing ringing or in-call notification drawn
 * from a custom RemoteViews layout, and missed-call notifications with message and call-back
 * actions. A shared instance from getInstance keeps the builder, layout and NotificationManager
 * between calls. setUpNotification (or createCallnotification) must therefore run before
 * updateCallNotification or updateOngoingCallNotification. Those two rebuild the Notification and
 * hand it to the registered NotificationUpdateListener instead of posting it themselves.
 * Missed-call counts live in the CallUtils counter map keyed by notification id; they grow on each
 * missed call and are removed when a notification is cancelled, dismissed or cleared.
 */
package com.lantazo.voicecall.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.voicecall.IncomingRingCallScreen;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.receiver.MissCallReciver;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.chat.notify.ChatNotificationHelper;
import app.prefs.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class CallNotificationManager {
    /**
     * Extra key put on the call-back intent of the missed-call notification, with the value "2".
     */
    public static String callFromNotiServiceKey = "call_from_noti_service";
    public static String messageFromNotiServiceKey = "message_from_noti_service";
    /**
     * Set to 374 plus the caller id on each missed call. Because it is static, the most recent
     * value is also used by setUpSessionUpdateNotification, clearNotificationMapData and the
     * live-running variant when notiId is not positive. It is 0 until first assigned.
     */
    public static int missCallNotificationId;
    /**
     * Compared with the type argument of cancelExistingNotification; a match makes that method
     * notify the packet queue's data listeners.
     */
    public static int sentinelId;
    /**
     * Created lazily by getInstance.
     */
    public static CallNotificationManager instance;
    /**
     * Last Notification built by either update method and returned by getNotification.
     */
    private Notification notification = null;
    /**
     * Created by setUpNotification and reused by both update methods, so later builds keep the
     * same icons, intent and custom content.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Custom layout shared by the ringing and ongoing states; each update method toggles
     * visibility on this one object.
     */
    private RemoteViews remoteViews;
    /**
     * Assigned in setUpNotification, or lazily in removeView, and passed to the listener with each
     * call notification.
     */
    private NotificationManager notificationManager;
    /**
     * Friend id of the latest call, used by removeView to derive a fallback notification id when
     * none is stored.
     */
    private long currentCallId;
    /**
     * Fixed request code for the call-screen pending intent; with FLAG_CANCEL_CURRENT, each setup
     * replaces the previous intent and its extras.
     */
    private int pendingIntentRequestCode = 174174;
    /**
     * Extra key that carries the notification id in the dismissal broadcast.
     */
    private String deleteIntentKey = "noti_del_without_cancel_id";
    /**
     * Keeps deleteReceiver registered at most once; cleared when the receiver unregisters itself.
     */
    private boolean deleteReceiverRegistered = false;
    /**
     * Last text posted per friend id by the live-running missed-call method, used to skip
     * reposting identical text.
     */
    private HashMap<Long, String> notificationDataMap = new HashMap<>();

    private NotificationUpdateListener notificationListener = null;

    /**
     * Runs when a missed-call notification is swiped away. It drops that id's counter so the next
     * miss from the same caller starts over, then unregisters itself, so the next missed-call
     * notification registers it again. A missing extra yields id 0.
     */
    private final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int notificationID = intent.getIntExtra(deleteIntentKey, 0);
            CallUtils.getMissCallCounterMap().remove(notificationID);
            deleteReceiverRegistered = false;
            App.getContext().unregisterReceiver(this);
        }
    };

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static CallNotificationManager getInstance() {

        if (instance == null) {
            instance = new CallNotificationManager();
        }

        return instance;
    }

    /**
     * Posts a missed-call-text notification titled with name under missCallNotificationId, so it
     * replaces whichever missed-call notification currently holds that id. Tapping it opens
     * HomeActivity.
     */
    public static void setUpSessionUpdateNotification(String name) {
        Context context = App.getContext();
        String id = context.getString(R.string.notification_call_id);

        Intent intent = new Intent(App.getContext(), HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code and
        // matching intent.
        PendingIntent pIntent = PendingIntent.getActivity(App.getContext(),
                missCallNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        String text = App.getContext().getString(R.string.noti_missed_call_text);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getContext(), id);
        // Notification sound is the chat_push_sound raw resource, addressed through an
        // android.resource URI.
        mBuilder.setSound(Uri.parse("android.resource://" + App.getContext().getPackageName() + "/raw/chat_push_sound"));

        // Lollipop and later get the white small icon, a circular large icon and an accent colour;
        // older versions get status_bar_ico only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.ic_stat_ring_circle_white);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ring_white_b)
                    .setLargeIcon(largeIconBitmap)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(text)
                    .setContentTitle(name);
            // A failed colour lookup is swallowed, leaving the notification without an accent
            // colour instead of aborting the post.
            try {
                mBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception e) {
            }

        } else {

            mBuilder.setSmallIcon(R.drawable.status_bar_ico)
                    .setContentIntent(pIntent)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(text)
                    .setContentTitle(name);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Passed the same channel id the builder uses and the call channel name, before notify.
        ChatNotificationHelper.updateForOreo(mNotificationManager, id, App.getContext().getResources().getString(R.string.notification_call));
        mNotificationManager.notify(missCallNotificationId, mBuilder.build());

    }

    /**
     * Cancels nID and drops its missed-call counter, so a later miss from that caller counts from
     * the start. When type equals sentinelId, listeners get code 5005 with null data.
     */
    public void cancelExistingNotification(int nID, int type) {
        NotificationManager notificationManager = (NotificationManager)
                App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(nID);
        if (type == sentinelId) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5005, null);
        }
        CallUtils.getMissCallCounterMap().remove(nID);
    }

    /**
     * Forgets every remembered live-running text so identical text can be posted again. Only the
     * counter for the current missCallNotificationId is reset.
     */
    public void clearNotificationMapData() {
        if (notificationDataMap != null) {
            notificationDataMap.clear();
        }
        CallUtils.getMissCallCounterMap().remove(missCallNotificationId);
    }

    /**
     * Stores friendUtId + 174, cast to int, so removeView and both update methods reuse one
     * notification id; friend 1000 gives 1174. It then builds the ringing notification.
     */
    public void createCallnotification(long friendUtId, String fullName, boolean isincommingCall, long myUtId) {
        this.currentCallId = friendUtId;
        PrefsStore.putInt(CallUtils.callNotifIdKey, (int) (friendUtId + 174));
        setUpNotification(friendUtId, fullName, isincommingCall, myUtId);
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * Cancels the stored call notification id, falling back to currentCallId + 174 when nothing is
     * stored. Fetches the manager first if setUpNotification has not run.
     */
    public void removeView(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(PrefsStore.getInt(CallUtils.callNotifIdKey, (int) (currentCallId + 174)));

    }

    /**
     * The class never posts the call notification itself; each rebuilt one goes to this listener
     * with its id and the manager, and with no listener set, nothing is shown.
     */
    public void setNotificationInterface(NotificationUpdateListener listener) {
        this.notificationListener = listener;
    }

    /**
     * to show  miss call notification
     */
    public void setUpMissCallNotificationDuringLiveRunning(String userTableID, int notiType, String text, long friendUtId) {
        // Passes count 0 and notiId 0, so the counter is incremented and missCallNotificationId
        // serves as both request code and notification id.
        setUpMissCallNotificationDuringLiveRunning(userTableID, notiType, text, friendUtId, 0, 0);
    }

    /**
     * Prepares the ongoing call notification and fills the ringing state through
     * updateCallNotification. When isincommingCall is false, tapping opens IncomingRingCallScreen;
     * when true, it opens OutgoingRingCallScreen. Both get the two user ids as extras.
     */
    public void setUpNotification(long friendUtId, String fullName, boolean isincommingCall, long myUtId) {
        Intent intent;
        notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String id = App.getContext().getString(R.string.notification_call_id);

        ChatNotificationHelper.updateForOreo(notificationManager, id, App.getContext().getResources().getString(R.string.notification_call));

        if (!isincommingCall) {
            intent = new Intent(App.getContext(), IncomingRingCallScreen.class);
        } else {
            intent = new Intent(App.getContext(), OutgoingRingCallScreen.class);
        }

        intent.putExtra(CallUtils.myUtIdKey, myUtId);
        intent.putExtra(CallUtils.friendUtIdKey, friendUtId);
        // CLEAR_TOP and REORDER_TO_FRONT bring an existing call screen forward instead of stacking
        // a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        PendingIntent pendingIntent = PendingIntent.getActivity(App.getContext(), pendingIntentRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        remoteViews = new RemoteViews(App.getContext().getPackageName(), R.layout.custom_notification_small);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            remoteViews.setImageViewResource(R.id.icon, R.drawable.ic_stat_ring_white_b);
        } else {
            remoteViews.setImageViewResource(R.id.icon, R.drawable.status_bar_ico);
        }


        // The setup time is formatted once as "hh:mm a" in the default locale, so 14:05 shows
        // "02:05 PM"; later updates do not change it.
        long exitingDate = System.currentTimeMillis();
        Date date = new Date(exitingDate);
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        String resultFormat = formatter.format(date);
        remoteViews.setTextViewText(R.id.notification_appear_time, resultFormat);

        notificationBuilder = new NotificationCompat.Builder(App.getContext(), id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.ic_stat_ring_circle_white);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_ring_white_b)
                    .setLargeIcon(largeIconBitmap)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContent(remoteViews);
            try {
                notificationBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception e) {
            }

        } else {

            notificationBuilder.setSmallIcon(R.drawable.status_bar_ico)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .setContent(remoteViews);
        }

        // Must come after the builder is created, because updateCallNotification builds from
        // notificationBuilder; the image URL is passed empty.
        updateCallNotification(App.getContext(), fullName, friendUtId, "", isincommingCall);

    }

    /**
     * Only cancels the call notification through removeView.
     */
    public void stopNotificationService() {

        removeView(App.getContext());
    }

    /**
     * Requires setUpNotification to have run, otherwise remoteViews and notificationBuilder are
     * null. Shows the ringing section, sets the name, and picks the status text: isCommingCall
     * true uses the outgoing string, false the incoming one.
     */
    public void updateCallNotification(Context context, String callerUserName, long friendUtId, String callerImageURL, boolean isCommingCall) {

        remoteViews.setViewVisibility(R.id.ringing_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.ongoingcall_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.notification_from_or_to, View.GONE);
        remoteViews.setTextViewText(R.id.fullName, callerUserName);
        if (isCommingCall) {
            remoteViews.setTextViewText(R.id.status, App.getContext().getString(R.string.txt_outgoing_ring_call));
        } else {
            remoteViews.setTextViewText(R.id.status, App.getContext().getString(R.string.txt_incoming_ring_call));
        }

        remoteViews.setTextColor(R.id.status, App.getContext().getResources().getColor(R.color.rng_gray));
        remoteViews.setTextColor(R.id.notification_from_or_to, App.getContext().getResources().getColor(R.color.rng_gray));
        notification = notificationBuilder.build();

        if (notificationListener != null) {
            // Uses the stored id, or friendUtId + 174 when none is stored, so this replaces the
            // notification set up earlier.
            notificationListener.notify(PrefsStore.getInt(CallUtils.callNotifIdKey, (int) (friendUtId + 174)), notification, notificationManager);
        }
    }

    /**
     * Posts or replaces the missed-call notification for one caller. Tapping broadcasts to
     * MissCallReciver; the message action opens the chat when ChatLauncher returns an intent; the
     * call-back action opens OutgoingRingCallScreen with a new call id. Dismissal broadcasts
     * CALL_NOTIFICATION_DELETED.
     */
    public void updateMissedCallNotification(Context context, String fromUserName, long fromUtId, long time) {

        // The same caller always maps to the same id (fromUtId 1000 gives 1374), so repeat misses
        // replace one notification and share one counter.
        missCallNotificationId = (int) (374 + fromUtId);
        int callCount = incrementMissCallCount();

        String id = App.getContext().getString(R.string.notification_call_id);
        Intent notificationIntent = new Intent(context, MissCallReciver.class);
        notificationIntent.putExtra("notificationId", missCallNotificationId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, missCallNotificationId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent chatOpenIntent = ChatLauncher.getSingleFriendChatStartIntentFromCall(context, fromUtId, fromUserName, false, UserHelper.getInstance(App.getContext()).getUserTableId());
        PendingIntent pendingIntent2 = null;
        if (chatOpenIntent != null) {
            pendingIntent2 = PendingIntent.getActivity(context, missCallNotificationId, chatOpenIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // A fresh random id per posted notification, handed to the call screen as the generated
        // call id.
        String callId = SettingsState.getRandomPacketIDLong();
        Intent callNotificationIntent = new Intent(context, OutgoingRingCallScreen.class);
        callNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callNotificationIntent.putExtra("friendId", fromUtId);
        callNotificationIntent.putExtra(CallUtils.friendUtIdKey, fromUtId);
        // This notificationId extra carries the caller id as a long, not missCallNotificationId.
        callNotificationIntent.putExtra("notificationId", fromUtId);
        callNotificationIntent.putExtra(CallUtils.generatedCallIdKey, callId);
        callNotificationIntent.putExtra("is_comesfrom_push", true);
        callNotificationIntent.putExtra(CallUtils.newActivitySessionKey, true);
        callNotificationIntent.putExtra(callFromNotiServiceKey, "2");
        // All three pending intents share one request code, but they differ in kind (broadcast or
        // activity) or target class, so they do not replace each other.
        PendingIntent RingCallPendingIntent = PendingIntent.getActivity(context, missCallNotificationId, callNotificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        Intent cancelIntent = new Intent("CALL_NOTIFICATION_DELETED");
        cancelIntent.putExtra(deleteIntentKey, missCallNotificationId);
        // Flags 0 keep an existing matching pending intent without updating extras; since the
        // request code and the extra are the same per caller, the stored id still matches.
        PendingIntent cancelNotiPendingIntent = PendingIntent.getBroadcast(context, missCallNotificationId, cancelIntent, 0);
        // Registered once; deleteReceiver clears the flag when it unregisters.
        if (!deleteReceiverRegistered) {
            App.getContext().registerReceiver(deleteReceiver, new IntentFilter("CALL_NOTIFICATION_DELETED"));
            deleteReceiverRegistered = true;
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, id);
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/chat_push_sound"));

        String text;
        // The counter returns 0 on a first miss, so the text has no count; a second miss from the
        // same caller shows "(2)".
        if (callCount > 0) {
            text = context.getString(R.string.noti_missed_call_text) + "(" + callCount + ")";
        } else {
            text = context.getString(R.string.noti_missed_call_text);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stat_ring_circle_white);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ring_white_b)
                    .setLargeIcon(largeIconBitmap)
                    .setContentIntent(pendingIntent)
                    .addAction(0, context.getString(R.string.noti_message_button_text), pendingIntent2)
                    .addAction(0, context.getString(R.string.noti_callback_button_text), RingCallPendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(text)
                    .setContentTitle(fromUserName)
                    .setDeleteIntent(cancelNotiPendingIntent)
                    .setWhen(time);
            try {
                mBuilder.setColor(ContextCompat.getColor(context, R.color.ringIDColor));
            } catch (Exception e) {
            }

        } else {

            mBuilder.setSmallIcon(R.drawable.status_bar_ico)
                    .setContentIntent(pendingIntent)
                    .addAction(0, context.getString(R.string.noti_message_button_text), pendingIntent2)
                    .addAction(0, context.getString(R.string.noti_callback_button_text), RingCallPendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(text)
                    .setContentTitle(fromUserName)
                    .setDeleteIntent(cancelNotiPendingIntent)
                    .setWhen(time);
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatNotificationHelper.updateForOreo(mNotificationManager, id, App.getContext().getResources().getString(R.string.notification_call));
        // Posting under the per-caller id replaces that caller's earlier missed-call notification.
        mNotificationManager.notify(missCallNotificationId, mBuilder.build());

    }

    /**
     * Stores 1 on the first miss but returns 0; later calls store and return the incremented
     * value. For one id the returns are 0, 2, 3.
     */
    private int incrementMissCallCount() {
        int updatedCount = 0;
        if (CallUtils.getMissCallCounterMap().containsKey(missCallNotificationId)) {
            int count = CallUtils.getMissCallCounterMap().get(missCallNotificationId);
            ++count;
            updatedCount = count;
            CallUtils.getMissCallCounterMap().put(missCallNotificationId, updatedCount);
        } else {
            CallUtils.getMissCallCounterMap().put(missCallNotificationId, 1);
        }
        return updatedCount;
    }

    /**
     * Requires setUpNotification to have run. Switches the shared layout to the in-call section.
     * Event type 16 or 55 hides the timer and braces and shows the hold text. Any other type
     * except 2 shows the name, the in-progress text and a running timer. Type 2 keeps only the
     * first visibility changes and the previous texts.
     */
    public void updateOngoingCallNotification(Context context, long currentCallDuration, String callerUserName, long friendUtId, String callerImageURL) {

        remoteViews.setViewVisibility(R.id.ringing_layout, View.GONE);
        remoteViews.setViewVisibility(R.id.ongoingcall_layout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.noti_full_name, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.noti_last_brace, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.noti_start_brace, View.VISIBLE);


        if (CallProperty.getInstance().getEventType() == 16
                || CallProperty.getInstance().getEventType() == 55) {
            remoteViews.setViewVisibility(R.id.noti_chronometer, View.GONE);
            remoteViews.setViewVisibility(R.id.noti_last_brace, View.GONE);
            remoteViews.setViewVisibility(R.id.noti_start_brace, View.GONE);
            remoteViews.setViewVisibility(R.id.noti_chronometer, View.GONE);
            remoteViews.setTextViewText(R.id.noti_full_name, App.getContext().getString(R.string.callHold));
        } else {

            if (CallProperty.getInstance().getEventType() != 2) {
                remoteViews.setViewVisibility(R.id.noti_last_brace, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.noti_start_brace, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.noti_upper_layout, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.fullName, View.VISIBLE);
                remoteViews.setTextViewText(R.id.fullName, callerUserName);
                remoteViews.setViewVisibility(R.id.noti_transferring_info, View.GONE);
                remoteViews.setViewVisibility(R.id.noti_chronometer, View.VISIBLE);
                remoteViews.setTextViewText(R.id.noti_full_name, App.getContext().getString(R.string.txt_notification_call_in_progress));
                // The base is now minus the elapsed call time in milliseconds, so the timer counts
                // on from it; 90000 shows 01:30.
                remoteViews.setChronometer(R.id.noti_chronometer, SystemClock.elapsedRealtime() - currentCallDuration, "%s", true);

            }


        }


        // Built again so the listener receives a Notification carrying the changed layout.
        notification = notificationBuilder.build();
        if (notificationListener != null) {
            notificationListener.notify(PrefsStore.getInt(CallUtils.callNotifIdKey, (int) (friendUtId + 174)), notification, notificationManager);
        }

    }

    /**
     * to show  miss call notification
     */
    public void setUpMissCallNotificationDuringLiveRunning(String userTableID, int notiType, String text, long friendUtId, int count, int notiId) {

        // If this friend's last posted text is identical, nothing is posted; a new or changed text
        // is remembered and then posted.
        if (notificationDataMap != null) {
            if (notificationDataMap.containsKey(friendUtId)) {
                String data = notificationDataMap.get(friendUtId);
                if (data.equals(text)) {
                    return;
                } else {
                    notificationDataMap.put(friendUtId, text);
                }
            } else {
                notificationDataMap.put(friendUtId, text);
            }
        }

        Context context = App.getContext();
        String id = context.getString(R.string.notification_call_id);

        Intent intent = new Intent(App.getContext(), HomeActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the existing task before HomeActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("OPEN_FROM_MISSCALL_NOTIFICATION", 1);
        PendingIntent pIntent = null;

        // A positive notiId becomes the request code; otherwise missCallNotificationId is used,
        // matching the notification id chosen below.
        if (notiId > 0) {
            pIntent = PendingIntent.getActivity(App.getContext(),
                    notiId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pIntent = PendingIntent.getActivity(App.getContext(),
                    missCallNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        // A positive caller count is used as given. Otherwise the counter for
        // missCallNotificationId, not notiId, is incremented, and a first-miss return of 0 becomes
        // 1. The text therefore reads "(1)", then "(2)".
        if (count <= 0) {
            count = incrementMissCallCount();
        }

        if (count == 0) {
            count = 1;
        }

        String resultString = App.getContext().getString(R.string.noti_missed_call_text) + "(" + count + ")";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(App.getContext(), id);
        mBuilder.setSound(Uri.parse("android.resource://" + App.getContext().getPackageName() + "/raw/chat_push_sound"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Bitmap largeIconBitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.ic_stat_ring_circle_white);
            mBuilder.setSmallIcon(R.drawable.ic_stat_ring_white_b)
                    .setLargeIcon(largeIconBitmap)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(resultString)
                    .setContentTitle(userTableID);

            try {
                // Type 1 gets no tap action and is removed after 2000 ms; any other type opens
                // HomeActivity when tapped.
                if (notiType != 1) {
                    mBuilder.setContentIntent(pIntent);
                } else {
                    mBuilder.setTimeoutAfter(2000);
                }
                mBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception e) {
            }

        } else {
            mBuilder.setSmallIcon(R.drawable.status_bar_ico)
                    .setAutoCancel(true)
                    .setOngoing(FloatWindowPermissionHelper.ongoingNotification)
                    .setContentText(resultString)
                    .setContentTitle(userTableID);

            if (notiType != 1) {
                mBuilder.setContentIntent(pIntent);
            } else {
                mBuilder.setTimeoutAfter(2000);
            }

        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ChatNotificationHelper.updateForOreo(mNotificationManager, id, App.getContext().getResources().getString(R.string.notification_call));

        // Same choice as the request code: notiId when positive, otherwise missCallNotificationId.
        int uniqueIntentId = 0;
        if (notiId <= 0) {
            uniqueIntentId = missCallNotificationId;
        } else {
            uniqueIntentId = notiId;
        }
        mNotificationManager.notify(uniqueIntentId, mBuilder.build());

    }

    /**
     * Implemented by whatever posts the call notification; receives the id, the built notification
     * and the manager.
     */
    public interface NotificationUpdateListener {
        public void notify(int notificationId, Notification notification, NotificationManager manager);
    }


}
