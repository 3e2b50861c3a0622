/*
 * Runs the screen for a call this user places, from dialing through ringing, connection, optional
 * video and hang-up. onCreate calls initCallScreen, which reads the intent, or the shared
 * CallState singleton for a resumed call. It then starts and binds RingOutgoingCallService, builds
 * the views and checks permissions before the call auth signal is sent. Call progress arrives
 * through callbacks such as sdkEventCallBack, onReceivedMessage and receiverCallBack, which move
 * to the UI thread and update status text, video layout and audio routing. CallState, CallProperty
 * and static CallUtils fields hold the call's shared state, so a recreated screen can redraw a
 * call in progress. Hang-up and the ending events go through finishCallScreen, which tears down
 * once and finishes a second later.
 */
package com.lantazo.voicecall;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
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
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.bubble.CallBubbleView;
import com.lantazo.voicecall.bubble.CallOverlayController;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.lantazo.voicecall.customview.ShimmerAnimator;
import com.lantazo.voicecall.customview.ShimmerTextView;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicecall.receiver.ProximitySensorProcessor;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.render.CameraManager;
import com.lantazo.voicecall.render.ImageRendererView;
import com.lantazo.voicecall.render.OpponentOrientationListener;
import com.lantazo.voicecall.CallEventListener;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.CallProperty;

import app.prefs.ChatSettings;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;

import org.json.JSONObject;

/**
 * One object receives clicks, the service connection, call callbacks from RingOutgoingCallService,
 * camera errors, the opponent's orientation changes and receiver or headset states. Each handler
 * either updates views directly or first posts its work with runOnUiThread.
 */
public class OutgoingRingCallScreen extends LocalizedActivity implements DialogUtils.PermissionListener,
        View.OnClickListener, ServiceConnection, CallEventListener, RingOutgoingCallService.CallResponseListener,
        CameraErrorListener, OpponentOrientationListener, CallReceiverHub.ReceiverListener {
    public static String TAG = "OutgoingRingCallScreen";

    /**
     * Second log tag; only startOwnVideoCall writes to it.
     */
    private String signalTag = "CallOutgoingSignalReceiver";

    /**
     * -1 is the value of DialogInterface.BUTTON_POSITIVE, so the dialog callback in
     * openDialogForVideoOn compares its which argument against this to detect the turn-on button.
     */
    private int positiveButton = -1;
    /**
     * Self reference set in onCreate and used by inner runnables and the controller singletons.
     * finishCallScreen sets it to null after finish(), so code that runs later may see null here.
     */
    private OutgoingRingCallScreen activity;
    private FrameLayout parentLayout;

    private TableRow callingStateRow;
    private Intent callIntent;
    /**
     * Id the call is addressed to. For a new call it starts as the friend id extra but becomes
     * pageId when a page id extra is present, while originalFriendId keeps the first value for the
     * auth signal.
     */
    private long friendId;
    /**
     * Set by dragView when a touch on the small tile lasts under 150 ms; swapVideoViews only swaps
     * while it is true.
     */
    boolean isSmallViewTapped = false;
    private String friendName = "";
    private long referenceId;
    private int referenceType;
    private long pageId;
    private long callInfoId;
    private long originalFriendId;
    private int originType;
    /**
     * Distance from the finger to the small tile's left and top margins at ACTION_DOWN, so
     * ACTION_MOVE keeps the same grab point instead of jumping the tile's corner to the finger.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    long touchDownTime = 0L;
    long touchDuration = 0L;

    /**
     * Display size in pixels cached by calculateWindowSize and swapped by swapScreenDimensions on
     * each configuration change; dragView clamps the tile against these.
     */
    private int screenWidth;
    private int screenHeight;
    private boolean otherDie;
    private ImageView calleePhoto;
    private ImageView callingIcon;
    private ImageView chatButton, muteButton, speakerButton, videoButton, rejectCallButton;
    private ImageView rejectCallLandscapeButton;
    private TextView callerNameText, callHoldText, networkQualityText, networkQualityLandscapeText, networkText,
            networkLandscapeText, callChargeText, callChargeMessageText;
    private ShimmerTextView callStatusText;
    private Chronometer callTimer;
    private LinearLayout networkQualityContainer, networkQualityLandscapeContainer;
    private LinearLayout topOverlayContainer, bottomOverlayContainer;
    private ShimmerAnimator shimmer;
    private Animation clickAnimation;
    private Animation vibrateAnimation;
    private Profile friendProfile;
    private TextView notificationCounterText;
    private CallLogManager callLogManager;
    /**
     * currentClickTime, lastVideoToggleTime and secondsSinceLastToggle hold the state of
     * canToggleVideo. A lastVideoToggleTime of 0 means no toggle yet, and several event paths
     * reset it to 0 so the next toggle passes at once.
     */
    private long currentClickTime;
    private long lastVideoToggleTime;
    private long secondsSinceLastToggle;
    private ImageView switchCameraButton, minimizeButton, gainSettingsButton;
    private LinearLayout blackBackground, topOverlayView, topOverlayFirstRow, bottomOverlayView,
            callChargeContainer;
    private RelativeLayout videoViewsContainer;
    private FrameLayout smallVideoLayout, largeVideoLayout;
    private ContentObserver rotationObserver;
    private Dialog permissionDialog;
    private Handler handler;
    /**
     * Set in onServiceConnected from the local binder.
     */
    RingOutgoingCallService outgoingCallService;
    /**
     * Call id from the intent for a new call or from CallState for a resumed one; sent with the
     * auth signal and passed to the service.
     */
    String callId;

    /**
     * Passed to CallOverlayController's show and hide calls; reset to true whenever the layout
     * returns to voice or a video alert is shown.
     */
    private boolean isOverlayVisible = true;
    /**
     * The activity itself acts as the connection; unbindCallService sets this to null so a second
     * unbind is skipped.
     */
    private ServiceConnection serviceConnection = this;
    /**
     * True only when the intent carries the new-session flag. False means the screen is reopened
     * for a call already in progress, and much of the start-up then reads CallState instead of the
     * intent.
     */
    private boolean isNewCall = false;
    private boolean isCallEndedByUser = false;
    private String friendFullName = "";
    /**
     * Status bar height in pixels, 0 if the platform dimen lookup fails; dragView adds it when
     * checking the tile's bottom edge.
     */
    private int statusBarHeight = 0;
    /**
     * Set just before a camera permission request so the onPause caused by the system dialog is
     * not recorded in CallState as a pause; onPause clears it.
     */
    private boolean isAskingPermission = false;

    /**
     * initVideoViews creates three renderers; ownVideoView is only an alias to the front or back
     * one, matching the camera that is open.
     */
    private ImageRendererView frontCameraView = null;
    private ImageRendererView opponentVideoView = null;
    private ImageRendererView backCameraView = null;
    private ImageRendererView ownVideoView = null;

    /**
     * firstTapTime and waitingSecondTap implement the 250 ms double-tap test on the large video.
     * doubleTapOccurred tells the delayed overlay toggle to skip. isOwnCameraViewLarge records
     * which feed is in the large layout. ignoreUserLeaveHint suppresses one bubble when a
     * permission dialog takes focus.
     */
    private long firstTapTime = 0;
    private boolean waitingSecondTap = false, doubleTapOccurred = false, isOwnCameraViewLarge = false,
            ignoreUserLeaveHint = false;
    /**
     * Countdown that ends an unanswered call after 60 seconds; null when none is running.
     */
    private CountDownTimer callTimeoutTimer = null;
    private AlertDialog gainDialog = null;
    boolean isSwitchingCamera = false;
    /**
     * True while the background thread in closeCamera is closing the camera. It blocks a second
     * close and makes startOwnVideoCall return early.
     */
    private boolean isClosingCamera = false;
    /**
     * Balance parsed in generalInformation and shown in the gold coin alert; stays 0.0 when the
     * JSON lacks the key.
     */
    private double goldCoinBalance = 0.0;

    /**
     * Does nothing before initVideoViews has created the renderers.
     */
    private void removeRendererCallbacks() {
        if (frontCameraView == null || backCameraView == null || opponentVideoView == null) {
            return;
        }
        // Called from finishCallScreen during teardown, after the camera callback has been cleared
        // and the video listener reset.
        frontCameraView.removeLooperAndRunnableCallBack();
        backCameraView.removeLooperAndRunnableCallBack();
        opponentVideoView.removeLooperAndRunnableCallBack();
    }

    /**
     * Reapplies speaker routing from shared state at start-up and when the user returns. Connected
     * and new: own video turns the loudspeaker on unless a wired or Bluetooth headset is in use,
     * otherwise the stored choice is kept. Connected and resumed: the stored choice is applied as
     * is, so a resumed voice call that had the speaker on gets true. Not connected: own video
     * forces the loudspeaker on, again not with a headset, and voice forces it off.
     */
    private void restoreSpeakerState() {
        if (CallProperty.getInstance().isConnected()) {
            if (isNewCall) {
                if (CallState.getInstace().isMyVideoOn()) {
                    if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                            && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                        CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton, true, 3);
                    }
                } else {
                    CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton,
                            CallState.getInstace().isLoudSpeakerOn(), 14);
                }
            } else {
                if (CallState.getInstace().isLoudSpeakerOn()) {
                    CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton, true, 1);
                } else {
                    CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton, false, 2);
                }
            }
        } else {
            if (CallState.getInstace().isMyVideoOn()) {
                if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                        && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                    CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton, true, 3);
                }
            } else {
                CallAudioManager.getInstance().setLoudSpeaker(this, speakerButton, false, 14);
            }
        }
    }

    /**
     * Called on each configuration change. The cached width and height trade places, so 1080x2160
     * becomes 2160x1080. The small tile's margins go back to zero, so a position dragged against
     * the old width cannot leave it off screen.
     */
    private void swapScreenDimensions() {
        int width = this.screenWidth;
        this.screenWidth = this.screenHeight;
        this.screenHeight = width;

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.smallVideoLayout.getLayoutParams();

        param.topMargin = 0;
        param.leftMargin = 0;
        param.rightMargin = 0;
        param.bottomMargin = 0;

        this.smallVideoLayout.setLayoutParams(param);

    }

    /**
     * Runs on the UI thread after CameraManager has switched cameras. The renderer for the new
     * camera takes the old own view's place in whichever layout held it, with the old layout
     * params, so size and position survive the switch. The small tile keeps media-overlay z-order
     * so it stays above the large feed.
     */
    private void resetViewAfterSwitchCamera() {
        if (CallUtils.isRingCallActive) {
            // During a ring call a back renderer made with type 0 is replaced by a type 9 one,
            // matching what initVideoViews creates for a back camera in that case.
            if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK
                    && backCameraView.getCameraType() != 9) {
                backCameraView = null;
                backCameraView = new ImageRendererView(this, 9);
            }
        }
        // Read before ownVideoView is reassigned, so the new renderer takes exactly the old one's
        // size.
        ViewGroup.LayoutParams param1 = ownVideoView.getLayoutParams();

        if (isOwnCameraViewLarge) {
            largeVideoLayout.removeView(ownVideoView);
            if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK) {
                ownVideoView = backCameraView;
            } else {
                ownVideoView = frontCameraView;
            }
            largeVideoLayout.addView(ownVideoView);
            ownVideoView.setLayoutParams(param1);
            ownVideoView.setZOrderMediaOverlay(false);
        } else {
            smallVideoLayout.removeView(ownVideoView);
            ownVideoView.setZOrderMediaOverlay(false);
            if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK) {
                ownVideoView = backCameraView;
            } else {
                ownVideoView = frontCameraView;
            }
            ownVideoView.setLayoutParams(param1);
            smallVideoLayout.addView(ownVideoView);
            ownVideoView.setZOrderMediaOverlay(true);
        }
        // The camera callback has to follow ownVideoView, because the view that received frames
        // before the switch has just been removed from its layout.
        CameraManager.getInstance().cameraCallBack(ownVideoView, this);

        ShareHelper.debugLog(TAG, "resetViewAfterSwitchCamera Complete");
        // Camera orientation in updateRotation depends on which way the open camera faces, so it
        // is recomputed for the new camera.
        updateRotation();
    }

    /**
     * Sends the call auth signal at most once per call, and only for a new call. The CallState
     * flag, cleared in resetCallFlags, stops a second send when both checkPermissionsAndStart and
     * a permission result reach here. originalFriendId is sent rather than friendId, which may
     * hold a page id.
     */
    private void sendCallAuthRequest() {
        if (isNewCall) {
            if (!CallState.getInstace().isSendAuthRequest()) {
                RequestSender.sendFriendCallAuthSignalRequest(originalFriendId,
                        CallState.getInstace().getCallingMode(), callId, referenceId, referenceType, pageId,
                        originType);
                CallState.getInstace().setSendAuthRequest(true);
            }
        }
    }

    /**
     * Without a profile image this friend's chat background fills the photo view. With one, Glide
     * loads it with the white background as both placeholder and error image and caches the source
     * on disk.
     */
    private void loadCalleeImage() {
        if (TextUtils.isEmpty(friendProfile.getProfileImageCropWithProperCheck())) {
            String bgUrl = ChatSettings.getChatBg(friendId);
            ChatUtils.setImageWithAnimWithBitmap(calleePhoto, bgUrl, R.drawable.select_chat_background_white);
        } else {

            String url = friendProfile.getProfileImageCropWithProperCheck();
            DrawableTypeRequest<String> imagerequest = Glide.with(App.getContext()).load(url);
            imagerequest.error(R.drawable.select_chat_background_white);
            imagerequest.placeholder(R.drawable.select_chat_background_white);
            imagerequest.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imagerequest.into(calleePhoto);
        }
    }

    /**
     * Shows the friend's name and photo and stores the name in CallState for later use with the
     * same call; needs friendProfile from fetchFriendName first.
     */
    private void setCallScreenData() {
        ShareHelper.debugLog(TAG, "setCallScreenData  ");

        callerNameText.setText(friendProfile.getFullName());
        friendFullName = friendProfile.getFullName();
        CallState.getInstace().setFriendFullName(friendFullName);
        loadCalleeImage();
    }

    /**
     * Maps the display rotation to the static orientation values in CallUtils, which initViews and
     * the camera code read. ROTATION_90 gives device 3 with camera 1 for the back camera and 3 for
     * the front. ROTATION_270 gives device 1 with camera 3 back and 1 front. Rotations 0 and 180
     * both give 0 for each, so upside-down portrait is treated like portrait.
     */
    private void updateRotation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                CallUtils.deviceOrientation = 3;
                if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK) {
                    CallUtils.cameraOrientation = 1;
                } else {
                    CallUtils.cameraOrientation = 3;
                }
                break;
            case Surface.ROTATION_270:
                CallUtils.deviceOrientation = 1;
                if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK) {
                    CallUtils.cameraOrientation = 3;
                } else {
                    CallUtils.cameraOrientation = 1;
                }
                break;
            default:
                CallUtils.deviceOrientation = 0;
                CallUtils.cameraOrientation = 0;
                break;

        }
    }

    /**
     * Makes the view visible before writing, since status texts may be hidden; null views are
     * ignored.
     */
    private void showText(final TextView view, final String str) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setText(str);
        }
    }

    /**
     * Null-tolerant visibility switch; hidden views use GONE so they take no layout space.
     */
    private void setViewVisible(View view, boolean visibility) {
        if (view != null) {
            if (visibility) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new call starts RingOutgoingCallService before binding. A resumed call only binds;
     * BIND_AUTO_CREATE in bindCallService still creates the service if none is running.
     */
    private void startAndBindService() {
        if (isNewCall) {
            startOutgoingCallService();
        }
        bindCallService();
    }

    /**
     * Turns the user's camera on mid-call. When the opponent's video is flowing, the own feed goes
     * to the small draggable tile and the opponent fills the screen; otherwise the own feed fills
     * the screen. Video needs the display lit, so the proximity sensor is released, and the
     * loudspeaker goes on unless a headset is connected.
     */
    private void startOwnVideoCall() {
        ShareHelper.debugLog(TAG, "startOwnVideoCall ");
        ShareHelper.debugLog(signalTag, "startOwnVideoCall() Called");
        // Returns while closeCamera's background close is still running, so a quick off-then-on
        // cannot reopen the camera before it has closed.
        if (isClosingCamera) {
            return;
        }

        ShareHelper.debugLog(TAG, "startOwnVideoCall is executing");

        videoViewsContainer.setVisibility(View.VISIBLE);
        calleePhoto.setVisibility(View.GONE);

        blackBackground.setVisibility(View.VISIBLE);

        CameraManager.getInstance().startCamera(5);

        CallSdkCommunicationHelper.videoStart(friendId);
        // Overlays become transparent over video; switchToVoiceCall restores the semi-transparent
        // colour.
        topOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (CallUtils.isVideoCallEnabled) {
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            ownVideoView.resizeViewToSmall(20);
            smallVideoLayout.addView(ownVideoView);
            ownVideoView.setZOrderMediaOverlay(true);

            opponentVideoView.resizeSelf(36);
            largeVideoLayout.addView(opponentVideoView);
            opponentVideoView.setZOrderMediaOverlay(false);
            smallVideoLayout.setVisibility(View.VISIBLE);
            largeVideoLayout.setVisibility(View.VISIBLE);
            isOwnCameraViewLarge = false;
        } else {
            largeVideoLayout.removeAllViews();
            ownVideoView.resizeSelf(37);
            largeVideoLayout.addView(ownVideoView);
            largeVideoLayout.setVisibility(View.VISIBLE);
            ownVideoView.setZOrderMediaOverlay(false);
            isOwnCameraViewLarge = true; // set flag to check which is big video call owner
        }
        setViewVisible(switchCameraButton, true);
        ProximitySensorProcessor.getInstance().unregisterSensor();
        CallState.getInstace().setMyVideoOn(true);
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
        if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
            CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, true, 7);
        }
        ShareHelper.debugLog(TAG, "startOwnVideoCall");
    }

    /**
     * Used after a camera grant when the call's media type is 2. Unlike startOwnVideoCall it
     * rearranges no layouts and sends no video-start notice. It only opens the camera and updates
     * state, the video button and audio routing.
     */
    private void startOwnVideoCallAfterPermission() {
        ShareHelper.debugLog(TAG, "startOwnVideoCallAfterPermission() Called ");

        setViewVisible(switchCameraButton, true);

        CameraManager.getInstance().startCamera(7);

        CallState.getInstace().setMyVideoOn(true);
        isOverlayVisible = true;
        ProximitySensorProcessor.getInstance().unregisterSensor();
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
        if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
            CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, true, 8);
        }
        ShareHelper.debugLog(TAG, "startOwnVideoCall");
    }

    /**
     * Opens RedialActivity for the same friend. Used on the no-answer event while this screen is
     * still in its one-second closing delay.
     */
    private void openRedialScreen() {
        Intent intent = new Intent(this, RedialActivity.class);
        intent.putExtra(CallUtils.friendUtIdKey, friendId);
        intent.putExtra(CallUtils.friendProfileTypeKey, originType);
        intent.putExtra(CallUtils.myUtIdKey, referenceId);
        intent.putExtra(CallUtils.myProfileTypeKey, referenceType);
        startActivity(intent);
    }

    /**
     * Passes the name, ids and call id to the service. When App.isAppRunning is false on API 26 or
     * later, the service is started as a foreground service, because those versions restrict
     * starting ordinary services from the background. Such a service must call startForeground
     * promptly.
     */
    private void startOutgoingCallService() {
        Intent intent = new Intent(App.getContext(), RingOutgoingCallService.class);
        intent.putExtra(CallUtils.fullNameKey, friendProfile.getFullName());
        intent.putExtra(CallUtils.friendUtIdKey, friendId);
        intent.putExtra(CallUtils.generatedCallIdKey, callId);
        intent.putExtra(CallUtils.friendPageIdKey, pageId);
        if (App.isAppRunning) {
            App.getContext().startService(intent);
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                App.getContext().startForegroundService(intent);
            } else {
                App.getContext().startService(intent);
            }
        }

    }

    /**
     * Handles the opponent stopping their video. Clearing CallUtils.isVideoCallEnabled tells later
     * layout code that no opponent feed exists. If the user's camera is also off, the call becomes
     * voice: the button resets, the loudspeaker turns off and the switching-to-voice alert shows.
     * Otherwise an alert says the friend's camera is off. Hidden overlays are shown again so the
     * controls can be reached.
     */
    private void stopOpponentVideoRendering() {
        ShareHelper.debugLog(TAG, "stopOpponentVideoRendering");

        CallUtils.isVideoCallEnabled = false;
        if (!CallState.getInstace().isMyVideoOn()) {
            CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
            CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, false, 9);
            ShareHelper.debugLog(TAG, "setupSensorManager");
            DialogHelper.showAlert(activity, 0,
                    null, null, getResources().getString(R.string.video_popup_title), 2131233438,
                    getResources().getString(R.string.switching_to_voice_call), null, true);
            isOverlayVisible = true;
        } else {
            DialogHelper.showAlert(activity, 0, null, null,
                    getResources().getString(R.string.video_popup_title), 2131233438,
                    getResources().getString(R.string.friends_camera_off), null, true);
        }
        if (CallOverlayController.getInstance(activity).isOverLayHidden()) {
            CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayContainer,
                    bottomOverlayContainer, smallVideoLayout, isOverlayVisible);
        }

        calleePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the user's camera off mid-call. If the own feed is large, the feeds are swapped first
     * so the opponent ends up large and only the small tile is removed. When video can no longer
     * be received, the loudspeaker goes off unless a headset is connected. When the opponent has
     * no video either, the screen reverts to voice without an alert.
     */
    private void stopOwnVideoCall() {
        ShareHelper.debugLog(TAG, "stopOwnVideoCall");
        CallSdkCommunicationHelper.videoSenderSideEnd(friendId);
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
        if (isOwnCameraViewLarge) {
            // swapVideoViews acts only when this flag is set, so it is forced true here as if the
            // tile had been tapped.
            isSmallViewTapped = true;
            swapVideoViews();
        }
        closeCamera();
        CallState.getInstace().setMyVideoOn(false);
        ownVideoView.setZOrderMediaOverlay(false);
        smallVideoLayout.removeView(ownVideoView);
        smallVideoLayout.setVisibility(View.GONE);
        setViewVisible(switchCameraButton, false);
        setViewVisible(calleePhoto, true);
        ShareHelper.debugLog(TAG, "CallProperty.getInstance().isVideoStartedByOtherEnd()====" + CallProperty
                .getInstance().isAbleToReceiveVideo() + " isVideoStartedByOtherEnd ="
                + CallProperty.getInstance().isVideoStartedByOtherEnd());

        if (!CallProperty.getInstance().isAbleToReceiveVideo()) {
            if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, false, 6);
            }

            ShareHelper.debugLog(TAG, "setupSensorManager");
        }
        if (!CallUtils.isVideoCallEnabled) {
            switchToVoiceCall(false);
        }
    }

    /**
     * Exchanges the two feeds between the large layout and the small tile. Both layouts are
     * emptied and both z-order flags cleared before re-adding, so no view is attached to two
     * parents. Only the view placed in the small tile ends with media-overlay order, which draws
     * it above the full-screen feed.
     */
    private void swapVideoViews() {
        // Relies on isSmallViewTapped left by the last touch on the small tile. Callers outside a
        // tap, such as stopOwnVideoCall, set that flag first.
        if (isSmallViewTapped) {
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            ownVideoView.setZOrderMediaOverlay(false);
            opponentVideoView.setZOrderMediaOverlay(false);

            // switch size
            if (isOwnCameraViewLarge) {
                opponentVideoView.resizeSelf(24);

                largeVideoLayout.addView(opponentVideoView);
                opponentVideoView.setZOrderMediaOverlay(false);

                ownVideoView.resizeViewToSmall(14);
                smallVideoLayout.addView(ownVideoView);
                ownVideoView.setZOrderMediaOverlay(true);

                isOwnCameraViewLarge = false;
            } else {
                ownVideoView.resizeSelf(25);
                largeVideoLayout.addView(ownVideoView);
                ownVideoView.setZOrderMediaOverlay(false);

                opponentVideoView.resizeViewToSmall(15);
                smallVideoLayout.addView(opponentVideoView);
                opponentVideoView.setZOrderMediaOverlay(true);

                isOwnCameraViewLarge = true;
            }
        }
    }

    /**
     * Returns the screen fully to voice: it hides the video layouts, restores semi-transparent
     * overlays, closes the camera, clears the video flags, sets calling mode 1 and re-enables the
     * proximity sensor. The alert appears only when showDialog is true and the call is connected,
     * and the loudspeaker is turned off only when connected. lastVideoToggleTime is cleared so the
     * next video toggle is not debounced.
     */
    private void switchToVoiceCall(boolean showDialog) {
        ShareHelper.debugLog(TAG, "switchingToVoiceCall " + showDialog);
        isOwnCameraViewLarge = false;
        lastVideoToggleTime = 0;
        isOverlayVisible = true;

        videoViewsContainer.setVisibility(View.GONE);
        topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
        CallState.getInstace().setMyVideoOn(false);
        CallUtils.isVideoCallEnabled = false;
        closeCamera();

        // Both renderers lose overlay z-order before removal, so a later re-add starts from the
        // default order.
        ownVideoView.setZOrderMediaOverlay(false);
        opponentVideoView.setZOrderMediaOverlay(false);

        smallVideoLayout.removeAllViews();
        largeVideoLayout.removeAllViews();

        smallVideoLayout.setVisibility(View.GONE);
        largeVideoLayout.setVisibility(View.GONE);

        setViewVisible(switchCameraButton, false);
        CallState.getInstace().setCallingMode(1);
        calleePhoto.setVisibility(View.VISIBLE);
        if (CallProperty.getInstance().isConnected()) {
            if (showDialog) {
                DialogHelper.showAlert(this, 0, null,
                        null, getResources().getString(R.string.video_popup_title), 2131233438,
                        getResources().getString(R.string.switching_to_voice_call), null, true);
            }
            CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, false, 12);
        }
        CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233446);
        ShareHelper.debugLog(TAG, "CallSDKTypes.CallSDK_EventType.VideoEnded");

        if (CallOverlayController.getInstance(activity).isOverLayHidden()) {
            CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayContainer,
                    bottomOverlayContainer, ownVideoView, isOverlayVisible);
        }
        ProximitySensorProcessor.getInstance().setupSensorManager(this);
        ShareHelper.debugLog(TAG, "setupSensorManager");
    }

    private void updateBubbleView(int period) {
        CallBubbleView.getIntance().updateBubbleView(period);
    }

    /**
     * Rebuilds the status area from the call library's state, for a resumed screen or event 174.
     * Connected shows the timer and quality indicator, event type 10 shows ringing, and anything
     * else shows the calling text.
     */
    private void updateCallStatusView() {

        if (CallProperty.getInstance().isConnected()) {
            updateUIReceivingConnectedSignal();
        } else if (CallProperty.getInstance().getEventType() == 10) {
            updateViewForRinging();
        } else {
            showCallingText();
        }
    }

    /**
     * Shows the unread chat count stored for the logged-in user's id on the chat badge; a count of
     * 0 hides the badge. Returns early if initViews has not yet found the badge.
     */
    private void updateChatCounter() {
        if (notificationCounterText == null) {
            return;
        }
        int count = ChatCounterStore.getInstance().size(UserHelper.getInstance(App.getContext()).getUserTableId());

        ShareHelper.debugLog(TAG,
                "updateChatCounter sdkEventCallBack <--onLocalDataReceived LocalAction.ACTION_CHAT_NOTIFICATION     "
                        + count);
        try {
            if (count > 0) {
                notificationCounterText.setVisibility(View.VISIBLE);
                notificationCounterText.setText("" + count);
            } else {
                notificationCounterText.setVisibility(View.GONE);
            }
        } catch (Exception exp) {
            ShareHelper.errorLog(TAG, "updateChatCounter " + exp.toString());
        }
    }

    /**
     * Only switches icons to their active form; an unmuted microphone or non-speaker audio leaves
     * the layout's default icon.
     */
    private void updateAudioButtons() {
        if (CallAudioManager.getInstance().isMute()) {
            CallOverlayController.getInstance(this).updateUI(muteButton, 2131233443);
        }
        if (CallAudioManager.getInstance().isLoudSpeaker(this)) {
            CallOverlayController.getInstance(this).updateUI(speakerButton, 2131233445);
        }
    }

    /**
     * Posted to the UI thread so it can be called from the network strength callback's thread. The
     * portrait and landscape labels both get the text and colour, and the orientation code chooses
     * which container shows.
     */
    private void updateNetworkQuality(final String quality, final int color) {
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
     * Switches the screen from dialing to connected. It enables the video button, stops the
     * calling icon animation and shows the timer, or the hold text when the event type is 16. It
     * then picks the portrait or landscape quality container from the display rotation and starts
     * the timer.
     */
    private void updateUIReceivingConnectedSignal() {
        ShareHelper.debugLog(TAG, "updateUIReceivingConnectedSignal  ");
        videoButton.setAlpha(1f);
        videoButton.setEnabled(true);
        CallOverlayController.getInstance(activity).stopCallingIconAnimation();

        setViewVisible(callingStateRow, false);
        if (CallProperty.getInstance().getEventType() != 16) {
            setViewVisible(callTimer, true);
            setViewVisible(callHoldText, false);

        } else {
            setViewVisible(callTimer, false);
            setViewVisible(callHoldText, true);
        }

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Only rotation 0 counts as portrait here; 90, 180 and 270 all use the landscape
        // container.
        if (rotation == 0)// portrait
        {
            setViewVisible(networkQualityContainer, true);
            setViewVisible(networkQualityLandscapeContainer, false);
        } else {
            setViewVisible(networkQualityLandscapeContainer, true);
            setViewVisible(networkQualityContainer, false);
        }

        ShareHelper.debugLog(TAG, "CallConstants.RINGCALL_CHRONOMETER===" + CallState.getInstace().getChronometerTime());
        // The tick listener in initViews saves the timer base into CallState, so a reopened screen
        // continues the count. A stored 0 means no base yet, and the timer starts from now.
        // Example: a call connected when elapsedRealtime was 500000; reopening at 590000 restores
        // base 500000 and the timer shows 01:30.
        if (CallState.getInstace().getChronometerTime() == 0) {
            callTimer.setBase(SystemClock.elapsedRealtime() + CallState.getInstace().getChronometerTime());
        } else {
            callTimer.setBase(CallState.getInstace().getChronometerTime());
        }
        callTimer.start();
    }

    private void showCallingText() {
        showText(callStatusText, getResources().getString(R.string.outgoing_calling_text));
    }

    /**
     * vibrateAnimation doubles as a once-only guard. The first ringing event loads it and starts
     * the controller's vibrate thread; later ringing events only rewrite the text. runOnUiThread
     * runs the text update at once when already on the UI thread.
     */
    private void updateViewForRinging() {
        ShareHelper.debugLog(TAG, "updateviewForRinging  ");
        if (vibrateAnimation == null) {
            vibrateAnimation = AnimationUtils.loadAnimation(App.getContext(), R.anim.vibrate);
            CallOverlayController.getInstance(activity).setVibrateAnimation(vibrateAnimation, true);
            CallOverlayController.getInstance(activity).vibrateThread();
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showText(callStatusText, getResources().getString(R.string.call_ringing_text));

            }
        });
    }

    /**
     * Rebuilds friendProfile from the friend id and the intent's name and returns its full name.
     * friendProfile must be set before startOutgoingCallService and setCallScreenData read it.
     */
    private String fetchFriendName() {
        friendProfile = ChatUtils.getFriendProfileForImage(friendId, friendName, "");
        return friendProfile.getFullName();
    }

    /**
     * Gates the call auth signal on permissions. A video call (mode 2) needs camera, microphone
     * and phone state and asks with request code 7; any other mode needs microphone and phone
     * state and asks with code 6. Until the grant arrives, CallState marks the screen inactive,
     * which stops onUserLeaveHint from showing a bubble. onRequestPermissionsResult then sends the
     * signal.
     */
    private void checkPermissionsAndStart() {
        if (CallState.getInstace().getCallingMode() == 2) {
            if (PermissionUtils.check_CAMERA_Permission(this) && PermissionUtils.check_RECORD_AUDIO_Permission(this)
                    && PermissionUtils.check_PHONE_STATE_Permission(this)) {

                sendCallAuthRequest();
                CallState.getInstace().setMyVideoOn(true);
                setViewVisible(switchCameraButton, true);

                CallState.getInstace().setCallScreenActive(true);
            } else {
                CallState.getInstace().setCallScreenActive(false);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                                Manifest.permission.READ_PHONE_STATE},
                        7);
            }
        } else {
            if (PermissionUtils.check_RECORD_AUDIO_Permission(this) && PermissionUtils.check_PHONE_STATE_Permission(
                    this)) {
                sendCallAuthRequest();
                CallState.getInstace().setCallScreenActive(true);
            } else {
                CallState.getInstace().setCallScreenActive(false);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
                        6);
            }
        }
    }

    /**
     * Caches the display size and status bar height for dragView. The status bar height comes from
     * the platform's status_bar_height dimen and stays 0 if that resource is not found.
     */
    private void calculateWindowSize() {
        ShareHelper.debugLog(TAG, "windowSize  ");
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = this.getResources().getDisplayMetrics().density;

        Point outSize = new Point();
        display.getSize(outSize);

        screenWidth = outSize.x;
        screenHeight = outSize.y;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
    }

    /**
     * Opens the system screen for drawing over other apps with request code 320. Where no activity
     * handles that intent, MIUI and Meizu devices without the float-window app op get their vendor
     * permission screens instead. onActivityResult only logs, so no bubble is shown on return.
     */
    private void requestOverlayPermission() {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 320);
        } catch (ActivityNotFoundException e) {
            if (Build.VERSION.SDK_INT >= 19) {
                if (FloatWindowPermissionHelper.isMIUI() && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(
                        App.getContext())) {
                    Intent MIUIintent = FloatWindowPermissionHelper.toFloatWindowPermission(App.getContext(),
                            getPackageName());

                    startActivityForResult(MIUIintent, 320);

                } else if (FloatWindowPermissionHelper.isMeizu() && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(
                        App.getContext())) {
                    FloatWindowPermissionHelper.applyPermissionForMeizu(this, 320);
                }
            }
            ShareHelper.errorLog(TAG, "Xiomi/Meizu Device" + e.toString());
        }
    }

    /**
     * Single teardown path for the call. The CallState finishing flag makes every later call
     * return at once until the delayed finish clears it, since several events may end the same
     * call. It cancels the timeout, unbinds and stops the service, closes dialogs and the camera,
     * detaches the video callbacks and raises the foreground alpha. finish() then waits 1000 ms so
     * the call-end text and its blink stay visible. callfrom is only logged, to tell the calling
     * paths apart.
     */
    private void finishCallScreen(int callfrom) {

        try {
            ShareHelper.debugLog(TAG, "finishCallScreen callfrom ===" + callfrom);
            if (CallState.getInstace().isFinishingActivity()) {
                ShareHelper.debugLog(TAG, "returning from finishCallScreen already finishing once,callfrom ===" + callfrom);
                return;
            }
            CallState.getInstace().setFinishingActivity(true);
            cancelCallTimeout();
            stopService();
            DialogHelper.destroyshowAlertDialog();

            closeCamera();
            CameraManager.getInstance().resetCurrentCameraID();
            VoiceCallEventHandler.getInstance().setVideoListener(null, 9);
            CameraManager.getInstance().cameraCallBack(null, null);

            removeRendererCallbacks();

            CallState.getInstace().setCallScreenActive(false);

            if (parentLayout != null) {
                // Alpha 125 of 255 on the layout foreground; initViews sets it to 0 at start.
                parentLayout.getForeground().setAlpha(125);
            }
            CallOverlayController.getInstance(activity).setIsAnimated(false);

            if (isTaskRoot() && Build.VERSION.SDK_INT < 21) {
                ExitActivity.exitApplication(this);
            }
            if (handler != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ShareHelper.debugLog(TAG, "finishCallScreen executing handler");
                        finish();
                        // Clearing the flag after finish lets the next call's screen run its own
                        // teardown; readIntentData also clears it at start-up.
                        CallState.getInstace().setFinishingActivity(false);
                        activity = null;
                    }
                }, 1000);
            }
        }catch (Exception e){
            // If any teardown step throws, the screen still finishes, though without the delay or
            // the flag reset.
            finish();
            activity = null;
        }
    }

    /**
     * Reads the system auto-rotate setting; 1 means on, and a missing setting counts as off.
     */
    private boolean isAutoRotationEnabled() {
        ShareHelper.debugLog(TAG, "autoRotationEnable  ");
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Binds through the application context, so the binding is not tied to this activity's
     * context. The unbinding flag is cleared first so unbindCallService will act on this binding.
     */
    private void bindCallService() {
        CallState.getInstace().setUnbindingService(false);
        Intent intent = new Intent(App.getContext(), RingOutgoingCallService.class);
        App.getContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Replaces the shimmer on a status text with a 200 ms fade that reverses without end, marking
     * a final state such as call end; the text turns white. Exceptions are swallowed so a failing
     * animation does not stop the finishCallScreen call that follows it at each call site.
     */
    private void blinkText(ShimmerAnimator animator, TextView view) {
        try {
            if (animator != null && animator.isAnimating()) {
                animator.cancel();
            }
            view.setTextColor(getResources().getColor(R.color.white));
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            anim.setStartOffset(0);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            view.startAnimation(anim);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the camera on a new thread so the UI thread does not wait on it. The flag rejects
     * overlapping closes, and startOwnVideoCall also checks it. The thread marks own video off
     * only once the close has returned.
     */
    private void closeCamera() {
        ShareHelper.debugLog(TAG, "closeCamera  isClosingCamera = " + isClosingCamera);
        if (isClosingCamera) {
            return;
        }
        isClosingCamera = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "Camera Closing ");

                CameraManager.getInstance().closeCamera(7);

                CallState.getInstace().setMyVideoOn(false);
                isClosingCamera = false;
                ShareHelper.debugLog(TAG, "Camera Closing Complete");
            }
        }).start();
    }

    // Video can be toggled at most once every two seconds
    private boolean canToggleVideo() {
        currentClickTime = System.currentTimeMillis();
        boolean debounce = true;
        // Whole seconds are compared, so the gap must exceed 2 truncated seconds. Last toggle at
        // 10.9 s and a click at 13.0 s gives 13 - 10 = 3 and passes; a click at 12.99 s gives 2
        // and is refused. A last time of 0 always passes. If the clock reads no later than the
        // last toggle, the check is skipped and true is returned without updating it.
        if (currentClickTime > lastVideoToggleTime) {
            secondsSinceLastToggle = (currentClickTime / 1000) - (lastVideoToggleTime / 1000);
            if (secondsSinceLastToggle > 2 || lastVideoToggleTime == 0) {
                lastVideoToggleTime = currentClickTime;
                debounce = true;
            } else {
                debounce = false;
            }
        }
        return debounce;

    }

    /**
     * Video button handler. With camera permission it toggles own video, but only once connected
     * and when canToggleVideo allows; the click animation plays only then. Without permission it
     * asks with request code 16 and marks the request so onPause and onUserLeaveHint ignore the
     * dialog; onRequestPermissionsResult then starts the video.
     */
    private void decideStartOrStopVideo() {
        ShareHelper.debugLog(TAG, "deciteStart_or_stop_Video");

        if (PermissionUtils.check_CAMERA_Permission(this)) {
            ignoreUserLeaveHint = false;
            if (CallProperty.getInstance().isConnected() && canToggleVideo()) {
                startClickAnimation(videoButton);
                if (!CallState.getInstace().isMyVideoOn()) {
                    ShareHelper.debugLog(TAG, "deciteStart_or_stop_Video going to make video on");
                    startOwnVideoCall(); // Start Video Seding
                } else {
                    ShareHelper.debugLog(TAG, "deciteStart_or_stop_Video going to turnoff video");
                    stopOwnVideoCall(); // Stop Video Seding
                }
            }
        } else {
            ignoreUserLeaveHint = true;
            ShareHelper.debugLog(TAG, "deciteStart_or_stop_Video require camera permission");
            isAskingPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    16);
        }
    }

    /**
     * Can be called repeatedly; the timer is set to null after cancel.
     */
    private void cancelCallTimeout() {
        if (callTimeoutTimer != null) {
            callTimeoutTimer.cancel();
            callTimeoutTimer = null;
        }
    }

    /**
     * Shows the floating call bubble when the user leaves the screen. The loudspeaker state is
     * saved so restoreSpeakerState can reapply it on return. Mode 1 is used when video is not
     * established and own video is off, mode 2 otherwise. A connected call gets period 16 when the
     * event type is 16 or 55 and 11 otherwise. An unconnected one shows the ringing text for event
     * type 10 and the calling text for anything else.
     */
    private void showCallBubble() {
        if (CallState.getInstace().isCallEnded()) {
            return;
        }

        CallState.getInstace().setLoudSpeakerOn(CallAudioManager.getInstance().isLoudSpeaker(this));

        if (!CallProperty.getInstance().isVideoCallEstablished() && !CallState.getInstace().isMyVideoOn()) {
            CallBubbleView.getIntance().initializeView(this, 1,
                    callInfoId);
        } else {
            CallBubbleView.getIntance().initializeView(this, 2,
                    callInfoId);
        }

        if (CallProperty.getInstance().isConnected()) {
            if (CallProperty.getInstance().getEventType() == 16
                    || CallProperty.getInstance().getEventType() == 55) {
                updateBubbleView(16);
            } else {
                updateBubbleView(11);
            }
        } else {
            if (CallProperty.getInstance().getEventType() == 10) {
                CallBubbleView.getIntance().updateBubbleView(getResources().getString(R.string.call_ringing_text));
            } else {
                CallBubbleView.getIntance().updateBubbleView(getResources().getString(R.string.outgoing_calling_text));
            }
        }
    }

    /**
     * Unbinds at most once. The CallState flag and the null serviceConnection both stop a repeat,
     * which would make unbindService throw for an unknown connection. Reached from stopService and
     * from onDestroy.
     */
    private void unbindCallService() {

        try {
            if (serviceConnection != null && !CallState.getInstace().isUnbindingService()) {
                CallState.getInstace().setUnbindingService(true);
                App.getContext().unbindService(serviceConnection);
                serviceConnection = null;
            }

        } catch (Exception e) {
            ShareHelper.errorLog(TAG, "stopService() " + e.toString());
        }
    }

    /**
     * Kept in gainDialog so onDestroy can dismiss it with the activity.
     */
    private void showGainDialog() {
        ShareHelper.debugLog(TAG, "gainDialogView ");
        gainDialog = DialogHelper.audioGainDialog(this);
    }

    /**
     * Clears per-call flags at start-up. The auth-request flag is always cleared so this call can
     * send its own signal. The opponent-video flag is cleared only for a new call, since a resumed
     * call still needs it to rebuild its layout.
     */
    private void resetCallFlags() {
        CallState.getInstace().setSendAuthRequest(false);

        if (isNewCall) {
            CallUtils.isVideoCallEnabled = false;
        }

        isCallEndedByUser = false;
    }

    /**
     * Ends an unanswered call after 60 seconds. Ticks every 10 s only log. On finish the screen
     * closes only if the call is still not connected, and connect event 11 cancels the timer
     * earlier. If CallState already marks the call ended, the screen finishes at once without the
     * teardown.
     */
    private void startCallTimeout() {
        if (!CallState.getInstace().isCallEnded()) {
            callTimeoutTimer = new CountDownTimer(60000, 10000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    ShareHelper.debugLog(TAG, "onTick countDownTimer");
                }

                @Override
                public void onFinish() {
                    if (!CallProperty.getInstance().isConnected()) {
                        finishCallScreen(30);
                    }
                }
            }.start();
        } else {
            finish();
        }
    }

    /**
     * Finds and wires the views, then lays out video for the call's state. A new video call opens
     * the camera and shows the own feed full screen; a new voice call shows the photo under
     * semi-transparent overlays. A resumed call restores one of four layouts from the two video
     * flags. The chat badge and audio icons are refreshed afterwards, and a resumed call also
     * redraws its status.
     */
    private void initViews() {
        CallOverlayController.getInstance(activity).unlockScreen(this);

        clickAnimation = AnimationUtils.loadAnimation(this, R.anim.click_animation);
        parentLayout = (FrameLayout) findViewById(R.id.callscreen_parent_ll);
        // The foreground starts fully transparent; finishCallScreen raises its alpha on exit.
        parentLayout.getForeground().setAlpha(0);
        parentLayout.invalidate();

        networkQualityContainer = (LinearLayout) findViewById(R.id.lin_network_quality_container);
        networkQualityLandscapeContainer = (LinearLayout) findViewById(R.id.lin_network_quality_container_landscape);

        topOverlayContainer = (LinearLayout) findViewById(R.id.top_overlay_container);
        bottomOverlayContainer = (LinearLayout) findViewById(R.id.bottom_overlay_container);

        callerNameText = (TextView) findViewById(R.id.tv_caller_name);
        callerNameText.setShadowLayer(2, 0, 0, Color.BLACK);

        callHoldText = (TextView) findViewById(R.id.tv_call_hold);
        callHoldText.setShadowLayer(2, 0, 0, Color.BLACK);
        networkQualityText = (TextView) findViewById(R.id.tv_network_quality);
        networkQualityText.setShadowLayer(2, 0, 0, Color.BLACK);
        networkQualityLandscapeText = (TextView) findViewById(R.id.tv_network_quality_landscape);
        networkQualityLandscapeText.setShadowLayer(2, 0, 0, Color.BLACK);
        networkText = (TextView) findViewById(R.id.tv_network_text);
        networkText.setShadowLayer(2, 0, 0, Color.BLACK);
        networkLandscapeText = (TextView) findViewById(R.id.tv_network_text_landscape);
        networkLandscapeText.setShadowLayer(2, 0, 0, Color.BLACK);
        callingStateRow = (TableRow) findViewById(R.id.tr_calling_state);

        callChargeText = (TextView) findViewById(R.id.tv_call_charge);
        callChargeText.setShadowLayer(2, 0, 0, Color.BLACK);
        callChargeMessageText = (TextView) findViewById(R.id.tv_call_charge_message);
        callChargeMessageText.setShadowLayer(2, 0, 0, Color.BLACK);

        minimizeButton = (ImageView) findViewById(R.id.img_minimize_screen);
        minimizeButton.setOnClickListener(this);

        switchCameraButton = (ImageView) findViewById(R.id.img_switch_camera);
        switchCameraButton.setOnClickListener(this);

        gainSettingsButton = (ImageView) findViewById(R.id.gain_settings_icon);
        gainSettingsButton.setOnClickListener(this);

        callStatusText = (ShimmerTextView) findViewById(R.id.shimmer_textview);

        shimmer = new ShimmerAnimator();
        shimmer.setStartDelay(100);
        shimmer.setDuration(1500);
        callStatusText.setTextColor(getResources().getColor(R.color.rng_gray_lite));
        shimmer.start(callStatusText);

        callTimer = (Chronometer) findViewById(R.id.chr_call_elapsed_time);
        callTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer arg0) {
                CallState.getInstace().setChronometerTime(callTimer.getBase());
            }
        });
        callTimer.setShadowLayer(2, 0, 0, Color.BLACK);

        calleePhoto = (ImageView) findViewById(R.id.img_callee_profile_photo);

        callingIcon = (ImageView) findViewById(R.id.img_calling_icon);

        CallOverlayController.getInstance(activity).setCallingImageView(callingIcon);

        chatButton = (ImageView) findViewById(R.id.img_switch_to_chat_screen);
        chatButton.setOnClickListener(this);
        muteButton = (ImageView) findViewById(R.id.img_mute_on_off);
        muteButton.setOnClickListener(this);
        speakerButton = (ImageView) findViewById(R.id.img_loud_speaker);
        speakerButton.setOnClickListener(this);

        videoButton = (ImageView) findViewById(R.id.img_stop_or_start_video);
        // Video stays disabled and half transparent until updateUIReceivingConnectedSignal enables
        // it on connect.
        videoButton.setAlpha(0.5f);
        videoButton.setEnabled(false);
        videoButton.setOnClickListener(this);

        rejectCallButton = (ImageView) findViewById(R.id.img_reject_call);
        rejectCallButton.setOnClickListener(this);

        rejectCallLandscapeButton = (ImageView) findViewById(R.id.img_reject_call_landscape);
        rejectCallLandscapeButton.setOnClickListener(this);

        // Picks the hang-up button for the orientation computed by updateRotation in onCreate;
        // onConfigurationChanged switches it later.
        if (CallUtils.deviceOrientation == 0) {
            rejectCallButton.setVisibility(View.VISIBLE);
            rejectCallLandscapeButton.setVisibility(View.GONE);
        } else {
            rejectCallLandscapeButton.setVisibility(View.VISIBLE);
            rejectCallButton.setVisibility(View.GONE);
        }

        blackBackground = (LinearLayout) findViewById(R.id.blackBackGroundOutgoing);
        blackBackground.setOnClickListener(this);

        topOverlayView = (LinearLayout) findViewById(R.id.call_top_overlay_view);
        topOverlayFirstRow = (LinearLayout) findViewById(R.id.call_top_overlay_view_first_row);

        topOverlayFirstRow.setOnClickListener(this);

        callChargeContainer = (LinearLayout) findViewById(R.id.linear_call_charge);

        bottomOverlayView = (LinearLayout) findViewById(R.id.call_bottom_overlay_view);

        videoViewsContainer = (RelativeLayout) findViewById(R.id.video_call_views_container_outgoing);

        smallVideoLayout = (FrameLayout) findViewById(R.id.smallVideoRenderLayoutOutgoing);
        largeVideoLayout = (FrameLayout) findViewById(R.id.largeVideoRenderLayoutOutgoing);

        notificationCounterText = (TextView) findViewById(R.id.notification_counter);

        // Must run after the layouts above are found, since it adds the own renderer to
        // largeVideoLayout.
        initVideoViews();

        if (isNewCall) {
            if (CallState.getInstace().getCallingMode() == 2) {
                videoViewsContainer.setVisibility(View.VISIBLE);
                calleePhoto.setVisibility(View.GONE);
                CameraManager.getInstance().startCamera(4);

                largeVideoLayout.setVisibility(View.VISIBLE);
                CallState.getInstace().setMyVideoOn(true);
                ownVideoView.resizeSelf(29);
                isOwnCameraViewLarge = true;
            } else {
                calleePhoto.setVisibility(View.VISIBLE);
                // set view semi transperant
                topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
                bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
            }
        } else {
            CameraManager.getInstance().cameraCallBack(ownVideoView, this);
            VoiceCallEventHandler.getInstance().setVideoListener(opponentVideoView, 8);

            CallUtils.isSpeakerphoneOn = true;
            setViewVisible(videoViewsContainer, true);
            setViewVisible(calleePhoto, false);
            setViewVisible(blackBackground, false);

            // Resumed call: the cases below rebuild the layout from CallState's own-video flag and
            // CallUtils' opponent-video flag.
            smallVideoLayout.removeAllViews();
            largeVideoLayout.removeAllViews();
            // Own video on: with the opponent's video as well, the own feed goes to the small tile
            // over the opponent; alone, it fills the large layout.
            if (CallState.getInstace().isMyVideoOn()) {

                setViewVisible(blackBackground, true);
                setViewVisible(switchCameraButton, true);
                CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
                if (CallUtils.isVideoCallEnabled) {
                    smallVideoLayout.addView(ownVideoView);
                    ownVideoView.resizeViewToSmall(19);
                    ownVideoView.setZOrderMediaOverlay(true);

                    isOwnCameraViewLarge = false;
                    largeVideoLayout.addView(opponentVideoView);
                    opponentVideoView.setZOrderMediaOverlay(false);
                    opponentVideoView.resizeSelf(30);

                    setViewVisible(smallVideoLayout, true);

                    setViewVisible(largeVideoLayout, true);
                } else {
                    largeVideoLayout.removeAllViews();
                    largeVideoLayout.addView(ownVideoView);
                    isOwnCameraViewLarge = true;
                    ownVideoView.resizeSelf(31);
                    ownVideoView.setZOrderMediaOverlay(false);
                    setViewVisible(largeVideoLayout, true);
                }
            } else {
                // Own video off: the opponent's video fills the screen if present; otherwise the
                // voice layout returns and the proximity sensor is enabled.
                if (CallUtils.isVideoCallEnabled) {
                    largeVideoLayout.addView(opponentVideoView);
                    opponentVideoView.resizeSelf(32);
                    opponentVideoView.setZOrderMediaOverlay(false);

                    isOwnCameraViewLarge = false;
                    setViewVisible(largeVideoLayout, true);
                    setViewVisible(blackBackground, true);
                } else {

                    topOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));
                    bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.foutry_transperent));

                    setViewVisible(smallVideoLayout, false);
                    setViewVisible(largeVideoLayout, false);
                    calleePhoto.setVisibility(View.VISIBLE);

                    ProximitySensorProcessor.getInstance().setupSensorManager(this);
                }
            }

        }
        updateChatCounter();
        updateAudioButtons();
        if (!isNewCall) {
            updateCallStatusView();
        }
    }

    // Initialization
    private void initVideoViews() {
        // Creates the front, opponent and back renderers and aliases ownVideoView to the one
        // matching the camera CameraManager reports; any other id falls back to the front
        // renderer. During a ring call the back renderer is created with type 9 instead of 0. The
        // own view starts in the large layout, and both layouts stay hidden until initViews
        // decides the arrangement.
        frontCameraView = new ImageRendererView(this, 1);

        opponentVideoView = new ImageRendererView(this, 2);

        backCameraView = new ImageRendererView(this, 0);

        if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_FRONT) {
            ownVideoView = frontCameraView;
        } else if (CameraManager.getInstance().getCurrentCameraId() == CameraInfo.CAMERA_FACING_BACK) {
            if (CallUtils.isRingCallActive) {
                backCameraView = new ImageRendererView(this, 9);
            }
            ownVideoView = backCameraView;
        } else {
            ownVideoView = frontCameraView;
        }

        largeVideoLayout.addView(ownVideoView);
        largeVideoLayout.setOnClickListener(this);
        ownVideoView.setZOrderMediaOverlay(false);

        smallVideoLayout.setOnClickListener(this);
        smallVideoLayout.setVisibility(View.GONE);
        largeVideoLayout.setVisibility(View.GONE);

        // View Dragging event will be occured on smallVideoRenderLayoutOutgoing region
        smallVideoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dragView(event, smallVideoLayout);
                parentLayout.invalidate();
                // Returning false lets the event continue to the click listener, so a short tap
                // still reaches onClick and swapVideoViews after dragView has set
                // isSmallViewTapped.
                return false;
            }
        });
        smallVideoLayout.getLayoutParams();

        VoiceCallEventHandler.getInstance().setVideoListener(opponentVideoView, 7);

        CameraManager.getInstance().cameraCallBack(ownVideoView, this);

    }

    private void startClickAnimation(final View view) {
        view.startAnimation(clickAnimation);
    }

    /**
     * Ignored while own video is off or a switch is pending. The new thread only posts back to the
     * UI thread, where the switch, the flag reset and the view swap run in that order, so the
     * renderer swap sees the camera already switched.
     */
    private void switchCamera() {

        ShareHelper.debugLog(TAG, "isSwitchingCamera " + isSwitchingCamera);
        if (!CallState.getInstace().isMyVideoOn() || isSwitchingCamera) {
            return;
        }
        isSwitchingCamera = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "Camera Switching ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CameraManager.getInstance().switchCamera();
                        isSwitchingCamera = false;
                        ShareHelper.debugLog(TAG, "Camera Switching Complete");
                        resetViewAfterSwitchCamera();
                    }
                });
            }
        }).start();
    }

    /**
     * Order matters. readIntentData sets isNewCall, friendId and callId, which every later step
     * reads. fetchFriendName fills friendProfile before the service gets the name. Views must
     * exist before restoreSpeakerState touches the speaker button. Permissions are checked last,
     * which may send the auth signal. A voice layout gets the proximity sensor, and an intent
     * flagged with the camera permission key starts video at once.
     */
    private void initCallScreen() {
        CallUtils.isSpeakerphoneOn = true;

        readIntentData();
        resetCallFlags();
        fetchFriendName();
        startAndBindService();
        initViews();
        registerRotationObserver();
        restoreSpeakerState();
        setCallScreenData();
        callLogManager = new CallLogManager(activity);
        callLogManager.deleteSingleUnseenCallList(friendId);
        checkPermissionsAndStart();
        ShareHelper.debugLog(TAG, CallState.getInstace().getCallingMode() + " " + 2);
        if (!CallState.getInstace().isMyVideoOn()) {

            if (!CallUtils.isVideoCallEnabled) {
                ProximitySensorProcessor.getInstance().setupSensorManager(activity);
            }
        }
        VoiceCallEventHandler.getInstance().setOpponentDeviceOrientationChangeListener(this);
        if (getIntent().hasExtra(CallUtils.cameraPermissionKey)) {
            if (getIntent().getBooleanExtra(CallUtils.cameraPermissionKey, false)) {
                decideStartOrStopVideo();
            }
        }
    }

    /**
     * Moves the small tile through its margins. ACTION_DOWN records the grab offset; ACTION_UP
     * marks a tap when it comes under 150 ms later. ACTION_MOVE clamps left to the range 0 to
     * screenWidth minus width: with a 300 px tile on a 1080 px screen, a left of 1000 becomes 780.
     * Top is clamped at 0, but a move whose bottom plus the status bar would pass screenHeight is
     * dropped whole, horizontal part included.
     */
    private void dragView(MotionEvent event, View LayoutView) {

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        RelativeLayout.LayoutParams lp = null;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isSmallViewTapped = false;
                touchDownTime = System.currentTimeMillis();
                lp = (RelativeLayout.LayoutParams) LayoutView.getLayoutParams();
                touchOffsetX = x - lp.leftMargin;
                touchOffsetY = y - lp.topMargin;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Pointer down and up from a second finger land here too and can mark a tap.
                touchDuration = System.currentTimeMillis() - touchDownTime;
                if (touchDuration < 150) {
                    isSmallViewTapped = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                lp = (RelativeLayout.LayoutParams) LayoutView.getLayoutParams();

                int newLeft = x - touchOffsetX;
                int newTop = y - touchOffsetY;

                if (newLeft < 0) {
                    newLeft = 0;
                } else if ((newLeft + LayoutView.getWidth()) > screenWidth) {
                    int diff = (newLeft + LayoutView.getWidth()) - screenWidth;
                    newLeft = newLeft - diff;
                }

                if (newTop < 0) {
                    newTop = 0;
                }

                if ((newTop + LayoutView.getHeight() + statusBarHeight) <= screenHeight) {
                    lp.leftMargin = newLeft;
                    lp.topMargin = newTop;
                    lp.rightMargin = 0;
                    lp.bottomMargin = 0;
                    LayoutView.setLayoutParams(lp);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the opponent starting video (events 45 and 60). With own video on, the feeds split
     * into an own small tile over the opponent's full screen. Otherwise the opponent fills the
     * screen, the loudspeaker turns on unless a headset is in use, and a dialog offers to turn the
     * camera on, first requesting camera permission with code 16 if needed. The proximity sensor
     * is released in both cases.
     */
    private void openDialogForVideoOn() {
        ShareHelper.debugLog(TAG, "openDialogForVideoOn  ");

        isOverlayVisible = true;
        calleePhoto.setVisibility(View.GONE);

        videoViewsContainer.setVisibility(View.VISIBLE);

        topOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bottomOverlayView.setBackgroundColor(getResources().getColor(R.color.transparent));

        smallVideoLayout.removeAllViews();
        largeVideoLayout.removeAllViews();
        if (CallState.getInstace().isMyVideoOn()) {
            ShareHelper.debugLog(TAG, "openDialogForVideoOn sdkEvent  width = " + CallUtils.fallbackWidth
                    + " height = " + CallUtils.fallbackHeight);

            ownVideoView.resizeViewToSmall(21);
            smallVideoLayout.addView(ownVideoView);
            ownVideoView.setZOrderMediaOverlay(true);

            largeVideoLayout.addView(opponentVideoView);
            opponentVideoView.setZOrderMediaOverlay(false);

            smallVideoLayout.setVisibility(View.VISIBLE);
            largeVideoLayout.setVisibility(View.VISIBLE);

            isOwnCameraViewLarge = false;
        } else {
            smallVideoLayout.setVisibility(View.GONE);
            largeVideoLayout.addView(opponentVideoView);
            opponentVideoView.setZOrderMediaOverlay(false);

            largeVideoLayout.setVisibility(View.VISIBLE);
            if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, true, 10);
            }
            DialogHelper.showAlert(activity, 2, getResources().getString(R.string.turn_on),
                    getResources().getString(R.string.cancel), null, 0,
                    getResources().getString(R.string.switch_camera_on), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ShareHelper.debugLog(TAG, " DialogInterface Clicked =====" + which);
                            if (which == positiveButton) {
                                if (PermissionUtils.check_CAMERA_Permission(activity)) {
                                    startOwnVideoCall();
                                } else {
                                    isAskingPermission = true;
                                    ignoreUserLeaveHint = true;
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{Manifest.permission.CAMERA}, 16);
                                }
                            }
                        }
                    }, true);
        }
        ProximitySensorProcessor.getInstance().unregisterSensor();
    }

    /**
     * Follows the system auto-rotate setting while the screen is open: turning it on lets the
     * sensor choose the orientation, and turning it off locks portrait. onCreate locks portrait
     * first; a resumed call unlocks here at once when auto-rotate is on, while a new call waits
     * for onCallConnected. onDestroy unregisters the observer.
     */
    private void registerRotationObserver() {
        rotationObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                if (isAutoRotationEnabled()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        };
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                true, rotationObserver);

        if (!isNewCall && isAutoRotationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }

    /**
     * Fills in the call's ids. A new call takes them from the intent and resets CallState before
     * storing them; a resumed call reads them back from CallState. Profile types and the reference
     * id come from the intent either way. A launch from the call notification initialises the
     * voice SDK and clears that notification. A friend id of 0 ends the screen at once; the
     * handler already exists then, so the delayed finish is posted.
     */
    private void readIntentData() {

        if ((callIntent = getIntent()).hasExtra(CallUtils.newActivitySessionKey)) {
            isNewCall = callIntent.getExtras().getBoolean(CallUtils.newActivitySessionKey, false);
        }
        if (callIntent.hasExtra(CallUtils.myUtIdKey)) {
            callInfoId = callIntent.getExtras().getLong(CallUtils.myUtIdKey);
        }

        if (isNewCall) {
            friendId = callIntent.getLongExtra(CallUtils.friendUtIdKey, 0);
            originalFriendId = friendId;
            if (callIntent.hasExtra(CallUtils.friendPageIdKey)) {
                pageId = callIntent.getLongExtra(CallUtils.friendPageIdKey, 0);
                friendId = pageId;
            }

            callId = callIntent.getExtras().getString(CallUtils.generatedCallIdKey);
            // Resets the shared state left by any earlier call before this call's values are
            // written.
            CallState.getInstace().destroy();
            CallState.getInstace().setCurrentCallId(callId);
            CallState.getInstace().setFriendUtID(friendId);
            CallState.getInstace().setFriendPageID(pageId);
        } else {
            friendId = CallState.getInstace().getFriendUtID();
            callId = CallState.getInstace().getCurrentCallId();
            pageId = CallState.getInstace().getFriendPageID();
        }
        CallState.getInstace().setFinishingActivity(false);
        if (callIntent.hasExtra(CallUtils.fullNameKey)) {
            friendName = callIntent.getStringExtra(CallUtils.fullNameKey);
        }
        if (callIntent.hasExtra(CallUtils.myPageIdKey)) {
            referenceId = callIntent.getLongExtra(CallUtils.myPageIdKey, 0);
        }
        if (callIntent.hasExtra(CallUtils.myProfileTypeKey)) {
            referenceType = callIntent.getIntExtra(CallUtils.myProfileTypeKey, 0);
        }
        if (callIntent.hasExtra(CallUtils.friendProfileTypeKey)) {
            // This block reads originType from the reference-type extra. The later block under the
            // same hasExtra check overwrites it, so the final value always comes from
            // friendProfileTypeKey.
            originType = callIntent.getIntExtra(CallUtils.myProfileTypeKey, 0);
        }
        if (callIntent.hasExtra(CallUtils.friendPageIdKey)) {
            pageId = callIntent.getLongExtra(CallUtils.friendPageIdKey, 0);
        }
        if (callIntent.hasExtra(CallUtils.friendProfileTypeKey)) {
            originType = callIntent.getIntExtra(CallUtils.friendProfileTypeKey, 0);
        }
        if (callIntent.hasExtra(CallUtils.callingModeKey)) {
            CallState.getInstace().setCallingMode(callIntent.getIntExtra(CallUtils.callingModeKey, 1));
        }

        CallState.getInstace().setOutGoingCall(true);
        if (callIntent.hasExtra(CallNotificationManager.callFromNotiServiceKey)) {
            VoiceSdkHelper.initiateVoiceSdk();
            // The notification id is the friendId extra plus 374, so a friendId of 1000 gives
            // 1374; the same integer keys the missed-call counter map.
            int notificationId = (int) callIntent.getLongExtra("friendId", 0) + 374;

            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(notificationId);
            CallUtils.getMissCallCounterMap().remove(Integer.valueOf(notificationId));
        }

        if (friendId == 0) {
            finishCallScreen(22);
        }
    }

    /**
     * Runs on connect events 11 and 64. It reports the current microphone and camera states for
     * this session, shows the connected UI, sets the bubble to period 11 and unlocks rotation if
     * auto-rotate is on. For media type 2 not switched to voice before answer, own video is marked
     * on and the loudspeaker turns on unless a headset is in use.
     */
    private void onCallConnected() {
        CallSdkCommunicationHelper.notifyMicroPhoneMode(CallProperty.getInstance().getSessionId(),
                !CallAudioManager.getInstance().isMute());
        CallSdkCommunicationHelper.notifyCameraMode(CallProperty.getInstance().getSessionId(),
                CallState.getInstace().isMyVideoOn());
        updateUIReceivingConnectedSignal();
        updateBubbleView(11);

        if (isAutoRotationEnabled()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        ShareHelper.debugLog(TAG, "CallProperty.getInstance().getCurrentCallMediaType() ="
                + CallProperty.getInstance().getCurrentCallMediaType());
        if (CallProperty.getInstance().getCurrentCallMediaType() == 2 &&
                !CallState.getInstace().isSwitchedtoVoiceCallBeforeAnswer()) {
            CallState.getInstace().setMyVideoOn(true);
            CallOverlayController.getInstance(activity).updateUI(videoButton, 2131233447);
            if (!CallAudioManager.getInstance().getAudioManager(this).isWiredHeadsetOn()
                    && !CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
                CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, true, 11);
            }
        }
    }

    /**
     * Shows the bubble only when no overlay permission request had to be launched.
     */
    public void checkBubblePermission(int tag) {
        if (!requireOverlayPermission()) {
            showCallBubble();
        }
    }

    /**
     * Volume keys are only logged. Every key still goes to super, so the buttons keep adjusting
     * the voice call stream chosen in onCreate.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                int maxValue = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                int level = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                ShareHelper.debugLog(TAG, "volume_level " + level + " maxValue=" + maxValue);

                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                int minvalue = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                ShareHelper.debugLog(TAG, "volume_level1 " + minvalue);
                break;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Info type 1 ends the call for lack of gold coins. A bye is sent, and the total balance is
     * read from the JSON, 0.0 when missing. On the UI thread an alert is shown before the screen
     * finishes. Other types are only logged.
     */
    @Override
    public void generalInformation(long userID, final long signal, int infoType, final String jsonString) {
        if (infoType == 1) {
            CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
            try {
                JSONObject jobj = new JSONObject(jsonString);
                goldCoinBalance = jobj.optDouble(ApiKeys.balanceTotal, 0.0);
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LiveDialogs.getNotEnoughGoldCoinAlert(App.getContext(),
                                getResources().getString(R.string.not_enough_gold_coin), goldCoinBalance);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(TAG, e);
                    }
                    finishCallScreen(12);
                }
            });
        }

        ShareHelper.debugLog(TAG, "generalInformation: " + userID + " FID: " + signal + " Type: " + infoType + " Info: "
                + jsonString);
    }

    @Override
    public void notifyCallScreenForFinish() {
        ShareHelper.debugLog(VoiceCallEventHandler.TAG, "notifyCallScreenForFinish 3");
        // A close request from the service goes through the same once-only teardown.
        finishCallScreen(1);
    }

    /**
     * Overlay permission results (code 320) arrive here but are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareHelper.debugLog(TAG, "onActivityResult requestCode: " + requestCode);
    }

    /**
     * Unbinds before stopping, since a service with a bound client keeps running after stopService
     * alone. The call notification service is stopped too.
     */
    public void stopService() {
        unbindCallService();
        App.getContext().stopService(new Intent(App.getContext(), RingOutgoingCallService.class));

        CallNotificationManager.getInstance().stopNotificationService();
    }

    @Override
    public void onCallCharging(final float creditCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rate is shown as is; 2.5 becomes "2.5 Gold Coin / min".
                callChargeText.setText(creditCount + " Gold Coin / min");
                callChargeContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCameraError() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A camera failure only shows an alert; the call itself continues.
                ShareHelper.debugLog(TAG, "Camera Error Found ");

                DialogHelper.showCameraAlert(activity, getResources().getString(R.string.ok),
                        getResources().getString(R.string.camera_error_title),
                        getResources().getString(R.string.camera_error_text));
            }
        });

    }

    @Override
    public void onClick(View v) {
        ShareHelper.debugLog(TAG, "onClick " + v.getResources().getResourceName(v.getId()));
        switch (v.getId()) {
            case R.id.gain_settings_icon: {
                showGainDialog();
                ShareHelper.debugLog(TAG, "gain_settings_icon");
                break;
            }
            case R.id.largeVideoRenderLayoutOutgoing: {
                doubleTapOccurred = false;
                // A first tap older than 250 ms is forgotten, so the next tap starts a new pair.
                if (waitingSecondTap == true && (System.currentTimeMillis() - firstTapTime) > 250) {
                    waitingSecondTap = false;
                    firstTapTime = 0;
                }

                if (!waitingSecondTap) {
                    // first click
                    waitingSecondTap = true;
                    firstTapTime = System.currentTimeMillis();
                } else {
                    // second click
                    if ((System.currentTimeMillis() - firstTapTime) < 250) {
                        // A second tap within 250 ms flips CallUtils.isSpeakerphoneOn and resizes
                        // whichever feed is large, or the own feed when video is not established.
                        if (!CallUtils.isSpeakerphoneOn) {
                            CallUtils.isSpeakerphoneOn = true;
                        } else {
                            CallUtils.isSpeakerphoneOn = false;
                        }
                        waitingSecondTap = false;
                        firstTapTime = 0;
                        doubleTapOccurred = true;
                        ShareHelper.debugLog(TAG, "oncLick largeVideoRenderLayoutOutgoing double tap occured "
                                + CallUtils.isSpeakerphoneOn);
                        ShareHelper.debugLog(TAG,
                                "isVideoCallEstablished " + CallProperty.getInstance().isVideoCallEstablished()
                                        + " isOwnCameraViewLarge= " + isOwnCameraViewLarge);
                        if (CallProperty.getInstance().isVideoCallEstablished()) {
                            if (isOwnCameraViewLarge) {
                                ownVideoView.resizeSelf(33);
                            } else {
                                opponentVideoView.resizeSelf(34);
                            }
                        } else {
                            ownVideoView.resizeSelf(35);
                        }

                    } else {
                        firstTapTime = 0;
                        waitingSecondTap = false;
                    }
                }

                // Single taps toggle the overlay 300 ms later unless a double tap lands first.
                // Example: taps at 0 and 180 ms; the second sets doubleTapOccurred, so both
                // runnables, due at 300 and 480 ms, skip the toggle.
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                                           @Override
                                           public void run() {
                                               if (!doubleTapOccurred) {
                                                   CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(
                                                           topOverlayContainer, bottomOverlayContainer,
                                                           largeVideoLayout, isOverlayVisible);
                                               }
                                           }
                                       }
                                , 300);
                    }
                }
                break;
            }
            case R.id.smallVideoRenderLayoutOutgoing: {
                ShareHelper.debugLog(TAG, "onClick smallVideoRenderLayoutOutgoing " + "isOwnCameraViewLarge="
                        + isOwnCameraViewLarge);
                swapVideoViews();
                break;
            }
            case R.id.blackBackGroundOutgoing: {
                ShareHelper.debugLog(TAG, "blackBackGroundOutgoing");
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayContainer,
                            bottomOverlayContainer, largeVideoLayout, isOverlayVisible);
                }

                break;
            }

            case R.id.call_top_overlay_view_first_row: {
                ShareHelper.debugLog(TAG, "call_top_overlay_view ");
                break;
            }
            case R.id.call_bottom_overlay_view: {
                ShareHelper.debugLog(TAG, "call_bottom_overlay_view");
                break;
            }

            // Hang-up: isCallEndedByUser blocks the bubble in onUserLeaveHint and the end-event
            // display in sdkEventCallBack. The call-end text replaces the timer if the timer was
            // showing, otherwise the status text.
            case R.id.img_reject_call: {
                isCallEndedByUser = true;
                startClickAnimation(v);
                VoiceSdkHelper.callEnd(friendId, friendFullName, CallState.getInstace().getCallingMode(), callInfoId);

                if (callTimer.getVisibility() == View.VISIBLE) {
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                    showText(callHoldText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callHoldText);
                } else {
                    showText(callStatusText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callStatusText);
                }
                ShareHelper.debugLog(TAG, "img_reject_call");
                finishCallScreen(25);
                break;
            }
            case R.id.img_reject_call_landscape: {
                isCallEndedByUser = true;
                startClickAnimation(v);
                VoiceSdkHelper.callEnd(friendId, friendFullName, CallState.getInstace().getCallingMode(), callInfoId);

                if (callTimer.getVisibility() == View.VISIBLE) {
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                    showText(callHoldText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callHoldText);
                } else {
                    showText(callStatusText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callStatusText);
                }
                ShareHelper.debugLog(TAG, "img_reject_call_landscape");
                finishCallScreen(26);
                break;
            }
            case R.id.img_mute_on_off: {
                startClickAnimation(v);
                CallAudioManager.getInstance().setMute(activity, muteButton, !CallAudioManager.getInstance().isMute());
                ShareHelper.debugLog(TAG, "img_mute_on_off");
                break;
            }
            case R.id.img_loud_speaker: {
                startClickAnimation(v);
                CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton,
                        !CallAudioManager.getInstance().isLoudSpeaker(App.getContext()), 5);
                ShareHelper.debugLog(TAG, "img_loud_speaker");
                break;
            }
            case R.id.img_switch_camera: {
                startClickAnimation(v);
                switchCamera();
                ShareHelper.debugLog(TAG, "onClick switchCamera");
                break;
            }
            case R.id.img_stop_or_start_video: {
                ShareHelper.debugLog(TAG, "img_stop_or_start_video");
                decideStartOrStopVideo();
                break;
            }
            // Opens the chat with this friend and calls finish() directly, not finishCallScreen,
            // so the call is not ended here.
            case R.id.img_switch_to_chat_screen: {
                startClickAnimation(v);
                if (friendProfile != null) {
                    ChatLauncher.startSingleFriendChatActivity(activity, friendProfile.getUserTableId(), friendProfile
                            .getFullName(), false, false,
                            UserHelper.getInstance(App.getContext()).getUserTableId(), friendProfile.getProfileType());
                    finish();

                }
                ShareHelper.debugLog(TAG, "img_switch_to_chat_screen");
                break;
            }
            // Shows the bubble, or asks for overlay permission, and closes the screen without
            // ending the call.
            case R.id.img_minimize_screen: {
                startClickAnimation(minimizeButton);
                ShareHelper.debugLog(TAG, "img_minimize_screen");
                checkBubblePermission(2);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles rotation in place. The locale is reapplied, the orientation values and cached size
     * are updated, and the video views are resized for the new shape. The hang-up button switches
     * between its portrait and landscape versions, and the quality container switches only once
     * connected. Resize calls are wrapped so a failure there is only logged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleHelper.onCreate(this);
        updateRotation();
        swapScreenDimensions();
        if (CallState.getInstace().isMyVideoOn()) {
            if (isOwnCameraViewLarge) {
                if (CallUtils.isVideoCallEnabled) {
                    opponentVideoView.resizeViewToSmall(16);
                }
            } else {
                ownVideoView.resizeViewToSmall(17);
            }
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                rejectCallButton.setVisibility(View.VISIBLE);
                rejectCallLandscapeButton.setVisibility(View.GONE);
                if (CallProperty.getInstance().isConnected()) {
                    networkQualityLandscapeContainer.setVisibility(View.GONE);
                    networkQualityContainer.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                rejectCallButton.setVisibility(View.GONE);
                rejectCallLandscapeButton.setVisibility(View.VISIBLE);
                if (CallProperty.getInstance().isConnected()) {
                    networkQualityLandscapeContainer.setVisibility(View.VISIBLE);
                    networkQualityContainer.setVisibility(View.GONE);
                }
                break;
        }

        if (CallProperty.getInstance().isConnected() && CallProperty.getInstance().isVideoCallEstablished()) {
            try {
                if (isOwnCameraViewLarge) {
                    ownVideoView.resizeSelf(26);
                    opponentVideoView.resizeViewToSmall(18);

                } else {
                    opponentVideoView.resizeSelf(27);
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        } else {
            try {
                ownVideoView.resizeSelf(28);
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * Portrait is locked before the layout is set; registerRotationObserver or onCallConnected
     * unlocks it later. handler and activity must exist before initCallScreen, which may already
     * finish the screen. The window size is measured after initialization and before any drag. An
     * unconnected call starts the 60-second timeout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        updateRotation();
        setContentView(R.layout.outgoing_call_screen);
        handler = new Handler();

        activity = this;

        CallUtils.sendBroadCastForIncommingRingCall();
        initCallScreen();
        calculateWindowSize();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        if (!CallProperty.getInstance().isConnected()) {
            startCallTimeout();
        }
    }

    /**
     * Drops all posted runnables, including a pending delayed finish or overlay toggle, and
     * releases the sensor, binding, timer and observer. Errors are logged, so super.onDestroy runs
     * even when a step throws.
     */
    @Override
    protected void onDestroy() {
        try {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            if (gainDialog != null) {
                gainDialog.dismiss();
            }
            ProximitySensorProcessor.getInstance().unregisterSensor();
            unbindCallService();
            cancelCallTimeout();
            if (rotationObserver != null) {
                getContentResolver().unregisterContentObserver(rotationObserver);
                rotationObserver = null;
            }
        } catch (Exception e) {
            ShareHelper.debugLog(TAG, e.toString());
        }
        super.onDestroy();
        ShareHelper.debugLog(TAG, "onDestroy  ");
    }

    /**
     * Either button of the permission dialog, shown after a refused request, ends the call.
     */
    @Override
    public void onNegetiveButtonClick() {
        ShareHelper.debugLog(TAG, "onNegetiveButtonClick");
        finishCallScreen(100);
    }

    /**
     * Codes 202, 203 and 204 select the good, average and excellent labels with their colours; any
     * other value leaves the indicator unchanged.
     */
    @Override
    public void onNetworkStrengthUpdate(int networkStrength) {
        switch (networkStrength) {
            case 202: {
                updateNetworkQuality(CallUtils.qualityGoodLabel,
                        App.getContext().getResources().getColor(R.color.network_good));
                break;
            }
            case 203: {
                updateNetworkQuality(CallUtils.qualityAverageLabel,
                        App.getContext().getResources().getColor(R.color.network_average));
                break;
            }
            case 204: {
                updateNetworkQuality(CallUtils.qualityExcellentLabel,
                        App.getContext().getResources().getColor(R.color.network_excellent));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The mode argument is not read. With video established, the large feed is resized, and the
     * small one is refitted when it holds a live feed.
     */
    @Override
    public void onOpponentDeviceOrientationChange(int mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (CallProperty.getInstance().isVideoCallEstablished()) {
                    if (isOwnCameraViewLarge) {
                        ownVideoView.resizeSelf(22);

                        if (CallUtils.isVideoCallEnabled) {
                            opponentVideoView.resizeViewToSmall(12);
                        }
                    } else {
                        opponentVideoView.resizeSelf(23);

                        if (CallState.getInstace().isMyVideoOn()) {
                            ownVideoView.resizeViewToSmall(13);
                        }
                    }
                }
            }
        });
    }

    /**
     * Pauses the three renderers. A pause caused by a permission dialog clears isAskingPermission
     * instead of marking the call screen paused in CallState.
     */
    @Override
    protected void onPause() {
        super.onPause();

        frontCameraView.onPause();
        backCameraView.onPause();
        opponentVideoView.onPause();

        if (isAskingPermission) {
            isAskingPermission = false;
        } else {
            CallState.getInstace().setOnPause(true);
        }
    }

    @Override
    public void onPositiveButtonClick() {
        ShareHelper.debugLog(TAG, "onPositiveButtonClick");
        finishCallScreen(101);
    }

    /**
     * Two groups of codes, both handled on the UI thread. With messageType true, each listed code
     * shows its message, blinks it, writes an outgoing call log entry and ends the screen. With it
     * false, codes 1 and 2 end the screen without a log entry, 174 redraws the status and 204
     * reloads the friend's name and photo. Unlisted codes are ignored.
     */
    @Override
    public void onReceivedMessage(boolean messageType, final int event) {
        ShareHelper.debugLog(TAG, "onReceivedMessage " + messageType + " event " + event);
        if (messageType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        case 1: {
                            showText(callStatusText, getResources().getString(R.string.permission_denied));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(4);
                            break;
                        }
                        case 3: {
                            showText(callStatusText, getResources().getString(R.string.donot_disturb));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(2);
                            break;
                        }
                        case 9: {
                            showText(callStatusText, getResources().getString(R.string.user_offline));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(3);
                            break;
                        }
                        case 22: {
                            showText(callStatusText, getResources().getString(R.string.permission_denied));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(5);
                            break;
                        }
                        case 92: {
                            showText(callStatusText, getResources().getString(R.string.user_using_web));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(27);
                            break;
                        }
                        case 120: {
                            showText(callStatusText, getResources().getString(R.string.insufficient_balance));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(28);
                            break;
                        }
                        case 31: {
                            showText(callStatusText, getResources().getString(R.string.user_using_web));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(6);
                            break;
                        }
                        case 32: {
                            showText(callStatusText, getResources().getString(R.string.user_unreachable));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(7);
                            break;
                        }
                        case 308: {
                            showText(callStatusText, getResources().getString(R.string.user_unreachable));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(28);
                            break;
                        }
                        case 309: {
                            showText(callStatusText, getResources().getString(R.string.user_unreachable));
                            blinkText(shimmer, callStatusText);
                            CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                    friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                            finishCallScreen(29);
                            break;
                        }

                        default: {
                            break;
                        }
                    }

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        case 1: {
                            showText(callStatusText, getResources().getString(R.string.user_offline));
                            blinkText(shimmer, callStatusText);
                            finishCallScreen(8);
                            break;
                        }
                        case 2: {
                            showText(callStatusText, getResources().getString(R.string.donot_disturb));
                            blinkText(shimmer, callStatusText);
                            finishCallScreen(9);
                            break;
                        }
                        case 174: {
                            // the call as it stands: the library may have reported ringing before this
                            updateCallStatusView();
                            break;
                        }
                        case 204: {

                            ShareHelper.debugLog(TAG, "ACTION_USER_SHORT_DETAILS Fetch Name " + fetchFriendName());
                            callerNameText.setText(fetchFriendName());
                            loadCalleeImage();
                            break;
                        }

                        default: {
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty result arrays mean the request was cancelled, and nothing happens. Code 16 (camera
     * only) starts video, or records own video off and shows a throttled denial toast. Code 7
     * (video call) checks results 0 and 1, the microphone and camera in request order; both
     * granted starts video and sends the auth signal, otherwise the call is logged and the
     * permission dialog offered. Code 6 (voice) checks only the microphone.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 16: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            startOwnVideoCallAfterPermission();
                        } else {
                            startOwnVideoCall();
                        }
                    } else {
                        CallState.getInstace().setMyVideoOn(false);
                        ThrottledToast.show(this, getString(R.string.permission_denied));
                    }
                }
                break;
            }

            case 7: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if (CallProperty.getInstance().getCurrentCallMediaType() == 2) {
                            startOwnVideoCallAfterPermission();
                        } else {
                            startOwnVideoCall();
                        }
                        CallState.getInstace().setCallScreenActive(true);
                        sendCallAuthRequest();
                    } else {
                        // Shown only if not already visible, so repeated refusals do not stack
                        // dialogs.
                        if (permissionDialog == null || !permissionDialog.isShowing()) {
                            permissionDialog = DialogUtils.showPermission(this, this);
                        }
                        CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                    }
                }
                break;
            }

            case 6: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        sendCallAuthRequest();
                        CallState.getInstace().setCallScreenActive(true);
                    } else {
                        CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(), friendId,
                                friendFullName, 0, CallState.getInstace().getCallingMode(), callInfoId);
                        if (permissionDialog == null || !permissionDialog.isShowing()) {
                            permissionDialog = DialogUtils.showPermission(this, this);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Resumes the renderers and re-attaches the camera and opponent feeds that were active, then
     * recomputes orientation. Speaker routing is restored if the user had left, and the paused and
     * left flags are cleared. Hidden overlays come back on a connected call, and the bubble is
     * removed since the full screen is back.
     */
    @Override
    protected void onResume() {
        super.onResume();

        frontCameraView.onResume();
        backCameraView.onResume();
        opponentVideoView.onResume();

        if (CallState.getInstace().isMyVideoOn()) {
            CameraManager.getInstance().cameraCallBack(ownVideoView, this);
        }
        if (CallUtils.isVideoCallEnabled) {
            VoiceCallEventHandler.getInstance().setVideoListener(opponentVideoView, 6);
        }

        updateRotation();

        if (CallState.getInstace().didUserLeaveFromActivity()) {
            restoreSpeakerState();
        }

        CallState.getInstace().setOnPause(false);

        CallState.getInstace().setDidUserLeaveFromActivity(false);
        if (CallProperty.getInstance().isConnected()) {
            if (CallOverlayController.getInstance(activity).isOverLayHidden()) {
                CallOverlayController.getInstance(activity).showHideOverlayOnVideoCallView(topOverlayContainer,
                        bottomOverlayContainer, ownVideoView, isOverlayVisible);
            }
        }

        CallBubbleView.getIntance().removeBubbleView(7);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ShareHelper.errorLog(TAG, "onServiceConnected");

        // The cast needs a binder from this process. Registering makes this activity the client
        // that receives the service's call callbacks.
        outgoingCallService = ((RingOutgoingCallService.LocalBinder) service).getServiceInstance();
        outgoingCallService.registerClient(this, serviceConnection);

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ShareHelper.errorLog(TAG, "OnServiceDisConnected");
    }

    /**
     * Runs when the user leaves by choice, such as pressing Home. A leave caused by the permission
     * dialog is skipped once. The bubble appears only when the screen is active, the proximity
     * sensor is not engaged, the user did not hang up, and the display is on and unlocked. The
     * left flag is then set for onResume.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (ignoreUserLeaveHint) {
            ignoreUserLeaveHint = false;
            return;
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = km.inKeyguardRestrictedInputMode();

        if (CallState.getInstace().isCallScreenActive() && !ProximitySensorProcessor.getInstance().isProximityEnable()
                && !isCallEndedByUser && pm.isScreenOn() && !isLocked) {
            checkBubblePermission(1);
        }

        CallState.getInstace().setDidUserLeaveFromActivity(true);
    }

    /**
     * Resolution type 210 while own video is on restarts the camera at CallUtils' default size and
     * records the low-resolution start flag in CallState.
     */
    @Override
    public void onVideoResolutionEventUpdate(int videoResolutionType) {
        ShareHelper.debugLog(TAG, "onVideoResolutionEventUpdate "+ videoResolutionType+" isActivityNull ==  " + (activity == null));

        ShareHelper.debugLog(TAG, "onVideoResolutionEventUpdate N_TEST_TAG" + videoResolutionType +" isActivityNull ==  " + (activity == null));
        if (CallState.getInstace().isMyVideoOn()) {
            if (videoResolutionType == 210) {
                try {
                    CameraManager.getInstance().restartCamera(CallUtils.defaultWidth, CallUtils.defaultHeight);
                    CallState.getInstace().setDoStartCameraInLowRes(true);
                } catch (Exception e) {
                    ShareHelper.errorLog(TAG, "onVideoResolutionEventUpdate N_TEST_TAG " + e.toString());
                }
            }
        }
    }

    /**
     * Headset, receiver and call-state values. 1 turns the loudspeaker off and sets speaker type
     * 2; 101 also sets 2. 0 and 102 set 3 when CallState holds the loudspeaker on and 1 otherwise.
     * 33 and 11 show hold on a connected call and drop own video to voice, but end an unconnected
     * one. 13 ends the call, and 22 restores the timer on a connected call.
     */
    @Override
    public void receiverCallBack(int value) {

        ShareHelper.debugLog(TAG, "receiverCallBack state== " + value);

        switch (value) {
            case 1:
                CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, false, 11);
                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 2);
                ShareHelper.debugLog(TAG, "Headset is plugged");
                break;
            case 0:
                ShareHelper.debugLog(TAG, "Headset is unplugged");
                if (CallState.getInstace().isLoudSpeakerOn()) {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                } else {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                }
                break;
            case 101:
                CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 2);
                break;
            case 102: {
                if (CallState.getInstace().isLoudSpeakerOn()) {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
                } else {
                    CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
                }

                break;
            }
            case 33:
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
            case 11: {
                if (CallProperty.getInstance().isConnected()) {
                    if (CallState.getInstace().isMyVideoOn()) {
                        switchToVoiceCall(true);
                    }
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                } else {
                    finishCallScreen(20);
                }
                break;
            }
            case 13: {
                finishCallScreen(21);
                ShareHelper.debugLog(TAG, "Bye .......");
                break;
            }
            case 22: {
                if (CallProperty.getInstance().isConnected()) {
                    updateUIOnCallUnhold();
                }
                break;
            }
            default:
                ShareHelper.debugLog(TAG, "I have no idea what the headset state is");
                break;
        }
    }

    /**
     * Removes the bubble only while this screen is the top activity, so a call left in the bubble
     * keeps it after unhold.
     */
    public void updateUIOnCallUnhold() {
        setViewVisible(callTimer, true);
        setViewVisible(callHoldText, false);
        if (AndroidAppUtils.getCurrentTopActivity(this).equals(OutgoingRingCallScreen.class.getCanonicalName())) {
            CallBubbleView.getIntance().removeBubbleView(8);
        }
    }

    /**
     * Returns true when it has just launched an overlay permission request, so the caller skips
     * the bubble; before API 21 it returns false. MIUI and Meizu use the float-window app op
     * check, and other devices on API 23 or later use Settings.canDrawOverlays. A
     * NoSuchMethodError leads to a second run of only the vendor check.
     */
    public boolean requireOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        try {
            if (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(
                        App.getContext())) {
                    requestOverlayPermission();
                    return true;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                requestOverlayPermission();
                return true;
            }
        }catch(NoSuchMethodError noSuchMethodError){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (FloatWindowPermissionHelper.isMIUI() || FloatWindowPermissionHelper.isMeizu()) && !FloatWindowPermissionHelper.isFloatWindowOpAllowed(
                    App.getContext())) {
                requestOverlayPermission();
                return true;
            }
        }

        return false;
    }

    /**
     * Library events handled on the UI thread. Most cases return after their own work; only 1, 4,
     * 8, 35 and 14 reach the shared tail below, with 14 skipping the finish call. Unlisted events
     * are ignored.
     */
    @Override
    public void sdkEventCallBack(final int eventValue) {
        ShareHelper.debugLog(TAG, "sdkEventCallBack eventValue = " + eventValue);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                switch (eventValue) {
                    case 2: {
                        showText(callStatusText, getResources().getString(R.string.user_in_call));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(16);
                        return;
                    }
                    case 5: {
                        showText(callStatusText, getResources().getString(R.string.try_again_later));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(13);
                        return;
                    }
                    case 24: {
                        showText(callStatusText, getResources().getString(R.string.user_busy));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(17);
                        return;
                    }
                    case 30: {
                        showText(callStatusText, getResources().getString(R.string.no_answer));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(12);
                        // The redial screen starts right away, during the one-second delay before
                        // this screen finishes.
                        openRedialScreen();
                        return;
                    }
                    case 64: {
                        onCallConnected();
                        return;
                    }
                    case 1010: {
                        ShareHelper.debugLog(TAG, "VIDEO_DATA_AVAILABLE");
                        // Opponent video is available: the own tile sits over it if own video is
                        // on, otherwise the opponent fills the screen alone.
                        calleePhoto.setVisibility(View.GONE);

                        videoViewsContainer.setVisibility(View.VISIBLE);

                        smallVideoLayout.removeAllViews();
                        largeVideoLayout.removeAllViews();

                        if (CallState.getInstace().isMyVideoOn()) {
                            ShareHelper.debugLog(TAG, "sdkEvent  width = " + CallUtils.fallbackWidth + " height = "
                                    + CallUtils.fallbackHeight);
                            ownVideoView.resizeViewToSmall(22);
                            smallVideoLayout.addView(ownVideoView);
                            ownVideoView.setZOrderMediaOverlay(true);

                            largeVideoLayout.addView(opponentVideoView);
                            opponentVideoView.setZOrderMediaOverlay(false);
                            smallVideoLayout.setVisibility(View.VISIBLE);
                            largeVideoLayout.setVisibility(View.VISIBLE);

                            isOwnCameraViewLarge = false;
                        } else {
                            smallVideoLayout.setVisibility(View.GONE);

                            largeVideoLayout.addView(opponentVideoView);
                            opponentVideoView.setZOrderMediaOverlay(false);

                            largeVideoLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    case 6005: {
                        updateChatCounter();
                        return;
                    }
                    case 34: {
                        showText(callStatusText, getResources().getString(R.string.call_end));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(14);
                        return;
                    }
                    case 10: {
                        updateViewForRinging();
                        return;
                    }
                    // Connected, so the unanswered-call timeout is cancelled.
                    case 11: {
                        onCallConnected();
                        cancelCallTimeout();
                        return;
                    }
                    case 12: {
                        showText(callStatusText, getResources().getString(R.string.user_busy));
                        blinkText(shimmer, callStatusText);
                        finishCallScreen(15);
                        return;
                    }
                    case 15: {
                        setViewVisible(callTimer, true);
                        setViewVisible(callHoldText, false);
                        return;
                    }
                    case 16: {
                        // Hold shows the hold text in place of the timer and drops own video back
                        // to voice.
                        setViewVisible(callTimer, false);
                        setViewVisible(callHoldText, true);
                        if (CallState.getInstace().isMyVideoOn()) {
                            switchToVoiceCall(true);
                        }
                        return;
                    }
                    case 54: {
                        // Unmutes the microphone and shows the timer again.
                        CallAudioManager.getInstance().setMute(activity, muteButton, false);
                        setViewVisible(callTimer, true);
                        setViewVisible(callHoldText, false);
                        return;
                    }
                    case 55: {
                        setViewVisible(callTimer, false);
                        setViewVisible(callHoldText, true);
                        return;
                    }
                    case 56: {
                        // Clearing lastVideoToggleTime lets the next video toggle through
                        // canToggleVideo at once.
                        if (CallState.getInstace().isMyVideoOn()) {
                            lastVideoToggleTime = 0;
                        }
                        return;
                    }
                    case 59: {
                        finishCallScreen(18);
                        return;
                    }
                    case 60: {
                        videoViewsContainer.setVisibility(View.VISIBLE);
                        openDialogForVideoOn();
                        otherDie = false;
                        return;
                    }
                    case 61: {
                        finishCallScreen(19);
                        return;
                    }
                    case 45: {
                        videoViewsContainer.setVisibility(View.VISIBLE);
                        openDialogForVideoOn();
                        return;
                    }
                    case 50:
                        ShareHelper.debugLog(TAG, "sdkEvent event== VideoEndedBySender");
                        ShareHelper.debugLog(TAG, "CallProperty.getInstance().isAbleToReceiveVideo()  "
                                + CallProperty.getInstance().isAbleToReceiveVideo());
                        // falls through to the video ended handling
                    case 46: {
                        ShareHelper.debugLog(TAG, "sdkEvent event== VideoEnded");
                        stopOpponentVideoRendering();
                        // With the own camera still on, the own feed moves to full screen alone;
                        // otherwise the screen reverts to voice.
                        if (CallState.getInstace().isMyVideoOn()) {

                            smallVideoLayout.removeAllViews();
                            smallVideoLayout.setVisibility(View.GONE);

                            largeVideoLayout.removeAllViews();
                            ownVideoView.resizeSelf(40);
                            largeVideoLayout.addView(ownVideoView);
                            ownVideoView.setZOrderMediaOverlay(false);
                            largeVideoLayout.setVisibility(View.VISIBLE);
                            isOwnCameraViewLarge = true;
                            return;
                        }
                        switchToVoiceCall(true);
                        return;
                    }
                    case 51: {
                        // Confirms the video end. If the other side ended video, the loudspeaker
                        // goes off and the switching-to-voice alert shows; otherwise the alert
                        // says the own camera is off.
                        lastVideoToggleTime = 0;
                        if (CallProperty.getInstance().isVideoEndedByOtherSide()) {
                            CallAudioManager.getInstance().setLoudSpeaker(activity, speakerButton, false, 13);
                            ShareHelper.debugLog(TAG, "setupSensorManager");
                            DialogHelper.showAlert(activity, 0, null, null,
                                    getResources().getString(R.string.video_popup_title), 2131233438,
                                    getResources().getString(R.string.switching_to_voice_call), null, true);
                        } else {
                            DialogHelper.showAlert(activity, 0, null, null,
                                    getResources().getString(R.string.video_popup_title), 2131233438,
                                    getResources().getString(R.string.own_camera_off), null, true);
                        }
                        isOverlayVisible = true;
                        ShareHelper.debugLog(TAG, "CallSDKTypes.CallSDK_EventType.VideoEndedBySenderConfirmation");
                        return;
                    }
                    case 1:
                    case 4:
                    case 8:
                    case 35:
                        // These end the screen, then continue to the tail so the call-end text
                        // shows during the closing delay.
                        finishCallScreen(10);
                        break;
                    case 14:
                        break;
                    default:
                        return;

                }

                // A user hang-up has already shown the end text and started finishing, so the tail
                // stops here.
                if (isCallEndedByUser) {
                    return;
                }
                lastVideoToggleTime = 0;
                if (callTimer.getVisibility() == View.VISIBLE) {
                    setViewVisible(callTimer, false);
                    setViewVisible(callHoldText, true);
                    showText(callHoldText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callHoldText);
                } else {
                    showText(callStatusText, getResources().getString(R.string.call_end));
                    blinkText(shimmer, callStatusText);
                }
                // finishCallScreen's once-only flag makes this return at once when a case above
                // has already called it.
                finishCallScreen(11);
            }
        });
    }

}
