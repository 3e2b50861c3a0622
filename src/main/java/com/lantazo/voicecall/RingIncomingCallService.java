/*
 * Runs one incoming call from ringing to teardown. onCreate starts vibration and a ringtone.
 * onStartCommand reads the caller name and ids from the intent, registers this object with the
 * packet queue, notification manager, bubble view and VoiceCallEventHandler, and puts the service
 * in the foreground under id 10001. An activity binds through LocalBinder and calls
 * registerClient; SDK events, packet actions and receiver-hub events are then relayed to that
 * activity and to the bubble. Most shutdown routes end in finishCallScreen, which undoes those
 * registrations, releases audio, camera and preferences, and calls stopSelf.
 */
package com.lantazo.voicecall;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.prefs.ChatSettings;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.audio2.CallTonePlayer;
import com.lantazo.voicecall.audio2.RingtonePlayer;
import com.lantazo.voicecall.bubble.CallBubbleView;
import com.lantazo.voicecall.notification.CallEventBroadcaster;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.receiver.ProximitySensorProcessor;
import com.lantazo.voicecall.render.CameraManager;
import com.lantazo.voicecall.utils.CallEventInfo;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

public class RingIncomingCallService extends Service implements PacketListener, CallNotificationManager.NotificationUpdateListener, CallEventListener
        , CallReceiverHub.ReceiverListener, Thread.UncaughtExceptionHandler, CallBubbleView.BubbleServiceCallBack {

    /**
     * Activity set by registerClient; it stays null until a client binds, so every relay to it
     * checks for null first.
     */
    private CallEventListener uiCallback;
    public static String LOG_TAG = RingIncomingCallService.class.getSimpleName();
    /**
     * Caller full name from the CallUtils.fullNameKey extra; it stays empty until onStartCommand
     * reads it, and it feeds the call log and the notification.
     */
    private String callerIdentity = "";
    /**
     * Read from the CallUtils.friendUtIdKey extra; it stays 0 until onStartCommand and is the
     * target of bye, busy, hold and video-end requests.
     */
    private long friendId = 0;
    /**
     * Read from the CallUtils.myUtIdKey extra and passed on to the notification, the call log and
     * VoiceSdkHelper.callEnd.
     */
    private long callSessionId;
    /**
     * Set once by uncaughtException so that later exceptions skip the stop sequence and are only
     * forwarded.
     */
    private boolean serviceStopping = false;
    /**
     * True from onCreate and cleared at the start of finishCallScreen, so onDestroy runs the
     * teardown only if it has not already run.
     */
    private boolean callActive = false;
    /**
     * The same array is used to add and to remove the packet listener; onLocalDataReceived handles
     * 6005 and onReceivedMessage handles 75.
     */
    private int[] actionTypes = new int[]{6005, 75};
    /**
     * Connection supplied by the bound activity; bubbleViewCallBack unbinds with it and onUnbind
     * sets it back to null.
     */
    private ServiceConnection boundServiceConnection;
    private final IBinder binder = new LocalBinder();
    /**
     * Created in onCreate on the main looper; the helpers below post through it and do nothing
     * while it is null.
     */
    private Handler mainHandler;
    /**
     * The same activity as uiCallback, seen as a receiver-hub listener; events from the hub are
     * passed on to it.
     */
    private CallReceiverHub.ReceiverListener receiverListener;

    /**
     * Logs the call duration as the elapsed-realtime clock minus the chronometer start, or 0 if
     * the chronometer never started. Example: a start of 10000 with a clock of 25000 logs 15000
     * ms.
     */
    private void logIncomingCall() {
        if (CallState.getInstace().getChronometerTime() > 0) {
            CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), CallProperty.getInstance().getFriendIdentity(), callerIdentity, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), CallProperty.getInstance().getCurrentCallMediaType(), "RingIncomingCallService.addCallLogIncoming", callSessionId);
        } else {
            CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(), CallProperty.getInstance().getFriendIdentity(), callerIdentity, 0, CallProperty.getInstance().getCurrentCallMediaType(), "RingIncomingCallService.addCallLogIncoming", callSessionId);
        }
    }

    /**
     * Any exception from the tone player is swallowed, so a failed tone does not stop the event
     * handling that called it.
     */
    private void playCallWaitingTone() {
        try {
            CallTonePlayer.getInstance().play("call_waiting.mp3", true, true);
        } catch (Exception ex) {
        }
    }

    /**
     * Used on SDK event 11: it stops the ringtone and the vibration, switches the notification to
     * the ongoing form with an elapsed time of 0, and counts one incoming call.
     */
    private void stopIncomingAlerts() {
        RingtonePlayer.getInstance().stopRingtone(2);
        CallNotificationManager.getInstance().updateOngoingCallNotification(RingIncomingCallService.this, 0, callerIdentity, friendId, null);
        RingtonePlayer.getInstance().stopVibration();
        NetworkUsageCounter.setNoOfIncomingCall();
    }

    /**
     * Posted to the main thread so that CallReceiverHub is always changed from that thread; if
     * onCreate has not run, nothing is registered.
     */
    private void registerReceiverListener() {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallReceiverHub.getInstance().addReceiverListener(RingIncomingCallService.this);
                }
            });
        }
    }

    /**
     * Resets three flags in the default shared preferences. Both finishCallScreen and onDestroy
     * call this.
     */
    private void clearCallPreferences() {
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean(CallUtils.callScreenOpenFromPushKey, false).apply();
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean(CallUtils.incomingCallFromSdkKey, false).apply();
        PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean(CallUtils.alreadyPressedAnswerKey, false).apply();
    }

    private void stopCallWaitingTone() {
        try {
            CallTonePlayer.getInstance().stop();
        } catch (Exception ex) {
        }
    }

    /**
     * Also posted to the main thread, so the hub listener and the proximity sensor are released
     * after the calling method returns.
     */
    private void unregisterReceiverListener() {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallReceiverHub.getInstance().removeReceiverListener(RingIncomingCallService.this);
                    ProximitySensorProcessor.getInstance().unregisterSensor();
                }
            });
        }
    }

    /**
     * Posted so the bubble view is updated on the main thread; viewType is the event code being
     * relayed.
     */
    private void updateBubble(final int viewType) {

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    CallBubbleView.getIntance().updateBubbleView(viewType);
                }
            });
        }
    }

    private void notifyReceiverCallback(int eventType) {

        if (receiverListener != null) {
            receiverListener.receiverCallBack(eventType);
        }
    }

    /**
     * The bubble is updated with the same code even when no activity is bound.
     */
    private void dispatchUiEvent(int eventType) {

        if (uiCallback != null) {
            uiCallback.sdkEventCallBack(eventType);
        }
        updateBubble(eventType);
    }

    private void dispatchNetworkStrength(int strength) {

        if (uiCallback != null) {
            uiCallback.onNetworkStrengthUpdate(strength);
        }
    }

    private void dispatchVideoResolution(int resolution) {

        if (uiCallback != null) {
            uiCallback.onVideoResolutionEventUpdate(resolution);
        }
    }

    @Override
    public void bubbleViewCallBack() {
        try {
            logIncomingCall();

            if (boundServiceConnection != null && !CallState.getInstace().isUnbindingService()) {
                CallState.getInstace().setUnbindingService(true);
                App.getContext().unbindService(boundServiceConnection);
            }

            notifyCallScreenForFinish();
        } catch (Exception e) {
            notifyCallScreenForFinish();
            ShareHelper.printStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Tears the call down in a fixed order: listeners and bubble first, then call state, audio
     * routing, vibration, preferences, volume, ringtone, waiting tone and voice media, then the
     * notification service, and finally stopSelf. If any step throws, the service still stops and
     * the bubble is removed with code 10.
     */
    public void finishCallScreen() {
        try {
            CallUtils.isCameraPermissionRequested = false;
            callActive = false;
            CallEventInfo.getInstance().destroy();
            CallEventBroadcaster.sendBroadcastForCallEndEvent();

            if (CallState.getInstace().isOnPause()) {
                // The video flag is read before the thread starts, because the code below sets it
                // to false and the thread could otherwise see the new value and skip closing the
                // camera.
                final boolean myVideoOn = CallState.getInstace().isMyVideoOn();
                new Thread(new Runnable() {
                    public void run() {
                        if (myVideoOn) {
                            CameraManager.getInstance().closeCamera(9);
                        }

                        CallState.getInstace().setMyVideoOn(false);
                        CameraManager.getInstance().cameraCallBack(null, null);
                    }
                }).start();
            }

            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
            CallBubbleView.getIntance().removeBubbleView(9);
            CallState.getInstace().setCallEnded(true);
            CallUtils.sendBroadCastForRingCallEnd();
            VoiceSdkHelper.resetGainAndEcho();
            CallState.getInstace().setCallScreenActive(false);
            CallState.getInstace().setMyVideoOn(false);
            unregisterReceiverListener();

            // When a Bluetooth headset is in use, the audio mode is set back to normal and SCO is
            // switched off, so that routing does not stay on the headset after the call.
            if (CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                AudioManager audioManager = CallAudioManager.getInstance().getAudioManager(App.getContext());
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }

            RingtonePlayer.getInstance().stopVibration();
            clearCallPreferences();
            CallAudioManager.getInstance().saveCallVolume(App.getContext());
            RingtonePlayer.getInstance().stopRingtone(3);
            CallAudioManager.getInstance().resetAudioManager(RingIncomingCallService.this);
            stopCallWaitingTone();
            VoiceCallEventHandler.getInstance().stopVoiceMedia();

            try {
                // Blocks the calling thread for 200 ms after the voice media stops and before the
                // notification service is stopped and the SDK listener is cleared.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                ShareHelper.printStackTrace(LOG_TAG, e);
            }

            CallNotificationManager.getInstance().stopNotificationService();
            VoiceCallEventHandler.getInstance().setCallBackListener(null);
            stopSelf();
        } catch (Exception e) {
            ShareHelper.printStackTrace(LOG_TAG, e);
            stopSelf();
            CallBubbleView.getIntance().removeBubbleView(10);
        }
    }

    @Override
    public void generalInformation(long uid, long packetId, int timeType, String information) {

        if (uiCallback != null) {
            uiCallback.generalInformation(uid, packetId, timeType, information);
        }
    }

    @Override
    public void notify(int notificationId, final Notification notification, NotificationManager nManager) {
        RingIncomingCallService.this.startForeground(10001, notification);
    }

    @Override
    public void notifyCallScreenForFinish() {

        if (uiCallback != null) {
            uiCallback.notifyCallScreenForFinish();
        }

        finishCallScreen();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callActive = true;
        mainHandler = new Handler(Looper.getMainLooper());
        ChatSettings.setAudioVolumeLevel(0);
        VoiceSdkHelper.resetGainAndEcho();
        RingtonePlayer.getInstance().startVibration();
        RingtonePlayer.getInstance().playRingTone("ringidtone.mp3");
    }

    @Override
    public void onDestroy() {

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (callActive) {
            finishCallScreen();
        }

        clearCallPreferences();
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int actionType, Object object) {

        if (actionType == 6005) {
            dispatchUiEvent(6005);
        }
    }

    @Override
    public void onNetworkStrengthUpdate(int strength) {
        dispatchNetworkStrength(strength);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        if (packet.getAction() == 75) {
            CallSdkCommunicationHelper.byeVoiceCall(friendId);
            dispatchUiEvent(14);
            finishCallScreen();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            if (intent != null) {
                PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
                CallNotificationManager.getInstance().setNotificationInterface(this);
                CallBubbleView.getIntance().setServiceCallBack(this);
                VoiceCallEventHandler.getInstance().setCallBackListener(this);
                callerIdentity = intent.getExtras().getString(CallUtils.fullNameKey);
                friendId = intent.getExtras().getLong(CallUtils.friendUtIdKey);
                callSessionId = intent.getExtras().getLong(CallUtils.myUtIdKey);
                CallNotificationManager.getInstance().createCallnotification(friendId, callerIdentity, false, callSessionId);
                registerReceiverListener();
                // Exceptions on this thread go to uncaughtException, which stops the service and
                // then passes them on to the default handler.
                Thread.currentThread().setUncaughtExceptionHandler(this);
                final Notification notification = CallNotificationManager.getInstance().getNotification();

                if (notification != null) {
                    startForeground(10001, notification);
                }
            } else {
                finishCallScreen();
            }
        } catch (Exception e) {
            finishCallScreen();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        if (CallProperty.getInstance().isConnected()) {
            CallSdkCommunicationHelper.byeVoiceCall(friendId);
        } else {
            CallSdkCommunicationHelper.busyVoiceCall(friendId);
        }

        finishCallScreen();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boundServiceConnection = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onVideoResolutionEventUpdate(int factor) {
        dispatchVideoResolution(factor);
    }

    @Override
    public void receiverCallBack(int eventType) {

        switch (eventType) {
            case 0:
                notifyReceiverCallback(eventType);
                break;
            case 1:
                notifyReceiverCallback(eventType);
                break;
            case 11:
                if (CallProperty.getInstance().isConnected()) {
                    // The hold goes to friendId, while the busy branch below and the unhold in
                    // case 22 use CallProperty's friend identity.
                    CallSdkCommunicationHelper.holdVoiceCall(friendId);

                    if (CallState.getInstace().isMyVideoOn()) {
                        CallSdkCommunicationHelper.videoEnd(friendId);
                    }

                    notifyReceiverCallback(11);
                    updateBubble(16);
                } else {
                    CallSdkCommunicationHelper.busyVoiceCall(CallProperty.getInstance().getFriendIdentity());
                    updateBubble(14);
                    notifyReceiverCallback(11);
                    finishCallScreen();
                }
                break;
            case 13:
                VoiceSdkHelper.callEnd(friendId, callerIdentity, CallState.getInstace().getCallingMode(), callSessionId);
                finishCallScreen();
                notifyReceiverCallback(13);
                break;
            case 22:
                if (CallProperty.getInstance().isConnected()) {
                    CallSdkCommunicationHelper.unholdVoiceCall(CallProperty.getInstance().getFriendIdentity());
                    notifyReceiverCallback(22);
                    updateBubble(15);
                }
                break;
            case 33:
                if (CallProperty.getInstance().isConnected()) {
                    CallProperty.getInstance().getEventType();
                }

                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    CallSdkCommunicationHelper.videoEnd(CallProperty.getInstance().getFriendIdentity());
                }

                break;
            default:
                ShareHelper.debugLog(LOG_TAG, "I have no idea what the headset state is");
        }
    }

    /**
     * The activity must implement both CallEventListener and CallReceiverHub.ReceiverListener;
     * otherwise the casts throw ClassCastException.
     */
    public void registerClient(Activity activity, ServiceConnection serviceConnection) {
        uiCallback = (CallEventListener) activity;
        receiverListener = (CallReceiverHub.ReceiverListener) activity;
        boundServiceConnection = serviceConnection;
    }

    @Override
    public void sdkEventCallBack(int eventCallBack) {

        // Forwards SDK events to the UI; terminal events also close the call screen
        switch (eventCallBack) {
            case 1:
                dispatchUiEvent(1);
                finishCallScreen();
                break;
            case 4:
                dispatchUiEvent(4);
                finishCallScreen();
                break;
            case 6:
                dispatchUiEvent(6);
                finishCallScreen();
                break;
            case 7:
                dispatchUiEvent(7);
                finishCallScreen();
                break;
            case 8:
                dispatchUiEvent(8);
                finishCallScreen();
                break;
            case 11:
                stopIncomingAlerts();
                dispatchUiEvent(11);
                break;
            case 13:
                dispatchUiEvent(13);
                finishCallScreen();
                break;
            case 14:
                // The call is logged before the teardown runs, while CallState still holds the
                // call id and the chronometer time.
                logIncomingCall();
                dispatchUiEvent(14);
                finishCallScreen();
                break;
            case 15:
                CallNotificationManager.getInstance().updateOngoingCallNotification(RingIncomingCallService.this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callerIdentity, friendId, null);
                stopCallWaitingTone();
                dispatchUiEvent(15);
                break;
            case 16:
                CallNotificationManager.getInstance().updateOngoingCallNotification(RingIncomingCallService.this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callerIdentity, friendId, null);
                playCallWaitingTone();
                dispatchUiEvent(16);
                break;
            case 28:
                dispatchUiEvent(28);
                finishCallScreen();
                break;
            case 33:
                dispatchUiEvent(33);
                finishCallScreen();
                break;
            case 34:
                dispatchUiEvent(34);
                finishCallScreen();
                break;
            case 45:
                dispatchUiEvent(45);
                break;
            case 46:
                dispatchUiEvent(46);
                break;
            case 50:
                dispatchUiEvent(50);
                break;
            case 51:
                dispatchUiEvent(51);
                break;
            case 54:
                CallNotificationManager.getInstance().updateOngoingCallNotification(RingIncomingCallService.this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callerIdentity, friendId, null);
                dispatchUiEvent(54);
                break;
            case 55:
                CallNotificationManager.getInstance().updateOngoingCallNotification(RingIncomingCallService.this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callerIdentity, friendId, null);
                dispatchUiEvent(55);
                break;
            case 56:
                dispatchUiEvent(56);
                break;
            case 59:
                dispatchUiEvent(59);
                finishCallScreen();
                break;
            case 60:
                dispatchUiEvent(60);
                break;
            case 61:
                dispatchUiEvent(61);
                finishCallScreen();
                break;
            case 1010:
                dispatchUiEvent(1010);
                break;
            default:
                break;
        }
    }

    /**
     * Public so that a bound activity can stop the vibration without ending the ringtone or the
     * call.
     */
    public void stopVibrationFromService() {
        RingtonePlayer.getInstance().stopVibration();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        super.unbindService(serviceConnection);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {

        try {

            if (serviceStopping) {
                return;
            }

            serviceStopping = true;
            CallNotificationManager.getInstance().stopNotificationService();
            stopSelf();
        } catch (Throwable ignored) {
        } finally {
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(thread, exception);
            }
        }
    }

    /**
     * Returned by onBind; clients in the same process use getServiceInstance to reach
     * registerClient and the other public methods.
     */
    public class LocalBinder extends Binder {
        public RingIncomingCallService getServiceInstance() {
            return RingIncomingCallService.this;
        }
    }
}
