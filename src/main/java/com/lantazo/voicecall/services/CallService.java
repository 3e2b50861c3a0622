/*
 * Runs the incoming-call alert as a foreground service. A plain start begins a 60-second timeout,
 * broadcasts the incoming call, starts vibration and a ringtone, and posts a high-priority call
 * notification whose full-screen intent opens IncomingRingCallScreen. A start with the
 * "action_cancel_notification" action only removes that notification, and
 * stopIncomingCallNotification sends such a start, optionally ending the ring first. If the
 * timeout finishes while CallProperty reports no connection, the service removes the notification
 * and stops ringing itself.
 */
package com.lantazo.voicecall.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Html;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.voicecall.IncomingRingCallScreen;
import com.lantazo.voicecall.audio2.RingtonePlayer;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import app.chat.ChatUtils;

public class CallService extends Service {
    private static final String logTag = CallService.class.getSimpleName();
    /**
     * Evaluated once when the class is initialized, so App.getContext() must already return a
     * context the first time CallService is touched.
     */
    public static final String channelId = App.getContext().getResources().getString(R.string.app_name) + "_call_channel";
    private CountDownTimer countDownTimer = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ShareHelper.debugLog(logTag, "onDestroy");
        super.onDestroy();
        // Cancelling here keeps onFinish from tearing down a ring after the service has been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void createNotificationChannel2() {
        // Notification channels exist only from API 26; older versions rely on the builder's
        // PRIORITY_HIGH instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Foreground Service Channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel serviceChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    private CharSequence buildCallText(Profile profile) {
        // media type 1 is a voice call
        if (CallProperty.getInstance().getCurrentCallMediaType() == 1) {
            // Html.fromHtml turns the <b> tags into styling, so the caller's full name shows in
            // bold.
            return Html.fromHtml(getString(R.string.voice_call) + " from <b>" + profile.getFullName() + "</b> ");
        } else {
            return Html.fromHtml(getString(R.string.video_call) + " from <b>" + profile.getFullName() + "</b> ");
        }
    }

    /**
     * Media type 1 gives the voice-call title; any other value gives the video-call title,
     * matching buildCallText.
     */
    private CharSequence buildCallTitle() {
        if (CallProperty.getInstance().getCurrentCallMediaType() == 1) {
            return getString(R.string.app_name) + " " + getString(R.string.voice_call);
        } else {
            return getString(R.string.app_name) + " " + getString(R.string.video_call);
        }
    }

    private void startCallTimeout() {
        // Repeated ring starts restart the 60-second window instead of leaving two timers that
        // would both fire.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 60000 ms and ticks every 10000 ms. The ticks only log, so the one real effect is
        // onFinish after 60 seconds.
        countDownTimer = new CountDownTimer(60000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ShareHelper.debugLog(logTag, "onTick countDownTimer");
            }

            @Override
            public void onFinish() {
                ShareHelper.debugLog(logTag, "onFinish countDownTimer");
                // A call that connected within the 60 seconds keeps its foreground state and
                // sound.
                if (!CallProperty.getInstance().isConnected()) {
                    stopForeground(true);
                    CallUtils.sendBroadCastForRingCallEnd();
                    RingtonePlayer.getInstance().stopVibration();
                    RingtonePlayer.getInstance().stopRingtone(0);
                }
            }
        };
        countDownTimer.start();
    }

    public static void stopIncomingCallNotification(boolean stopRinging) {
        // With false, only the notification is removed, and vibration and the ringtone keep going.
        if (stopRinging) {
            CallUtils.sendBroadCastForRingCallEnd();
            RingtonePlayer.getInstance().stopVibration();
            RingtonePlayer.getInstance().stopRingtone(0);
        }
        // The cancel goes through onStartCommand, so the running instance's foreground
        // notification is the one removed.
        App.getContext().startService(new Intent(App.getContext(), CallService.class).setAction("action_cancel_notification"));
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other start, including a null intent, takes the ring path below.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("action_cancel_notification")) {
            stopForeground(true);
            ShareHelper.debugLog(logTag, " onStartCommand ");
        } else {

            startCallTimeout();

            CallUtils.sendBroadCastForIncommingRingCall();
            RingtonePlayer.getInstance().startVibration();
            RingtonePlayer.getInstance().playRingTone("ringidtone.mp3");

            // The channel must exist before startForeground builds a notification with channelId
            // on API 26 and later.
            createNotificationChannel2();

            Profile friendProfile = ChatUtils.getFriendProfileForImage(CallProperty.getInstance().getFriendIdentity(), "", "");

            Intent notificationIntent = new Intent(App.getContext(), IncomingRingCallScreen.class);
            notificationIntent.putExtra(CallUtils.newActivitySessionKey, true);
            notificationIntent.putExtra(CallUtils.callingModeKey, CallProperty.getInstance().getCurrentCallMediaType());
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.setAction("action_cancel_notification");
            // FLAG_CANCEL_CURRENT replaces an earlier pending intent with request code 1, so the
            // screen gets the current call's media type.
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.img_logo)
                    .setContentTitle(buildCallTitle())
                    .setContentText(buildCallText(friendProfile))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setFullScreenIntent(fullScreenPendingIntent, true);

            // Notification id 1050. The stopForeground(true) calls remove it.
            startForeground(1050, notificationBuilder.build());
        }
        // After killing the service, the system does not recreate it to resume ringing.
        return Service.START_NOT_STICKY;
    }
}
