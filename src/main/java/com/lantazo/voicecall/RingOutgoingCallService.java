/*
 * Runs one outgoing call as an Android service, from the start request through setup to teardown.
 * onStartCommand reads the call extras, registers this service with several singletons
 * (notification, bubble, signal and packet listeners, and the event handler) and goes foreground,
 * while onCreate arms a 30-second timer. The server reply to action 174 in onReceivedMessage
 * cancels that timer and stores peer details in CallState. It then either ends the call or starts
 * the voice SDK and registers the session. SDK, receiver and bubble events are passed to the
 * client activity given in registerClient. Many of them end in finishCallScreen, which marks
 * CallState ended, removes every registration, resets audio and stops the service.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.audio2.CallTonePlayer;
import com.lantazo.voicecall.bubble.CallBubbleView;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.notification.CallNotificationManager.NotificationUpdateListener;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.receiver.CallReceiverHub.ReceiverListener;
import com.lantazo.voicecall.receiver.CallSignalManager;
import com.lantazo.voicecall.receiver.ProximitySensorProcessor;
import com.lantazo.voicecall.render.CameraManager;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicecall.bubble.CallBubbleView.BubbleServiceCallBack;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import app.messages.Packet;
import app.prefs.ChatSettings;

import org.json.JSONObject;

public class RingOutgoingCallService extends Service implements PacketListener, NotificationUpdateListener, com.lantazo.voicecall.CallEventListener, ReceiverListener, Thread.UncaughtExceptionHandler, BubbleServiceCallBack {

    /**
     * Tag for this class's debug and error logs; some messages go to VoiceCallEventHandler.TAG
     * instead.
     */
    public String logTag = "CALL_DEBUG_SERVICE_OUT";

    /**
     * Packet actions this service listens for. The same array instance is passed to
     * addActionReceiveListener on start and to removeActionReceiveListener in finishCallScreen.
     * onLocalDataReceived only acts on 6005.
     */
    private int[] callActions = {204, 6005, 75};
    /**
     * The client activity as an event sink, set only by registerClient. Every relay checks it for
     * null, so events that arrive before a client registers reach only the bubble view.
     * finishCallScreen does not clear it, so the client still gets events sent after teardown.
     */
    private com.lantazo.voicecall.CallEventListener callBackListener;
    /**
     * The same client activity, cast to CallResponseListener; it receives the setup results and
     * the per-minute charge.
     */
    private CallResponseListener eventListener;
    /**
     * Non-null from onCreate (when the call is not already ended) until a 174 reply or
     * finishCallScreen cancels it.
     */
    private CountDownTimer callTimer = null;
    private String friendName = "";
    /**
     * Owner id for call logs and the busy quick message. It comes from the myUtIdKey extra and is
     * replaced on a successful 174 reply by the user's own table id or by a positive pId.
     */
    private long peerUserId = 0;
    /**
     * Session type passed to RegisterSDK. It stays 8 unless the 174 reply carries "apt".
     */
    private int callSessionType = 8;
    /**
     * The same client activity again, receiving relayed receiver values such as headset and hold
     * changes.
     */
    private ReceiverListener receiverListener;
    /**
     * Name taken from the fullNameKey extra. It is shown in the call notification and written to
     * the call log.
     */
    private String callIdentity = "";
    /**
     * Taken from friendUtIdKey, then replaced by a positive friendPageIdKey, then by "futId" from
     * a successful reply. It is the profile id and the RegisterSDK target when fpId is 0.
     */
    private long callId = 0;
    /**
     * Set by the first uncaughtException so that later ones skip the handling.
     */
    private boolean uncaughtHandled = false;
    /**
     * Connection handed in by the client. It is cleared in onUnbind so that bubbleViewCallBack
     * does not unbind through it again.
     */
    private ServiceConnection serviceConnection;
    /**
     * True from onCreate until the first finishCallScreen; onDestroy runs teardown only while it
     * is still true.
     */
    private boolean serviceActive = false;
    /**
     * Call key string, first from the generatedCallIdKey extra (default empty) and then from the
     * reply's callId; it is passed to RegisterSDK.
     */
    private String friendId;

    /**
     * Main-looper handler created in onCreate. Listener registration and bubble updates are posted
     * through it, so they run later on the main thread rather than inline.
     */
    private Handler handler;

    /**
     * Implemented by the client activity; registerClient casts the activity to it, so the activity
     * must implement it.
     */
    public interface CallResponseListener {
        /**
         * Called only when the reply's "clChrg" is above zero and a client is registered.
         */
        void onCallCharging(float chargePerMinute);

        /**
         * hasReasonCode is false for setup progress (204, 1, 2, 174). It is true for a failed
         * reply, where event is the mapped "rc" value or 32.
         */
        void onReceivedMessage(boolean hasReasonCode, int event);
    }

    /**
     * Logged duration is elapsedRealtime minus the chronometer start, or 0 when no chronometer was
     * started. For example, a start of 100000 read at 160000 logs 60000; a chronometer value of 0
     * logs 0.
     */
    private void saveOutgoingCallLog(long userId) {
        if (CallState.getInstace().getChronometerTime() > 0) {
            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
                    CallProperty.getInstance().getFriendIdentity(), callIdentity, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), CallProperty.getInstance().getCurrentCallMediaType(), userId);
        } else
            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
                    CallProperty.getInstance().getFriendIdentity(), callIdentity, 0L, CallProperty.getInstance().getCurrentCallMediaType(), userId);

    }

    /**
     * Lets a bound client get this instance directly, which is how it reaches registerClient.
     */
    public class LocalBinder extends Binder {
        public RingOutgoingCallService getServiceInstance() {
            return RingOutgoingCallService.this;
        }
    }

    /**
     * Used for events 11 and 64: resets the notification with zero elapsed time, restores the call
     * volume and stops the tone player.
     */
    private void restoreCallState() {
        CallNotificationManager.getInstance().updateOngoingCallNotification(this, 0L, callIdentity, callId, null);
        CallAudioManager.getInstance().restoreCallVolume(this);
        stopRingbackTone();
    }

    /**
     * Does nothing when handler is null, i.e. before onCreate. Otherwise the hub registration
     * happens on a later main-loop turn, not before this method returns.
     */
    private void registerReceiverListener() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallReceiverHub.getInstance().addReceiverListener(RingOutgoingCallService.this);
                }
            });
        }
    }

    /**
     * Only stops the tone player, including the tone started for event 10.
     */
    private void stopRingbackTone() {
        ShareHelper.debugLog(logTag, "Push Call back tone is off");
        CallTonePlayer.getInstance().stop();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceActive = true;
        handler = new Handler(Looper.getMainLooper());
        // Records AudioManager.STREAM_VOICE_CALL through ChatSettings as the stream whose volume
        // the call uses.
        ChatSettings.setAudioVolumeLevel(AudioManager.STREAM_VOICE_CALL);
        VoiceSdkHelper.resetGainAndEcho();
        // The timer is skipped for a call already marked ended, so callTimer stays null.
        if (!CallState.getInstace().isCallEnded()) {
            ShareHelper.debugLog(logTag, "CountDownTimer Start");
            // Ends the call if the initiation does not complete in time
            callTimer = new CountDownTimer(30000L, 5000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    finishCallScreen();
                    notifySdkEvent(14);
                }

            }.start();
        }
        ShareHelper.debugLog(logTag, "onCreate");
    }

    /**
     * Events arriving after the call ended are ignored, but for the end itself (14): a call the
     * user ends (VoiceSdkHelper.callEnd) is marked ended before the library reports its end, which
     * still logs it. On ending cases the client is notified before finishCallScreen, and result
     * events 2, 5, 12, 14, 24 and 30 save the call log first.
     */
    @Override
    public void sdkEventCallBack(final int eventValue) {
        ShareHelper.debugLog(logTag, "eventValue == " + eventValue);
        if (!CallState.getInstace().isCallEnded() || eventValue == 14) {
            // Values with no case are dropped: neither the client nor the bubble sees them.
            switch (eventValue) {
                case 1:
                    notifySdkEvent(1);
                    finishCallScreen();
                    break;
                case 2:
                    saveOutgoingCallLog(peerUserId);
                    notifySdkEvent(2);
                    finishCallScreen();
                    break;
                case 4:
                    notifySdkEvent(4);
                    finishCallScreen();
                    break;
                case 5:
                    CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                    saveOutgoingCallLog(peerUserId);
                    notifySdkEvent(5);
                    finishCallScreen();
                    break;
                case 8:
                    notifySdkEvent(8);
                    finishCallScreen();
                    break;
                case 10:
                    ShareHelper.debugLog(logTag, "CallProperty.getInstance().isConnected() FriendRinging :" + CallProperty.getInstance().isConnected());
                    // Plays progress.mp3 on the tone player; it keeps going until restoreCallState
                    // or finishCallScreen stops the player.
                    CallTonePlayer.getInstance().play("progress.mp3", true, true);
                    notifySdkEvent(10);
                    break;
                case 11:
                    restoreCallState();
                    notifySdkEvent(11);
                    break;
                case 12:
                    saveOutgoingCallLog(peerUserId);
                    notifySdkEvent(12);
                    finishCallScreen();
                    break;
                case 14:
                    saveOutgoingCallLog(peerUserId);
                    notifySdkEvent(14);
                    finishCallScreen();
                    break;
                case 15:
                    // Shows time since the chronometer start, e.g. 160000 − 100000 = 60000, and
                    // stops hold music (event 15, unlike 16).
                    CallNotificationManager.getInstance().updateOngoingCallNotification(this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callIdentity, callId, null);
                    CallTonePlayer.getInstance().stopCallHoldMusic();
                    notifySdkEvent(eventValue);
                    break;
                case 16:
                    // Same notification update as 15, but starts hold music instead of stopping
                    // it.
                    CallNotificationManager.getInstance().updateOngoingCallNotification(this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callIdentity, callId, null);
                    CallTonePlayer.getInstance().playCallHoldMusic();
                    notifySdkEvent(eventValue);
                    break;
                case 24:
                    saveOutgoingCallLog(peerUserId);
                    // The busy message and its packet id from CallProperty are stored as a quick
                    // message under callId and peerUserId before the client is told.
                    QuickMessageHelper.addQuickMsgForReceiver(callId, CallProperty.getInstance().getBusyMessgae(), CallProperty.getInstance().getBusyMessagePacketId(), peerUserId);
                    notifySdkEvent(24);
                    finishCallScreen();
                    break;
                case 30:
                    saveOutgoingCallLog(peerUserId);
                    notifySdkEvent(30);
                    finishCallScreen();
                    break;
                case 34:
                    notifySdkEvent(34);
                    finishCallScreen();
                    break;
                case 35:
                    notifySdkEvent(35);
                    finishCallScreen();
                    break;
                case 45:
                    // Only event 45 guards the relay, so an exception from the client or bubble
                    // here is logged instead of propagating.
                    try {
                        notifySdkEvent(45);
                    } catch (Exception e) {
                        ShareHelper.errorLog(logTag, "sdkEventCallBack VideoStarted");
                    }
                    break;
                case 46:
                    notifySdkEvent(46);
                    break;
                case 50:
                    ShareHelper.debugLog(logTag, "CallProperty.getInstance().isAbleToReceiveVideo()  " + CallProperty.getInstance().isAbleToReceiveVideo());
                    notifySdkEvent(50);
                    break;
                case 51:
                    notifySdkEvent(51);
                    break;
                case 54:
                    // Events 54 and 55 only refresh the notification's elapsed time and relay the
                    // event; the call continues.
                    CallNotificationManager.getInstance().updateOngoingCallNotification(this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callIdentity, callId, null);
                    notifySdkEvent(54);
                    break;
                case 55:
                    CallNotificationManager.getInstance().updateOngoingCallNotification(this, SystemClock.elapsedRealtime() - CallState.getInstace().getChronometerTime(), callIdentity, callId, null);
                    notifySdkEvent(55);
                    break;
                case 56:
                    notifySdkEvent(56);
                    break;
                case 59:
                    notifySdkEvent(59);
                    finishCallScreen();
                    break;
                case 60:
                    notifySdkEvent(60);
                    break;
                case 61:
                    notifySdkEvent(61);
                    finishCallScreen();
                    break;
                case 64:
                    restoreCallState();
                    notifySdkEvent(64);
                    break;
                // Relayed only; it neither ends the call nor changes the notification.
                case 1010:
                    notifySdkEvent(1010);
                    break;

            }
        }

    }

    @Override
    public void notifyCallScreenForFinish() {
        if (callBackListener != null) {
            ShareHelper.debugLog(VoiceCallEventHandler.TAG, "notifyCallScreenForFinish 2");
            callBackListener.notifyCallScreenForFinish();
        }
        finishCallScreen();
    }

    @Override
    public void generalInformation(long callId, long friendId, int flag, String message) {
        if (callBackListener != null) {
            ShareHelper.debugLog(logTag, "generalInformation");
            callBackListener.generalInformation(callId, friendId, flag, message);
        }
        ShareHelper.debugLog(logTag, "generalInformation: " + callId + " FID: " + friendId + " Type: " + flag + " Info: " + message);
    }

    @Override
    public void onNetworkStrengthUpdate(int value) {
        notifyNetworkStrength(value);
    }

    @Override
    public void onVideoResolutionEventUpdate(int value) {
        notifyVideoResolution(value);
    }

    /**
     * Posts to the main looper so the bubble is updated there whatever thread delivers the event.
     * It is skipped if onCreate has not run.
     */
    private void updateBubbleView4(final int value) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallBubbleView.getIntance().updateBubbleView(value);
                }
            });
        }
    }

    /**
     * Dropped silently when no client has registered, e.g. a 174 reply arriving before
     * registerClient.
     */
    private void notifyReceivedMessage(boolean hasReasonCode, int event) {
        ShareHelper.debugLog(logTag, "updateOnreceiveMessage hasReasonCode: " + hasReasonCode + "event: " + event);
        if (eventListener != null) {
            eventListener.onReceivedMessage(hasReasonCode, event);
        }
    }

    /**
     * Forwards receiver values to the client; dropped when none is registered.
     */
    private void notifyReceiverCallBack(int value) {
        ShareHelper.debugLog(logTag, "updateReceiverCallBack " + receiverListener);
        if (receiverListener != null) {
            receiverListener.receiverCallBack(value);
        }
    }

    /**
     * Every SDK-style event goes to the bubble view. It also goes to the client when one exists.
     * The bubble update is posted, so it can run after the client callback.
     */
    private void notifySdkEvent(int eventValue) {
        ShareHelper.debugLog(logTag, "updateSdkEvent " + eventValue + " callBackListener is " + (callBackListener == null));
        updateBubbleView4(eventValue);
        if (callBackListener != null) {
            callBackListener.sdkEventCallBack(eventValue);
        }
    }

    /**
     * No bubble update here, unlike notifySdkEvent.
     */
    private void notifyNetworkStrength(int value) {
        if (callBackListener != null) {
            callBackListener.onNetworkStrengthUpdate(value);
        }
    }

    /**
     * Same null-guarded relay as notifyNetworkStrength.
     */
    private void notifyVideoResolution(int value) {
        if (callBackListener != null) {
            callBackListener.onVideoResolutionEventUpdate(value);
        }
    }

    /**
     * Both the hub removal and the proximity sensor release are posted rather than run inline.
     */
    private void unregisterReceiverListener() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    CallReceiverHub.getInstance().removeReceiverListener(RingOutgoingCallService.this);
                    ProximitySensorProcessor.getInstance().unregisterSensor();
                }
            });
        }
    }

    /**
     * One binder per service instance; every bind returns it.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent arg0) {
        ShareHelper.debugLog(logTag, "  onBind ");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ShareHelper.debugLog(VoiceCallEventHandler.TAG, "onStartCommand isCallEnded==" + CallState.getInstace().isCallEnded());
        ShareHelper.debugLog(logTag, "onStartCommand isCallEnded==" + CallState.getInstace().isCallEnded());
        try {
            // A null intent ends the call. An intent for an already ended call registers nothing
            // and sets up no foreground notification.
            if (intent != null) {
                if (!CallState.getInstace().isCallEnded()) {
                    CallNotificationManager.getInstance().setNotificationInterface(this);
                    CallBubbleView.getIntance().setServiceCallBack(this);
                    // Paired with removeListener(174) in finishCallScreen.
                    CallSignalManager.getInstance().startBypass(174, this);
                    PacketQueueProcessor.getInstance().addActionReceiveListener(callActions, this);
                    VoiceCallEventHandler.getInstance().setCallBackListener(this);
                    // Missing extras throw here; the catch below turns that into teardown.
                    callIdentity = intent.getExtras().getString(CallUtils.fullNameKey);
                    // First source of callId. A page's id (friendPageIdKey) overwrites it below.
                    callId = intent.getExtras().getLong(CallUtils.friendUtIdKey);
                    if (intent.hasExtra(CallUtils.myUtIdKey)) {
                        peerUserId = intent.getExtras().getLong(CallUtils.myUtIdKey);
                    }

                    friendId = intent.getExtras().getString(CallUtils.generatedCallIdKey, "");
                    if (intent.getExtras().getLong(CallUtils.friendPageIdKey) > 0) {
                        callId = intent.getExtras().getLong(CallUtils.friendPageIdKey);
                    }

                    // The notification must be built before getNotification can return it.
                    // startForeground is skipped when it is null.
                    CallNotificationManager.getInstance().createCallnotification(callId, callIdentity, true, peerUserId);
                    // Installed on the main thread that runs onStartCommand; see
                    // uncaughtException.
                    Thread.currentThread().setUncaughtExceptionHandler(this);
                    registerReceiverListener();
                    Notification notification = CallNotificationManager.getInstance().getNotification();
                    if (notification != null) {
                        // Same notification id that notify() reuses when the notification changes.
                        startForeground(10001, notification);
                    }
                    // Counted only after setup succeeds, so an exception earlier in this block
                    // ends the call without counting it.
                    NetworkUsageCounter.setNoOfOutgoingCall();
                }
            } else {
                finishCallScreen();
            }
        } catch (Exception e) {
            finishCallScreen();
        }

        return 2;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        ShareHelper.debugLog(logTag, "onStart");
    }

    @Override
    public void onDestroy() {
        ShareHelper.debugLog(logTag, "  onDestroy " + serviceActive);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // A call already torn down set serviceActive to false, so its teardown does not run a
        // second time here.
        if (serviceActive) {
            finishCallScreen();
            ShareHelper.debugLog(logTag, "  onDestroy  inside the if block " + serviceActive);
        }
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ShareHelper.debugLog(logTag, " onUnbind()   ");
        serviceConnection = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        ShareHelper.debugLog(logTag, "onRebind");
    }

    @Override
    public void onLocalDataReceived(final int action, Object dto) {
        ShareHelper.debugLog(logTag, "onLocalDataReceived ====================== action: " + action);
        if (action == 6005) {
            ShareHelper.debugLog(logTag, "onLocalDataReceived ACTION_CHAT_NOTIFICATION count: " + ChatCounterStore.getInstance().size(UserHelper.getInstance(App.getContext()).getUserTableId()));
            notifySdkEvent(6005);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ShareHelper.debugLog(logTag, "onTaskRemoved");
        try {
            if (CallProperty.getInstance().isConnected()) {
                CallSdkCommunicationHelper.byeVoiceCall(callId);
            } else {
                CallSdkCommunicationHelper.cancelCall(callId);
            }
        } catch (Exception e) {

        }

        finishCallScreen();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The activity must implement CallEventListener, CallResponseListener and ReceiverListener, or
     * a cast throws ClassCastException. All three fields point to the same object.
     */
    public void registerClient(Activity activity, ServiceConnection serviceConnection) {
        callBackListener = (com.lantazo.voicecall.CallEventListener) activity;
        eventListener = (CallResponseListener) activity;
        receiverListener = (ReceiverListener) activity;
        this.serviceConnection = serviceConnection;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            if (packet.getAction() == 174) {
                // The timeout is cancelled on any 174 reply, success or failure, because the reply
                // itself settles the attempt.
                if (callTimer != null) {
                    callTimer.cancel();
                    callTimer = null;
                }
                // A success flag that is absent or false leads to the "rc" mapping below.
                if (jsonObject.has(ApiKeys.success) && jsonObject.getBoolean(ApiKeys.success)) {
                    // A success that arrives after the call ended (e.g. via the timer) changes
                    // nothing.
                    if (!CallState.getInstace().isCallEnded()) {
                        if (jsonObject.has(ApiKeys.device)) {
                            CallState.getInstace().setPlatForm(jsonObject.getInt(ApiKeys.device));
                        }
                        if (jsonObject.has(ApiKeys.date)) {
                            CallState.getInstace().setDeviceToken(jsonObject.getString(ApiKeys.date));
                        }
                        // Peer-to-peer mode defaults to 2 when the reply omits it.
                        int isPeerToPeer = 2;
                        if (jsonObject.has(ApiKeys.peerToPeer)) {
                            isPeerToPeer = jsonObject.getInt(ApiKeys.peerToPeer);
                        }
                        if (jsonObject.has(ApiKeys.callType)) {
                            CallState.getInstace().setCallType(jsonObject.getInt(ApiKeys.callType));
                        }
                        // Report mode is 1, or 2 for platform 3, unless "report" is present. For
                        // example, platform 3 without "report" gives 2, and "report": 1 gives 1 on
                        // any platform.
                        int serverReport = 1;
                        if (CallState.getInstace().getPlatForm() == 3) {
                            serverReport = 2;
                        }
                        if (jsonObject.has(ApiKeys.report)) {
                            serverReport = jsonObject.getInt(ApiKeys.report);
                        }
                        if (jsonObject.has("apt")) {
                            callSessionType = jsonObject.getInt("apt");
                        }
                        // A missing "chtSts" counts as 1; any other value marks the friend as
                        // denying call access.
                        int chtStatus = jsonObject.optInt("chtSts", 1);
                        ShareHelper.debugLog("CHAT_STATUS", "chatStatus>>>" + chtStatus);
                        CallState.getInstace().setFriendCallAccessPermissionDenied(chtStatus != 1);
                        // getString and the other get calls without defaults throw when the key is
                        // missing, which ends the call with 32.
                        friendId = jsonObject.getString(ApiKeys.callId);
                        if (jsonObject.has("futId")) {
                            callId = jsonObject.getLong("futId");
                        }
                        boolean isMultipleLogin = false;
                        // Own user table id unless "pId" is positive. For example, pId 0 keeps the
                        // own id and pId 77 makes it 77.
                        peerUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
                        if (jsonObject.has("pId")) {
                            long pageUserId = jsonObject.getLong("pId");
                            if (pageUserId > 0) {
                                peerUserId = pageUserId;
                            }
                        }

                        String privateIp = jsonObject.getString(ApiKeys.switchIp);
                        int port = jsonObject.getInt(ApiKeys.switchPref);
                        friendName = jsonObject.getString(ApiKeys.firstName);
                        String imgUrl = jsonObject.optString(ApiKeys.profileImage, "");
                        int friendProfileType = jsonObject.optInt("pType", 1);
                        // A non-friend profile is saved under callId only when none exists and the
                        // name is not empty.
                        if (!UserHelper.getInstance(App.getContext()).hasProfile(callId) && friendName != null && !friendName.equals("")) {
                            ChatUtils.insertOrUpdateNonFriendProfileTable(logTag, callId, friendName, imgUrl, friendProfileType, callId);
                        }
                        // 204 is sent as soon as the reply is parsed, before the online and mood
                        // checks decide whether the call goes on.
                        notifyReceivedMessage(false, 204);
                        long sessionId = 0;
                        if (jsonObject.has(ApiKeys.timestamp)) {
                            sessionId = jsonObject.getLong(ApiKeys.timestamp);
                        }
                        CallState.getInstace().setOnlineStatus(jsonObject.getInt(ApiKeys.personalSyncCode));
                        CallState.getInstace().setMood(jsonObject.getInt("mood"));
                        // optDouble gives NaN for a missing key. A NaN charge fails the > 0 test,
                        // so no charging callback is sent, and a NaN balance is passed on as is.
                        float balanceshort = (float) jsonObject.optDouble(ApiKeys.balanceShort);
                        float chargablePerMinute = (float) jsonObject.optDouble("clChrg");
                        if (chargablePerMinute > 0 && eventListener != null) {
                            eventListener.onCallCharging(chargablePerMinute);
                        }
                        // Same "pId" read again, 0 when absent; a positive value selects the page
                        // variant of SDK start-up.
                        long pageId = jsonObject.optLong("pId");
                        long friendPageId = jsonObject.optLong("fpId");
                        int friendPageType = jsonObject.optInt("fpType", 1);

                        // Online status 1 or mood 2 ends the call with that value as the result;
                        // only other values reach registration.
                        if (CallState.getInstace().getOnlineStatus() == 1) {
                            notifyReceivedMessage(false, 1);
                            finishCallScreen();
                        } else if (CallState.getInstace().getMood() == 2) {
                            notifyReceivedMessage(false, 2);
                            finishCallScreen();
                        } else {
                            ShareHelper.debugLog(logTag, " VoiceChat.getInstance().Register From " + callId);
                            if (pageId > 0) {
                                VoiceSdkHelper.initiateVoiceSdk(pageId);
                            } else {
                                VoiceSdkHelper.initiateVoiceSdk();
                            }
                            // Call type 2 may wait 150 ms when the video resolution flag is false,
                            // then uses speaker type 3. Other types use speaker type 1. The
                            // RegisterSDK arguments are the same in both branches.
                            if (CallState.getInstace().getCallType() == 2) {
                                if (!CallState.getInstace().isVideoResulotion())
                                    try {
                                        Thread.sleep(150l);
                                    } catch (InterruptedException e) {
                                    }
                                // The session target is fpId when it is non-zero, otherwise
                                // callId.
                                CallSdkCommunicationHelper.RegisterSDK(174, friendPageId == 0 ? callId : friendPageId, privateIp, port, friendName, CallState.getInstace().getPlatForm(), CallState.getInstace().getOnlineStatus(), CallState.getInstace().getMood(), isMultipleLogin, true, callSessionType, CallState.getInstace().getDeviceToken(), friendId, sessionId, false, 0l, CallState.getInstace().getCallType(), isPeerToPeer, serverReport, false, friendProfileType, chargablePerMinute, balanceshort, friendPageType, pageId, friendPageId);
                                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                            } else {
                                CallSdkCommunicationHelper.RegisterSDK(174, friendPageId == 0 ? callId : friendPageId, privateIp, port, friendName, CallState.getInstace().getPlatForm(), CallState.getInstace().getOnlineStatus(), CallState.getInstace().getMood(), isMultipleLogin, true, callSessionType, CallState.getInstace().getDeviceToken(), friendId, sessionId, false, 0l, CallState.getInstace().getCallType(), isPeerToPeer, serverReport, false, friendProfileType, chargablePerMinute, balanceshort, friendPageType, pageId, friendPageId);
                                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                            }
                            // The SDK gets the current mute and camera state for the session that
                            // RegisterSDK just set, so these calls must come after it.
                            CallSdkCommunicationHelper.notifyMicroPhoneMode(CallProperty.getInstance().getSessionId(), !CallAudioManager.getInstance().isMute());
                            CallSdkCommunicationHelper.notifyCameraMode(CallProperty.getInstance().getSessionId(), CallState.getInstace().isMyVideoOn());
                            notifyReceivedMessage(false, 174);
                        }
                    }
                } else if (jsonObject.has("rc")) {
                    int rc = jsonObject.getInt("rc");
                    if (rc == 1) {
                        CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                        notifyReceivedMessage(true, 1);
                        finishCallScreen();
                    } else if (rc == 3) {
                        CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                        notifyReceivedMessage(true, 3);
                        finishCallScreen();
                    } else if (rc == 9) {
                        notifyReceivedMessage(true, 9);
                        finishCallScreen();
                    } else if (rc == 22) {
                        CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                        notifyReceivedMessage(true, 22);
                        finishCallScreen();
                    } else if (rc == 92) {
                        notifyReceivedMessage(true, 31);
                        finishCallScreen();
                    } else if (rc == 31) {
                        CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                        notifyReceivedMessage(true, 31);
                        finishCallScreen();
                    } else if (rc == 308) {
                        notifyReceivedMessage(true, 308);
                        finishCallScreen();
                    } else if (rc == 309) {
                        notifyReceivedMessage(true, 309);
                        finishCallScreen();
                    } else if (rc == 120) {
                        CallState.getInstace().setFriendCallAccessPermissionDenied(true);
                        notifyReceivedMessage(true, 120);
                        finishCallScreen();
                    } else {
                        notifyReceivedMessage(true, 32);
                        finishCallScreen();
                    }
                } else {
                    notifyReceivedMessage(true, 32);
                    finishCallScreen();
                }
            }
        } catch (Exception e) {
            notifyReceivedMessage(true, 32);
            finishCallScreen();
            ShareHelper.errorLog(logTag, "onReceivedMessage = " + e.toString());
        }

    }

    @Override
    public void receiverCallBack(int value) {
        ShareHelper.debugLog(logTag, "receiverCallBack state== " + value);
        try {
            if (!CallState.getInstace().isCallEnded()) {
                switch (value) {
                    case 0:
                        ShareHelper.debugLog(logTag, "Headset is unplugged");
                        notifyReceiverCallBack(value);
                        break;
                    case 1:
                        notifyReceiverCallBack(1);
                        ShareHelper.debugLog(logTag, "Headset is plugged");
                        break;
                    // When connected, the call is held, the user's own video is ended and the
                    // bubble shows 16. When not yet connected, the attempt is cancelled, the
                    // bubble shows 14 and the call ends.
                    case 11:
                        if (CallProperty.getInstance().isConnected()) {
                            CallSdkCommunicationHelper.holdVoiceCall(CallProperty.getInstance().getFriendIdentity());
                            if (CallState.getInstace().isMyVideoOn() == true) {
                                CallSdkCommunicationHelper.videoEnd(callId);
                            }
                            notifyReceiverCallBack(value);
                            updateBubbleView4(16);
                        } else {
                            CallSdkCommunicationHelper.cancelCall(CallProperty.getInstance().getFriendIdentity());
                            updateBubbleView4(14);
                            notifyReceiverCallBack(value);
                            finishCallScreen();
                        }
                        break;
                    // The call is ended through VoiceSdkHelper and torn down first; the client is
                    // told afterwards, since teardown keeps receiverListener.
                    case 13:
                        VoiceSdkHelper.callEnd(callId, callIdentity, CallState.getInstace().getCallingMode(), peerUserId);
                        finishCallScreen();
                        notifyReceiverCallBack(value);
                        ShareHelper.debugLog(logTag, "Bye .......");
                        break;
                    // Unhold is sent only for a connected call; otherwise this value does nothing.
                    case 22:
                        if (CallProperty.getInstance().isConnected()) {
                            CallSdkCommunicationHelper.unholdVoiceCall(CallProperty.getInstance().getFriendIdentity());
                            notifyReceiverCallBack(value);
                            updateBubbleView4(15);
                        }
                        break;
                    // The only lasting effect is ending video when a video call is established;
                    // the client is not told.
                    case 33:
                        if (CallProperty.getInstance().isConnected() == true) {
                            CallProperty.getInstance().getEventType();
                        }
                        if (CallProperty.getInstance().isVideoCallEstablished() == true) {
                            CallSdkCommunicationHelper.videoEnd(CallProperty.getInstance().getFriendIdentity());
                        }
                        break;
                    default:
                        ShareHelper.debugLog(logTag, "I have no idea what the headset state is");
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void notify(int notificationId, Notification notification, NotificationManager manager) {
        startForeground(10001, notification);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            ShareHelper.debugLog(logTag, "uncaughtException Happned " + e.toString());
            // Only the first uncaught exception is handled here. Later ones return at once, any
            // throwable from the handling itself is swallowed, and every exception is then
            // passed on to the default handler.
            if (uncaughtHandled) {
                return;
            }
            uncaughtHandled = true;

            ShareHelper.debugLog(logTag, "uncaughtException Happned " + e.toString());
            // Stops the call notification and the service, but does not run finishCallScreen.
            CallNotificationManager.getInstance().stopNotificationService();
            stopSelf();
        } catch (Throwable th) {
        } finally {
            Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Skips itself, so installing this handler as the default cannot make it call itself.
            if (defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }


    @Override
    public void unbindService(ServiceConnection conn) {
        ShareHelper.debugLog(logTag, " unbindService()   ");
        super.unbindService(conn);
    }

    @Override
    public void bubbleViewCallBack() {
        try {
            ShareHelper.debugLog(logTag, "bubbleViewCallBack  isUnbinding: "+CallState.getInstace().isUnbindingService());
            saveOutgoingCallLog(peerUserId);
            if (serviceConnection != null) {
                if (!CallState.getInstace().isUnbindingService()) {
                    ShareHelper.debugLog(logTag, "serviceConnection unbindService");
                    CallState.getInstace().setUnbindingService(true);
                    App.getContext().unbindService(serviceConnection);
                }
            }
            notifyCallScreenForFinish();
        } catch (Exception ex) {
            notifyCallScreenForFinish();
            ShareHelper.errorLog(logTag, "bubbleViewCallBack  " + ex.toString());
        }
    }

    public void finishCallScreen() {

        try {
            // Cleared first so that the onDestroy triggered by stopSelf below skips this teardown.
            serviceActive = false;
            // When the screen is paused, the camera is released on a new thread. myVideoOn is
            // captured before the flag is cleared further down, so closeCamera still runs if video
            // was on.
            if (CallState.getInstace().isOnPause()) {
                final boolean myVideoOn = CallState.getInstace().isMyVideoOn();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CameraManager.getInstance().cameraCallBack(null, null);
                        if (myVideoOn) {
                            CameraManager.getInstance().closeCamera(9);
                        }
                        CallState.getInstace().setMyVideoOn(false);
                    }
                }).start();
            }
            ShareHelper.debugLog(logTag, "finishCallScreen" + " before removeBubbleView");
            CallBubbleView.getIntance().removeBubbleView(11);
            ShareHelper.debugLog(logTag, "finishCallScreen" + " after removeBubbleView");
            // From here the callEnded flag makes sdkEventCallBack (except 14), receiverCallBack
            // and onReceivedMessage ignore input.
            CallState.getInstace().setCallEnded(true);
            CallState.getInstace().setCallScreenActive(false);
            CallState.getInstace().setMyVideoOn(false);
            CallUtils.sendBroadCastForRingCallEnd();
            ShareHelper.debugLog(logTag, "finishCallScreen");
            VoiceSdkHelper.resetGainAndEcho();
            unregisterReceiverListener();
            CallNotificationManager.getInstance().stopNotificationService();
            ShareHelper.debugLog(logTag, "finishCallScreen");

            CallSignalManager.getInstance().removeListener(174);
            PacketQueueProcessor.getInstance().removeActionReceiveListener(callActions, this);
            // A Bluetooth headset gets normal audio mode back and SCO turned off.
            if (CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                AudioManager audioManager = CallAudioManager.getInstance().getAudioManager(App.getContext());
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            // Cancels the timeout when the call ends before a 174 reply.
            if (callTimer != null) {
                callTimer.cancel();
                callTimer = null;
            }
            // Hold music is stopped, the ending tone is requested, and stop is called on the tone
            // player, in that order.
            CallTonePlayer.getInstance().stopCallHoldMusic();
            CallTonePlayer.getInstance().playCallEndingTone();
            CallTonePlayer.getInstance().stop();
            CallAudioManager.getInstance().saveCallVolume(App.getContext());
            CallAudioManager.getInstance().resetAudioManager(this);
            VoiceCallEventHandler.getInstance().stopVoiceMedia();
            // Only the event handler's link is cleared; this service's own client fields stay set.
            VoiceCallEventHandler.getInstance().setCallBackListener(null);
            stopSelf();
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "finishCallScreen() " + e.toString());
            stopSelf();
            // On failure the bubble is removed with 12, since the removal with 11 above may not
            // have run.
            CallBubbleView.getIntance().removeBubbleView(12);
        }
    }
}
