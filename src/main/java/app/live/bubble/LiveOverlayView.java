/*
 * Shows a live stream in a small draggable window drawn over other apps, after the viewer has left
 * the full viewer screen. addView inflates the bubble, adds it to the WindowManager, wires touch
 * and click handling and registers this object with VoiceCallEventHandler and CallReceiverHub.
 * Those callbacks update the shared LiveStreamingHelper singleton, show or reset an incoming-call
 * banner, or end viewing. A short tap or a tap on the banner reopens LiveViewerActivity with the
 * serialized StreamViewingParams. quitViewing stops media, unregisters the viewer and ends in
 * cleanUpLiveState, which detaches every callback and removes the window. addView must run first,
 * because it sets every view and window field the other methods use.
 */
package app.live.bubble;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.notification.LiveNotification;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.customview.ShimmerAnimator;
import com.lantazo.voicecall.customview.ShimmerTextView;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicesdk.ViewerDTO;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.widgets.CircleImageView;

import app.ui.common.ImageLoader;
import app.live.render.ImageRenderView;
import app.gift.LiveStreamCallback;
import app.gift.SdkEventListener;
import live.audio.LiveMediaManager;

import com.bumptech.glide.Priority;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Acts as the overlay itself and as the listener for call-receiver statuses, live stream events
 * and SDK events, so one object holds both the window state and the reactions to those events.
 */
public class LiveOverlayView implements CallReceiverHub.ReceiverListener, LiveStreamCallback, SdkEventListener {

    /**
     * Created eagerly when the class loads and returned by getInstance, so every caller shares the
     * same overlay state.
     */
    private static LiveOverlayView instance = new LiveOverlayView();
    private WindowManager windowManager;
    private ImageRenderView imageRenderView = null;
    /**
     * Written by the touch listener on ACTION_UP and read by the holder's click listener. Because
     * the touch listener returns false, the click for a gesture runs after that gesture's
     * ACTION_UP has set this flag.
     */
    private boolean singleTapped = false;
    /**
     * Bound to the main looper, so view changes started from SDK callbacks run on the UI thread
     * through handler.post.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private View bubbleView;
    /**
     * The same params object is passed to addView on the window manager and later changed in place
     * by the drag handler before each updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    private RelativeLayout holderLayout;
    private TextView crossButton;
    private ShimmerTextView incomingText;
    private LinearLayout viewFrameLayout;
    private LinearLayout incomingCallLayout;
    private ImageView profileImage;
    private ShimmerAnimator blinkAnimator;
    private Profile profile;
    /**
     * Source video size, used by resizeVideoView to keep the holder at the video's aspect ratio.
     */
    private int videoWidth, videoHeight;
    private CircularPulseLayout centerPulseLayout;
    private CircleImageView centerProfilePic;
    private StreamViewingParams streamingParams;
    /**
     * The pending incoming call is set in onIncomingLiveCall, forwarded as extras by
     * openCallScreen, and zeroed by hideIncomingCall and removeLiveBubbleView.
     */
    private long incomingCallId;
    private int incomingCallType;
    private boolean hasIncomingCall;


    public static LiveOverlayView getInstance() {
        return instance;
    }

    /**
     * Posted by onPublisherNotAvailable so that teardown runs on the main thread.
     */
    Runnable quitRunnable = new Runnable() {
        @Override
        public void run() {
            quitViewing();
        }
    };

    /**
     * Builds and shows the overlay window, then registers this object for events. The order
     * matters: views are looked up before the window is added, and attachCameraView needs
     * viewFrameLayout already found.
     */
    public void addView(Profile profile, int videoWidth, int videoHeight, StreamViewingParams streamingParams) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.streamingParams = streamingParams;
        windowManager = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) App.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bubbleView = inflater.inflate(R.layout.live_bubble_view_layout, null);
        holderLayout = (RelativeLayout) bubbleView.findViewById(R.id.live_view_holder);
        viewFrameLayout = (LinearLayout) bubbleView.findViewById(R.id.viewFrameLayout);
        profileImage = bubbleView.findViewById(R.id.profileImage);
        centerPulseLayout = bubbleView.findViewById(R.id.centerCircularPulseLayout);
        centerProfilePic = bubbleView.findViewById(R.id.centerCircularPulse_profile_pic);
        crossButton = (TextView) bubbleView.findViewById(R.id.live_cross);
        incomingText = bubbleView.findViewById(R.id.incoming_text);
        incomingCallLayout = bubbleView.findViewById(R.id.incoming_call_layout);

        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps.
        // Older versions use TYPE_SYSTEM_ALERT.
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // FLAG_NOT_FOCUSABLE lets key input reach the windows underneath. WRAP_CONTENT sizes the
        // window to the holder, which resizeVideoView may enlarge.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        this.layoutParams = layoutParams;
        layoutParams.windowAnimations = android.R.style.Animation_Activity;

        // With RIGHT gravity, x counts inward from the right edge rather than from the left. The
        // drag handler relies on this.
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        // The bubble starts 10 px in from the right edge. The y line below adds 56 dp, a dimension
        // resource and 8 px, so it starts below the top bars.
        layoutParams.x = 10;
        // offset below the top bars, using a dimension resource
        layoutParams.y = AppUtils.dpToPx(56) + (int) App.getContext().getResources().getDimension(2131165893) + 8;

        // The window is on screen from this point, before the listeners and images are set up
        // below.
        windowManager.addView(bubbleView, layoutParams);

        this.profile = profile;

        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitViewing();
            }
        });
        // The click only opens the call screen when the last press was shorter than 150 ms. A drag
        // that ends over the view is a long press, so it does not reopen the activity.
        holderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleTapped) {
                    openCallScreen();
                }
            }
        });
        // A tap on the incoming-call banner opens the call screen without the tap-duration check.
        incomingCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCallScreen();
            }
        });
        // Handles dragging and tap detection for the holder. The start position and time are kept
        // per gesture in the fields below.
        holderLayout.setOnTouchListener(new View.OnTouchListener() {
            private long touchDownTime = 0;
            private long tapDuration = 0;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Records the window position and raw finger position at press time,
                            // so each move can be applied as an offset from them rather than built
                            // up step by step.
                            touchDownTime = System.currentTimeMillis();
                            singleTapped = false;
                            initialX = LiveOverlayView.this.layoutParams.x;
                            initialY = LiveOverlayView.this.layoutParams.y;
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            ShareHelper.debugLog("LiveOverlayView", "action DOWN ===   and X = " + initialTouchX + " Y = " + initialTouchY);
                            break;
                        case MotionEvent.ACTION_UP:
                            tapDuration = System.currentTimeMillis() - touchDownTime;
                            ShareHelper.debugLog("LiveOverlayView", "time " + tapDuration);
                            // Example: down at 1000 ms and up at 1120 ms gives 120, which counts
                            // as a tap. Up at 1200 ms gives 200 and clears nothing, so
                            // singleTapped stays false from ACTION_DOWN.
                            if (tapDuration < 150) {
                                singleTapped = true;
                            }
                            ShareHelper.debugLog("LiveOverlayView", "singleTap==============" + singleTapped);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //this code is helping the widget to move around the screen with fingers
                            LiveOverlayView.this.layoutParams.x = initialX - (int) (event.getRawX() - initialTouchX);
                            // y counts down from the top, so the finger's vertical movement is
                            // added directly. Example: initialY 200 and a drag of 50 px down gives
                            // y 250. The line above subtracts the horizontal movement because x
                            // counts from the right: a drag 40 px left from x 10 gives x 50.
                            LiveOverlayView.this.layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                            // bubbleView becomes null after removeLiveBubbleView, so a move
                            // arriving after teardown skips the layout update.
                            if (bubbleView != null && windowManager != null) {
                                windowManager.updateViewLayout(bubbleView, LiveOverlayView.this.layoutParams);
                            }
                            ShareHelper.debugLog("LiveOverlayView", "initialX =" + initialX + "  initialY=" + initialY + " initialTouchX=" + initialTouchX + " initialTouchY=" + initialTouchY);
                            break;
                        default:
                            break;
                    }
                } catch (Exception x) {
                }
                // Returning false leaves the event to the view's own handling, which is what fires
                // the click listener.
                return false;
            }

        });

        // A blurred background is loaded from the publisher image URL. The URL is trimmed and each
        // space becomes %20. A null or empty URL is passed as an empty string.
        ImageLoader.loadBlurImage(LiveStreamingHelper.getInstance().getProfileImgUrl() != null && LiveStreamingHelper.getInstance().getProfileImgUrl().length() > 0 ? LiveStreamingHelper.getInstance().getProfileImgUrl().trim().replaceAll(" ", "%20") : "", profileImage, Priority.HIGH);

        // These registrations are reversed in cleanUpLiveState, which sets both callbacks back to
        // null.
        VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
        VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(this);
        // The render view is attached before the visibility choice below, so the frame is
        // available whenever it is made visible.
        attachCameraView();
        registerCallReceiver();
        // For live media type 1, video frames show only when a call is connected with this user
        // and the call media type is 2, a value that onLiveCallConnectedStatus stores. In every
        // other case the frame is hidden and the pulsing circular avatar is shown over the
        // background image. Other media types keep the layout's default visibility.
        if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1) {
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                if (LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
                    viewFrameLayout.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.INVISIBLE);
                } else {
                    viewFrameLayout.setVisibility(View.INVISIBLE);
                    profileImage.setVisibility(View.VISIBLE);
                    centerPulseLayout.setVisibility(View.VISIBLE);
                    centerPulseLayout.start();
                    ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl(), centerProfilePic, Priority.HIGH);
                }
            } else {
                viewFrameLayout.setVisibility(View.INVISIBLE);
                profileImage.setVisibility(View.VISIBLE);
                centerPulseLayout.setVisibility(View.VISIBLE);
                centerPulseLayout.start();
                ImageLoader.loadCircleThumpImage(LiveStreamingHelper.getInstance().getProfileImgUrl(), centerProfilePic, Priority.HIGH);
            }
        }
        // This only changes the holder size for media types other than 1.
        resizeVideoView();
    }

    /**
     * Clears the pending call both here and in LiveStreamingHelper's receive time, hides the
     * banner and cancels the shimmer. Exceptions are logged, not thrown.
     */
    private void hideIncomingCall() {
        try {
            LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0);
            hasIncomingCall = false;
            incomingCallId = 0;
            incomingCallType = 0;
            incomingCallLayout.setVisibility(View.GONE);
            if (blinkAnimator != null) {
                blinkAnimator.cancel();
                blinkAnimator = null;
            }
        } catch (Exception exception) {
            ShareHelper.errorLog("LiveOverlayView", "incomingCallInVisible " + exception.toString());
        }
    }

    /**
     * Shows the banner and starts a new shimmer on its text. blinkAnimator is kept so that
     * hideIncomingCall can cancel it.
     */
    private void showIncomingCall() {
        incomingCallLayout.setVisibility(View.VISIBLE);
        blinkAnimator = new ShimmerAnimator();
        blinkAnimator.setStartDelay(100);
        blinkAnimator.setDuration(1500);
        incomingText.setTextColor(App.getContext().getResources().getColor(R.color.rng_gray_lite));
        blinkAnimator.start(incomingText);
    }

    /**
     * Sets the holder width to a third of the screen's shorter side in the current orientation,
     * and scales the height to keep the video's aspect ratio. Example: portrait width 1080 and a
     * 720x1280 video give width 360, ratio 0.5 and height 640.
     */
    private void resizeVideoView() {
        ShareHelper.debugLog("LiveOverlayView", "videoWidth : " + videoWidth + " videoHeight: " + videoHeight + " type " + LiveStreamingHelper.getInstance().getLiveMediaType() + "  " + App.getContext().getResources().getConfiguration().orientation);
        // A zero or negative width or height leaves the holder size unchanged, which also avoids
        // dividing by a zero width.
        if (LiveStreamingHelper.getInstance().getLiveMediaType() != 1 && videoHeight > 0 && videoWidth > 0) {
            double maxWidth;
            if (App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maxWidth = Resources.getSystem().getDisplayMetrics().heightPixels;
            } else {
                maxWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            }
            maxWidth = maxWidth / 3;
            float newWidth = (float) maxWidth;
            float ratio = newWidth / videoWidth;
            ViewGroup.LayoutParams params = holderLayout.getLayoutParams();
            int newHeight = Math.round(ratio * videoHeight);
            params.width = Math.round(newWidth);
            params.height = newHeight;
            holderLayout.setLayoutParams(params);
        }

    }


    @Override
    public void notifyClientMethodWithAudioAlarm(int eventType, int[] eventData, int value) {
        if (eventType == 6) {
            LiveUtils.sendDeviceInfo(profile, value);
        }
    }

    @Override
    public void onIncomingLiveCall(long callID, long callerUserTableID, int callMediaType, String progressText, String streamingUrl) {
        ShareHelper.debugLog("LiveOverlayView", "onIncomingLiveCall " + callMediaType);
        try {
            // The try only covers posting the Runnable. Exceptions thrown inside run are not
            // caught here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callerUserTableID == profile.getUserTableId()) {
                        incomingCallId = callID;
                        incomingCallType = callMediaType;
                        hasIncomingCall = true;
                        LiveStreamingHelper.getInstance().setLiveCalleImageurl(profile.getImagePathWithOutPrefix());
                        LiveStreamingHelper.getInstance().setLiveCalleeName(profile.getFullName());
                        LiveStreamingHelper.getInstance().setLiveCallUtID(callID);
                        LiveStreamingHelper.getInstance().setLiveCalleeUtID(profile.getUserTableId());

                        LiveStreamingHelper.getInstance().setLiveCallerName(LiveStreamingHelper.getInstance().getPublisherName());
                        LiveStreamingHelper.getInstance().setLiveCallerImageurl(LiveStreamingHelper.getInstance().getProfileImgUrl());
                        showIncomingCall();
                    }
                }
            });
        } catch (Exception e) {
            ShareHelper.debugLog("LiveOverlayView", "onIncomingLiveCall " + e.toString());
        }
    }

    @Override
    public void onCallChargeForLiveCall(long callID, long callerUserTableID, int sustainCoin) {

    }

    /**
     * On acceptance, stores the callee details and the call media type that addView later checks
     * against 2. Any other isAccepted value only clears the received flag.
     */
    @Override
    public void onLiveCallConnectedStatus(long callID, long userTableID, int isAccepted, String userName, String url, int mediaType, long call_id, int chatIdentity) {
        if (isAccepted == 1) {//successfully connected
            LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(true);
            LiveStreamingHelper.getInstance().setLiveCalleeName(userName);
            LiveStreamingHelper.getInstance().setLiveCalleImageurl(url);
            LiveStreamingHelper.getInstance().setLiveCalleeUtID(userTableID);
            LiveStreamingHelper.getInstance().setLiveCallUtID(userTableID);
            LiveStreamingHelper.getInstance().setLiveCallMediaType(mediaType);
        } else {
            LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);
        }
    }

    @Override
    public void onPublisherAdminListUpdate(long publisherID, ArrayList<ViewerDTO> adminList, boolean isFullList) {

    }

    /**
     * Posted rather than called directly, because quitViewing ends by removing the overlay window.
     */
    @Override
    public void onPublisherNotAvailable(long publisherID) {
        handler.post(quitRunnable);
    }

    @Override
    public void onViewerRegisterSuccessful(long publisherID, int isAllowedToComment) {

    }

    @Override
    public void onViewerRegisterFailure(long publisherID) {

    }

    @Override
    public void onViewerUnregisterConfirmation(long publisherID, String message, boolean isJustCleanUp) {

    }

    @Override
    public void onViewerUnregister(long publisherID, long unregisteredId, int reason) {

    }


    @Override
    public void sdkEventCallBack(int eventCode) {
        ShareHelper.debugLog("LiveOverlayView", "sdkEventCallBack " + eventCode);

        // Event codes 87, 88, 90 and 98 through 103 inclusive all clear the banner and reset call
        // state on the main thread. Codes 140 and 141 set the recorded video state to 3, and 141
        // also requests re-registration. All other codes are only logged.
        if (eventCode == 87 || eventCode == 88 || eventCode == 90 || (eventCode >= 98 && eventCode <= 103)) {
            // we have to make everything reset.

            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideIncomingCall();
                    resetCallState();
                }
            });
        } else if (eventCode == 140) {
            LiveStreamingHelper.getInstance().setRecordedVideoState(3);

        } else if (eventCode == 141) {
            LiveStreamingHelper.getInstance().setNeedToReregistreLiveVideo(true);
            LiveStreamingHelper.getInstance().setRecordedVideoState(3);
        }
    }

    @Override
    public void receiverCallBack(int status) {
        ShareHelper.debugLog("LiveOverlayView", "receiverCallBack " + status);
        // Statuses 22 and 421 restart playback. Statuses 11, 33, 420 and 422 end viewing. Any
        // other status is ignored. Unlike sdkEventCallBack, these are handled on the calling
        // thread without posting.
        switch (status) {
            case 22:
            case 421:
                startMediaPlayback();
                break;
            case 11:
            case 33:
                quitViewing();
                break;
            case 420:
            case 422:
                quitViewing();
                break;
            default:
                break;
        }
        ShareHelper.debugLog("LiveOverlayView", "receiverCallBack =" + status);
    }

    @Override
    public void insetSize(int width, int height) {
    }

    @Override
    public void onPublisherLiveStatus(long queryPublisherID, int status) {
    }

    @Override
    public void onPublisherStatus(long publisherID, int totalViewed, int likeCount, int shareCount, int commentCount, int followerCount, int totalViewCount, long duration, String viewCountText, int likeStatus, int followStatus) {

    }

    @Override
    public void onViewerVoteToPublisher(long streamId, long viewerId, String viewerName, String profileImage, int voteCount, int level, int starCount, int badge, int voteType) {

    }

    @Override
    public void onInviteFromAdmin(long streamId, long adminId, int inviteType, String adminName, String profileImage, long publisherId, String publisherName, String message, int mediaType) {

    }

    @Override
    public void onTopLevelAndStarViewerCountUpdate(long publisherID, int rank_type, long userTableID, String userName, String userImgUrl, int totalStarCount, int starCountDiff, int totalRankCount, int rankNumber, ArrayList<ViewerDTO> viewerList, int totalTopUserCount, int userFollowingStatus) {

    }

    @Override
    public void onTopLevelAndStarViewerListUpdate(long publisherID, ArrayList<ViewerDTO> viewerList, int rank_start_number) {

    }

    /**
     * Can be called more than once: the window is removed and the notification service stopped
     * only while bubbleView is non-null. The pending incoming call is cleared in either case.
     */
    public void removeLiveBubbleView() {
        if (bubbleView != null) {
            stopLiveNotificationService();
            windowManager.removeView(bubbleView);
            bubbleView = null;
        }
        hasIncomingCall = false;
        incomingCallType = 0;
        incomingCallId = 0;
    }

    @Override
    public void onGeneralEncryptedPacket(long callID, String statusText) {

    }

    @Override
    public void onLiveInfoMessage(long publisherID, long callID, String userName, int infoTypeInt, int voteCount, int totalVoteCount, String voteText, int recycledBinCount) {

    }

    @Override
    public void onActionFailed(long requestId, int requestCode, String reason) {

    }

    @Override
    public void onLiveCoinGift(long publisherID, long senderID, String senderName, String senderImgUrl,
                               int giftingQuantity, int totalLevelOfUser, int coinsToBurn, long callID,
                               String message, float coinSpendFromWallet, int newGiftReceiveCount, boolean isOverlayMsg) {

    }

    @Override
    public void onLiveGift(long publisherUtID, long fromUserUtID, String fromUserName, String fromUserProfileImage,
                           int quantityOfGift, int levelOfUser, long callId, String giftImageUrl, int newGiftComeFromUserCount,
                           int totalGiftCount, boolean isOverlayMsg) {

    }

    @Override
    public void onLiveViewerBlocked(long publisherID, long blockedUserTableID, String userName, String userImageUrl,
                                    int totalLevelOfUser, int newGiftReceiveCount, long callID, String blockMessage) {

    }

    @Override
    public void onPopUpInfoResponse(long requestId, int requestCode, String message) {

    }

    @Override
    public void onServerNotification(String s) {

    }

    @Override
    public void onPublisherUnregister(long requestId, int requestCode, int reason, int onHold, long startTime) {

    }

    @Override
    public void onReceivingPublisherSummary(long id, int requestCode, int receivedViewerCount, int receivedLikeCount, int newViewerCount, int followerCount, int followingCount, int commentCount, int duration, float coinAverage) {

    }

    @Override
    public void onMediaStreamDataPlayTime(String timeString, long hour) {
    }

    @Override
    public void onLiveStreamingNoStreamData(long requestID) {

    }

    /**
     * Checks that the service is running before stopping it, so no stop intent is sent when the
     * notification is already gone.
     */
    protected void stopLiveNotificationService() {
        if (App.isServiceRunning(LiveNotification.class)) {
            App.getContext().stopService(new Intent(App.getContext(), LiveNotification.class));
        }
    }

    /**
     * Final teardown, reached from quitViewing. It destroys the helper's live state, detaches the
     * callbacks added in addView, resets audio and the static mute and camera flags, asks for
     * fresh wallet info, unregisters from the receiver hub and removes the window last.
     */
    private void cleanUpLiveState() {
        try {
            LiveStreamingHelper.getInstance().destroy(14);
            VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
            VoiceCallEventHandler.getInstance().setLiveInfoUpdateCallback(null);
            CallAudioManager.getInstance().setLiveSoundOff(false);
            CallAudioManager.getInstance().setLiveAudioMute(null, null, false);
            VoiceSdkHelper.stopSelfCameraView();

            LiveUtils.isMuted = false;
            LiveUtils.isCameraOn = false;
            WalletRequests.sendWalletInfoRequest();
            unregisterCallReceiver();
            VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(null);
            removeLiveBubbleView();
        } catch (Exception e) {

        }

    }

    /**
     * Stops camera, recorder and player, then sets the audio mode back to 0.
     */
    protected void stopMedia() {
        LiveMediaManager.getInstance().stopCamera();
        LiveMediaManager.getInstance().stopRecorder();
        LiveMediaManager.getInstance().stopPlayer(22);
        CallAudioManager.getInstance().setAudioMode(0, App.getContext());
    }


    /**
     * Restarts media after a receiver status. With a call connected to this user, the camera,
     * recorder and player are all started, the player with first argument 0. Otherwise only the
     * player is started, with first argument 3, the same as resetCallState uses after a call ends.
     */
    private void startMediaPlayback() {
        VoiceSdkHelper.interruptOver();
        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            LiveMediaManager.getInstance().startCamera(App.getContext(), false);
            LiveMediaManager.getInstance().startRecorder(7, true);
            LiveMediaManager.getInstance().startPlayer(0, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
        } else {
            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
        }
    }

    /**
     * Frames from VoiceCallEventHandler are drawn into this render view inside viewFrameLayout.
     * cleanUpLiveState clears the callback again.
     */
    private void attachCameraView() {
        imageRenderView = new ImageRenderView(App.getContext(), true);
        // Add the imageRenderView to the frame layout
        viewFrameLayout.addView(imageRenderView);
        VoiceCallEventHandler.getInstance().setImageDataReceiveCallback(imageRenderView);
    }

    /**
     * Clears the helper's call fields. If a call was connected with this user, the player is
     * restarted in the non-call mode and the camera, recorder and audio mode are stopped or reset.
     * The connected flag ends false on both paths.
     */
    private void resetCallState() {
        LiveStreamingHelper.getInstance().setLiveCallReceiveTime(0);
        LiveStreamingHelper.getInstance().setVideoSplitType(0);
        LiveStreamingHelper.getInstance().setLiveCallMediaType(0);
        LiveStreamingHelper.getInstance().setOnLiveCallConnectedStatusReceived(false);

        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            LiveStreamingHelper.getInstance().setLiveCallConnectedWithMe(false);
            LiveMediaManager.getInstance().stopPlayer(10);
            LiveMediaManager.getInstance().startPlayer(3, 8000, 4, 2, LiveStreamingHelper.getInstance().getCodec());
            LiveMediaManager.getInstance().stopCamera();
            LiveMediaManager.getInstance().stopRecorder();
            CallAudioManager.getInstance().setAudioMode(0, App.getContext());
        }
        LiveStreamingHelper.getInstance().setLiveCallConnectedWithMe(false);
        ShareHelper.debugLog("LiveOverlayView", " isLiveCallConnectedWithMe : " + LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe());
    }

    /**
     * Extra keys that openCallScreen uses to pass the pending incoming call to LiveViewerActivity.
     */
    public static String KEY_INCOMING_CALL_FROM_OVERLAY = "var_incoming_call_from_overlay";
    public static String KEY_CALLER_ID = "var_caller_id";
    public static String KEY_CALL_TYPE = "var_call_type";

    /**
     * Unregisters from the receiver hub first, so receiver statuses no longer reach this overlay
     * once the activity takes over. The overlay window itself is not removed here.
     */
    private void openCallScreen() {
        unregisterCallReceiver();
        ShareHelper.debugLog("LiveOverlayView", "openCallScreen");
        Intent chatIntent = new Intent(App.getContext(), LiveViewerActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity. CLEAR_TOP and REORDER_TO_FRONT bring back an existing viewer screen
        // when one is present.
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        chatIntent.putExtra("live_activity_old_session", true);

        // The params are sent as a byte array through Java serialization, so StreamViewingParams
        // must be Serializable. If an IOException occurs, the extra is left out and the activity
        // still starts.
        if (streamingParams != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(streamingParams);
                oos.flush();
                chatIntent.putExtra("extra_streaming_params_byte_object", bos.toByteArray());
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
        // The call extras are added only while a call is pending, so the activity can tell a
        // banner tap from a normal reopen.
        if (hasIncomingCall) {
            chatIntent.putExtra(KEY_INCOMING_CALL_FROM_OVERLAY, true);
            chatIntent.putExtra(KEY_CALLER_ID, incomingCallId);
            chatIntent.putExtra(KEY_CALL_TYPE, incomingCallType);
        }
        App.getContext().startActivity(chatIntent);
    }

    private void registerCallReceiver() {
        CallReceiverHub.getInstance().addReceiverListener(this);
    }

    private void unregisterCallReceiver() {
        CallReceiverHub.getInstance().removeReceiverListener(this);
    }


    /**
     * Stops local media first. If a call is connected with this user, it is ended before the
     * viewer is unregistered with reason 8, and cleanUpLiveState then removes the window.
     */
    public void quitViewing() {
        stopMedia();
        ShareHelper.debugLog("LiveOverlayView", "stopPlaying ");
        if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            VoiceSdkHelper.byeLiveCall(LiveStreamingHelper.getInstance().getLiveCallUtID());
        }

        CallAudioManager.getInstance().setLiveSoundOff(false);
        VoiceSdkHelper.viewerUnregister(LiveStreamingHelper.getInstance().getUtId(), 8);
        cleanUpLiveState();
    }

    /**
     * Returns the params passed to addView, or null if addView has not been called.
     */
    public StreamViewingParams getStreamViewingParams() {
        return streamingParams;
    }
}
