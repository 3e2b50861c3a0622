/*
 * Receives every callback from the voice SDK through one shared handler object and routes it
 * either to one-to-one call handling or to live-streaming listeners. Numeric event codes arrive in
 * onSDKEvent, which starts or stops the call's audio player and recorder, shows the incoming call
 * screen, or ends the call before passing the code on to the call listener or the live listener.
 * Most other callbacks are handed unchanged to whichever listener was registered through the
 * setters near the end of the class. Decoded audio and video frames go to the player and
 * renderers, and frame size and orientation are also stored in static fields of CallUtils and
 * LiveUtils for other code to read. Each listener is a plain field that may be null at any moment,
 * so each forward checks for null first and drops the callback when nothing is registered.
 */
package com.lantazo.voicecall;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import app.prefs.ChatSettings;
import channel.overlay.NowPlayingListener;
import actions.PacketQueueProcessor;
import app.gift.AudioBufferWriter;
import app.gift.ContributorListListener;
import app.gift.LiveStreamCallback;
import app.gift.SdkEventListener;
import app.gift.TopViewerListListener;
import app.gift.VideoFrameWriter;
import app.friends.UserHelper;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.ui.activity.LiveEndActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.audio2.AudioStreamPlayer;
import com.lantazo.voicecall.audio2.AudioStreamRecorder;
import com.lantazo.voicecall.audio2.CallTonePlayer;
import com.lantazo.voicecall.audio2.RingtonePlayer;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.render.ImageRendererView;
import com.lantazo.voicecall.render.OpponentOrientationListener;
import com.lantazo.voicecall.services.CallService;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.IVoiceChatEventHandler;
import com.lantazo.voicesdk.ViewerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton adapter between the SDK's IVoiceChatEventHandler interface and the app: it owns the
 * call's AudioStreamPlayer and AudioStreamRecorder and keeps one reference per kind of listener,
 * each replaced by its setter.
 */
public class VoiceCallEventHandler implements IVoiceChatEventHandler {
    public static String TAG = VoiceCallEventHandler.class.getSimpleName();
    /**
     * Receives one-to-one call events, network strength, resolution updates and general call info;
     * null until a call screen registers it.
     */
    private CallEventListener callBackListener;
    private static VoiceCallEventHandler instance = null;
    /**
     * Receives live-stream event codes; retryLiveEndCheck only dispatches to it when it is a
     * LiveEndActivity.
     */
    private SdkEventListener liveCallBackListener;
    /**
     * Created by startCallMedia and cleared by stopVoiceMedia; while null, incoming call audio is
     * dropped.
     */
    private AudioStreamPlayer player;
    private AudioStreamRecorder recorder;
    private ContributorListListener topContributorListener;
    private TopViewerListListener topViewerListener;
    private NowPlayingListener channelVideoChangeListener;
    /**
     * Renderer for one-to-one call video frames; also asked to resize once when the first video
     * frame arrives.
     */
    private ImageRendererView videoListener = null;
    private OpponentOrientationListener orientationListener = null;
    private VideoFrameWriter imageDataListener;
    private AudioBufferWriter audioDataListener;
    private LiveStreamCallback liveInfoListener;
    /**
     * Counts delayed retries in retryLiveEndCheck; reset to 0 each time event 76 arrives.
     */
    private int retryCount;
    /**
     * Created with the instance, so it posts to the Looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();

    /**
     * Private so that instances only come from getInstance.
     */
    private VoiceCallEventHandler() {
    }

    /**
     * If no call listener is registered yet, the calling thread is blocked once for 500 ms to give
     * a screen time to register; if the field is still null after that, the event is dropped. An
     * interrupt during the sleep is only printed and the recheck still runs.
     */
    private void dispatchSdkEvent(int sdkevent) {
        if (callBackListener == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (callBackListener != null) {
            callBackListener.sdkEventCallBack(sdkevent);
        }

    }

    /**
     * Unlike dispatchSdkEvent, this does not wait for a listener; updates arriving with no
     * listener are lost.
     */
    private void dispatchNetworkStrength(int sdkValue) {
        if (callBackListener != null)
            callBackListener.onNetworkStrengthUpdate(sdkValue);
    }

    /**
     * Asks the ActivityManager for the single most recent running task and returns the class name
     * of its top activity.
     */
    private String getTopActivityClassName() {
        ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);

        return tasks.get(0).topActivity.getClassName().toString();
    }

    /**
     * Same wait-once-then-drop pattern as dispatchSdkEvent, but for the live listener.
     */
    private void dispatchLiveEvent(int sdkevent) {
        if (liveCallBackListener == null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (liveCallBackListener != null) {
            liveCallBackListener.sdkEventCallBack(sdkevent);
        }

    }

    /**
     * Lazily creates the single instance on first call; all later callers share it, along with its
     * listeners and audio objects.
     */
    public static VoiceCallEventHandler getInstance() {
        if (instance == null) {
            instance = new VoiceCallEventHandler();
        }
        return instance;
    }

    // Waits (up to a few retries) until the live end screen is on top before notifying it.
    private void retryLiveEndCheck() {
        // Both conditions must hold: the end screen is visible on top and it is the object
        // registered as the live listener, so event 76 goes to that screen only.
        if ((getTopActivityClassName().equalsIgnoreCase(LiveEndActivity.class.getCanonicalName()) && liveCallBackListener instanceof LiveEndActivity)) {
            dispatchLiveEvent(76);
        } else {
            // Otherwise checks again one second later. Trace: the first posted run sees retryCount
            // 0, rechecks, then raises it to 1; the run that sees 5 rechecks and raises it to 6,
            // so the next run stops. That gives six delayed rechecks after the first check, after
            // which event 76 is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (retryCount <= 5) {
                        retryLiveEndCheck();
                        retryCount++;
                    }
                }
            }, 1000);
        }
    }

    /**
     * Called for event 9 once no call helper exists for the current call id; chooses between
     * launching the ringing screen and answering through a screen that is already showing.
     */
    private void startIncomingCallScreen() {
        if (AndroidAppUtils.getCurrentTopActivity(App.getContext()).equals(OutgoingRingCallScreen.class.getCanonicalName())) {
            // don't start the incoming call screen while the outgoing call screen is on top
            return;
        }
        // Read here because the else branch needs it to record that the SDK reported the incoming
        // call.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        // Only launches something when the incoming screen is not already the top activity, so a
        // repeated event 9 does not stack a second screen.
        if (!getTopActivityClassName().equalsIgnoreCase(IncomingRingCallScreen.class.getCanonicalName())) {
            ShareHelper.debugLog(TAG, "startIncomingCallScreen ");
            // Takes a full wake lock before launching so the device screen can come on for the
            // ringing UI.
            CallStarter.getfullWakeLock();
            Intent intent;
            // On Android 10 and later with the app not marked as running, the foreground
            // CallService is started instead of the activity; otherwise the activity is started
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !App.isAppRunning) {
                ShareHelper.debugLog(TAG, "IncomingCallCheck");
                intent = new Intent(App.getContext(), CallService.class);
                ContextCompat.startForegroundService(App.getContext(), intent);
                ShareHelper.debugLog(TAG, "startIncomingCallScreen 1");
            } else {
                intent = new Intent(App.getContext(), IncomingRingCallScreen.class);
                // NEW_TASK is needed because the start comes from the application context;
                // CLEAR_TOP drops any activities above an existing instance of the screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(CallUtils.newActivitySessionKey, true);
                intent.putExtra(CallUtils.callingModeKey, CallProperty.getInstance().getCurrentCallMediaType());
                App.getContext().startActivity(intent);
                ShareHelper.debugLog(TAG, "startIncomingCallScreen 2");
            }
        } else {
            // The incoming screen is already up, so the flag is stored for it to read, and if the
            // user already pressed answer the call is answered here.
            ShareHelper.debugLog(TAG, "startIncomingCallScreen 3");
            preferences.edit().putBoolean(CallUtils.incomingCallFromSdkKey, true).apply();
            if (preferences.getBoolean(CallUtils.alreadyPressedAnswerKey, false)) {
                // Media type 2 answers with mode 2; any other value answers with mode 1.
                if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                    CallSdkCommunicationHelper.answerCall(CallProperty.getInstance().getFriendIdentity(), 2);
                } else {
                    CallSdkCommunicationHelper.answerCall(CallProperty.getInstance().getFriendIdentity(), 1);
                }
            }
        }
    }

    /**
     * Starts two-way call audio. Ring and call tones are stopped first, then stopVoiceMedia clears
     * any old player and recorder, so the null checks that follow always pass and each call builds
     * a fresh recorder (given the call time) and player.
     */
    private void startCallMedia() {
        try {
            RingtonePlayer.getInstance().stopRingtone(0);
            CallTonePlayer.getInstance().stop();
            stopVoiceMedia();
            if (recorder == null) {
                recorder = new AudioStreamRecorder(CallProperty.getInstance().getCallTime());
                recorder.start();
            }
            if (player == null) {
                player = new AudioStreamPlayer(App.getContext());
                player.start();
            }
            // Routes audio over Bluetooth SCO only when a Bluetooth headset is reported as on.
            if (CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().getAudioManager(App.getContext()).startBluetoothSco();
            }
        } catch (Exception e) {
            // Any exception ends the remaining steps and is only logged, so a recorder may be
            // running without a player.
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Decoded call audio goes straight to the player; packetId is not used, and frames arriving
     * while no player exists are discarded.
     */
    @Override
    public void notifyClientMethodWithAudioData(int packetId, short[] dataBuffer, int bufferLength) {
        if (player != null) {
            player.writePlayBuffer(dataBuffer, bufferLength);
        }
    }

    @Override
    public void notifyClientMethodWithPacket(int packetId, byte[] dataBuffer, int bufferLength) {
    }

    @Override
    public void notifyClientMethodWithLiveStreamingAudioData(int packetId, short[] dataBuffer, int bufferLength) {
        // The first live audio frame after LiveUtils.isCameraOn was cleared sets it and sends live
        // event 1011 exactly once; later frames skip this until other code clears the flag.
        if (!LiveUtils.isCameraOn) {
            LiveUtils.isCameraOn = true;
            dispatchLiveEvent(1011);
        }
        // The length given to the writer is the array's own length; bufferLength is not used.
        if ((audioDataListener != null) && (dataBuffer != null)) {
            audioDataListener.writePlayBuffer(dataBuffer, dataBuffer.length);
        }
    }

    @Override
    public void notifyClientMethodWithLiveStreamingVideoData(int packetId, byte[] dataBuffer, int dataBufferLength, int width, int height, int insetHeight, int insetWidth, int orientation) {
        // The first live video frame after LiveUtils.isMuted was cleared sets it and sends live
        // event 1010 once.
        if (!LiveUtils.isMuted) {
            LiveUtils.isMuted = true;
            dispatchLiveEvent(1010);
        }
        // Every frame's size is stored so other code can read the current live stream dimensions.
        LiveUtils.videoWidth = width;
        LiveUtils.videoHeight = height;

        // Inset size is reported only for a positive insetHeight, with a live listener registered,
        // and while a live call is connected by either helper flag.
        if (insetHeight > 0 && liveInfoListener != null && (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() || LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived())) {
            liveInfoListener.insetSize(insetWidth, insetHeight);
        }
        if (imageDataListener != null) {
            imageDataListener.writeImageData(dataBuffer, dataBufferLength, width, height, orientation);
        }
    }

    /**
     * Note the parameter order height, width, which is kept when frames are passed to the
     * renderer.
     */
    @Override
    public void notifyClientMethodWithVideoData(int packetId, byte[] dataBuffer, int dataBufferLength, int height, int width, int orientation) {
        // The orientation listener is notified only when the orientation differs from the value
        // stored in CallUtils.maxVideoBitrate by the previous frame.
        if (orientationListener != null && CallUtils.maxVideoBitrate != orientation) {
            CallUtils.fallbackHeight = height;
            CallUtils.fallbackWidth = width;
            CallUtils.maxVideoBitrate = orientation;
            orientationListener.onOpponentDeviceOrientationChange(orientation);
        }

        // Stored on every frame, whether or not a listener exists, so the next frame compares
        // against this one.
        CallUtils.maxVideoBitrate = orientation;
        // opponent's orientation as a rotation in degrees
        CallUtils.sampleRate = -orientation * 90;

        CallUtils.fallbackHeight = height;
        CallUtils.fallbackWidth = width;

        // The first frame while CallUtils.isVideoCallEnabled is false, and only if this side can
        // receive video, turns video on, sends event 1010 to the call listener and has the
        // renderer resize; later frames skip this until the flag is cleared elsewhere.
        if (!CallUtils.isVideoCallEnabled && CallProperty.getInstance().isAbleToReceiveVideo()) {
            CallUtils.isVideoCallEnabled = true;
            dispatchSdkEvent(1010);

            if (videoListener != null) {
                videoListener.resetViewSizeAccordingToCameraPreviewSize();
            }
        }

        // Frames are rendered whether or not video was just turned on, as long as a renderer is
        // set.
        if (videoListener != null) {
            videoListener.writeImageData(dataBuffer, dataBufferLength, height, width, orientation);
        }
    }

    /**
     * Central switch for SDK event codes: some codes only forward, some change audio or UI state
     * before forwarding, and codes not listed are ignored.
     */
    @Override
    public void onSDKEvent(int eventType) {
        // In every case that both changes media and forwards, the media step runs first, so the
        // listener sees the player and recorder already started or stopped.
        switch (eventType) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 12:
            case 24:
            case 30:
            case 34:
            case 44:
            case 45:
            case 46:
            case 50:
            case 51:
            case 56:
            case 60:
                // Codes in this group reach the call listener unchanged.
                dispatchSdkEvent(eventType);
                break;
            case 14:
            case 33:
            case 59:
            case 61:
                // Codes in this group also release the player and recorder after notifying.
                dispatchSdkEvent(eventType);
                stopVoiceMedia();
                break;
            case 9:
                // Another call is engaged: the incoming call is only recorded in preferences, and
                // it is answered only if the answer button was already pressed; no screen is
                // launched.
                if (CallUtils.isCallEngaged()) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
                    preferences.edit().putBoolean(CallUtils.incomingCallFromSdkKey, true).apply();
                    if (preferences.getBoolean(CallUtils.alreadyPressedAnswerKey, false)) {
                        preferences.edit().putBoolean(CallUtils.incomingCallFromSdkKey, true).apply();
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            CallSdkCommunicationHelper.answerCall(CallProperty.getInstance().getFriendIdentity(), 2);
                        } else {
                            CallSdkCommunicationHelper.answerCall(CallProperty.getInstance().getFriendIdentity(), 1);
                        }
                    }
                    return;
                }
                // Only handles the call when VoiceSdkHelper holds no helper for the current call
                // id; the audio mode returns to MODE_NORMAL and old media stops before the screen
                // appears.
                if (!VoiceSdkHelper.getCallHelperMap().containsKey(CallProperty.getInstance().getCurrentCallId())) {
                    CallAudioManager.getInstance().getAudioManager(App.getContext()).setMode(AudioManager.MODE_NORMAL);
                    stopVoiceMedia();
                    startIncomingCallScreen();
                }
                break;
            case 10:
                // Ringing is marked first; the listener hears about it only if the call has not
                // ended and is not yet connected, and an already ended call is ended at the SDK
                // instead.
                CallState.getInstace().setCallRinging(true);

                if (!CallState.getInstace().isCallEnded()) {
                    if (!CallProperty.getInstance().isConnected()) {
                        dispatchSdkEvent(eventType);
                    }
                } else {
                    VoiceSdkHelper.callEnd(CallState.getInstace().getFriendOrPageIDForCurrentCall(), CallState.getInstace().getFriendFullName(), CallState.getInstace().getCallingMode(),
                            CallProperty.getInstance().getCurrentUserId());
                }
                break;
            case 11:
                // Connection is broadcast in both branches; media starts and listeners are told
                // only if the call is connected and not ended, otherwise the SDK is told to end
                // the call.
                CallUtils.sendBroadCastForRingCallConnected();
                if (CallProperty.getInstance().isConnected() && !CallState.getInstace().isCallEnded()) {
                    startCallMedia();
                    dispatchSdkEvent(eventType);
                } else {
                    VoiceSdkHelper.callEnd(CallState.getInstace().getFriendOrPageIDForCurrentCall(), CallState.getInstace().getFriendFullName(), CallState.getInstace().getCallingMode(),
                            CallProperty.getInstance().getCurrentUserId());
                }
                long now = System.currentTimeMillis() / 1000L;
                break;
            case 13:
                // Logs a missed call with duration 0 and the current time, removes the incoming
                // call notification, then tells the listener.
                CallLogHelper.addMissedCallLog(CallState.getInstace().getCurrentCallId(),
                        CallProperty.getInstance().getFriendIdentity(), CallProperty.getInstance().getFriendFullName(),
                        0, System.currentTimeMillis(), CallProperty.getInstance().getCurrentCallMediaType(), CallProperty.getInstance().getCurrentUserId());
                CallService.stopIncomingCallNotification(true);
                dispatchSdkEvent(eventType);
                break;
            case 15:
            case 54:
                // Starts call audio before notifying.
                startCallMedia();
                dispatchSdkEvent(eventType);
                break;
            case 16:
            case 55:
                // Stops call audio before notifying.
                stopVoiceMedia();
                dispatchSdkEvent(eventType);
                break;
            case 64:
                // Same handling as event 11.
                CallUtils.sendBroadCastForRingCallConnected();
                if (CallProperty.getInstance().isConnected() && !CallState.getInstace().isCallEnded()) {
                    startCallMedia();
                    dispatchSdkEvent(eventType);
                } else {
                    VoiceSdkHelper.callEnd(CallState.getInstace().getFriendOrPageIDForCurrentCall(), CallState.getInstace().getFriendFullName(), CallState.getInstace().getCallingMode(),
                            CallProperty.getInstance().getCurrentUserId());
                }
                break;
            case 67:
            case 69:
            case 78:
            case 81:
            case 86:
            case 89:
            case 93:
                // live call video events: reset to the default stream size before notifying
                LiveUtils.videoWidth = 352;
                LiveUtils.videoHeight = 204;
                // The split type is copied from CallProperty into LiveStreamingHelper before
                // dispatch so the live listener reads the current value.
                LiveStreamingHelper.getInstance().setVideoSplitType(CallProperty.getInstance().getLiveCallVideoSplitStatus());
                dispatchLiveEvent(eventType);
                break;
            case 76:
                // The counter is reset so each event 76 gets a full set of retries.
                retryCount = 0;
                retryLiveEndCheck();
                break;
            case 85:
            case 87:
            case 88:
            case 90:
            case 95:
            case 96:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 106:
            case 118:
            case 120:
            case 134:
            case 135:
            case 136:
            case 137:
            case 140:
            case 141:
                // Codes in this group reach the live listener unchanged.
                dispatchLiveEvent(eventType);
                break;
            default:
                break;
        }

    }

    /**
     * Codes 205, 207 and 208 are saved as the resolution code in ChatSettings and mark video
     * capabilities as received; every code, listed or not, is then passed to the call listener.
     */
    @Override
    public void notifyClientMethodWithVideoNotification(int packetId, int notificationType) {
        if (notificationType == 205
                || notificationType == 207
                || notificationType == 208) {
            ChatSettings.setVideoCapabilitesCalled(true);
            ChatSettings.setResolutionCode(notificationType);
        }

        if (callBackListener != null) {
            callBackListener.onVideoResolutionEventUpdate(notificationType);
        }

    }

    @Override
    public void notifyClientMethodWithAudioPacketData(int packetId, byte[] dataBuffer,
                                                      int dataBufferLength) {

    }

    @Override
    public void notifyClientMethodWithAudioAlarm(int eventType, int[] audioAlarmList, int callId) {
        // Only event type 5 stores the alarm list under the call id and sends call trace info;
        // every event type is then forwarded to the live listener.
        if (eventType == 5) {
            CallUtils.setPrefIntArray(callId, audioAlarmList);
            CallUtils.sendCallTraceInfo(callId, audioAlarmList);
        }
        if (liveInfoListener != null) {
            liveInfoListener.notifyClientMethodWithAudioAlarm(eventType, audioAlarmList, callId);
        }
    }

    @Override
    public void onServerNotification(String packet) {
        if (liveInfoListener != null)
            liveInfoListener.onServerNotification(packet);
    }

    @Override
    public void onGeneralCallInfoPacketEvent(long userId, long streamingId, int count, String message) {
        // A count of 2 goes to PacketQueueProcessor under id 6035 instead of the call listener;
        // string concatenation turns a null message into "null" there.
        if (count == 2) {
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(6035, "" + message);

        } else {
            if (callBackListener != null)
                callBackListener.generalInformation(userId, streamingId, count, message);
        }
    }

    @Override
    public void onNowPlayingMedia(long channelId, String mediaUrl, String title, int mediaType) {
        if (channelVideoChangeListener != null) {
            channelVideoChangeListener.onNowPlayingMedia(channelId, mediaUrl, title, mediaType);
        }
    }

    /**
     * This and the live callbacks below are handed unchanged to the live listener when one is set,
     * and dropped otherwise.
     */
    @Override
    public void onGeneralEncryptedPacket(long userID, String message) {
        if (liveInfoListener != null) {
            liveInfoListener.onGeneralEncryptedPacket(userID, message);
        }
    }

    @Override
    public void onPublisherStatus(long publisherID, int publisherState, int publisherRank, int level, int star, int countryId, int rating, long streamingId, String name, int viewerCount, int callType) {
        if (liveInfoListener != null) {
            liveInfoListener.onPublisherStatus(publisherID, publisherState, publisherRank, level, star, countryId, rating, streamingId, name, viewerCount, callType);
        }
    }

    @Override
    public void onPublisherLiveStatus(long rbtAccountId, int liveStatus) {
        if (liveInfoListener != null) {
            liveInfoListener.onPublisherLiveStatus(rbtAccountId, liveStatus);
        }
    }

    /**
     * Answers a viewer info request from the SDK with the owner's profile and live-streaming
     * state; nothing is forwarded to a listener.
     */
    @Override
    public void onViewerInfoRequest(long userId, long friendId) {
        // The two branches differ only in the id sent: the channel id while a channel is running,
        // otherwise the stream id.
        if (LiveStreamingHelper.getInstance().isChannelRunning()) {
            com.lantazo.live.utils.VoiceSdkHelper.sendViewerInfo(friendId, userId, UserHelper.getInstance(App.getContext()).getOwnerFullName(),
                    UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getLiveMediaType(),
                    LiveStreamingHelper.getInstance().getChannelId(), ServerUrls.getAuthServerIp(), ServerUrls.getComPort(),
                    8,
                    UserHelper.getInstance(App.getContext()).getUserTableId(),
                    LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                    (LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 0 : 1),
                    LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                    LiveStreamingHelper.getInstance().getViewerOwnStar(),
                    LiveStreamingHelper.getInstance().getWeight(),
                    LiveStreamingHelper.getInstance().getViewerType(),
                    (float) LiveStreamingHelper.getInstance().getGoldCoinByPublisher(),
                    0);
        } else {
            // The blocked flag is sent inverted: 0 when the viewer is blocked by the publisher, 1
            // otherwise.
            com.lantazo.live.utils.VoiceSdkHelper.sendViewerInfo(friendId, userId, UserHelper.getInstance(App.getContext()).getOwnerFullName(),
                    UserHelper.getInstance(App.getContext()).getOwnerProfile().getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getLiveMediaType(),
                    LiveStreamingHelper.getInstance().getStreamId(), ServerUrls.getAuthServerIp(), ServerUrls.getComPort(),
                    8,
                    UserHelper.getInstance(App.getContext()).getUserTableId(),
                    LiveStreamingHelper.getInstance().getCoinGiftedbypublisher(),
                    (LiveStreamingHelper.getInstance().isViewerBlockbyPublisher() ? 0 : 1),
                    LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                    LiveStreamingHelper.getInstance().getViewerOwnStar(),
                    LiveStreamingHelper.getInstance().getWeight(),
                    LiveStreamingHelper.getInstance().getViewerType(),
                    (float) LiveStreamingHelper.getInstance().getGoldCoinByPublisher(),
                    0);
        }


    }

    @Override
    public void onViewerUnregisterConfirmation(long userId, String friendFullName, boolean isPublisher) {
        if (liveInfoListener != null) {
            liveInfoListener.onViewerUnregisterConfirmation(userId, friendFullName, isPublisher);
        }
    }

    @Override
    public void onActionFailed(long userID, int actionID, String reason) {
        if (liveInfoListener != null) {
            liveInfoListener.onActionFailed(userID, actionID, reason);
        }
    }

    @Override
    public void onViewerRegisterSuccessful(long userId, int viewerStatus) {
        if (liveInfoListener != null) {
            liveInfoListener.onViewerRegisterSuccessful(userId, viewerStatus);
        }
    }

    @Override
    public void onViewerRegisterFailure(long reason) {
        if (liveInfoListener != null) {
            liveInfoListener.onViewerRegisterFailure(reason);
        }
    }

    @Override
    public void onIncomingLiveCall(long friendUserId, long liveStreamId, int isVideoCall, String friendName, String profileUrl) {
        if (liveInfoListener != null) {
            liveInfoListener.onIncomingLiveCall(friendUserId, liveStreamId, isVideoCall, friendName, profileUrl);
        }

    }

    @Override
    public void onLiveCallConnectedStatus(long friendUserId, long liveStreamId, int isVideoCall, String friendFullName, String profileUrl, int status, long streamIdPublisher, int watching) {
        if (liveInfoListener != null) {
            liveInfoListener.onLiveCallConnectedStatus(friendUserId, liveStreamId, isVideoCall, friendFullName, profileUrl, status, streamIdPublisher, watching);
        }
    }

    @Override
    public void onLiveGift(long friendUserID, long userId, String friendFullName, String friendProfileUrl,
                           int giftID, int giftCount, long googleReceipt, String giftName, int coin, int level, boolean myContribution) {
        if (liveInfoListener != null) {
            liveInfoListener.onLiveGift(friendUserID, userId, friendFullName, friendProfileUrl, giftID, giftCount, googleReceipt, giftName, coin, level, myContribution);
        }
    }

    @Override
    public void onCallChargeForLiveCall(long callChargeGold, long callChargeCoin, int wattingSec) {
        if (liveInfoListener != null) {
            liveInfoListener.onCallChargeForLiveCall(callChargeGold, callChargeCoin, wattingSec);
        }
    }

    @Override
    public void onLiveCoinGift(long friendUserId, long userId, String friendFullName, String profileUrl, int orginGold, int currentGold, int giftCount, long googleReceipt, String giftName, float weight, int isMilestone, boolean isOwnGiftPacket) {
        ShareHelper.debugLog(TAG, "onLiveCoinGift: ");
        if (liveInfoListener != null) {
            liveInfoListener.onLiveCoinGift(friendUserId, userId, friendFullName, profileUrl, orginGold, currentGold, giftCount, googleReceipt, giftName, weight, isMilestone, isOwnGiftPacket);
        }
    }

    @Override
    public void onPopUpInfoResponse(long channelID, int showPopup, String message) {
        if (liveInfoListener != null) {
            liveInfoListener.onPopUpInfoResponse(channelID, showPopup, message);
        }
    }

    @Override
    public void onViewerUnregister(long publisherId, long viewerId, int reason) {
        if (liveInfoListener != null) {
            liveInfoListener.onViewerUnregister(publisherId, viewerId, reason);
        }
    }

    @Override
    public void onLiveViewerBlocked(long publisherId, long viewerId, String viewerName, String viewerProfileUrl, int range, int viewerLevel, long blockedTime, String reason) {
        if (liveInfoListener != null) {
            liveInfoListener.onLiveViewerBlocked(publisherId, viewerId, viewerName, viewerProfileUrl, range, viewerLevel, blockedTime, reason);
        }
    }

    @Override
    public void onMediaStreamDataPlayTime(String channelID, long streamStartTime) {
        if (liveInfoListener != null) {
            liveInfoListener.onMediaStreamDataPlayTime(channelID, streamStartTime);
        }
    }

    @Override
    public void onTopLevelAndStarViewerCountUpdate(long userId, int starCount, long streamingId, String fullName, String imageUrl, int levelViewerCount, int starViewerCount, int totalViewerCount, int totalCoinGift, ArrayList<ViewerDTO> list, int topLevel, int topStar) {
        if (liveInfoListener != null) {
            liveInfoListener.onTopLevelAndStarViewerCountUpdate(userId, starCount, streamingId, fullName, imageUrl, levelViewerCount, starViewerCount, totalViewerCount, totalCoinGift, list, topLevel, topStar);
        }
    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(long channelId, ArrayList<ViewerDTO> starTopViewerDTOList, int levelTopViewerList) {
        if (liveInfoListener != null) {
            liveInfoListener.onTopLevelAndStarViewerListUpdate(channelId, starTopViewerDTOList, levelTopViewerList);
        }
    }

    /**
     * Logged at error level, and only when a contributor listener exists.
     */
    @Override
    public void onTopContributorsByCoinType(long publisherId, int coinType, ArrayList<ViewerDTO> topContributorDTOList, boolean isOwnList) {
        if (topContributorListener != null) {
            ShareHelper.errorLog(TAG, "Publisher ID: " + publisherId + " Coin Type: " + coinType);
            topContributorListener.onTopContributorsByCoinType(publisherId, coinType, topContributorDTOList, isOwnList);
        }
    }

    @Override
    public void onLiveInfoMessage(long callID, long friendId, String message, int axisLow, int axisHigh, int majic, String ringScene, int badge) {
        if (liveInfoListener != null) {
            liveInfoListener.onLiveInfoMessage(callID, friendId, message, axisLow, axisHigh, majic, ringScene, badge);
        }
    }

    @Override
    public void onNetworkStrengthUpdate(int strength) {
        dispatchNetworkStrength(strength);
    }

    /**
     * Only the lic audio totals and the video totals are stored; upAudioCall and downAudioCall are
     * not used.
     */
    @Override
    public void onNetworkUsage(long upAudioCall, long downAudioCall, long upAudioLic, long downAudioLic, long upVideo, long downVideo) {
        // Failures from the counters are logged and swallowed so an SDK callback never throws.
        try {
            NetworkUsageCounter.setSentVoiceCallByte(upAudioLic);
            NetworkUsageCounter.setReceiveVoiceCallByte(downAudioLic);
            NetworkUsageCounter.setSentVideoCallByte(upVideo);
            NetworkUsageCounter.setReceiveVideoCallByte(downVideo);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Sorts byte counts by dataSource: 4 is stored as publisher or viewer live usage, 2 as channel
     * usage, and any other value is ignored.
     */
    @Override
    public void onLiveNetworkUsage(long upAudioCall, int dataSource, long bytesSent, long bytesRecievd) {
        try {
            if (dataSource == 4) {
                // Only a publisher also stores the totals on LiveStreamingHelper.
                if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    LiveStreamingHelper.getInstance().setTotalDataSent(bytesSent);
                    LiveStreamingHelper.getInstance().setTotalDataReceive(bytesRecievd);
                    NetworkUsageCounter.setLivePublisherDataSent(bytesSent);
                    NetworkUsageCounter.setLivePublisherDataReceive(bytesRecievd);
                } else {
                    NetworkUsageCounter.setLiveViewerDataSent(bytesSent);
                    NetworkUsageCounter.setLiveViewerDataReceive(bytesRecievd);
                }

            } else if (dataSource == 2) {
                NetworkUsageCounter.setChannelDataSent(bytesSent);
                NetworkUsageCounter.setChannelDataReceive(bytesRecievd);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onInviteFromAdmin(long publisherId, long adminId, int adminType, String adminFullName, String adminProfileUrl, long channelId, String channelImageUrl, String message, int inviteType) {
        if (liveInfoListener != null) {
            liveInfoListener.onInviteFromAdmin(publisherId, adminId, adminType, adminFullName, adminProfileUrl, channelId, channelImageUrl, message, inviteType);
        }
    }

    @Override
    public void onPublisherUnregister(long friendId, int reason, int onFriendList, int streamingId, long channelId) {
        if (liveInfoListener != null) {
            liveInfoListener.onPublisherUnregister(friendId, reason, onFriendList, streamingId, channelId);
        }
    }

    @Override
    public void onTopViewerListUpdate(long streamingId, ArrayList<ViewerDTO> topViewerList) {
        if (topViewerListener != null) {
            topViewerListener.onTopViewerListUpdate(streamingId, topViewerList);
        }
    }

    @Override
    public void onViewerVoteToPublisher(long publisherId, long viewerId, String viewerName, String viewerProfileUrl, int viewerCount, int viewerLevel, int viewerStar, int viewerType, int ownStar) {
        if (liveInfoListener != null) {
            liveInfoListener.onViewerVoteToPublisher(publisherId, viewerId, viewerName, viewerProfileUrl, viewerCount, viewerLevel, viewerStar, viewerType, ownStar);
        }
    }

    @Override
    public void onPublisherNotAvailable(long userId) {
        if (liveInfoListener != null) {
            liveInfoListener.onPublisherNotAvailable(userId);
        }
    }

    @Override
    public void onPublisherAdminListUpdate(long publisherId, ArrayList<ViewerDTO> adminList, boolean isOwnList) {
        if (liveInfoListener != null) {
            liveInfoListener.onPublisherAdminListUpdate(publisherId, adminList, isOwnList);
        }
    }

    @Override
    public void onLiveStreamingNoStreamData(long channelID) {
        if (liveInfoListener != null) {
            liveInfoListener.onLiveStreamingNoStreamData(channelID);
        }
    }

    /**
     * heatingIntervalTime is received but not passed to the listener.
     */
    @Override
    public void onReceivingPublisherSummary(long channelID, int goldCoin, int normalCoin, int viewerCount, int starCount, int level, int danmakuSpeed, int callDuration, int heatLevel, float heatValue, float heatingIntervalTime) {
        if (liveInfoListener != null) {
            liveInfoListener.onReceivingPublisherSummary(channelID, goldCoin, normalCoin, viewerCount, starCount, level, danmakuSpeed, callDuration, heatLevel, heatValue);
        }
    }

    /**
     * isOwnList is not passed to the listener.
     */
    @Override
    public void onTopContributorListUpdate(long publisherId, ArrayList<ViewerDTO> topViewerList, boolean isOwnList) {
        if (topContributorListener != null) {
            topContributorListener.onTopContributorListUpdate(publisherId, topViewerList);
        }
    }

    /**
     * isOwnList is not passed here either.
     */
    @Override
    public void onEventTopContributorListUpdate(long eventid, ArrayList<ViewerDTO> topViewerList, boolean isOwnList) {
        if (topContributorListener != null) {
            topContributorListener.onEventTopContributorListUpdate(eventid, topViewerList);
        }
    }

    @Override
    public void onDonationCollectionListUpdate(long publisherId, ArrayList<ViewerDTO> mooniList) {
        if (topContributorListener != null) {
            topContributorListener.onDonationCollectionListUpdate(publisherId, mooniList);
        }
    }

    /**
     * Pauses and resumes the current player in place; does nothing when no call audio is running.
     */
    public void restartPlayer() {
        if (player != null) {
            player.pausePlayer();
            player.resumePlayer();
        }
    }

    /**
     * Each setter below replaces the single listener of its kind; passing null stops that kind of
     * forwarding.
     */
    public void setAudioDataReceiveCallback(AudioBufferWriter audioDataReceiveCallback) {
        this.audioDataListener = audioDataReceiveCallback;
    }

    public void setCallBackListener(CallEventListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setChannelVideoChangeListener(NowPlayingListener channelVideoChangeListener) {
        this.channelVideoChangeListener = channelVideoChangeListener;
    }

    public void setImageDataReceiveCallback(VideoFrameWriter imageDataReceiveCallback) {
        this.imageDataListener = imageDataReceiveCallback;
    }

    /**
     * Also the object that retryLiveEndCheck compares against LiveEndActivity.
     */
    public void setLiveCallBackListener(SdkEventListener sdkEventCallBack) {
        this.liveCallBackListener = sdkEventCallBack;
    }

    public void setLiveInfoUpdateCallback(LiveStreamCallback liveInfoListener) {
        this.liveInfoListener = liveInfoListener;
    }

    public void setOpponentDeviceOrientationChangeListener(OpponentOrientationListener orientationListener) {
        this.orientationListener = orientationListener;
    }

    /**
     * callPreferenceResolution is not stored or used.
     */
    public void setVideoListener(ImageRendererView videoCallback, int callPreferenceResolution) {
        this.videoListener = videoCallback;
    }

    public void settopContributorCallBack(ContributorListListener topContributorListener) {
        this.topContributorListener = topContributorListener;
    }

    public void settopViewersCallBack(TopViewerListListener topViewerListener) {
        this.topViewerListener = topViewerListener;
    }

    /**
     * Stops and clears both audio objects, so later audio frames are dropped and the next
     * startCallMedia builds new ones; safe to call repeatedly since each object is checked for
     * null.
     */
    public void stopVoiceMedia() {
        if (player != null) {
            player.stopPlayer();
            player = null;
        }
        if (recorder != null) {
            recorder.stopRecorder();
            recorder = null;
        }
    }
}
