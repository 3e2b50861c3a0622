/*
 * Runs the full-screen incoming-call flow and then the in-call screen: ringing with answer, reject
 * and quick-busy-message controls, then mute, speaker, video, camera switching and a floating
 * bubble when the user leaves. State is shared through the CallState and CallProperty singletons
 * and static CallUtils flags, so a later instance (newActivitySession false) can rebuild the same
 * layout. onCreate must run setupCall's fixed sequence: intent extras, profile, service start and
 * bind, views, rotation observer, audio routing, permissions. After that, SDK events
 * (sdkEventCallBack, generalInformation), receiver events (receiverCallBack) and user input drive
 * the screen. Every exit path goes through finishCallScreen, which runs its teardown once and
 * closes the activity after a one-second delay.
 */
package com.lantazo.voicecall;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.mediaplayer.FloatWindowPermissionHelper;
import com.lantazo.messenger.chatlog.ChatCounterStore;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.adapter.CustomMessageAdapter;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.audio2.RingtonePlayer;
import com.lantazo.voicecall.bubble.CallBubbleView;
import com.lantazo.voicecall.bubble.CallOverlayController;
import com.lantazo.voicecall.customview.RingDragView;
import com.lantazo.voicecall.customview.ShimmerAnimator;
import com.lantazo.voicecall.customview.ShimmerFrameLayout;
import com.lantazo.voicecall.customview.ShimmerTextView;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.receiver.ProximitySensorProcessor;
import com.lantazo.voicecall.render.CameraManager;
import com.lantazo.voicecall.render.ImageRendererView;
import com.lantazo.voicecall.render.OpponentOrientationListener;
import com.lantazo.voicecall.services.CallService;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.ApiStatus;
import com.lantazo.voicesdk.CallProperty;

import app.prefs.ChatSettings;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.friends.UserHelper;

import org.json.JSONObject;

/**
 * Implements click, touch, service-connection, opponent-orientation, call-event, receiver and
 * camera-error callbacks itself, so one instance is registered with each source and every callback
 * reads the same fields.
 */
public class IncomingRingCallScreen extends LocalizedActivity implements DialogUtils.PermissionListener, View.OnClickListener, ServiceConnection, View.OnTouchListener, OpponentOrientationListener, CallEventListener, CallReceiverHub.ReceiverListener, CameraErrorListener {
    /**
     * Self reference set in onCreate before setupCall, because initScreenMetrics calls
     * activity.getSystemService; finishCallScreen sets it to null after finish().
     */
    public IncomingRingCallScreen activity;
    public String logTag = "IncomingRingCallScreen";
    /**
     * Stays null until onServiceConnected runs, so every use (stopping vibration) checks for null
     * first.
     */
    RingIncomingCallService callService;
    private TextView callerNameText;
    private ImageView rejectOrReceiveButton;
    private TextView callHoldText;
    private TextView networkQualityText, networkQualityLandscapeText, networkText, networkTextLandscape, chargeMessageText;
    private FrameLayout callScreenParent;
    private LinearLayout bottomOverlayLayout, topOverlayLayout, dragViewContainer, networkQualityLayout, networkQualityLandscapeLayout;
    private ImageView minimizeButton, switchToChatButton, muteButton, switchCameraButton;
    private ImageView loudSpeakerButton, videoButton, rejectLandscapeButton;
    private ImageView rejectButton, answerButton, quickChatButton;
    private TableRow callingStateRow;
    private TextView notificationCounter;
    private Animation clickAnimation;
    /**
     * Compared with the which argument of the camera-on dialog; -1 is the value
     * DialogInterface.BUTTON_POSITIVE reports for the positive button.
     */
    private int positiveButton = -1;
    private int displayWidth, displayHeight;
    private ShimmerTextView incomingCallText;
    private ShimmerAnimator textAnimator;
    private LinearLayout topOverlayFirstRow, blackBackgroundLayout, topOverlayView, bottomOverlayView;
    /**
     * Passed to CallOverlayController when overlays are shown or hidden; set back to true whenever
     * the layout falls back to voice or the camera is restarted.
     */
    private boolean overlayVisible = true;
    private Chronometer callTimer;
    private ImageView incomingAnimationView, callIdImage, gainSettingsIcon;
    private ImageView profilePhoto;
    private Intent launchIntent;
    private long friendIdentity;
    private long callId;
    /**
     * Set once the voice-only slider passes its threshold; after that startOwnVideo returns at
     * once and the slider does not snap back on release.
     */
    private boolean voiceAnswerStarted = false;
    private boolean forceVoiceMode = false;
    /**
     * Starts as this activity and is set to null after a successful unbind; doUnbindService checks
     * it to avoid a second unbind.
     */
    private ServiceConnection serviceConnection = this;
    private AnimationDrawable incomingAnimation;
    /**
     * Read from the launch intent. True means a fresh ringing session, so shared call state is
     * reset; false means the call already exists and the layout is rebuilt from CallState.
     */
    private boolean newActivitySession = false;
    private Profile friendProfile;
    private Handler handler;
    private boolean callEndedByUser = false; // true when user ended call either by clicking on END button or on Quick busy message button
    private String friendName = "";
    private CustomMessageAdapter quickBusyHelper;
    private RingDragView dragView;

    /**
     * Time of the last ACTION_DOWN on the small video frame; dragVideoView subtracts it on release
     * to tell a tap from a drag.
     */
    long touchDownTime = 0;
    long touchDuration = 0;
    private int statusBarHeight = 0;
    /**
     * Set true only by a touch shorter than 150 ms, and reset on each ACTION_DOWN; swapVideoViews
     * does nothing unless it is true.
     */
    boolean dragged = false;
    /**
     * Distance between the finger and the frame's left and top margins at touch-down, so the frame
     * moves with the finger instead of jumping its corner to it.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    private ContentObserver rotationObserver;
    private FrameLayout smallVideoLayout;
    private FrameLayout largeVideoLayout;
    /**
     * Set when a camera permission dialog is opened; onPause consumes it so the pause the dialog
     * causes is not recorded in CallState.
     */
    private boolean cameraPermissionRequested = false;
    /**
     * Set together with the flag above; onUserLeaveHint consumes it so the permission dialog does
     * not trigger the floating bubble.
     */
    private boolean cameraPermissionPending = false;
    private ImageRendererView frontCameraView = null;
    private ImageRendererView remoteCameraView = null;

    private ImageRendererView backCameraView = null;
    private ImageRendererView activeCameraView = null; // this view can be front or back camera view
    private RelativeLayout videoContainer;
    /**
     * Double-tap state for the large video frame: a first tap sets tapPending and lastTapTime, and
     * doubleTapHandled stops the delayed overlay toggle when a second tap arrives.
     */
    private boolean doubleTapHandled;
    private long lastTapTime = 0;
    private boolean tapPending = false;

    /**
     * Sixty-second unanswered-call timeout; set to null after cancel so cancelCountDown can run
     * more than once.
     */
    private CountDownTimer timeoutTimer = null;
    private AlertDialog audioGainDialog = null;
    /**
     * Blocks a second switchCamera until the posted switch has run and the views have been
     * reattached.
     */
    boolean cameraSwitching = false;
    private Dialog permissionDialog;
    private RelativeLayout shimmerHolder;
    private ShimmerFrameLayout answerWithVoiceContainer;
    private ImageView answerWithVoiceButton;
    private TextView answerWithVoiceText;
    /**
     * True while the own camera view fills the large frame. It decides which view swapVideoViews
     * and the resize paths move, and whether the own view must be swapped back before it is
     * removed.
     */
    private boolean ownCameraLarge = false;
    private double goldCoins = 0;
    private float screenDensity;
    private int screenWidthPx;
    /**
     * Horizontal offset in px subtracted from the finger position on the voice-only slider;
     * initScreenMetrics and the slider release both reset it to 75 dp.
     */
    private int answerDragOffset;
    /**
     * Used by isVideoActionAllowed to ignore video toggles that come within about two whole
     * seconds of the last accepted one.
     */
    private long currentClickTime, clickInterval, lastClickTime;

    /**
     * Marks a video call answered as voice only; restoreCallState then clears own video instead of
     * showing the video button as on.
     */
    private boolean voiceOnlyAnswered;
    /**
     * Guards closeCamera2 so a second close request is dropped while a worker thread is still
     * closing the camera.
     */
    private boolean cameraClosing = false;

    /**
     * Called on SDK event 11. It reports the current microphone and camera state to the SDK and
     * restarts the timer if the screen was opened from a push. For a video call it restores the
     * video button and turns on the speaker.
     */
    private void restoreCallState() {
        // The microphone flag is the inverse of mute, so a muted call reports the microphone as
        // off.
        CallSdkCommunicationHelper.notifyMicroPhoneMode(CallProperty.getInstance().getSessionId(),
                !CallAudioManager.getInstance().isMute());
        CallSdkCommunicationHelper.notifyCameraMode(CallProperty.getInstance().getSessionId(),
                CallState.getInstace().isMyVideoOn());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Orientation follows the sensor only while the system auto-rotate setting is on;
        // otherwise the portrait lock from onCreate stays.
        if (isAutoRotateEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The callHoldText setup here only prepares its text and colour while hiding it; the
        // running timer is what the user sees.
        if (pref.getBoolean(CallUtils.callScreenOpenFromPushKey, false)) {
            setViewVisible(callHoldText, false);
            callHoldText.setTextColor(getResources().getColor(R.color.rng_gray));
            callHoldText.setText(getString(R.string.callHold));
            setViewVisible(callTimer, true);
            // A stored base of 0 means no timer yet, so the base becomes now and the chronometer
            // shows 00:00. Otherwise the stored base (saved on every tick) is reused, so a
            // reopened screen continues counting from the original start.
            if (CallState.getInstace().getChronometerTime() == 0) {
                callTimer.setBase(SystemClock.elapsedRealtime() + CallState.getInstace().getChronometerTime());
            } else {
                callTimer.setBase((CallState.getInstace().getChronometerTime()));
            }
            callTimer.start();
        }

        // Media type 2 is treated as a video call everywhere in this class unless forceVoiceMode
        // is set.
        if (CallProperty.getInstance().getCurrentCallMediaType() == 2 && !forceVoiceMode) {
            if (!voiceOnlyAnswered) {
                CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
            } else {
                CallState.getInstace().setMyVideoOn(false);
            }
            // The speaker is forced on only when neither a wired nor a Bluetooth headset is
            // connected, so audio stays on the headset.
            if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, true, 11);
            }
        }
    }

    /**
     * Declines or ends the call as busy. It logs the call with duration 0, sends busy to the
     * friend, shows a blinking end message, then finishes with code 3.
     */
    private void rejectCall() {
        ShareHelper.debugLog(logTag, "rejectCall");
        CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(),
                CallProperty.getInstance().getFriendIdentity(), friendName, 0,
                CallProperty.getInstance().getCurrentCallMediaType(),
                "IncomingRingCallScreen.rejectCall", callId);

        CallSdkCommunicationHelper.busyVoiceCall(CallProperty.getInstance().getFriendIdentity());
        // A visible timer means the call was already connected, so the end message replaces the
        // timer; otherwise it replaces the incoming-call text.
        if (callTimer.getVisibility() == View.VISIBLE) {
            setViewVisible(callTimer, false);
            setViewVisible(callHoldText, true);

            showText(callHoldText, getResources().getString(R.string.call_end));
            blinkText(textAnimator, callHoldText);
        } else {
            showText(incomingCallText, getResources().getString(R.string.call_end));
            blinkText(textAnimator, incomingCallText);
        }
        finishCallScreen(3);
    }

    /**
     * Stops pending looper work on all three renderer views; finishCallScreen calls it after the
     * camera callback and remote listener are detached.
     */
    private void stopCallbacks() {
        frontCameraView.removeLooperAndRunnableCallBack();
        backCameraView.removeLooperAndRunnableCallBack();
        remoteCameraView.removeLooperAndRunnableCallBack();
    }

    /**
     * Picks the speaker route from connection state, session freshness and own video. Connected
     * and fresh: speaker on for video (unless a headset is connected), otherwise the saved state.
     * Connected and not fresh: the saved state. Not connected: speaker off, except with own video
     * on and a headset present, where nothing changes.
     */
    private void updateLoudSpeaker() {
        if (CallProperty.getInstance().isConnected()) {
            if (newActivitySession) {
                if (CallState.getInstace().isMyVideoOn()) {
                    if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                            && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                        CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, true, 3);
                    }
                } else {
                    CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, CallState.getInstace().isLoudSpeakerOn(), 14);
                }

            } else if (CallState.getInstace().isLoudSpeakerOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, true, 1);
            } else {
                CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, false, 2);
            }
        } else if (CallState.getInstace().isMyVideoOn()) {
            if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, false, 3);
            }
        } else {
            CallAudioManager.getInstance().setLoudSpeaker(IncomingRingCallScreen.this, loudSpeakerButton, false, 14);
        }
    }

    /**
     * Called on configuration change. It swaps the stored display width and height so
     * dragVideoView clamps against the new orientation, and clears the margins so a dragged
     * thumbnail returns to its start corner.
     */
    private void resetSmallVideoLayout() {
        int temp = displayWidth;
        displayWidth = displayHeight;
        displayHeight = temp;
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) smallVideoLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.leftMargin = 0;
        lp.rightMargin = 0;
        lp.bottomMargin = 0;
        smallVideoLayout.setLayoutParams(lp);
    }

    /**
     * Runs on the UI thread after CameraManager.switchCamera. It replaces the own view in
     * whichever frame holds it with the view that matches the new camera id, keeping the old
     * layout params and z-order role.
     */
    private void resetViewAfterSwitchCamera() {
        // While a ring call is active the back camera must use renderer type 9; a back view of
        // another type is rebuilt before it is placed.
        if (CallUtils.isRingCallActive && CameraManager.getInstance().getCurrentCameraId() == 0 && backCameraView.getCameraType() != 9) {
            backCameraView = null;
            backCameraView = new ImageRendererView(this, 9);
        }


        // Saved before the old view is removed so the new view takes the same size and position in
        // the frame.
        ViewGroup.LayoutParams params = activeCameraView.getLayoutParams();
        // In the large frame the view is not a media overlay; in the small frame it is, so the
        // thumbnail draws above the full-screen video.
        if (ownCameraLarge) {
            largeVideoLayout.removeView(activeCameraView);

            if (CameraManager.getInstance().getCurrentCameraId() == 0) {
                activeCameraView = backCameraView;
            } else {
                activeCameraView = frontCameraView;
            }

            activeCameraView.setLayoutParams(params);
            largeVideoLayout.addView(activeCameraView);
            activeCameraView.setZOrderMediaOverlay(false);
        } else {
            smallVideoLayout.removeView(activeCameraView);
            activeCameraView.setZOrderMediaOverlay(false);

            if (CameraManager.getInstance().getCurrentCameraId() == 0) {
                activeCameraView = backCameraView;
            } else {
                activeCameraView = frontCameraView;
            }
            activeCameraView.setLayoutParams(params);
            smallVideoLayout.addView(activeCameraView);
            activeCameraView.setZOrderMediaOverlay(true);
        }
        // The camera callback must point at the newly placed view, or frames would keep going to
        // the detached one.
        CameraManager.getInstance().cameraCallBack(activeCameraView, this);
        ShareHelper.debugLog(logTag, "resetViewAfterSwitchCamera Complete");
        updateDisplayRotation();
    }

    /**
     * With no crop image URL the friend's chat background is shown; otherwise Glide loads the URL
     * with the same white background as placeholder and error image.
     */
    private void loadProfileImage() {
        if (TextUtils.isEmpty(friendProfile.getProfileImageCropWithProperCheck())) {
            String bg = ChatSettings.getChatBg(friendIdentity);
            ChatUtils.setImageWithAnimWithBitmap(profilePhoto, bg, R.drawable.select_chat_background_white);
        } else {

            String url = friendProfile.getProfileImageCropWithProperCheck();

            DrawableTypeRequest<String> requestBuilder = Glide.with(App.getContext()).load(url);
            requestBuilder.error(R.drawable.select_chat_background_white);
            requestBuilder.placeholder(R.drawable.select_chat_background_white);
            // SOURCE caches the original downloaded data on disk, so later loads of the same URL
            // do not download it again.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            requestBuilder.into(profilePhoto);
        }
    }

    /**
     * Needs friendProfile from loadFriendProfile and the views from initViews; it also stores the
     * name that rejectCall, endCall and the quick-busy dialog use.
     */
    private void setCallScreenData() {
        ShareHelper.debugLog(logTag, "setCallScreenData");
        callerNameText.setText(friendProfile.getFullName());
        friendName = friendProfile.getFullName();
        loadProfileImage();
    }

    /**
     * Maps display rotation to the shared orientation codes. ROTATION_90 sets device 3 with camera
     * 1 for camera id 0 or 3 for any other id; ROTATION_270 sets device 1 with camera 3 or 1; any
     * other rotation sets both to 0. Back and front cameras therefore get opposite codes in
     * landscape.
     */
    private void updateDisplayRotation() {
        int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getRotation();

        switch (rotation) {
            case Surface.ROTATION_90:
                CallUtils.deviceOrientation = 3;
                if (CameraManager.getInstance().getCurrentCameraId() == 0) {
                    CallUtils.cameraOrientation = 1;
                } else {
                    CallUtils.cameraOrientation = 3;
                }
                break;
            case Surface.ROTATION_270:
                CallUtils.deviceOrientation = 1;
                if (CameraManager.getInstance().getCurrentCameraId() == 0) {
                    CallUtils.cameraOrientation = 3;
                } else {
                    CallUtils.cameraOrientation = 1;
                }
                break;
            default:
                CallUtils.deviceOrientation = 0;
                CallUtils.cameraOrientation = 0;
        }
    }

    /**
     * Null-safe: a missing view is skipped, and a present one is made visible before its text is
     * set.
     */
    private void showText(TextView textView, String text) {
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * Null-safe; hiding uses GONE, so a hidden view takes no layout space.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only a fresh session starts the service; an existing call already has it running, so it is
     * just bound again.
     */
    private void startCallService() {
        ShareHelper.debugLog(logTag, "startCallService");
        if (newActivitySession) {
            startForegroundCallService();
        }
        bindCallService();
    }

    /**
     * Re-read from the view each time, because stopIncomingCallAnimation sets the reference to
     * null; runs on every window focus gain.
     */
    private void startIncomingCallAnimation() {
        ShareHelper.debugLog(logTag, "startIncomingCallAnimation");
        incomingAnimation = (AnimationDrawable) incomingAnimationView.getDrawable();
        incomingAnimation.start();
        // Below API 19 the drawable is also made visible with restart set, which starts it again
        // from the first frame.
        if (AppUtils.getApiLevel() < 19) {
            incomingAnimation.setVisible(true, true);
        }
    }

    /**
     * Turns on own video during a connected call: shows the video container, makes the overlays
     * transparent, starts the camera and tells the SDK.
     */
    private void startOwnVideo() {
        if (voiceAnswerStarted)//if the user answers the call with voice only, then the user shall not able to start video
            return;
        videoContainer.setVisibility(View.VISIBLE);
        topOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));

        profilePhoto.setVisibility(View.GONE);
        blackBackgroundLayout.setVisibility(View.VISIBLE);
        // The argument passed to startCamera here and elsewhere is passed through unchanged; this
        // class does not interpret it.
        CameraManager.getInstance().startCamera(3);
        CallSdkCommunicationHelper.videoStart(friendIdentity);

        // With remote video on, own video goes into the small draggable frame and remote video
        // fills the large one; otherwise own video fills the large frame alone.
        if (CallUtils.isVideoCallEnabled) {
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            activeCameraView.resizeViewToSmall(8);
            smallVideoLayout.addView(activeCameraView);
            activeCameraView.setZOrderMediaOverlay(true);
            remoteCameraView.resizeSelf(15);
            largeVideoLayout.addView(remoteCameraView);
            remoteCameraView.setZOrderMediaOverlay(false);
            smallVideoLayout.setVisibility(View.VISIBLE);
            largeVideoLayout.setVisibility(View.VISIBLE);
            ownCameraLarge = false;
        } else {
            // Only the large frame is cleared here, because the small frame holds nothing in the
            // no-remote-video layout.
            largeVideoLayout.removeAllViews();
            activeCameraView.resizeSelf(16);
            largeVideoLayout.addView(activeCameraView);
            largeVideoLayout.setVisibility(View.VISIBLE);
            activeCameraView.setZOrderMediaOverlay(false);
            ownCameraLarge = true;
        }

        setViewVisible(switchCameraButton, true);
        // The proximity sensor is released while video is on, so the screen does not blank during
        // a video call.
        ProximitySensorProcessor.getInstance().unregisterSensor();
        CallState.getInstace().setMyVideoOn(true);
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);

        // Video calls switch to the loudspeaker unless a headset is connected.
        if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, true, 8);
        }

    }

    /**
     * Used when the video layout already exists, as after a permission grant on a video call: it
     * starts the camera and marks own video on without rebuilding any frame.
     */
    private void startCameraOnly() {
        setViewVisible(switchCameraButton, true);
        CameraManager.getInstance().startCamera(6);
        CallState.getInstace().setMyVideoOn(true);
        overlayVisible = true;
        ProximitySensorProcessor.getInstance().unregisterSensor();


        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);

        if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, true, 9);
        }

    }

    /**
     * Passes name, friend identity and call id to the service. If the app process is not marked
     * running and the device runs Android 8.0 or later, startForegroundService is used, since apps
     * in the background may not call startService there.
     */
    private void startForegroundCallService() {
        Intent callServiceIntent;
        callServiceIntent = new Intent(App.getContext(), RingIncomingCallService.class);
        callServiceIntent.putExtra(CallUtils.fullNameKey, friendProfile.getFullName());
        callServiceIntent.putExtra(CallUtils.friendUtIdKey, friendIdentity);
        callServiceIntent.putExtra(CallUtils.myUtIdKey, callId);
        if (App.isAppRunning) {
            App.getContext().startService(callServiceIntent);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                App.getContext().startForegroundService(callServiceIntent);
            } else {
                App.getContext().startService(callServiceIntent);
            }

        }
    }

    /**
     * Stops the ringing animation at most once, because the reference is cleared after stop;
     * exceptions are only logged.
     */
    private void stopIncomingCallAnimation() {
        ShareHelper.debugLog(logTag, "stopIncomingCallAnimation");
        try {
            if (incomingAnimation != null) {
                incomingAnimation.stop();
                incomingAnimation = null;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    /**
     * Handles remote video ending: clears the shared remote-video flag and informs the user with
     * an alert.
     */
    private void stopOpponentVideoRendering() {
        ShareHelper.debugLog(logTag, "stopOpponentVideoRendering");
        CallUtils.isVideoCallEnabled = false;
        // If own video is also off, the call is effectively voice, so the video icon, speaker and
        // alert text all switch to voice; otherwise the alert only says the friend's camera is
        // off.
        if (!CallState.getInstace().isMyVideoOn()) {
            CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, false, 5);

            DialogHelper.showAlert(activity, 0,
                    null, null, getResources().
                            getString(R.string.video_popup_title),
                    2131233438, getResources().
                            getString(R.string.switching_to_voice_call), null, true);
            overlayVisible = true;


        } else {
            DialogHelper.showAlert(activity, 0,
                    null, null, getResources().
                            getString(R.string.video_popup_title),
                    2131233438, getResources().
                            getString(R.string.friends_camera_off), null, true);
        }
        // Overlays hidden by a tap during video are brought back, because no video is left to tap
        // in order to reveal them.
        if (CallOverlayController.getInstance(activity).isOverLayHidden()) {
            CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayLayout,
                    bottomOverlayLayout, smallVideoLayout, overlayVisible);
        }
        profilePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * The own view is swapped back to the small frame first, since it is removed from the small
     * frame below; dragged is set so swapVideoViews moves it regardless of the last touch. Once
     * own video stops and remote video is off, the screen switches to voice.
     */
    private void stopOwnVideoRendering() {
        // The SDK is told first, before the local view is removed.
        CallSdkCommunicationHelper.videoSenderSideEnd(friendIdentity);
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
        if (ownCameraLarge) {
            dragged = true;
            swapVideoViews();
        }
        // Closing runs on a worker thread, so the state and view changes below happen without
        // waiting for the camera to close.
        closeCamera2();
        CallState.getInstace().setMyVideoOn(false);
        activeCameraView.setZOrderMediaOverlay(false);
        smallVideoLayout.removeView(activeCameraView);
        smallVideoLayout.setVisibility(View.GONE);
        setViewVisible(switchCameraButton, false);
        setViewVisible(profilePhoto, true);
        // The speaker is turned off only if remote video cannot be received either and no headset
        // is connected.
        if (!CallProperty.getInstance().isAbleToReceiveVideo() && !CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, false, 7);
        }
        // With remote video already off, nothing is left to show, so the full voice layout is
        // applied.
        if (!CallUtils.isVideoCallEnabled) {
            switchToVoiceCall(false);
        }
    }

    /**
     * Swaps own and remote video between the large and small frames. Both frames are emptied
     * first, because a view can only have one parent. It acts only after a short tap recorded in
     * dragged; a longer drag does nothing here.
     */
    private void swapVideoViews() {
        if (dragged) {
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            activeCameraView.setZOrderMediaOverlay(false);
            remoteCameraView.setZOrderMediaOverlay(false);

            // Own large becomes own small with remote large, and the reverse; ownCameraLarge
            // always flips, and the view placed in the small frame is the media overlay.
            if (ownCameraLarge) {
                remoteCameraView.resizeSelf(1);
                largeVideoLayout.addView(remoteCameraView);
                remoteCameraView.setZOrderMediaOverlay(false);
                activeCameraView.resizeViewToSmall(1);
                smallVideoLayout.addView(activeCameraView);
                activeCameraView.setZOrderMediaOverlay(true);
                ownCameraLarge = false;
            } else {
                activeCameraView.resizeSelf(2);
                largeVideoLayout.addView(activeCameraView);
                activeCameraView.setZOrderMediaOverlay(false);
                remoteCameraView.resizeViewToSmall(2);
                smallVideoLayout.addView(remoteCameraView);
                remoteCameraView.setZOrderMediaOverlay(true);
                ownCameraLarge = true;
            }


        }
    }

    /**
     * Tears down all video UI and returns to the voice layout. It is used when own video stops
     * without remote video, when the call is held, and when the opponent drops video.
     */
    private void switchToVoiceCall(boolean show_dialog) {
        videoContainer.setVisibility(View.GONE);
        topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
        ownCameraLarge = false;
        // Resetting the last click lets the next video toggle through isVideoActionAllowed at
        // once.
        lastClickTime = 0;
        overlayVisible = true;
        closeCamera2();

        CallState.getInstace().setMyVideoOn(false);
        CallUtils.isVideoCallEnabled = false;
        activeCameraView.setZOrderMediaOverlay(false);
        remoteCameraView.setZOrderMediaOverlay(false);
        smallVideoLayout.removeAllViews();
        largeVideoLayout.removeAllViews();
        smallVideoLayout.setVisibility(View.GONE);
        largeVideoLayout.setVisibility(View.GONE);
        setViewVisible(switchCameraButton, false);
        // Calling mode 1 is the value this class uses for voice; mode 2 selects video in
        // requestCallPermissions and initViews.
        CallState.getInstace().setCallingMode(1);
        profilePhoto.setVisibility(View.VISIBLE);
        // The proximity sensor is registered again because the phone may be held to the ear once
        // video is gone.
        ProximitySensorProcessor.getInstance().setupSensorManager(this);

        // Before connection there is no routing to change and no user to inform, so the alert and
        // speaker-off apply only to a connected call.
        if (CallProperty.getInstance().isConnected()) {
            if (show_dialog) {
                DialogHelper.showAlert(activity, 0,
                        null, null, getResources().
                                getString(R.string.video_popup_title),
                        2131233438, getResources().
                                getString(R.string.switching_to_voice_call), null, true);
            }
            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, false, 12);
        }

        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
        if (CallOverlayController.getInstance(activity).isOverLayHidden()) {
            CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayLayout,
                    bottomOverlayLayout, activeCameraView.getRootView(), overlayVisible);
        }


        // If still ringing, the title changes from the video-call text back to the plain
        // incoming-call text.
        if (incomingCallText.getVisibility() == View.VISIBLE) {
            incomingCallText.setText(getString(R.string.incoming_call_text));
        }
        // The answer button loses its video icon and the voice-only slider is hidden, since the
        // call is now plain voice.
        answerButton.setImageResource(R.drawable.receive_call_layout);
        answerWithVoiceContainer.setVisibility(View.GONE);

    }

    /**
     * Passes the state code unchanged to the bubble view; displayBubbleView uses 16 for held
     * states and 11 for other connected states.
     */
    private void updateBubbleView2(int callState) {
        CallBubbleView.getIntance().updateBubbleView(callState);
    }

    /**
     * Used when an existing call is reopened: if it is already connected, the answering controls
     * are replaced by the in-call layout at once.
     */
    private void logCallState() {
        ShareHelper.debugLog(logTag, "CallProperty.getInstance().getEventType() ===" +
                CallProperty.getInstance().getEventType() + " " + CallProperty.getInstance().isConnected());
        if (CallProperty.getInstance().isConnected()) {
            updateUIReceivingCall();
        }
    }

    /**
     * Reads the unread chat count for the current user and shows it as a number, hiding the badge
     * when the count is 0 or less; also refreshed on SDK event 6005.
     */
    private void updateChatBadge() {
        if (notificationCounter == null)
            return;
        int unreadChatHistoryCount = ChatCounterStore.getInstance().size(UserHelper.getInstance(App.getContext()).getUserTableId());
        try {
            if (unreadChatHistoryCount > 0) {
                notificationCounter.setVisibility(View.VISIBLE);
                notificationCounter.setText("" + unreadChatHistoryCount);
            } else
                notificationCounter.setVisibility(View.GONE);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Only turns icons to their active state; nothing here resets an icon, so it relies on the
     * layout defaults for the inactive state.
     */
    private void updateMuteAndSpeakerIcons() {
        if (CallAudioManager.getInstance().isMute()) {
            CallOverlayController.getInstance(IncomingRingCallScreen.this).updateUI(muteButton, 2131233443);
        }
        if (CallAudioManager.getInstance().isLoudSpeaker(IncomingRingCallScreen.this)) {
            CallOverlayController.getInstance(IncomingRingCallScreen.this).updateUI(loudSpeakerButton, 2131233445);
        }
    }

    /**
     * Posted to the UI thread, so onNetworkStrengthUpdate can be called from any thread; portrait
     * and landscape labels both get the same text and colour.
     */
    private void showNetworkQuality(final String quality, final int color) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showText(networkQualityText, quality);
                showText(networkQualityLandscapeText, quality);
                networkQualityText.setTextColor(color);
                networkQualityLandscapeText.setTextColor(color);
            }
        });

    }

    /**
     * Switches from ringing to in-call: hides the drag answer control and shows overlays, the
     * minimize button and the network label for the current orientation. It then starts or
     * restores the timer and stops the ringing animation.
     */
    private void updateUIReceivingCall() {
        ShareHelper.debugLog(logTag, "updateUIReceivingCall");

        setViewVisible(dragViewContainer, false);
        setViewVisible(topOverlayLayout, true);
        setViewVisible(bottomOverlayLayout, true);
        setViewVisible(minimizeButton, true);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // Rotation 0 is natural portrait; any other rotation shows the landscape network label.
        if (rotation == 0) {
            setViewVisible(networkQualityLayout, true);
            setViewVisible(networkQualityLandscapeLayout, false);
        } else {
            setViewVisible(networkQualityLandscapeLayout, true);
            setViewVisible(networkQualityLayout, false);
        }

        setViewVisible(callingStateRow, false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A screen opened from a push that is not connected yet shows a connecting message instead
        // of starting the timer.
        if (pref.getBoolean(CallUtils.callScreenOpenFromPushKey, false) && !CallProperty.getInstance().isConnected()) {
            setViewVisible(callHoldText, true);
            callHoldText.setTextColor(getResources().getColor(R.color.network_good));
            callHoldText.setText(getResources().getString(R.string.connecting));
        } else {
            // Event type 16 leaves the hold text shown in place of the timer; the timer still
            // starts below, so it keeps counting while hidden.
            if (CallProperty.getInstance().getEventType() != 16) {
                setViewVisible(callTimer, true);
                setViewVisible(callHoldText, false);
            } else {
                setViewVisible(callTimer, false);
                setViewVisible(callHoldText, true);
            }
            // Same base rule as restoreCallState: 0 starts from 00:00 now, any other value resumes
            // the saved start.
            if (CallState.getInstace().getChronometerTime() == 0) {
                callTimer.setBase(SystemClock.elapsedRealtime() + CallState.getInstace().getChronometerTime());
            } else {
                callTimer.setBase((CallState.getInstace().getChronometerTime()));
            }
            callTimer.start();
        }
        // Answering ends the ringing animation; later calls are no-ops because the reference was
        // cleared.
        stopIncomingCallAnimation();
    }

    /**
     * Resolution code 210 with own video on restarts the camera at CallUtils' default width and
     * height and records that it should start in low resolution; failures are only logged.
     */
    @Override
    public void onVideoResolutionEventUpdate(int videoResolution) {
        if (CallState.getInstace().isMyVideoOn() && videoResolution == 210) {
            try {
                CameraManager.getInstance().restartCamera(CallUtils.defaultWidth, CallUtils.defaultHeight);
                CallState.getInstace().setDoStartCameraInLowRes(true);
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        }

    }

    /**
     * Reads the friend identity from the SDK call properties and loads the profile; friendProfile
     * must be set before startCallService and initViews use it.
     */
    private String loadFriendProfile() {
        friendIdentity = CallProperty.getInstance().getFriendIdentity();

        friendProfile = ChatUtils.getFriendProfileForImage(friendIdentity, "", "");

        return friendProfile.getFullName();
    }

    /**
     * Silences the ring and vibration first, so they stop even when the call is already connected
     * or the answer fails.
     */
    private void answerCall(int callType) {
        ShareHelper.debugLog(logTag, "answerCall called callType " + callType);
        RingtonePlayer.getInstance().stopRingtone(1);
        if (callService != null) {
            callService.stopVibrationFromService();
        }
        PreferenceManager.getDefaultSharedPreferences(this);
        // Answering is sent only once; a connected call skips straight to restoring the volume.
        if (!CallProperty.getInstance().isConnected()) {
            ApiStatus status = CallSdkCommunicationHelper.answerCall(CallProperty.getInstance().getFriendIdentity(), callType);

            // Error codes 2 and 6 from the answer request hang up and finish the screen with code
            // 18.
            if (status.getErrorCode() == 2 || status.getErrorCode() == 6) {
                CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
                finishCallScreen(18);
            }
        }
        // Runs on every path, including the failed answer, so the call volume is restored either
        // way.
        CallAudioManager.getInstance().restoreCallVolume(App.getContext());
    }

    /**
     * Checks the runtime permissions the call mode needs and requests any missing ones. The
     * request codes 7 (video) and 6 (voice) select the branch in onRequestPermissionsResult.
     */
    private void requestCallPermissions() {
        // A video call needs audio, camera and phone state; with all three granted the
        // switch-camera button appears and the screen is marked active without a request.
        if (CallState.getInstace().getCallingMode() == 2) {
            if (PermissionUtils.check_RECORD_AUDIO_Permission(this) &&
                    PermissionUtils.check_CAMERA_Permission(this) &&
                    PermissionUtils.check_PHONE_STATE_Permission(this)) {
                setViewVisible(switchCameraButton, true);
                CallState.getInstace().setCallScreenActive(true);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE
                }, 7);
            }
        } else {
            // A voice call needs only audio and phone state.
            if (PermissionUtils.check_RECORD_AUDIO_Permission(this) &&
                    PermissionUtils.check_PHONE_STATE_Permission(this)) {
                CallState.getInstace().setCallScreenActive(true);
            } else {

                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE
                }, 6);
            }

        }
    }

    /**
     * Opens the system overlay permission screen for this package with request code 320;
     * onActivityResult only logs the result.
     */
    private void openOverlaySettings() {
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 320);
        } catch (ActivityNotFoundException e) {
            // If the standard screen does not exist, one of the helper's two device-family paths
            // is tried, each only while its float-window permission is still off; the error is
            // logged either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FloatWindowPermissionHelper.isMIUI()
                    && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {
                Intent intent = FloatWindowPermissionHelper.toFloatWindowPermission(App.getContext(), getPackageName());
                startActivityForResult(intent, 320);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && FloatWindowPermissionHelper.isMeizu()
                    && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext())) {
                FloatWindowPermissionHelper.applyPermissionForMeizu(this, 320);
            }
            ShareHelper.errorLog(logTag, "Xiomi/Meizu Device" + e.toString());
        }
    }

    /**
     * Reads the display size into displayWidth and displayHeight, and the status-bar height, which
     * dragVideoView uses to keep the thumbnail above the bottom edge.
     */
    private void measureDisplay() {
        final Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);
        float density = getResources().getDisplayMetrics().density;

        Point size = new Point();

        display.getSize(size);
        displayWidth = size.x;
        displayHeight = size.y;

        // The status-bar height is looked up by name in the platform resources; if none is found
        // statusBarHeight stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Reads the system auto-rotate setting, treating a missing value as off.
     */
    private boolean isAutoRotateEnabled() {
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    private void bindCallService() {
        ShareHelper.debugLog(logTag, "bindService  ");
        // Clearing the unbinding flag lets the next doUnbindService unbind this new binding.
        CallState.getInstace().setUnbindingService(false);
        App.getContext().bindService(new Intent(App.getContext(), RingIncomingCallService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces the shimmer on a text view with an endless fast blink: alpha 0 to 1 in 200 ms,
     * reversed, repeated. Exceptions are dropped silently.
     */
    private void blinkText(ShimmerAnimator textAnimator, TextView callHoldText) {
        try {
            if (textAnimator != null && textAnimator.isAnimating()) {
                textAnimator.cancel();
            }

            callHoldText.setTextColor(getResources().getColor(R.color.white));
            // Called just before the screen finishes, so the blink runs for the one-second delay
            // in finishCallScreen.
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200); //You can manage the blinking time with this parameter
            anim.setStartOffset(0);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            callHoldText.startAnimation(anim);
        } catch (Exception e) {

        }
    }

    /**
     * If the launch intent has an action, the incoming-call notification is stopped and the action
     * replaced with an empty string.
     */
    private void clearIntentAction() {

        if (getIntent().getAction() != null) {
            CallService.stopIncomingCallNotification(false);
            getIntent().setAction("");
        }
    }

    /**
     * Closes the camera on a worker thread. A call made while a close is in progress is ignored.
     * When the screen is finishing, the own-video flag is cleared once the close completes.
     */
    private void closeCamera2() {
        ShareHelper.debugLog(logTag, "closeCamera  isClosingCamera = " + cameraClosing);
        if (!cameraClosing) {
            cameraClosing = true;

            // The close call can block, so it runs off the UI thread; only the flag reset and the
            // own-video update go back to the UI thread.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    ShareHelper.debugLog(logTag, "Camera Closing ");
                    CameraManager.getInstance().closeCamera(6);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cameraClosing = false;
                            ShareHelper.debugLog(logTag, "Camera Closing Complete");
                            // While finishing, own video is marked off only after the camera is
                            // closed, so CallState never shows video off while the camera is still
                            // open.
                            if (CallState.getInstace().isFinishingActivity()) {
                                CallState.getInstace().setMyVideoOn(false);
                            }
                        }
                    });
                }
            });
            t.start();

        }

    }

    /**
     * Video button handler: with camera permission it toggles own video during a connected call,
     * subject to the click throttle. Without permission it requests CAMERA with code 16.
     */
    private void decideStartStopVideo() {
        ShareHelper.debugLog(logTag, "deciteStart_or_stop_Video");
        if (PermissionUtils.check_CAMERA_Permission(this)) {
            cameraPermissionPending = false;
            // isVideoActionAllowed records the click time as a side effect, so it runs only after
            // the connection check passes.
            if (CallProperty.getInstance().isConnected() && isVideoActionAllowed()) {
                startClickAnimation(videoButton);
                if (!CallState.getInstace().isMyVideoOn()) {
                    startOwnVideo();
                } else {
                    stopOwnVideoRendering();
                }
            }
        } else {
            // Both flags are set so the pause and leave hint caused by the permission dialog are
            // not treated as the user leaving the call.
            cameraPermissionPending = true;
            cameraPermissionRequested = true;
            ShareHelper.debugLog(logTag, "deciteStart_or_stop_Video require camera permission");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA
            }, 16);
        }
    }

    /**
     * Safe to call when no timer exists.
     */
    private void cancelCountDown() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Shows the floating call bubble after the user leaves; does nothing once the call has ended.
     */
    private void displayBubbleView() {
        ShareHelper.debugLog(logTag, "displayBubbleView isCallEnded: " + CallState.getInstace().isCallEnded());
        if (CallState.getInstace().isCallEnded())
            return;
        // The current speaker state is saved first, so onResume can restore it through
        // updateLoudSpeaker when the user comes back.
        CallState.getInstace().setLoudSpeakerOn(CallAudioManager.getInstance().isLoudSpeaker(this));
        // Bubble type 2 is used if either side has video, type 1 for voice.
        if (CallProperty.getInstance().isVideoCallEstablished() || CallState.getInstace().isMyVideoOn()) {
            CallBubbleView.getIntance().initializeView(this, 2, callId);
        } else {
            CallBubbleView.getIntance().initializeView(this, 1, callId);
        }
        // A connected call passes 16 for event types 16 and 55 and 11 for all other events; a
        // ringing call shows the incoming-call text in the bubble.
        if (CallProperty.getInstance().isConnected()) {
            if (CallProperty.getInstance().getEventType() == 16 || CallProperty.getInstance().getEventType() == 55) {
                updateBubbleView2(16);
            } else {
                updateBubbleView2(11);
            }
        } else {
            CallBubbleView.getIntance().updateBubbleView(getResources().getString(R.string.incoming_call_text));
        }
    }

    /**
     * Unbinds at most once. The shared unbinding flag and the null connection both stop a repeat
     * call from onDestroy after stopService; errors are logged.
     */
    private void doUnbindService() {
        ShareHelper.debugLog(logTag, "doUnbindService  isUnbinding: " + CallState.getInstace().isUnbindingService());
        try {
            if (serviceConnection != null && !CallState.getInstace().isUnbindingService()) {
                CallState.getInstace().setUnbindingService(true);
                App.getContext().unbindService(serviceConnection);
                serviceConnection = null;
            }
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, "doUnbindService " + e.toString());
        }
    }

    /**
     * Hangs up a call from the in-call reject buttons; the logged duration is elapsedRealtime
     * minus the chronometer base, the time the timer shows.
     */
    private void endCall() {
        ShareHelper.debugLog(logTag, "endCall");

        CallLogHelper.addIncomingCallLog(CallState.getInstace().getCurrentCallId(),
                CallProperty.getInstance().getFriendIdentity(), friendName,
                SystemClock.elapsedRealtime() - callTimer.getBase(),
                CallProperty.getInstance().getCurrentCallMediaType(),
                "IncomingRingCallScreen.endCall", callId);

        CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
        finishCallScreen(2);
    }

    /**
     * Caches density, screen width in px and the 75 dp slider offset used by the voice-only slider
     * in onTouch.
     */
    private void initScreenMetrics() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenDensity = getResources().getDisplayMetrics().density;
        screenWidthPx = displayMetrics.widthPixels;
        answerDragOffset = AppUtils.dpToPx(75);
    }

    private void showGainDialog() {
        ShareHelper.debugLog(logTag, "gainDialogView ");

        audioGainDialog = DialogHelper.audioGainDialog(this);
    }

    /**
     * A fresh session clears the static remote-video flag left by an earlier call; callEndedByUser
     * is always reset.
     */
    private void resetCallFlags() {
        if (newActivitySession) {
            CallUtils.isVideoCallEnabled = false;
        }

        callEndedByUser = false;
    }

    /**
     * Starts a 60-second timeout with 10-second ticks that only log, about six ticks. When it
     * expires without a connection, the screen finishes with code 19.
     */
    private void startCallTimeout() {
        if (!CallState.getInstace().isCallEnded()) {
            timeoutTimer = new CountDownTimer(60000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    ShareHelper.debugLog(logTag, "onTick countDownTimer");
                }

                @Override
                public void onFinish() {
                    if (!CallProperty.getInstance().isConnected()) {
                        finishCallScreen(19);
                    }
                }
            }.start();
        } else {
            // If the call already ended before the screen started, the activity closes at once
            // without running finishCallScreen's teardown.
            finish();
        }
    }

    /**
     * Finds and wires all views, then builds either the ringing layout (fresh session) or a layout
     * rebuilt from shared state (existing call). Needs friendProfile and newActivitySession, so it
     * runs after readIntentExtras and loadFriendProfile.
     */
    private void initViews() {
        callScreenParent
                = (FrameLayout) findViewById(R.id.callscreen_parent_ll);
        // change the lock screen
        CallOverlayController.getInstance(activity).unlockScreen(this);
        // Hardware volume keys are pointed at the call stream here; finishCallScreen hands them
        // back with USE_DEFAULT_STREAM_TYPE.
        CallAudioManager.getInstance().controlHardwareVolumeKey(this, 1);

        // A user identity of "0" closes the screen.
        if (friendProfile.getUserIdentity().equalsIgnoreCase("0"))
            finish();

        notificationCounter = (TextView) findViewById(R.id.notification_counter);

        clickAnimation = AnimationUtils.loadAnimation(activity, R.anim.click_animation);

        // The parent's foreground starts fully transparent; finishCallScreen raises it to 125 of
        // 255 to dim the screen while it closes.
        callScreenParent.getForeground().setAlpha(0);
        callScreenParent.invalidate();

        gainSettingsIcon = (ImageView) findViewById(R.id.gain_settings_icon);
        gainSettingsIcon.setOnClickListener(this);

        networkQualityLayout = (LinearLayout) findViewById(R.id.lin_network_quality_container);
        networkQualityLandscapeLayout = (LinearLayout) findViewById(R.id.lin_network_quality_container_landscape);

        bottomOverlayLayout = (LinearLayout) findViewById(R.id.bottom_overlay_container);
        topOverlayLayout = (LinearLayout) findViewById(R.id.top_overlay_container);
        dragViewContainer = (LinearLayout) findViewById(R.id.incoming_call_dragview_container);

        callerNameText = (TextView) findViewById(R.id.tv_caller_name);
        callerNameText.setShadowLayer(2, 0, 0, Color.BLACK);

        rejectOrReceiveButton = (ImageView) findViewById(R.id.img_reject_or_receive);
        rejectOrReceiveButton.setOnClickListener(this);

        callHoldText = (TextView) findViewById(R.id.tv_call_hold);
        callHoldText.setShadowLayer(2, 0, 0, Color.BLACK);

        networkQualityText = (TextView) findViewById(R.id.tv_network_quality);
        networkQualityText.setShadowLayer(2, 0, 0, Color.BLACK);

        networkQualityLandscapeText = (TextView) findViewById(R.id.tv_network_quality_landscape);
        networkQualityLandscapeText.setShadowLayer(2, 0, 0, Color.BLACK);

        networkText = (TextView) findViewById(R.id.tv_network_text);
        networkText.setShadowLayer(2, 0, 0, Color.WHITE);

        chargeMessageText = (TextView) findViewById(R.id.tv_call_charge_message);
        chargeMessageText.setShadowLayer(2, 0, 0, Color.BLACK);

        networkTextLandscape = (TextView) findViewById(R.id.tv_network_text_landscape);
        networkTextLandscape.setShadowLayer(2, 0, 0, Color.BLACK);

        minimizeButton = (ImageView) findViewById(R.id.img_minimize_screen);
        minimizeButton.setOnClickListener(this);
        setViewVisible(minimizeButton, false);

        switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
        switchCameraButton.setOnClickListener(this);

        // Answer with voice

        answerWithVoiceContainer = (ShimmerFrameLayout) findViewById(R.id.answer_with_voice_only);
        shimmerHolder = (RelativeLayout) findViewById(R.id.shimmer_holder);
        shimmerHolder.setOnClickListener(this);

        answerWithVoiceContainer.setDuration(1500);
        answerWithVoiceContainer.startShimmerAnimation();
        answerWithVoiceButton = (ImageView) findViewById(R.id.img_answer_with_voice_only);
        answerWithVoiceButton.setOnTouchListener(this);
        answerWithVoiceText = (TextView) findViewById(R.id.shimmer_txt_answer_with_voice_only);

        incomingCallText = (ShimmerTextView) findViewById(R.id.shimmer_textview);
        incomingCallText.setText(getString(R.string.incoming_call_text));

        textAnimator = new ShimmerAnimator();
        textAnimator.setStartDelay(100);
        textAnimator.setDuration(1500);
        incomingCallText.setTextColor(getResources().getColor(R.color.rng_gray_lite));
        textAnimator.start(incomingCallText);

        quickBusyHelper = new CustomMessageAdapter();

        callTimer = (Chronometer) findViewById(R.id.chr_call_elapsed_time);
        // Each tick saves the chronometer base into CallState, so a reopened screen or
        // restoreCallState can resume the same running time.
        callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                CallState.getInstace().setChronometerTime(callTimer.getBase());
            }
        });
        callTimer.setShadowLayer(2, 0, 0, Color.BLACK);
        profilePhoto = (ImageView) findViewById(R.id.img_callee_profile_photo);

        switchToChatButton = (ImageView) findViewById(R.id.img_switch_to_chat_screen);
        switchToChatButton.setOnClickListener(this);

        muteButton = (ImageView) findViewById(R.id.img_mute_on_off);
        muteButton.setOnClickListener(this);

        loudSpeakerButton = (ImageView) findViewById(R.id.img_loud_speaker);
        loudSpeakerButton.setOnClickListener(this);
        videoButton = (ImageView) findViewById(R.id.img_stop_or_start_video);
        videoButton.setOnClickListener(this);

        rejectButton = (ImageView) findViewById(R.id.img_reject_call);
        rejectButton.setOnClickListener(this);
        rejectLandscapeButton = (ImageView) findViewById(R.id.img_reject_call_landscape);
        rejectLandscapeButton.setOnClickListener(this);

        callingStateRow = (TableRow) findViewById(R.id.tr_calling_state);

        quickChatButton = (ImageView) findViewById(R.id.quick_chat_response);
        quickChatButton.setOnClickListener(this);
        quickChatButton.setOnTouchListener(this);

        answerButton = (ImageView) findViewById(R.id.img_answer_call);
        answerButton.setOnClickListener(this);
        answerButton.setOnTouchListener(this);

        incomingAnimationView = (ImageView) findViewById(R.id.animation_incoming_call);
        callIdImage = (ImageView) findViewById(R.id.img_call_id_main);

        ShareHelper.debugLog(logTag, "getCurrentCallType== " + CallProperty.getInstance().getCurrentCallMediaType());

        blackBackgroundLayout = (LinearLayout) findViewById(R.id.blackBackGroundIncoming);
        blackBackgroundLayout.setOnClickListener(this);

        topOverlayView = (LinearLayout) findViewById(R.id.call_top_overlay_view);

        topOverlayFirstRow
                = (LinearLayout) findViewById(R.id.call_top_overlay_view_first_row);

        topOverlayFirstRow.setOnClickListener(this);

        bottomOverlayView = (LinearLayout) findViewById(R.id.call_bottom_overlay_view);

        videoContainer = (RelativeLayout) findViewById(R.id.video_call_views_container_incoming);

        smallVideoLayout = (FrameLayout) findViewById(R.id.smallVideoRenderLayoutIncoming);
        largeVideoLayout = (FrameLayout) findViewById(R.id.largeVideoRenderLayoutIncoming);
        ShareHelper.debugLog(logTag, "initVideoRenderer before call from initUI");
        // The rotation is read first because the portrait or landscape reject button is chosen
        // from CallUtils.deviceOrientation right after the renderers are built.
        updateDisplayRotation();
        initVideoRenderers();

        if (CallUtils.deviceOrientation == 0)//checks if the mobile phone is in portrait or in landscape mode and according to that the button will show
        {
            rejectButton.setVisibility(View.VISIBLE);
            rejectLandscapeButton.setVisibility(View.GONE);
        } else {
            rejectButton.setVisibility(View.GONE);
            rejectLandscapeButton.setVisibility(View.VISIBLE);
        }

        dragView = (RingDragView) findViewById(R.id.incoming_call_dragview);
        // onDrop treats index 0 as reject, 1 as quick busy message and 2 as answer; the drop
        // targets are added in that same order.
        if (AppUtils.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB) {
            dragView.setDragHandle(callIdImage);
            dragView.setAllowVerticalDrag(true);
            dragView.addDropTarget(findViewById(R.id.img_reject_or_receive));
            dragView.addDropTarget(findViewById(R.id.quick_chat_response));
            dragView.addDropTarget(findViewById(R.id.img_answer_call));

            dragView.setDropListener(new RingDragView.DropListener() {
                @Override
                public void onDrop(int index, View view) {
                    // Dropping on reject marks the end as user-made, so the later SDK end event
                    // (14) does not show a second end message or finish again.
                    if (index == 0) {
                        callEndedByUser = true;
                        rejectCall();
                    } else if (index == 1) {
                        quickChatButton.setAlpha(1f);
                        quickBusyHelper.showQuickBusyMsgDialog(IncomingRingCallScreen.this, friendName, callScreenParent, topOverlayLayout, friendIdentity, new CustomMessageAdapter.ActivityFinisher() {
                            @Override
                            public void finish() {
                                ShareHelper.debugLog(logTag, "showQuickBusyMsgDialog Finish screen");
                                callEndedByUser = true;
                                finishCallScreen(16);
                            }
                        }, callId);
                    } else if (index == 2) {
                        // Dragging to answer uses the same media-type rule as the answer button:
                        // video unless forceVoiceMode is set.
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2 && !forceVoiceMode) {
                            answerCall(2);
                        } else {
                            answerCall(1);
                        }
                        updateUIReceivingCall();
                    }
                }
            });
        }

        if (newActivitySession) {
            ShareHelper.debugLog(logTag, "initUI isNewActivitySession == true");
            // A ringing video call previews the own camera full-screen before answering, shows the
            // video answer icon and offers the voice-only slider.
            if (CallState.getInstace().getCallingMode() == 2) {
                videoContainer.setVisibility(View.VISIBLE);
                profilePhoto.setVisibility(View.GONE);
                incomingCallText.setText(getString(R.string.txt_incoming_video_call));
                answerButton.setImageResource(R.drawable.call_r_video_selector);
                answerWithVoiceContainer.setVisibility(View.VISIBLE);
                CameraManager.getInstance().startCamera(2);
                setViewVisible(switchCameraButton, true);
                activeCameraView.resizeSelf(6);
                largeVideoLayout.setVisibility(View.VISIBLE);
                ownCameraLarge = true;
                CallState.getInstace().setMyVideoOn(true);
                ShareHelper.debugLog(logTag, "initUI initVideoRenderer called from initUI");
            } else {
                topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
                bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));

                profilePhoto.setVisibility(View.VISIBLE);
            }
        } else {
            // An existing call reattaches camera and remote-video callbacks to the new views, then
            // rebuilds one of four layouts from the own-video and remote-video flags.
            ShareHelper.debugLog(logTag, "initUI isNewActivitySession == false");
            CameraManager.getInstance().cameraCallBack(activeCameraView, this);
            VoiceCallEventHandler.getInstance().setVideoListener(remoteCameraView, 4);
            CallUtils.isSpeakerphoneOn = true;

            setViewVisible(videoContainer, true);

            setViewVisible(profilePhoto, false);

            setViewVisible(blackBackgroundLayout, false);
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            // Both on: own small and remote large. Own only: own fills the large frame.
            if (CallState.getInstace().isMyVideoOn()) {
                setViewVisible(switchCameraButton, true);
                setViewVisible(blackBackgroundLayout, true);
                CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
                if (CallUtils.isVideoCallEnabled) {
                    smallVideoLayout.addView(activeCameraView);
                    activeCameraView.resizeViewToSmall(6);
                    activeCameraView.setZOrderMediaOverlay(true);
                    ownCameraLarge = false;
                    largeVideoLayout.addView(remoteCameraView);
                    remoteCameraView.setZOrderMediaOverlay(false);
                    remoteCameraView.resizeSelf(7);
                    setViewVisible(smallVideoLayout, true);
                    setViewVisible(largeVideoLayout, true);
                } else {
                    largeVideoLayout.removeAllViews();
                    largeVideoLayout.addView(activeCameraView);
                    ownCameraLarge = true;
                    activeCameraView.resizeSelf(8);
                    activeCameraView.setZOrderMediaOverlay(false);
                    setViewVisible(largeVideoLayout, true);
                }
            } else {
                // Remote only: remote fills the large frame. Neither: voice layout with profile
                // photo and proximity sensor.
                if (CallUtils.isVideoCallEnabled) {
                    setViewVisible(blackBackgroundLayout, true);
                    largeVideoLayout.addView(remoteCameraView);
                    remoteCameraView.resizeSelf(9);
                    remoteCameraView.setZOrderMediaOverlay(false);
                    ownCameraLarge = false;
                    setViewVisible(largeVideoLayout, true);
                } else {
                    setViewVisible(smallVideoLayout, false);
                    setViewVisible(largeVideoLayout, false);

                    profilePhoto.setVisibility(View.VISIBLE);
                    topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
                    bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
                    ProximitySensorProcessor.getInstance().setupSensorManager(this);
                }
            }
        }

        updateChatBadge();
        updateMuteAndSpeakerIcons();

        // For an existing call, logCallState switches straight to the in-call layout if it is
        // already connected.
        if (!newActivitySession) {
            logCallState();
        }
    }

    private void startClickAnimation(View view) {
        view.startAnimation(clickAnimation);
    }

    /**
     * Unbinds before stopping, so the bound connection does not keep the service alive; the
     * notification service is stopped as well.
     */
    private void stopService() {
        ShareHelper.debugLog(logTag, "stopService");
        doUnbindService();
        App.getContext().stopService(new Intent(App.getContext(), RingIncomingCallService.class));
        CallNotificationManager.getInstance().stopNotificationService();
    }

    /**
     * Only runs with own video on and no switch in progress.
     */
    private void switchCamera() {
        ShareHelper.debugLog(logTag, "isSwitchingCamera " + cameraSwitching);
        if (CallState.getInstace().isMyVideoOn() && !cameraSwitching) {
            cameraSwitching = true;
            // The worker thread only posts back to the UI thread, so CameraManager.switchCamera
            // and the view reattachment both run on the UI thread.
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    ShareHelper.debugLog(logTag, "Camera Switching ");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraManager.getInstance().switchCamera();
                            cameraSwitching = false;
                            ShareHelper.debugLog(logTag, "Camera Switching Complete");
                            resetViewAfterSwitchCamera();
                        }
                    });
                }
            });
            t.start();
        }
    }

    /**
     * Moves the small video frame by changing its left and top margins, and marks short touches as
     * taps for swapVideoViews.
     */
    private void dragVideoView(MotionEvent event, View view) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                touchDownTime = System.currentTimeMillis();
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();
                // Stores the finger's distance from the frame's current margins, so ACTION_MOVE
                // can compute the new margins.
                dragOffsetX = X - lParams.leftMargin;
                dragOffsetY = Y - lParams.topMargin;
                break;
            // Release and second-pointer events all end the gesture and are timed the same way.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // a short touch counts as a tap
                touchDuration = System.currentTimeMillis() - touchDownTime;
                // Example: down at 1000 ms and up at 1120 ms gives 120 ms, so dragged is set and
                // the following click swaps the frames; 200 ms would leave it false and the click
                // does nothing.
                if (touchDuration < 150) {
                    dragged = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                        .getLayoutParams();

                int dx = X - dragOffsetX;
                int dy = Y - dragOffsetY;
                // Horizontal clamp: with displayWidth 1080 and a 300 px frame, dx 900 gives 1200,
                // exceeding the width by 120, so dx becomes 780 and the right edge stays at 1080.
                if (dx < 0) {
                    dx = 0;
                } else if (view.getWidth() + dx > displayWidth) {
                    dx -= view.getWidth() + dx - displayWidth;
                }

                // Vertically only the top is clamped; the bottom is checked below.
                if (dy < 0) {
                    dy = 0;
                }

                ShareHelper.debugLog(logTag, "dy " + dy + "  == " + ((view.getHeight() + dy + statusBarHeight) <= displayHeight));

                // A move that would push the frame plus status bar below displayHeight is ignored,
                // not clamped. Example: height 1920, frame 400, status bar 60 allows dy up to
                // 1460.
                if ((view.getHeight() + dy + statusBarHeight) <= displayHeight) {
                    layoutParams.leftMargin = dx;
                    layoutParams.topMargin = dy;
                    layoutParams.rightMargin = 0;
                    layoutParams.bottomMargin = 0;
                    view.setLayoutParams(layoutParams);
                }

                break;
        }
    }

    /**
     * Builds the front (type 1), remote (type 2) and back (type 0) renderer views, places the
     * current camera's view in the large frame and registers the video callbacks.
     */
    private void initVideoRenderers() {

        frontCameraView = new ImageRendererView(IncomingRingCallScreen.this, 1);
        remoteCameraView = new ImageRendererView(IncomingRingCallScreen.this, 2);
        backCameraView = new ImageRendererView(IncomingRingCallScreen.this, 0);

        // Camera id 1 and any unknown id use the front view, id 0 the back view.
        if (CameraManager.getInstance().getCurrentCameraId() == 1) {
            // front camera
            activeCameraView = frontCameraView;
        } else if (CameraManager.getInstance().getCurrentCameraId() == 0) {
            // During a ring call the back view is rebuilt with type 9, matching the rule in
            // resetViewAfterSwitchCamera.
            if (CallUtils.isRingCallActive) {
                backCameraView = new ImageRendererView(this, 9);
            }
            activeCameraView = backCameraView;
        } else {
            activeCameraView = frontCameraView;
        }


        largeVideoLayout.addView(activeCameraView);
        largeVideoLayout.setOnClickListener(this);
        activeCameraView.setZOrderMediaOverlay(false);


        smallVideoLayout.setOnClickListener(this);

        smallVideoLayout.setVisibility(View.GONE);


        // The small frame gets both a drag touch handler and a click listener; returning false
        // lets the frame's click still fire, so a short tap reaches swapVideoViews.
        smallVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ShareHelper.debugLog(logTag, "onTouch smallVideoRenderLayoutIncoming isLarge " + ownCameraLarge);
                dragVideoView(event, smallVideoLayout);
                callScreenParent.invalidate();
                return false;
            }
        });
        smallVideoLayout.getLayoutParams();

        // Remote frames go to remoteCameraView and own camera frames to activeCameraView from here
        // on; onResume and finishCallScreen re-register or clear both.
        VoiceCallEventHandler.getInstance().setVideoListener(remoteCameraView, 3);
        CameraManager.getInstance().cameraCallBack(activeCameraView, IncomingRingCallScreen.this);
    }

    /**
     * The order matters. readIntentExtras sets newActivitySession, which resetCallFlags,
     * startCallService and initViews read. loadFriendProfile must come before startCallService and
     * initViews, which use friendProfile. initViews must create the buttons before
     * updateLoudSpeaker and setCallScreenData touch them.
     */
    private void setupCall() {
        CallUtils.isSpeakerphoneOn = true;
        initScreenMetrics();
        clearIntentAction();
        readIntentExtras();
        resetCallFlags();
        loadFriendProfile();
        startCallService();
        initViews();
        registerRotationObserver();
        updateLoudSpeaker();
        setCallScreenData();
        requestCallPermissions();
        // The proximity sensor is registered only for a voice-only call; any video keeps the
        // screen on.
        if (!(CallState.getInstace().isMyVideoOn() || CallUtils.isVideoCallEnabled)) {
            ProximitySensorProcessor.getInstance().setupSensorManager(activity);
        }
        VoiceCallEventHandler.getInstance().setOpponentDeviceOrientationChangeListener(this);

        // A launch carrying the camera-permission extra set to true goes straight to the video
        // toggle.
        if (getIntent().hasExtra(CallUtils.cameraPermissionKey) && getIntent().getBooleanExtra(CallUtils.cameraPermissionKey, false)) {
            decideStartStopVideo();
        }

    }

    /**
     * Throttles the video button on whole-second boundaries. Example: last accepted click at
     * 10,500 ms and a new one at 12,900 ms gives 12 − 10 = 2 seconds, which is rejected; at 13,100
     * ms it gives 3 and is accepted. A lastClickTime of 0 always accepts.
     */
    private boolean isVideoActionAllowed() {
        currentClickTime = System.currentTimeMillis();
        boolean isAllowed = true;
        // A click time not later than the last one is allowed without updating lastClickTime.
        if (currentClickTime > lastClickTime) {
            clickInterval = ((currentClickTime / 1000) - (lastClickTime / 1000));
            if (clickInterval <= 2 && lastClickTime != 0) {
                isAllowed = false;
            } else {
                lastClickTime = currentClickTime;
            }
        }
        return isAllowed;
    }

    /**
     * Shows remote video after the opponent turns video on during a voice call. With own video on
     * it uses the two-frame layout; otherwise remote fills the screen and the user is asked
     * whether to turn on the camera.
     */
    private void switchToVoiceOnlyView() {
        overlayVisible = true;

        profilePhoto.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
        topOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        smallVideoLayout.removeAllViews();
        largeVideoLayout.removeAllViews();
        if (CallState.getInstace().isMyVideoOn()) {
            activeCameraView.resizeViewToSmall(7);
            smallVideoLayout.addView(activeCameraView);
            activeCameraView.setZOrderMediaOverlay(true);
            largeVideoLayout.addView(remoteCameraView);
            remoteCameraView.setZOrderMediaOverlay(false);
            smallVideoLayout.setVisibility(View.VISIBLE);
            largeVideoLayout.setVisibility(View.VISIBLE);
            ownCameraLarge = false;
        } else {
            // Remote-only video switches to the loudspeaker unless a headset is connected.
            smallVideoLayout.setVisibility(View.GONE);
            largeVideoLayout.addView(remoteCameraView);
            remoteCameraView.setZOrderMediaOverlay(false);
            largeVideoLayout.setVisibility(View.VISIBLE);
            if (!CallAudioManager.getInstance().getAudioManager(IncomingRingCallScreen.this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, true, 6);
            }
            // The listener starts own video if camera permission is already granted; otherwise it
            // requests CAMERA with code 16 and sets both pending flags, as decideStartStopVideo
            // does.
            DialogHelper.showAlert(activity,
                    2, getResources().
                            getString(R.string.turn_on),
                    getResources().getString(R.string.cancel), null,
                    0, getResources().getString(R.string.switch_camera_on),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == positiveButton) {
                                if (PermissionUtils.check_CAMERA_Permission(activity)) {
                                    startOwnVideo();
                                } else {
                                    cameraPermissionRequested = true;
                                    cameraPermissionPending = true;
                                    ActivityCompat.requestPermissions(activity, new String[]{
                                            Manifest.permission.CAMERA
                                    }, 16);
                                }

                            }
                        }
                    }, true);
        }

        // Video now fills the screen, so the proximity sensor is released in both branches.
        ProximitySensorProcessor.getInstance().unregisterSensor();
    }

    /**
     * Watches the system auto-rotate setting for the rest of the activity's life; onDestroy
     * unregisters the observer.
     */
    private void registerRotationObserver() {
        // Changes are delivered on the activity's handler, so handler must be created in onCreate
        // before setupCall.
        rotationObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAutoRotateEnabled()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };

        getContentResolver().registerContentObserver(
                Settings.System
                        .getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                rotationObserver);

        // A fresh ringing session stays in portrait until answered; an existing call may rotate at
        // once.
        if (!newActivitySession && isAutoRotateEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * Reads the launch intent. A fresh session clears the shared call state through destroy and
     * records the SDK's current call id.
     */
    private void readIntentExtras() {
        launchIntent = getIntent();

        if (launchIntent.hasExtra(CallUtils.newActivitySessionKey)) {
            newActivitySession = launchIntent.getExtras().getBoolean(CallUtils.newActivitySessionKey, false);
        }

        if (newActivitySession) {
            CallState.getInstace().destroy();
            CallState.getInstace().setCurrentCallId(CallProperty.getInstance().getCurrentCallId());
        }

        // callId comes from the myUtIdKey extra and stays 0 if the extra is missing; it is passed
        // to logs, the bubble and the quick-busy dialog.
        if (launchIntent.hasExtra(CallUtils.myUtIdKey)) {
            callId = launchIntent.getExtras().getLong(CallUtils.myUtIdKey);
        }
        // Clears the finishing flag a previous screen may have left set, so this screen's
        // finishCallScreen is not skipped.
        CallState.getInstace().setFinishingActivity(false);

        // Calling mode defaults to 1 (voice) when the extra is present without a value.
        if (launchIntent.hasExtra(CallUtils.callingModeKey)) {
            CallState.getInstace().setCallingMode(launchIntent.getIntExtra(CallUtils.callingModeKey, 1));
        }

    }

    /**
     * Shows the bubble only when no overlay permission is needed; if the permission screen opens
     * instead, no bubble is shown this time.
     */
    public void checkBubblePermission(int callFrom) {
        ShareHelper.debugLog(logTag, "======================= checkBubblePermission callFrom: " + callFrom);
        if (!requireOverlayPermission()) {
            displayBubbleView();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                // While ringing, either volume key silences the ringtone and vibration and
                // consumes the key, so the volume does not change. Once connected the keys reach
                // the default handling.
                if (!CallProperty.getInstance().isConnected()) {
                    RingtonePlayer.getInstance().stopRingtone(5);
                    if (callService != null) {
                        callService.stopVibrationFromService();
                    }
                    return true;
                }

        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Single exit path. The shared finishing flag makes repeat calls return at once. Teardown
     * covers timeout, camera, renderers, service, dialogs and volume keys, and the activity closes
     * one second later so the blinking end message stays visible.
     */
    public void finishCallScreen(int callFrom) {
        try {
            ShareHelper.debugLog(logTag, "finishCallScreen callFrom " + callFrom);
            if (CallState.getInstace().isFinishingActivity()) {
                ShareHelper.debugLog(logTag, "returning from finishCallScreen already finishing once,callfrom ===" + callFrom);
                return;
            }
            CallState.getInstace().setFinishingActivity(true);

            // Camera callback and remote listener are cleared before the camera closes and
            // renderer callbacks stop, so no late frame goes to a finishing view.
            cancelCountDown();
            CameraManager.getInstance().resetCurrentCameraID();
            CameraManager.getInstance().cameraCallBack(null, null);
            closeCamera2();
            VoiceCallEventHandler.getInstance().setVideoListener(null, 5);
            stopCallbacks();
            CallState.getInstace().setCallScreenActive(false);
            stopService();
            DialogHelper.destroyshowAlertDialog();

            if (callScreenParent != null) {
                callScreenParent.getForeground().setAlpha(125);
                callScreenParent.invalidate();
            }

            CallAudioManager.getInstance().controlHardwareVolumeKey(this, AudioManager.USE_DEFAULT_STREAM_TYPE);

            // On API levels below 21, when this is the task root, ExitActivity.exitApplication
            // runs.
            if (isTaskRoot() && Build.VERSION.SDK_INT < 21) {
                ExitActivity.exitApplication(this);
            }
            // The delayed runnable finishes the activity and only then clears the finishing flag,
            // so a second finish request within the delay is ignored.
            if (handler != null) {
                handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.debugLog(logTag, "finishCallScreen executing handler");
                                finish();
                                CallState.getInstace().setFinishingActivity(false);
                                activity = null;
                            }
                        }, 1000);
            }

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, " finishCallScreen ====" + e.toString());
            finish();
            activity = null;
        }
    }

    /**
     * Event 1 hangs up, reads the gold-coin balance from the JSON message (0 if missing or
     * unparsable), shows the not-enough-coins alert and finishes with code 12; other events are
     * ignored.
     */
    @Override
    public void generalInformation(long callSessionId, long callId, int eventType, String msg) {
        switch (eventType) {
            case 1:
                CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());

                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    goldCoins = jsonObject.optDouble(ApiKeys.balanceTotal, 0);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LiveDialogs.getNotEnoughGoldCoinAlert(App.getContext(), getResources().getString(R.string.not_enough_gold_coin), goldCoins);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }
                        finishCallScreen(12);
                    }
                });

                break;

            default:
                break;
        }

    }

    /**
     * May be called off the UI thread, so the finish is posted to it.
     */
    @Override
    public void notifyCallScreenForFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishCallScreen(12);
            }
        });
    }

    /**
     * Overlay-permission results (code 320) are only logged; the bubble is not retried here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog(logTag, "onActivityResult  " + requestCode);
    }

    @Override
    public void onCameraError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showCameraAlert(activity, getResources().getString(R.string.ok),
                        getResources().getString(R.string.camera_error_title),
                        getResources().getString(R.string.camera_error_text));
            }
        });
    }

    /**
     * Central click handler for every view given this listener in initViews and
     * initVideoRenderers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Tapping the black background toggles the overlays only once video is established.
            case R.id.blackBackGroundIncoming: {
                ShareHelper.debugLog(logTag, "blackBackGroundOutgoing");
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayLayout,
                            bottomOverlayLayout, largeVideoLayout, overlayVisible);
                }
                break;
            }
            case R.id.call_top_overlay_view_first_row: {
                ShareHelper.debugLog(logTag, "call_top_overlay_view");
                break;
            }
            case R.id.call_bottom_overlay_view: {
                ShareHelper.debugLog(logTag, "call_bottom_overlay_view");
                break;
            }
            // The profile photo toggles overlays only for event types 11 and 15, using the large
            // video frame as the anchor.
            case R.id.img_callee_profile_photo:
                if (CallProperty.getInstance().getEventType() == 11 ||
                        CallProperty.getInstance().getEventType() == 15) {
                    CallOverlayController.getInstance(IncomingRingCallScreen.this)
                            .showHideOverlayOnVideoCallView(topOverlayLayout,
                                    bottomOverlayLayout, largeVideoLayout, overlayVisible);
                }
                break;

            case R.id.gain_settings_icon:
                showGainDialog();
                break;
            // Swaps frames only if the touch just before was a short tap; see dragVideoView.
            case R.id.smallVideoRenderLayoutIncoming: {
                ShareHelper.debugLog(logTag, "onClick smallVideoRenderLayoutIncoming isOwnCameraViewLarge = " +
                        ownCameraLarge);
                swapVideoViews();
            }
            break;
            // Tells single and double taps apart with a 250 ms window; a double tap flips
            // CallUtils.isSpeakerphoneOn and resizes the view in the large frame.
            case R.id.largeVideoRenderLayoutIncoming: {
                ShareHelper.debugLog(logTag, "onClick largeVideoRenderLayoutIncoming isOwnCameraViewLarge = " +
                        ownCameraLarge);
                doubleTapHandled = false;
                // A stale pending tap older than 250 ms is dropped, so this tap starts a new
                // window.
                if (tapPending && (System.currentTimeMillis() - lastTapTime) > 250) {
                    tapPending = false;
                    lastTapTime = 0;
                }

                if (!tapPending) {
                    tapPending = true;
                    lastTapTime = System.currentTimeMillis();
                } else if ((System.currentTimeMillis() - lastTapTime) < 250) {
                    if (!CallUtils.isSpeakerphoneOn) {
                        CallUtils.isSpeakerphoneOn = true;
                    } else {
                        CallUtils.isSpeakerphoneOn = false;
                    }
                    tapPending = false;
                    lastTapTime = 0;
                    doubleTapHandled = true;
                    ShareHelper.debugLog(logTag, "oncLick largeVideoRenderLayoutOutgoing double tap occured " + CallUtils.isSpeakerphoneOn);
                    if (CallProperty.getInstance().isVideoCallEstablished()) {
                        if (ownCameraLarge) {
                            activeCameraView.resizeSelf(10);
                        } else {
                            remoteCameraView.resizeSelf(11);
                        }
                    } else {
                        activeCameraView.resizeSelf(12);
                    }

                } else {
                    lastTapTime = 0;
                    tapPending = false;
                }

                // A single tap toggles the overlays 300 ms later, unless a double tap happened in
                // between.
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!doubleTapHandled) {
                                    CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayLayout,
                                            bottomOverlayLayout, largeVideoLayout, overlayVisible);
                                }
                            }
                        }, 300);
                    }
                }

                break;
            }
            // Sending a quick busy message counts as the user ending the call, which stops the
            // later end event and the bubble on leave.
            case R.id.quick_chat_response: {
                quickBusyHelper.showQuickBusyMsgDialog(IncomingRingCallScreen.this, friendName, callScreenParent, topOverlayLayout, friendIdentity, new CustomMessageAdapter.ActivityFinisher() {
                    @Override
                    public void finish() {
                        callEndedByUser = true;
                        finishCallScreen(1);
                    }
                }, callId);
            }
            break;
            case R.id.img_switch_camera: {
                startClickAnimation(switchCameraButton);
                switchCamera();
                ShareHelper.debugLog(logTag, "onClick switchCamera");
                break;
            }
            // Same path as dropping on the reject target in the drag view.
            case R.id.img_reject_or_receive: {
                callEndedByUser = true;
                rejectCall();
                break;
            }
            // Without audio permission the tap only requests permissions and answering waits for
            // another tap.
            case R.id.img_answer_call: {
                if (!PermissionUtils.check_RECORD_AUDIO_Permission(this)) {
                    requestCallPermissions();
                    return;
                } else {
                    if (CallProperty.getInstance().getCurrentCallMediaType() == 2 && !forceVoiceMode) {
                        answerCall(2);
                    } else {
                        answerCall(1);
                    }
                    updateUIReceivingCall();
                }
                break;
            }
            // The bubble check runs before finish, so the bubble replaces the screen while the
            // call goes on.
            case R.id.img_minimize_screen: {
                startClickAnimation(minimizeButton);
                ShareHelper.debugLog(logTag, "onClick img_minimize_screen");
                checkBubblePermission(2);
                finish();
                break;
            }
            // Opens the friend's chat and closes this screen; nothing happens while no profile is
            // loaded.
            case R.id.img_switch_to_chat_screen: {
                startClickAnimation(switchToChatButton);
                if (friendProfile != null) {
                    ChatLauncher.startSingleFriendChatActivity(activity, friendProfile.getUserTableId(), friendProfile.getFullName(),
                            false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), friendProfile.getProfileType());
                    finish();
                }
                break;
            }
            // Toggles mute from the current state; the CallAudioManager call also updates the
            // button.
            case R.id.img_mute_on_off: {
                startClickAnimation(muteButton);
                CallAudioManager.getInstance().setMute(activity, muteButton, !CallAudioManager.getInstance().isMute());

                break;
            }
            // Toggles the loudspeaker from the current route read from the audio manager.
            case R.id.img_loud_speaker: {
                startClickAnimation(loudSpeakerButton);
                CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton,
                        !CallAudioManager.getInstance().isLoudSpeaker(App.getContext()),
                        4);
                break;
            }
            case R.id.img_stop_or_start_video: {
                decideStartStopVideo();
                break;
            }
            // Both reject buttons end the call the same way; only the one matching the orientation
            // is visible.
            case R.id.img_reject_call: {
                callEndedByUser = true;
                startClickAnimation(rejectButton);
                endCall();
                break;
            }
            case R.id.img_reject_call_landscape: {
                callEndedByUser = true;
                startClickAnimation(rejectLandscapeButton);
                endCall();
                break;
            }
            // Answers a video call as voice only: answers with type 1, closes the camera preview,
            // removes own video from the large frame and shows the profile photo.
            case R.id.shimmer_holder: {
                voiceOnlyAnswered = true;
                answerCall(1);
                updateUIReceivingCall();
                closeCamera2();
                CallState.getInstace().setMyVideoOn(false);
                largeVideoLayout.removeAllViews();
                activeCameraView.setZOrderMediaOverlay(false);
                blackBackgroundLayout.setVisibility(View.GONE);
                largeVideoLayout.setVisibility(View.GONE);
                ownCameraLarge = false;
                switchCameraButton.setVisibility(View.GONE);
                profilePhoto.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles rotation in place, relayouting video and swapping reject buttons and network labels
     * instead of rebuilding the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        updateDisplayRotation();
        // Swaps the stored display width and height and resets the thumbnail before any view is
        // resized.
        resetSmallVideoLayout();

        // With own video on, whichever view is in the small frame is resized to the thumbnail size
        // for the new orientation.
        if (CallState.getInstace().isMyVideoOn()) {
            if (ownCameraLarge) {
                if (CallUtils.isVideoCallEnabled) {
                    remoteCameraView.resizeViewToSmall(3);
                }
            } else {
                activeCameraView.resizeViewToSmall(4);
            }
        }
        // Network labels are swapped only when connected; while ringing they stay hidden.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rejectButton.setVisibility(View.VISIBLE);
                rejectLandscapeButton.setVisibility(View.GONE);
                if (CallProperty.getInstance().isConnected()) {
                    networkQualityLandscapeLayout.setVisibility(View.GONE);
                    networkQualityLayout.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rejectButton.setVisibility(View.GONE);
                rejectLandscapeButton.setVisibility(View.VISIBLE);
                if (CallProperty.getInstance().isConnected()) {
                    networkQualityLandscapeLayout.setVisibility(View.VISIBLE);
                    networkQualityLayout.setVisibility(View.GONE);
                }
                break;
        }
        // Resize failures are logged and the rest of the screen continues.
        if (CallProperty.getInstance().isConnected() && CallProperty.getInstance().isVideoCallEstablished()) {

            try {
                if (ownCameraLarge) {
                    activeCameraView.resizeSelf(3);
                    remoteCameraView.resizeViewToSmall(5);
                } else {
                    remoteCameraView.resizeSelf(4);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        } else {
            try {
                activeCameraView.resizeSelf(5);
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts locked to portrait; registerRotationObserver and the check below unlock it where
        // allowed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.incoming_call_screen);
        // Must exist before setupCall: the rotation observer and the delayed finish both post to
        // it.
        handler = new Handler();
        activity = this;
        CallUtils.sendBroadCastForIncommingRingCall();
        // The wake lock is released only after setup, so the screen stays on while the ringing UI
        // is built.
        setupCall();
        CallStarter.releasewakeLock();
        measureDisplay();

        // Same unlock rule as registerRotationObserver, run again once setup is done.
        if (!newActivitySession && isAutoRotateEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        // The timeout starts only for an unanswered call; an existing connected call has none.
        if (!CallProperty.getInstance().isConnected()) {
            startCallTimeout();
        }
        // Volume keys control the voice-call stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onDestroy() {
        try {
            if (handler != null) {
                // Pending runnables are removed, including double-tap overlay toggles and the
                // delayed finish; each cleanup step is inside one try block, so a failure skips
                // the steps after it.
                handler.removeCallbacksAndMessages(null);
            }
            if (audioGainDialog != null) {
                audioGainDialog.dismiss();
            }
            ProximitySensorProcessor.getInstance().unregisterSensor();
            if (rotationObserver != null) {
                getContentResolver().unregisterContentObserver(rotationObserver);
            }
            doUnbindService();
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The negative button of the permission dialog rejects the call.
     */
    @Override
    public void onNegetiveButtonClick() {
        rejectCall();
    }

    /**
     * Codes 202, 203 and 204 show the good, average and excellent labels in their colours; other
     * codes leave the label unchanged.
     */
    @Override
    public void onNetworkStrengthUpdate(int networkStrength) {
        switch (networkStrength) {
            case 202:
                showNetworkQuality(CallUtils.qualityGoodLabel,
                        App.getContext().getResources().getColor(R.color.network_good));
                break;
            case 203:
                showNetworkQuality(CallUtils.qualityAverageLabel,
                        App.getContext().getResources().getColor(R.color.network_average));
                break;
            case 204:
                showNetworkQuality(CallUtils.qualityExcellentLabel,
                        App.getContext().getResources().getColor(R.color.network_excellent));
                break;
            default:
                break;
        }
    }

    /**
     * Re-fits the large view for the opponent's new orientation and resizes the thumbnail if one
     * is shown; only after video is established.
     */
    @Override
    public void onOpponentDeviceOrientationChange(final int orientation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    if (ownCameraLarge) {
                        activeCameraView.resizeSelf(20);
                        if (CallUtils.isVideoCallEnabled) {
                            remoteCameraView.resizeViewToSmall(10);
                        }
                    } else {
                        remoteCameraView.resizeSelf(21);
                        if (CallState.getInstace().isMyVideoOn()) {
                            activeCameraView.resizeViewToSmall(11);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        frontCameraView.onPause();
        backCameraView.onPause();
        remoteCameraView.onPause();
        // The first pause after a camera permission request is not recorded, so the dialog does
        // not look like the user leaving the call.
        if (cameraPermissionRequested) {
            cameraPermissionRequested = false;
        } else {
            CallState.getInstace().setOnPause(true);
        }
    }

    /**
     * The positive button of the permission dialog only logs.
     */
    @Override
    public void onPositiveButtonClick() {
        ShareHelper.debugLog(logTag,
                "onNegetiveButtonClick");
    }

    /**
     * Handles the request codes set by requestCallPermissions (6, 7) and by the video toggle (16).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        ShareHelper.debugLog(logTag, "onRequestPermissionsResult  grantResults    " +
                grantResults + "  permissions   " + permissions + " requestCode: " + requestCode);

        switch (requestCode) {
            // Code 6 (voice call) checks only the first result, audio; a denial shows the
            // permission dialog unless it is already showing.
            case 6: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // Permission Denied
                        if (permissionDialog == null || !permissionDialog.isShowing()) {
                            ShareHelper.debugLog(logTag, " onRequestPermissionsResult showing permission dialog");
                            permissionDialog = DialogUtils.showPermission(IncomingRingCallScreen.this, this);
                        }
                    } else {
                        CallState.getInstace().setCallScreenActive(true);
                    }
                }
            }
            break;

            // Code 7 (video call) needs the first two results, audio and camera; a video call only
            // starts the camera, since its layout already exists.
            case 7: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        ShareHelper.debugLog(logTag, "requestCode_RECORD_AUDIO_AND_CAMERA  grantResults granted      permissions  granted ");
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            startCameraOnly();
                        } else {
                            startOwnVideo();
                        }
                        CallState.getInstace().setCallScreenActive(true);
                    } else {
                        // Permission Denied
                        if (permissionDialog == null || !permissionDialog.isShowing()) {
                            ShareHelper.debugLog(logTag, " onRequestPermissionsResult showing permission dialog");
                            permissionDialog = DialogUtils.showPermission(IncomingRingCallScreen.this, this);
                        }
                    }
                }
            }
            break;

            // Code 16 is the camera-only request; a denial marks own video off and shows a
            // throttled toast.
            case 16: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        CallState.getInstace().setMyVideoOn(false);
                        ThrottledToast.show(IncomingRingCallScreen.this, getString(R.string.permission_denied));
                    } else {
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            startCameraOnly();
                        } else {
                            startOwnVideo();
                        }
                    }

                }
            }
            break;

            default:
                break;


        }
    }

    /**
     * Resumes the renderers, refreshes orientation codes and restores audio routing only if the
     * user had left. It reattaches callbacks the screen may have lost and removes the floating
     * bubble, since the screen is back in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        frontCameraView.onResume();
        backCameraView.onResume();
        remoteCameraView.onResume();

        updateDisplayRotation();

        // Reads the speaker state that displayBubbleView saved when the user left.
        if (CallState.getInstace().didUserLeaveFromActivity()) {
            updateLoudSpeaker();
        }

        if (CallState.getInstace().isMyVideoOn()) {
            CameraManager.getInstance().cameraCallBack(activeCameraView, this);
        }
        if (CallUtils.isVideoCallEnabled) {
            VoiceCallEventHandler.getInstance().setVideoListener(remoteCameraView, 2);
        }

        CallState.getInstace().setOnPause(false);
        CallState.getInstace().setDidUserLeaveFromActivity(false);
        CallBubbleView.getIntance().removeBubbleView(5);
    }

    /**
     * Keeps the service instance for vibration control and registers this activity with it as a
     * client.
     */
    @Override
    public void onServiceConnected(ComponentName cn, IBinder service) {
        RingIncomingCallService.LocalBinder binder = (RingIncomingCallService.LocalBinder) service;
        callService = binder.getServiceInstance();
        callService.registerClient(this, serviceConnection);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Answer and quick-chat buttons only dim while pressed and return false, so their click
     * listeners still run; the voice-only slider consumes its touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.img_answer_call) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    answerButton.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    answerButton.setAlpha(1.0f);
                    break;
            }
            return false;
        }
        if (v.getId() == R.id.quick_chat_response) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    quickChatButton.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                    quickChatButton.setAlpha(1.0f);
                    break;
            }
            return false;
        }

        // Layout params are built new on every event; the slider's position comes only from the
        // current raw X.
        if (v.getId() == R.id.img_answer_with_voice_only) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int vw = v.getWidth();
            float dx = event.getRawX();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    answerWithVoiceContainer.stopShimmerAnimation();
                    answerWithVoiceText.setText(getString(R.string.slide_right_to_answer));
                    answerWithVoiceText.setTextColor(getResources().getColor(R.color.rng_white));
                    break;

                case MotionEvent.ACTION_MOVE:
                    answerWithVoiceContainer.stopShimmerAnimation();
                    // Example with a screen 1080 px wide, a 225 px offset and a 120 px button: the
                    // button follows the finger once rawX exceeds 285, at leftMargin = rawX − 285.
                    // It answers when leftMargin reaches 360, at rawX 645.
                    if (dx > (answerDragOffset + vw / 2)) {
                        lp.leftMargin = (int) dx - vw / 2 - answerDragOffset;
                        lp.topMargin = AppUtils.dpToPx(5);
                        answerWithVoiceButton.setLayoutParams(lp);
                        // voiceAnswerStarted makes the answer fire only once per slide.
                        if (lp.leftMargin >= screenWidthPx / 3 && !voiceAnswerStarted) {
                            voiceAnswerStarted = true;
                            voiceOnlyAnswered = true;
                            // The call is always answered as voice; for a video call the own
                            // preview is closed as with the voice-only holder.
                            if (CallProperty.getInstance().getCurrentCallMediaType() == 2 && !forceVoiceMode) {
                                ShareHelper.debugLog(logTag, "onTouch if with CALLING_MODE_VIDEO ");
                                // For video the voice-only click handler does the answer and its
                                // own UI update, so break skips the updateUIReceivingCall below.
                                onClick(shimmerHolder);
                                break;
                            } else {
                                ShareHelper.debugLog(logTag, "onTouch if with CALLING_MODE_VOICE ");
                                answerCall(1);
                            }
                            updateUIReceivingCall();
                        }
                    }

                    break;

                // A release before the threshold snaps the button back to its start, restores the
                // hint text and restarts the shimmer.
                case MotionEvent.ACTION_UP:
                    if (!voiceAnswerStarted) {
                        lp.topMargin = AppUtils.dpToPx(5);
                        lp.leftMargin = 10;
                        answerDragOffset = AppUtils.dpToPx(75);
                        answerWithVoiceButton.setLayoutParams(lp);
                        answerWithVoiceText.setText(getString(R.string.answer_with_voice_only));
                        answerWithVoiceText.setTextColor(getResources().getColor(R.color.rng_gray));
                        answerWithVoiceContainer.startShimmerAnimation();
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Shows the bubble when the user leaves an active call. This is skipped if a camera permission
     * dialog caused the leave, the user ended the call, the proximity sensor is on, or the screen
     * is off or locked.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (cameraPermissionPending) {
            cameraPermissionPending = false;
            return;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean keyguardLocked = myKM.inKeyguardRestrictedInputMode();
        if (CallState.getInstace().isCallScreenActive() && !ProximitySensorProcessor.getInstance().isProximityEnable()) {
            if (!callEndedByUser && pm.isScreenOn() && !keyguardLocked) {
                checkBubblePermission(1);
            }
        }

        // Always recorded, so onResume knows to restore the speaker route.
        CallState.getInstace().setDidUserLeaveFromActivity(true);
    }

    /**
     * The ringing animation starts on each focus gain, once the window can draw it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ShareHelper.debugLog(logTag, "onWindowFocusChanged");
        if (hasFocus) {
            startIncomingCallAnimation();
        }
    }

    /**
     * Headset, phone-state and hold events from the receiver hub.
     */
    @Override
    public void receiverCallBack(int event) {
        switch (event) {
            // Events 0 and 102 pick SDK speaker type 3 when the saved state is loudspeaker and
            // type 1 otherwise.
            case 0: {
                if (CallState.getInstace().isLoudSpeakerOn()) {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                } else {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                }
                break;
            }

            // Event 1 turns the loudspeaker off and sets speaker type 2; event 101 only sets type
            // 2.
            case 1: {
                CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, false, 13);
                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 2);
                break;
            }

            // Events 11 and 33 behave the same way: a connected call drops own video and shows the
            // hold text, an unconnected one finishes (codes 15 and 1).
            case 11: {
                if (CallProperty.getInstance().isConnected()) {
                    if (CallState.getInstace().isMyVideoOn()) {
                        switchToVoiceCall(true);
                    }
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                } else {
                    finishCallScreen(15);
                }
                break;
            }

            case 13: {
                finishCallScreen(14);
                break;
            }

            // Event 22 restores the timer only for a connected call.
            case 22: {
                if (CallProperty.getInstance().isConnected()) {
                    updateUIOnCallUnhold();
                }
                break;
            }

            case 33: {
                if (CallProperty.getInstance().isConnected()) {
                    if (CallState.getInstace().isMyVideoOn()) {
                        switchToVoiceCall(true);
                    }
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                } else {
                    finishCallScreen(1);
                }
                break;
            }

            case 101: {
                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 2);
                break;
            }

            case 102: {
                if (CallState.getInstace().isLoudSpeakerOn()) {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                } else {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                }
                break;
            }
            default:
                ShareHelper.debugLog(logTag, "I have no idea what the headset state is");
                break;
        }
    }

    /**
     * Returns true when it had to open a permission screen, false when a bubble can be shown now.
     * Below API 21 it always returns false.
     */
    public boolean requireOverlayPermission() {
        ShareHelper.debugLog(logTag, "requireOverlayPermission is called");
        if (Build.VERSION.SDK_INT < 21) { // android version below lollipop
            return false;
        }
        try {
            // Most devices need the draw-over-apps permission from API 23 on; the helper's two
            // device families use its own float-window check instead.
            if (!FloatWindowPermissionHelper.isMIUI() && !FloatWindowPermissionHelper.isMeizu()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                    openOverlaySettings();
                    return true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean getPermission = FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext());
                if (!getPermission) {
                    openOverlaySettings();
                    return true;
                }
            }
        } catch (NoSuchMethodError e) {
            // If a platform method is missing, only the helper's check is used, and only on those
            // two device families.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu())) {
                boolean getPermission = FloatWindowPermissionHelper.isFloatWindowOpAllowed(App.getContext());
                if (!getPermission) {
                    openOverlaySettings();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * SDK call events can arrive on any thread; all handling is posted to the UI thread.
     */
    @Override
    public void sdkEventCallBack(final int callEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (callEvent) {

                    // These events finish at once with code 4, without showing a message.
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 28:
                    case 34: {
                        finishCallScreen(4);
                        break;
                    }

                    // Events 2, 12, 13 and 33 show their message blinking and then finish, with
                    // codes 7, 6, 8 and 9.
                    case 2: {
                        showText(incomingCallText, getResources().getString(R.string.user_in_call));
                        blinkText(textAnimator, incomingCallText);
                        finishCallScreen(7);
                        break;
                    }

                    // Event 11 restores the in-call state and cancels the unanswered-call timeout.
                    case 11: {
                        restoreCallState();
                        cancelCountDown();
                        break;
                    }

                    case 12: {
                        showText(incomingCallText, getResources().getString(R.string.user_busy));
                        blinkText(textAnimator, incomingCallText);
                        finishCallScreen(6);
                        break;
                    }

                    case 13: {
                        showText(incomingCallText, getResources().getString(R.string.call_canceled));
                        blinkText(textAnimator, incomingCallText);
                        finishCallScreen(8);
                        break;
                    }

                    // Remote end of the call: skipped when the user ended it, since that path
                    // already finished; otherwise the end message goes where the timer or incoming
                    // text was.
                    case 14: {
                        if (callEndedByUser) {
                            return;
                        }
                        try {
                            if (callTimer.getVisibility() == View.VISIBLE) {
                                setViewVisible(callTimer, false);
                                setViewVisible(callHoldText, true);

                                showText(callHoldText, getResources().getString(R.string.call_end));
                                blinkText(textAnimator, callHoldText);
                            } else {
                                showText(incomingCallText, getResources().getString(R.string.call_end));
                                blinkText(textAnimator, incomingCallText);
                            }
                        } catch (Exception e) {
                            ShareHelper.printStackTrace(logTag, e);
                        }

                        finishCallScreen(5);
                        break;
                    }

                    // Events 15 and 54 resume from hold: the timer is shown again and mute is
                    // turned off.
                    case 15: {
                        setViewVisible(callTimer, true);
                        setViewVisible(callHoldText, false);
                        CallAudioManager.getInstance().setMute(activity, muteButton, false);
                        break;
                    }

                    // Hold: own video is dropped and the ongoing-call notification is refreshed
                    // with the elapsed time the timer shows.
                    case 16: {
                        setViewVisible(callTimer, false);
                        setViewVisible(callHoldText, true);
                        if (CallState.getInstace().isMyVideoOn()) {
                            switchToVoiceCall(true);
                        }
                        CallNotificationManager.getInstance().updateOngoingCallNotification(activity,
                                SystemClock.elapsedRealtime() - callTimer.getBase(),
                                friendProfile.getFullName(), friendIdentity,
                                friendProfile.getProfileImagePathCrop());
                        break;
                    }

                    case 33: {
                        showText(incomingCallText, getResources().getString(R.string.call_end));
                        blinkText(textAnimator, incomingCallText);
                        finishCallScreen(9);
                        break;
                    }

                    // Events 45 and 60 show remote video through switchToVoiceOnlyView.
                    case 45: {
                        videoContainer.setVisibility(View.VISIBLE);
                        switchToVoiceOnlyView();
                        ownCameraLarge = false;
                        break;
                    }

                    // Events 46 and 50 end remote video: own video, if on, takes the whole large
                    // frame, otherwise the voice layout returns; then the remote-video UI is
                    // stopped.
                    case 46:
                    case 50: {
                        if (CallState.getInstace().isMyVideoOn()) {
                            smallVideoLayout.removeAllViews();
                            smallVideoLayout.setVisibility(View.GONE);
                            largeVideoLayout.removeAllViews();
                            activeCameraView.resizeSelf(19);
                            largeVideoLayout.addView(activeCameraView);
                            ownCameraLarge = true;
                            activeCameraView.setZOrderMediaOverlay(false);
                            largeVideoLayout.setVisibility(View.VISIBLE);
                        } else {
                            switchToVoiceCall(true);
                        }
                        stopOpponentVideoRendering();
                        break;
                    }

                    // Event 51 shows a switching-to-voice alert with the speaker off when the
                    // other side ended video, otherwise an own-camera-off alert.
                    case 51: {
                        if (CallProperty.getInstance().isVideoEndedByOtherSide()) {
                            CallAudioManager.getInstance().setLoudSpeaker(activity, loudSpeakerButton, false, 10);
                            DialogHelper.showAlert(activity, 0,
                                    null, null, getResources().
                                            getString(R.string.video_popup_title),
                                    2131233438, getResources().
                                            getString(R.string.switching_to_voice_call), null, true);
                        } else {
                            DialogHelper.showAlert(activity, 0,
                                    null, null, getResources().
                                            getString(R.string.video_popup_title),
                                    2131233438, getResources().
                                            getString(R.string.own_camera_off), null, true);
                        }
                        overlayVisible = true;
                        break;
                    }

                    case 54: {
                        CallAudioManager.getInstance().setMute(activity, muteButton, false);
                        setViewVisible(callTimer, true);
                        setViewVisible(callHoldText, false);
                        break;
                    }

                    case 55: {
                        setViewVisible(callTimer, false);
                        setViewVisible(callHoldText, true);
                        break;
                    }

                    // Event 56 clears the video click throttle while own video is on.
                    case 56: {
                        if (CallState.getInstace().isMyVideoOn()) {
                            lastClickTime = 0;
                        }
                        break;
                    }

                    case 59: {
                        finishCallScreen(10);
                        break;
                    }

                    case 60: {
                        videoContainer.setVisibility(View.VISIBLE);
                        switchToVoiceOnlyView();
                        ownCameraLarge = false;
                        break;
                    }

                    case 61: {
                        finishCallScreen(11);
                        break;
                    }

                    // Event 1010 builds the remote video layout without the prompt or speaker
                    // change in switchToVoiceOnlyView.
                    case 1010: {
                        profilePhoto.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.VISIBLE);
                        blackBackgroundLayout.setVisibility(View.VISIBLE);
                        smallVideoLayout.removeAllViews();
                        largeVideoLayout.removeAllViews();
                        if (CallState.getInstace().isMyVideoOn()) {
                            activeCameraView.resizeViewToSmall(9);
                            smallVideoLayout.addView(activeCameraView);
                            activeCameraView.setZOrderMediaOverlay(true);
                            largeVideoLayout.addView(remoteCameraView);
                            remoteCameraView.setZOrderMediaOverlay(false);
                            smallVideoLayout.setVisibility(View.VISIBLE);
                            largeVideoLayout.setVisibility(View.VISIBLE);
                            ownCameraLarge = false;
                        } else {
                            smallVideoLayout.setVisibility(View.GONE);
                            largeVideoLayout.addView(remoteCameraView);
                            remoteCameraView.setZOrderMediaOverlay(false);
                            largeVideoLayout.setVisibility(View.VISIBLE);
                        }

                        break;
                    }

                    // Event 6005 refreshes the unread-chat badge.
                    case 6005: {
                        updateChatBadge();
                        break;
                    }

                    default:
                        break;
                }

            }
        });

    }

    /**
     * Shows the timer again after hold, and removes the bubble only while this activity is the top
     * activity, so a bubble shown over other apps stays.
     */
    public void updateUIOnCallUnhold() {
        setViewVisible(callTimer, true);
        setViewVisible(callHoldText, false);
        if (AndroidAppUtils.getCurrentTopActivity(this).equals(IncomingRingCallScreen.class.getCanonicalName())) {
            CallBubbleView.getIntance().removeBubbleView(6);
        }
    }
}
