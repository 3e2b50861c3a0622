/*
 * Shows an ongoing voice or video call as a small draggable window drawn over other apps through
 * WindowManager, with mute, video, camera-switch and hang-up controls. Callers get the one shared
 * instance from getIntance and call initializeView, which inflates the layout, wires every control
 * and adds the window. After that, updateBubbleView receives status text or numeric call events
 * that switch the status line, start the timer or rearrange the two video panes. removeBubbleView
 * takes the window down. Call, audio and camera state lives in the CallState, CallProperty,
 * CallAudioManager and CameraManager singletons, which this class reads and writes but does not
 * own. A double tap starts the full call screen, whose class is taken from the object given to
 * initializeView, and removes the window.
 */
package com.lantazo.voicecall.bubble;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicecall.CallLogHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingIncomingCallService;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.render.CameraManager;
import com.lantazo.voicecall.render.ImageRendererView;
import com.lantazo.voicecall.receiver.ProximitySensorProcessor;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import app.prefs.ChatSettings;
import app.chat.ChatUtils;

/**
 * Kept as a lazily created singleton. Every method touches views, so calls belong on the thread
 * that created them, as Android requires.
 */
public class CallBubbleView{
	

	private static String LOG_TAG = "CallBubbleView";
	/**
	 * Outlives removeBubbleView, which clears only the window and the hide-timer fields; every
	 * other field keeps its value until initializeView or initVideoRenderers assigns it again.
	 */
	private static CallBubbleView instance;

	private View bubbleView;
	private TextView friendNameText;
	private ImageView cameraSwitchButton,micToggleButton,videoToggleButton,endCallButton;
	private ImageView callEndButton;
	/**
	 * Built in initializeView. The drag handler rewrites x and y here and pushes them to the
	 * window with updateViewLayout.
	 */
	WindowManager.LayoutParams bubbleParams;
	private Chronometer callChronometer;
	private TextView callHoldText;
	private LinearLayout mainContainer;

	private RelativeLayout minimizeContainer;
	private FrameLayout ownVideoView;

	private FrameLayout opponentVideoView;
	
	private ImageView backgroundImage;
	private LinearLayout bottomOverlay;
	
	/**
	 * Posts hideRunnable to hide the bottom control overlay 5000 ms after the window appears or
	 * after the last tap; removeBubbleView cancels it and nulls both fields.
	 */
	private Handler hideHandler;
	private Runnable hideRunnable;
	
	/**
	 * Set false on each touch down and true on a touch that lifts within 150 ms.
	 */
	private boolean singleTapDetected=false;


    /**
     * Passed in by initializeView and forwarded unchanged to every call log entry and to the call
     * screen intent.
     */
    private long callStartTime;
	
	/**
	 * Captured once from the inflated panes. The own pane is given opponentVideoParams when it
	 * must fill the opponent's slot, and ownVideoParams to return to its own slot.
	 */
	private ViewGroup.LayoutParams ownVideoParams,opponentVideoParams;

	
	/**
	 * True only right after a double tap has started the call screen; each tap first resets it.
	 */
	private boolean doubleTapOpened;
	
	/**
	 * Created by initVideoRenderers. Until then these stay null, and so does activeCameraView,
	 * which is whichever camera renderer is currently attached to ownVideoView.
	 */
	private ImageRendererView frontCameraView=null;
	private ImageRendererView opponentView=null;
    private ImageRendererView backCameraView=null;
    private ImageRendererView activeCameraView=null;
	/**
	 * Cleared by each initializeView and set when the video button finds the camera permission
	 * missing; sent to the call screen under cameraPermissionKey.
	 */
	private boolean permissionRequested =false;

	/**
	 * Guards switchCamera2 and the switch button against a second switch starting inside the
	 * first.
	 */
	private  boolean cameraSwitching = false;
	private BubbleServiceCallBack callBackListener;
	
	/**
	 * Double-tap state: tapCounting is true while a first tap waits for a second, and lastTapTime
	 * holds that first tap's time in milliseconds.
	 */
	private boolean tapCounting =false;
	private long lastTapTime = 0;

	/**
	 * Chosen in initializeView by call direction, then used for the video start and stop signals
	 * and for the background image.
	 */
	private long friendId =0;

	/**
	 * Only its runtime class is used, as the activity that openCallScreen starts; assigned in
	 * initializeView before the window is added.
	 */
	Object callData;


	/**
	 * When a listener is set, hanging up an incoming call calls it instead of stopping
	 * RingIncomingCallService directly.
	 */
	public interface BubbleServiceCallBack{
		void bubbleViewCallBack();
	}

	/**
	 * Private so that the only way to get an instance is getIntance.
	 */
	private CallBubbleView(){ }

	/**
	 * Requires bubbleView and bubbleParams to be set, which initializeView does first. Adding an
	 * overlay window needs the draw-over-other-apps permission, and addView throws without it.
	 */
	private void addBubbleView() {
		ShareHelper.debugLog(LOG_TAG, "addBubbleView");
		WindowManager windowManager = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE));
		windowManager.addView(bubbleView, bubbleParams);
	}
	
	
	/**
	 * Probes the default camera by opening it. Camera.open throws RuntimeException when the camera
	 * is held elsewhere, which shows a toast and gives false. The finally block still runs after
	 * that return and releases a camera that did open, so the probe never keeps it.
	 */
	private boolean isCameraAvailable() {
		Camera camera = null;
		try {
			ShareHelper.debugLog(LOG_TAG, "checkCameraStatus camera open trying");
			camera = Camera.open();
		} catch (RuntimeException re) {
			ShareHelper.debugLog(LOG_TAG, "checkCameraStatus camera exception occured");
			Toast.makeText(bubbleView.getContext(), "The camera is in use by another app.",Toast.LENGTH_SHORT).show();
			return false;
		} finally {
			ShareHelper.debugLog(LOG_TAG, "checkCameraStatus camera fiannly block executed and camera is released");
			if (camera != null)
				camera.release();
		}
		return true;
	}

	/**
	 * Creates front, back and opponent renderers and chooses the camera renderer from
	 * CameraManager's current camera id. Front uses frontCameraView. Back uses backCameraView,
	 * rebuilt with type 9 while a ring call is active. Any other id picks the front view only on a
	 * device reporting exactly three cameras; otherwise activeCameraView keeps its old value,
	 * possibly null. The chosen renderer is attached to the own pane and handed to CameraManager.
	 * The opponent renderer is attached to its pane and registered with VoiceCallEventHandler.
	 */
	private void initVideoRenderers(){
		ShareHelper.debugLog(LOG_TAG, "initVideoRenderer");
		// Resets these two shared CallUtils values to 0 each time renderers are rebuilt.
		CallUtils.minVideoBitrate = 0; CallUtils.savedGainLevel =0;
		frontCameraView=new ImageRendererView(bubbleView.getContext(),1);
		backCameraView=new ImageRendererView(bubbleView.getContext(),0);
		opponentView=new ImageRendererView(bubbleView.getContext(),2);

		if(CameraManager.getInstance().getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			activeCameraView = frontCameraView;
			// The switch icon is updated only when own video is already on; otherwise the icon is
			// left as inflated.
			if(CallState.getInstace().isMyVideoOn())
			cameraSwitchButton.setImageResource(2131231179);
		}else if(CameraManager.getInstance().getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
			if(CallUtils.isRingCallActive)backCameraView=new ImageRendererView(bubbleView.getContext(),9);
			activeCameraView = backCameraView;
		}else {
			if(android.hardware.Camera.getNumberOfCameras() == 3){
				if(activeCameraView == null) activeCameraView = frontCameraView;
			}
		}
		// Skipped when no camera renderer was chosen, so the own pane stays empty and
		// CameraManager gets no renderer.
		if(activeCameraView != null){
			ownVideoView.addView(activeCameraView);
			// The own preview is flagged true as media overlay and the opponent renderer false.
			// Every detach elsewhere sets the flag back to false first.
			activeCameraView.setZOrderMediaOverlay(true);
			CameraManager.getInstance().cameraCallBack(activeCameraView, null);
		}
		
		opponentVideoView.addView(opponentView);
		opponentView.setZOrderMediaOverlay(false);
		VoiceCallEventHandler.getInstance().setVideoListener(opponentView, 1);
	}
	
	/**
	 * Starts the activity class of callData from the application context. Starting from a
	 * non-activity context requires FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP with REORDER_TO_FRONT
	 * reuses an existing instance of that screen.
	 */
	private void openCallScreen(){
		ShareHelper.debugLog(LOG_TAG, "openCallScreen");
		Intent intent = new Intent(App.getContext(),
				callData.getClass());

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		ShareHelper.debugLog(
				OutgoingRingCallScreen.TAG,
				"openCallScreen "
						+ CallProperty.getInstance().getFriendIdentity()
						+ "==" + CallState.getInstace().getFriendUtID());

		// CallProperty's friend identity is preferred; CallState's id is the fallback when that
		// identity is 0.
		if (CallProperty.getInstance().getFriendIdentity() != 0) {
			intent.putExtra(CallUtils.friendUtIdKey, CallProperty.getInstance()
					.getFriendIdentity());
		} else {
			intent.putExtra(CallUtils.friendUtIdKey, CallState.getInstace()
					.getFriendUtID());
		}
		intent.putExtra(CallUtils.myUtIdKey, callStartTime);
		intent.putExtra(CallUtils.cameraPermissionKey, permissionRequested);
		
		App.getContext().startActivity(intent);
		// The window is removed as soon as the full screen has been asked to start, so the two
		// never show together.
		removeBubbleView(4);	
	}
	
	/**
	 * Uses the friend's cropped profile image when its URL is non-empty and the chat background
	 * for friendId otherwise, with a placeholder drawable while loading.
	 */
	private void loadFriendImage(){
		Profile p=ChatUtils.getFriendProfileForImage(friendId, "", "");
		String imageUrl=TextUtils.isEmpty(p.getProfileImageCropWithProperCheck())?ChatSettings.getChatBg(friendId):p.getProfileImageCropWithProperCheck();
		ChatUtils.setImageWithAnimWithBitmap(backgroundImage,
				imageUrl, R.drawable.select_chat_background_white);
	}
	
	/**
	 * Loaded when the instance is built, so App.getContext() must be ready before the first
	 * getIntance call. One animation object is shared by all buttons.
	 */
	private Animation clickAnimation = AnimationUtils.loadAnimation(
			App.getContext(), R.anim.click_animation);
	private void startClickAnimation(final View view) {
		ShareHelper.debugLog(LOG_TAG, "startClickAnimation");
		view.startAnimation(clickAnimation);
	}
	
	/**
	 * Shows the timer in place of the status text and restarts it. With no stored time, the base
	 * is now, so it counts from zero. Otherwise it reuses the base saved by the tick listener, so
	 * a call counted since elapsedRealtime 100000 shows 01:00 at 160000.
	 */
	private void startTimer() {
		ShareHelper.debugLog(LOG_TAG, "startTimer");
		if (callChronometer != null) {
			if (callHoldText.getVisibility() == View.VISIBLE) {
				callHoldText.setVisibility(View.GONE);
				callChronometer.setVisibility(View.VISIBLE);
			}
			if (CallState.getInstace().getChronometerTime() == 0) {
				callChronometer.setBase(SystemClock.elapsedRealtime()+ CallState.getInstace().getChronometerTime());
			} else {
				callChronometer.setBase(CallState.getInstace()
						.getChronometerTime());
			}
			callChronometer.start();
			ShareHelper.debugLog(LOG_TAG, "callChronometer startTimer");
		}
	}
	
	/**
	 * Creates the instance on first use and returns the same one afterward.
	 */
	public static CallBubbleView getIntance() {
		ShareHelper.debugLog(LOG_TAG, "getIntance");
		if (instance == null) {
			instance = new CallBubbleView();
		}
		return instance;
	}


	/**
	 * Builds and shows the window. It turns off proximity handling, switches audio routing,
	 * inflates views, starts the overlay hide timer, sets the window position, wires all
	 * listeners, builds renderers if video is established, lays out panes by callCategory, adds
	 * the window, then disables video until the call connects.
	 */
	public void initializeView(Object data, int callCategory, long callStartTime) {
		this.callStartTime = callStartTime;

        ProximitySensorProcessor.getInstance().unregisterSensor();

		// The loudspeaker is forced on only when neither a wired nor a Bluetooth headset is in
		// use.
		if(!CallAudioManager.getInstance().isHeadsetPluggedIn() && !CallAudioManager.getInstance().isBluetoothHeadsetOn()){
			CallAudioManager.getInstance().setLoudSpeaker(true);
			ShareHelper.debugLog(LOG_TAG, "initializeView set loud speaker on");
		}

		ShareHelper.debugLog(LOG_TAG, "initializeView callType == "+callCategory+" isHeadsetPluggedIn == "+CallAudioManager.getInstance().isHeadsetPluggedIn());

		permissionRequested =false;
		WindowManager windowManager = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE));
		bubbleView = ((LayoutInflater) App.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.video_call_minimize_view, null);

		// Outgoing calls take the id from CallState and incoming calls from CallProperty.
		if(CallState.getInstace().isOutGoingCall()){
			friendId =CallState.getInstace().getFriendUtID();
		}else{
			friendId = CallProperty.getInstance().getFriendIdentity();
		}

		hideHandler=new Handler();
		// Hides only the bottom overlay; the rest of the window stays as it is.
		hideRunnable=new Runnable() {
			
			@Override
			public void run() {
				ShareHelper.debugLog(LOG_TAG, "oncLick video_call_minimize_view_container === onThread");
				bottomOverlay.setVisibility(View.GONE);
			}
		};
		hideHandler.postDelayed(hideRunnable,5000);

		int LAYOUT_FLAG;
		// From Android 8.0 apps must use TYPE_APPLICATION_OVERLAY, and TYPE_SYSTEM_ALERT remains
		// for older releases.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// FLAG_NOT_FOCUSABLE keeps key input and the keyboard with the app underneath, while
		// touches on the window still reach it.
		bubbleParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// With TOP and RIGHT gravity, x is the distance from the right edge and y from the top. At
		// a density of 2, 56 dp is 112 px; a 48 px dimension then gives y = 112 + 48 + 8 = 168.
		bubbleParams.gravity = Gravity.TOP | Gravity.RIGHT;
		bubbleParams.x = 10;
		bubbleParams.y =AppUtils.dpToPx(56)+(int)App.getContext().getResources().getDimension(2131165893)+8;

		friendNameText = (TextView) bubbleView.findViewById(R.id.friendName);
		callChronometer=(Chronometer)bubbleView.findViewById(R.id.callChronometer);
		callEndButton=(ImageView)bubbleView.findViewById(R.id.call_end);
		callHoldText=(TextView)bubbleView.findViewById(R.id.callHold);
		mainContainer=(LinearLayout)bubbleView.findViewById(R.id.bubble_mainContainer);
		ownVideoView=(FrameLayout)bubbleView.findViewById(R.id.own_video_view);
		opponentVideoView=(FrameLayout)bubbleView.findViewById(R.id.opponent_video_view);

		minimizeContainer=(RelativeLayout)bubbleView.findViewById(R.id.video_call_minimize_view_container);
		backgroundImage=(ImageView)bubbleView.findViewById(R.id.video_call_minimize_view_background_image);
		bottomOverlay=(LinearLayout)bubbleView.findViewById(R.id.call_minimize_bottom_overlay);
		
		// Taken before any pane is resized, so these are the inflated sizes that later swaps
		// restore.
		ownVideoParams=ownVideoView.getLayoutParams();
		opponentVideoParams=opponentVideoView.getLayoutParams();
		
		cameraSwitchButton = (ImageView) bubbleView.findViewById(R.id.call_mini_camera_switch_button);

		// Does nothing while a switch runs or own video is off. Otherwise it switches the camera,
		// detaches the old preview, picks the renderer matching CameraManager's new camera id,
		// registers it and reattaches it. Any exception is only logged.
		cameraSwitchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_camera_switch_button");
				try {
				if (cameraSwitching) return;
				startClickAnimation(cameraSwitchButton);


				// The click animation has already played, so a tap with video off still animates
				// but changes nothing.
				if(!CallState.getInstace().isMyVideoOn()) return;
					
					switchCamera2();
				
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_camera_switch_button ==============  =  ==== == = = = = = ");
				ownVideoView.removeView(activeCameraView);
				activeCameraView.setZOrderMediaOverlay(false);

				if(CameraManager.getInstance().getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK){
					// A back renderer of another type is replaced by a new type 9 one while a ring
					// call is active.
					if(CallUtils.isRingCallActive && backCameraView.getCameraType()!=9){
						backCameraView=new ImageRendererView(bubbleView.getContext(),9);
					}
					activeCameraView = backCameraView;
					cameraSwitchButton.setImageResource(2131231178);
				}else{
					activeCameraView = frontCameraView;
					cameraSwitchButton.setImageResource(2131231179);
				}
				CameraManager.getInstance().cameraCallBack(activeCameraView, null);
				ownVideoView.addView(activeCameraView);
				activeCameraView.setZOrderMediaOverlay(true);
				
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_camera_switch_button work done");
				} catch (Exception e) {
					ShareHelper.errorLog(LOG_TAG, e.toString());
				}
			}
		});

		micToggleButton=(ImageView)bubbleView.findViewById(R.id.call_mini_microphone_on_off_button);
		// Flips mute, then reads the state back from CallAudioManager to pick the icon, so the
		// icon follows what the manager reports.
		micToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_microphone_on_off_button");
				startClickAnimation(micToggleButton);
				
				CallAudioManager.getInstance().setMute(!CallAudioManager.getInstance().isMute());
				if(CallAudioManager.getInstance().isMute()){
					micToggleButton.setImageResource(2131231183);
				}else{
					micToggleButton.setImageResource(2131231182);
				}				
			}
		});
		
		videoToggleButton=(ImageView)bubbleView.findViewById(R.id.call_mini_video_on_off_button);
		// Turning video off signals the end of sending, closes the camera and hides the own pane
		// and switch button. The background returns only when the opponent's video is off too.
		// Turning it on needs the camera permission. Without it, the full call screen opens
		// instead. With it, the code probes the camera, builds renderers if needed, starts video
		// and shows the preview.
		videoToggleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_video_on_off_button isOutgoing == "+CallState.getInstace().isOutGoingCall());
				
				if(CallState.getInstace().isMyVideoOn()){
					
					CallSdkCommunicationHelper.videoSenderSideEnd(friendId);
					CameraManager.getInstance().closeCamera(1);
					CallState.getInstace().setMyVideoOn(false);
					ownVideoView.removeView(activeCameraView);
					activeCameraView.setZOrderMediaOverlay(false);
					ownVideoView.setVisibility(View.GONE);
					cameraSwitchButton.setVisibility(View.GONE);
					videoToggleButton.setImageResource(2131231184);
					if (!CallUtils.isVideoCallEnabled)
						backgroundImage.setVisibility(View.VISIBLE);
				
				}else{
					// Stays -1 if the check throws, which differs from PERMISSION_GRANTED (0), so
					// an error counts as no permission.
					int permissionFeedback =-1;
						try{
						permissionFeedback=ContextCompat.checkSelfPermission(bubbleView.getContext(), 
										Manifest.permission.CAMERA);
						}catch(Exception e){
							ShareHelper.errorLog(LOG_TAG, "checking permission on video onn button click  error "+e.toString());
						}
					if (permissionFeedback!=PackageManager.PERMISSION_GRANTED) {
						permissionRequested=true;
						openCallScreen();
					}else{
						// A busy camera leaves video off; isCameraAvailable has already shown a
						// toast.
						if(!isCameraAvailable())return;
						// An audio call bubble has no renderers yet, so they are built before video starts.
						if(opponentView == null) initVideoRenderers();
				
						CallSdkCommunicationHelper.videoStart(friendId);
						CameraManager.getInstance().startCamera(1);
						CallState.getInstace().setMyVideoOn(true);
						// Adding a view that already has a parent throws, so the preview is
						// attached only when the pane is empty.
						if (ownVideoView.getChildCount()==0) ownVideoView.addView(activeCameraView);
						activeCameraView.setZOrderMediaOverlay(true);
						ownVideoView.setVisibility(View.VISIBLE);
						
						// With opponent video on, the preview keeps its own slot; alone, it takes
						// over the opponent's slot.
						if(CallUtils.isVideoCallEnabled){
							ownVideoView.setLayoutParams(ownVideoParams);
						}else{
							ownVideoView.setLayoutParams(opponentVideoParams);
						}
						backgroundImage.setVisibility(View.GONE);
						videoToggleButton.setImageResource(2131231185);
						cameraSwitchButton.setVisibility(View.VISIBLE);
					}
					
				}
			}
		});

		endCallButton=(ImageView)bubbleView.findViewById(R.id.call_mini_end_button);
		// Hangs up according to direction and state. Outgoing connected sends bye; outgoing
		// unanswered cancels with duration 0. Incoming connected sends bye; incoming unanswered
		// sends busy and logs a missed call. Each case writes its call log. It then stops the
		// matching service or calls the listener, closes the camera if own video is on, and
		// removes the window.
		endCallButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareHelper.debugLog(LOG_TAG, "onClick call_mini_end_button");
				startClickAnimation(callEndButton);
				
				ShareHelper.debugLog(LOG_TAG, "  isOutgoing: "+CallState.getInstace().isOutGoingCall() +"  isConnected: "+CallProperty.getInstance().isConnected());
				
				if(CallState.getInstace().isOutGoingCall()){
					if(CallProperty.getInstance().isConnected()){
						CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
						// Duration is now minus the stored timer base: a base of 100000 read at
						// 190000 logs 90000 ms.
						CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
								CallState.getInstace().getFriendUtID(),
								CallState.getInstace().getFriendFullName(),
								SystemClock.elapsedRealtime()-CallState.getInstace().getChronometerTime(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								callStartTime);
							
					}else{
						CallSdkCommunicationHelper.cancelCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
								CallState.getInstace().getFriendUtID(),
								CallState.getInstace().getFriendFullName(),
								0,
								CallState.getInstace().getCallingMode(),
								callStartTime);
					}

					// Only the outgoing path stops its service here; the incoming path may leave
					// that to callBackListener.
					App.getContext().stopService(new Intent(App.getContext(), RingOutgoingCallService.class));
				}else{
					if(CallProperty.getInstance().isConnected()){
						CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addIncomingCallLog(
								CallState.getInstace().getCurrentCallId(),
								CallProperty.getInstance().getFriendIdentity(),
								CallProperty.getInstance().getFriendFullName(),
								SystemClock.elapsedRealtime()-CallState.getInstace().getChronometerTime(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								"RingIncomingCallService.addCallLogIncoming",
								callStartTime);
					}else{
						// An incoming call not yet connected is rejected with a busy signal and
						// logged as missed at the current wall-clock time.
						CallSdkCommunicationHelper.busyVoiceCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addMissedCallLog(CallState.getInstace().getCurrentCallId(),
								CallProperty.getInstance().getFriendIdentity(),
								CallProperty.getInstance().getFriendFullName(),
								0,
								System.currentTimeMillis(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								callStartTime);
					}
					ShareHelper.debugLog(LOG_TAG, " RingIncomingCallService stop called   ");
					if(callBackListener!=null){
						callBackListener.bubbleViewCallBack();
					}else{
						App.getContext().stopService(new Intent(App.getContext(), RingIncomingCallService.class));
					}
				}
				// The camera is closed only when own video is on, so a voice-only call never
				// touches CameraManager here.
				if(CallState.getInstace().isMyVideoOn()){
					CameraManager.getInstance().closeCamera(2);
					CallState.getInstace().setMyVideoOn(false);
				}
				removeBubbleView(1);

			}
		});
		
		// Renderers are built here for an established video call, otherwise by the video button.
		// The video handlers and event cases that touch activeCameraView or opponentView rely on that.
		if(CallProperty.getInstance().isVideoCallEstablished()){ initVideoRenderers(); }		
		// Always loaded, even if the background image stays hidden under video.
		loadFriendImage();
		

		// The icon shows the mute state carried over from before the window opened.
		if(CallAudioManager.getInstance().isMute()){
			micToggleButton.setImageResource(2131231183);
		}else{
			micToggleButton.setImageResource(2131231182);
		}				

		// Category 2 sets the panes from the current video flags. Category 1 hides all video and
		// shows the background. Any other value leaves the layout as inflated.
		if (callCategory == 2) {
			if(!CallState.getInstace().isMyVideoOn()){
				ownVideoView.setVisibility(View.GONE);
				cameraSwitchButton.setVisibility(View.GONE);
			}else{
				videoToggleButton.setImageResource(2131231185);
			}
			if (!CallUtils.isVideoCallEnabled)
				opponentVideoView.setVisibility(View.GONE);
			// The background shows only when both panes are hidden.
			if(ownVideoView.getVisibility()==View.GONE &&opponentVideoView.getVisibility()== View.GONE ){
				backgroundImage.setVisibility(View.VISIBLE);
			}
			// Own video with no opponent video fills the opponent's slot.
			if(CallState.getInstace().isMyVideoOn() && !CallUtils.isVideoCallEnabled){
				ownVideoView.setLayoutParams(opponentVideoParams);
			}
		}else if(callCategory ==1){
			backgroundImage.setVisibility(View.VISIBLE);
			opponentVideoView.setVisibility(View.GONE);
			ownVideoView.setVisibility(View.GONE);
			cameraSwitchButton.setVisibility(View.GONE);
		}

		// Set before the window appears, so any tap that opens the call screen finds it.
		callData = data;
		addBubbleView();

		ShareHelper.debugLog(LOG_TAG, "CallProperty.getInstance().getFriendFullName() "+CallProperty.getInstance().getFriendFullName());
		// Uses CallProperty's name unless it is empty, then falls back to CallState's name.
		String frndName = (CallProperty.getInstance().getFriendFullName().length() < 1
                || CallProperty.getInstance().getFriendFullName().equalsIgnoreCase(""))
                        ? CallState.getInstace().getFriendFullName()
                        : CallProperty.getInstance().getFriendFullName();

        friendNameText.setText(frndName);

		// Each tick saves the timer base in CallState, so startTimer and the call logs can use it
		// after the window is rebuilt.
		callChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			public void onChronometerTick(Chronometer chronometer) {
				CallState.getInstace().setChronometerTime(callChronometer.getBase());
			}
		});

		// Runs the same hang-up sequence as the other end button, passing 3 to closeCamera and 2
		// to removeBubbleView.
		callEndButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startClickAnimation(callEndButton);
				
				ShareHelper.debugLog(LOG_TAG, "  isOutgoing: "+CallState.getInstace().isOutGoingCall() +"  isConnected: "+CallProperty.getInstance().isConnected());
				
				if(CallState.getInstace().isOutGoingCall()){
					if(CallProperty.getInstance().isConnected()){
						CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
								CallState.getInstace().getFriendUtID(),
								CallState.getInstace().getFriendFullName(),
								SystemClock.elapsedRealtime()-CallState.getInstace().getChronometerTime(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								callStartTime);
							
					}else{
						CallSdkCommunicationHelper.cancelCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addOutgoingCallLog(CallState.getInstace().getCurrentCallId(),
								CallState.getInstace().getFriendUtID(),
								CallState.getInstace().getFriendFullName(),
								0,
								CallState.getInstace().getCallingMode(),
								callStartTime);
					}

					App.getContext().stopService(new Intent(App.getContext(), RingOutgoingCallService.class));
				}else{
					if(CallProperty.getInstance().isConnected()){
						CallSdkCommunicationHelper.byeVoiceCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addIncomingCallLog(
								CallState.getInstace().getCurrentCallId(),
								CallProperty.getInstance().getFriendIdentity(),
								CallProperty.getInstance().getFriendFullName(),
								SystemClock.elapsedRealtime()-CallState.getInstace().getChronometerTime(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								"RingIncomingCallService.addCallLogIncoming",
								callStartTime);
					}else{
						CallSdkCommunicationHelper.busyVoiceCall(CallProperty.getInstance().getFriendIdentity());
						CallLogHelper.addMissedCallLog(CallState.getInstace().getCurrentCallId(),
								CallProperty.getInstance().getFriendIdentity(),
								CallProperty.getInstance().getFriendFullName(),
								0,
								System.currentTimeMillis(),
								CallProperty.getInstance().getCurrentCallMediaType(),
								callStartTime);
					}
					ShareHelper.debugLog(LOG_TAG, " RingIncomingCallService stop called   ");
					if(callBackListener!=null){
						callBackListener.bubbleViewCallBack();
					}else{
						App.getContext().stopService(new Intent(App.getContext(), RingIncomingCallService.class));
					}
				}
				if(CallState.getInstace().isMyVideoOn()){
					CameraManager.getInstance().closeCamera(3);
					CallState.getInstace().setMyVideoOn(false);
				}
				removeBubbleView(2);
			}
		});
		
		// Each tap toggles the bottom overlay, restarts the 5000 ms hide timer and feeds
		// double-tap detection.
		minimizeContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareHelper.debugLog(LOG_TAG, "oncLick video_call_minimize_view_container double tap occured ");
				doubleTapOpened= false;
				if(bottomOverlay.getVisibility()==View.GONE){
					bottomOverlay.setVisibility(View.VISIBLE);
				}else{
					bottomOverlay.setVisibility(View.GONE);
				}
					
				// Cancels the pending hide, so at most one hide runnable is queued at a time.
				try{hideHandler.removeCallbacks(hideRunnable);}catch(Exception e){ShareHelper.debugLog(LOG_TAG, "========= Exception  removing callback from handler "+e.toString());}
				hideRunnable=new Runnable() {
					
					@Override
					public void run() {
						ShareHelper.debugLog(LOG_TAG, "oncLick video_call_minimize_view_container === onThread");
						bottomOverlay.setVisibility(View.GONE);
					}
				};
				try{ hideHandler.postDelayed(hideRunnable,5000);}catch(Exception e){ShareHelper.debugLog(LOG_TAG, "========= Exception handler postDelayed "+e.toString());}
				
				// two taps within 250 ms open the full call screen
				if(tapCounting){
					if(System.currentTimeMillis()-lastTapTime>250) {
						tapCounting = false;
						lastTapTime =0;
					}
				}
				if(!tapCounting){
					tapCounting =true; lastTapTime = System.currentTimeMillis();
				}else{
					if(System.currentTimeMillis()-lastTapTime < 250){
						tapCounting =false; lastTapTime =0;
						doubleTapOpened =true;
						openCallScreen();
						ShareHelper.debugLog(LOG_TAG, "oncLick video_call_minimize_view_container double tap occured ");
					}else{
						doubleTapOpened =false; lastTapTime =0;
						tapCounting =false;
					}
				}
			}
		});
		
		
		// Drags the window with the finger. Returning false lets the view's own touch handling
		// still run, so the click listener keeps receiving taps.
		minimizeContainer.setOnTouchListener(new OnTouchListener() {
			
			private int initialX;
		    private int initialY;
		    private float initialTouchX;
		    private float initialTouchY;
		   
		    private long touchDownTime =0;
		    private long touchDuration = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				// Saves the window position and raw finger position; each move is applied relative
				// to these.
				case MotionEvent.ACTION_DOWN:
					touchDownTime = System.currentTimeMillis();
					singleTapDetected = false;
					initialX = bubbleParams.x;
	                initialY = bubbleParams.y;
	                initialTouchX = event.getRawX();
	                initialTouchY = event.getRawY();
	                ShareHelper.debugLog(LOG_TAG, "action DOWN ===   and X = "+initialTouchX+" Y = "+initialTouchY);
					break;
				case MotionEvent.ACTION_MOVE:
					// the window is anchored to the right edge, so x grows leftwards
					bubbleParams.x = initialX - (int) (event.getRawX() - initialTouchX);
	                // y grows downward from the top edge. Starting at x = 10, a finger moving 30
	                // px left gives 10 - (-30) = 40, further from the right edge.
	                bubbleParams.y = initialY + (int) (event.getRawY() - initialTouchY);
	                if (bubbleView != null)
	                	try {
	                	WindowManager windowManager = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE));
						windowManager.updateViewLayout(bubbleView, bubbleParams);
						} catch (Exception e) { ShareHelper.errorLog(LOG_TAG, "onTouch video_call_minimize_view_container "+e.toString()); }
	                ShareHelper.debugLog(LOG_TAG, "initialX ="+initialX+"  initialY="+initialY+" initialTouchX="+initialTouchX+" initialTouchY="+initialTouchY);
					break;
				case MotionEvent.ACTION_UP:
					// A press shorter than 150 ms counts as a single tap.
					touchDuration = System.currentTimeMillis() - touchDownTime;
					ShareHelper.debugLog(LOG_TAG, "time "+touchDuration);
					float endX = event.getRawX();
					float endY = event.getRawY();
					if(touchDuration<150){
						singleTapDetected = true;
					}
					ShareHelper.debugLog(LOG_TAG, "singleTap=============="+singleTapDetected);
					break;
				}
				return false;
			}
		});

		// The video button is dimmed and disabled until event 11 enables it again.
		if(!CallProperty.getInstance().isConnected()){
			videoToggleButton.setEnabled(false);
			videoToggleButton.setAlpha(0.5f);
			videoToggleButton.setImageResource(2131231184);
		}

	}

	/**
	 * Detaches renderers from CameraManager by passing null, then switches. The flag is cleared
	 * once switchCamera returns, so it only blocks re-entry during that call.
	 */
	private void switchCamera2(){

		ShareHelper.debugLog(LOG_TAG, "isSwitchingCamera " + cameraSwitching);

		if(cameraSwitching) return;
		cameraSwitching = true;
		ShareHelper.debugLog(LOG_TAG, "Camera Switching ");

		CameraManager.getInstance().cameraCallBack(null, null);
		CameraManager.getInstance().switchCamera();

		cameraSwitching = false;
	}
	
	/**
	 * Cancels the pending hide and removes the window if present. callFrom is only logged.
	 * bubbleView is nulled only if removeView succeeds, and a repeat call with both already null
	 * just logs.
	 */
	public void removeBubbleView(final int callFrom){
		ShareHelper.debugLog(LOG_TAG, "removeBubbleView  callFrom == "+callFrom+"isBubble view null == "+(bubbleView==null));
		
		try {
			if(hideHandler!=null && hideRunnable!=null){
				hideHandler.removeCallbacks(hideRunnable);
			}
			hideHandler =null;
			hideRunnable =null;
		} catch (Exception e) {
			ShareHelper.debugLog(LOG_TAG, "removeBubbleView Exception  removing callback from handler "+e.toString());
		}
		
		if (bubbleView != null) {
			try {
				WindowManager windowManager = ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE));
				windowManager.removeView(bubbleView);
				bubbleView =null;
			} catch (Exception e) {
				ShareHelper.errorLog(LOG_TAG, "removeBubbleView "+e.toString());
			}
		}
	}
	
	/**
	 * A null listener makes hanging up an incoming call stop RingIncomingCallService itself.
	 */
	public void setServiceCallBack(BubbleServiceCallBack l) {
		ShareHelper.debugLog(LOG_TAG, "setServiceCallBack");
		this.callBackListener = l;
	}

	/**
	 * Replaces the timer with the given text. Does nothing once the window is removed.
	 */
	public void updateBubbleView(final String message) {
		ShareHelper.debugLog(LOG_TAG, "updateBubbleView message: "+message);
		if (bubbleView != null) {
				ShareHelper.debugLog(LOG_TAG, "   =================="+message);
				callChronometer.setVisibility(View.GONE);
				callHoldText.setVisibility(View.VISIBLE);
				callHoldText.setText(message);
		}
	}
	
	// value is a call signalling event code
	public void updateBubbleView(int value) {
		ShareHelper.debugLog(LOG_TAG, "updateBubbleView value outside===" + value);

		if (bubbleView != null) {
			ShareHelper.debugLog(LOG_TAG, "value ===" + value);
			switch (value) {
			// Shows the ringing text only while the status text is already visible; otherwise the
			// running timer stays.
			case 10:
				if (callHoldText.getVisibility() == View.VISIBLE) {
					callChronometer.setVisibility(View.GONE);
					callHoldText.setText(App.getContext().getResources()
							.getString(R.string.ringing));
				}
				break;
			// Codes 12 and 24 both show the busy text.
			case 12:
			case 24:
				if (callHoldText.getVisibility() != View.VISIBLE) {
					callHoldText.setVisibility(View.VISIBLE);
					callChronometer.setVisibility(View.GONE);
				}
				callHoldText.setText(App.getContext().getResources()
						.getString(R.string.user_busy));
				break;
			case 33:
				if (callHoldText.getVisibility() != View.VISIBLE) {
					callHoldText.setVisibility(View.VISIBLE);
					callChronometer.setVisibility(View.GONE);
				}
				callHoldText.setText(App.getContext().getResources()
						.getString(R.string.call_end));
				break;
			case 2:
				if (callHoldText.getVisibility() != View.VISIBLE) {
					callHoldText.setVisibility(View.VISIBLE);
					callChronometer.setVisibility(View.GONE);
				}
				callHoldText.setText(App.getContext().getResources()
						.getString(R.string.user_in_call));
				break;
			case 30:
				if (callHoldText.getVisibility() != View.VISIBLE) {
					callHoldText.setVisibility(View.VISIBLE);
					callChronometer.setVisibility(View.GONE);
				}
				callHoldText.setText(App.getContext().getResources()
						.getString(R.string.no_answer));
				break;
			case 13:
				if (callHoldText.getVisibility() != View.VISIBLE) {
					callHoldText.setVisibility(View.VISIBLE);
					callChronometer.setVisibility(View.GONE);
				}
				callHoldText.setText(App.getContext().getResources()
						.getString(R.string.call_canceled));
				break;
			// Enables video, reports the current mic and camera states to the SDK for this
			// session, then starts the timer.
			case 11:
				videoToggleButton.setEnabled(true);
				videoToggleButton.setAlpha(1f);
				if(CallState.getInstace().isMyVideoOn())videoToggleButton.setImageResource(2131231185);
				if (callHoldText.getVisibility() == View.VISIBLE) {
					callHoldText.setVisibility(View.GONE);
					callChronometer.setVisibility(View.VISIBLE);
				}
				
				CallSdkCommunicationHelper.notifyMicroPhoneMode(CallProperty.getInstance().getSessionId(),
						(!CallAudioManager.getInstance().isMute()));
				CallSdkCommunicationHelper.notifyCameraMode(CallProperty.getInstance().getSessionId(),
						(CallState.getInstace().isMyVideoOn()));
				startTimer();
				break;
			// Detaches both renderers, then removes the whole window.
			case 14:
				
				ownVideoView.removeAllViews();
				activeCameraView.setZOrderMediaOverlay(false);
				ownVideoView.setVisibility(View.GONE);
				opponentVideoView.removeAllViews();
				opponentView.setZOrderMediaOverlay(false);
				opponentVideoView.setVisibility(View.GONE);

				removeBubbleView(3);
				
				break;
			// Opponent video stops. With own video on, the preview takes the opponent's slot;
			// otherwise both panes hide and the background shows.
			case 50:
				
				ownVideoView.setLayoutParams(opponentVideoParams);
				CallUtils.isVideoCallEnabled =false;
				
				if (CallState.getInstace().isMyVideoOn()) {
					opponentVideoView.removeAllViews();
					opponentView.setZOrderMediaOverlay(false);
					opponentVideoView.setVisibility(View.GONE);
				}else{
					ownVideoView.removeAllViews();
					activeCameraView.setZOrderMediaOverlay(false);
					ownVideoView.setVisibility(View.GONE);
					
					opponentVideoView.removeAllViews();
					opponentView.setZOrderMediaOverlay(false);
					opponentVideoView.setVisibility(View.GONE);
					
					backgroundImage.setVisibility(View.VISIBLE);

				}
				
				break;
			// Codes 1010, 45 and 60 run the same steps: the background and control container hide,
			// the opponent pane shows its renderer, and the preview returns to its own slot.
			case 1010:

				backgroundImage.setVisibility(View.GONE);

				if (mainContainer.getVisibility() == View.VISIBLE)
					mainContainer.setVisibility(View.GONE);
				
				// Attaches the opponent renderer only to an empty pane, since adding it twice
				// throws.
				if (opponentVideoView.getChildCount() == 0)
					opponentVideoView.addView(opponentView);
				opponentView.setZOrderMediaOverlay(false);
				opponentVideoView.setVisibility(View.VISIBLE);
				ownVideoView.setLayoutParams(ownVideoParams);
				break;	
			case 45:
				
				backgroundImage.setVisibility(View.GONE);

				if (mainContainer.getVisibility() == View.VISIBLE)
					mainContainer.setVisibility(View.GONE);
				
				if (opponentVideoView.getChildCount() == 0)
					opponentVideoView.addView(opponentView);
				opponentView.setZOrderMediaOverlay(false);
				opponentVideoView.setVisibility(View.VISIBLE);
				ownVideoView.setLayoutParams(ownVideoParams);
			

				break;
			// Video ends on both sides: the camera closes if on, both panes empty and hide, and
			// the background shows.
			case 46:

				if (CallState.getInstace().isMyVideoOn()) {
					CameraManager.getInstance().closeCamera(4);
					CallState.getInstace().setMyVideoOn(false);
				}
				ownVideoView.removeAllViews();
				activeCameraView.setZOrderMediaOverlay(false);
				ownVideoView.setVisibility(View.GONE);
				opponentVideoView.removeAllViews();
				opponentView.setZOrderMediaOverlay(false);
				opponentVideoView.setVisibility(View.GONE);
				
				CallUtils.isVideoCallEnabled =false;
				
				backgroundImage.setVisibility(View.VISIBLE);

				break;
			// Codes 54 and 15 hide the status text and resume the timer from its stored base.
			case 54:
			case 15:
				TextView holdTxt = callHoldText;
				if (holdTxt != null) {
					holdTxt.setVisibility(View.GONE);
					callChronometer.setVisibility(View.VISIBLE);
					startTimer();
				}
				break;
			case 60:
				backgroundImage.setVisibility(View.GONE);

				if (mainContainer.getVisibility() == View.VISIBLE)
					mainContainer.setVisibility(View.GONE);
				
				if (opponentVideoView.getChildCount() == 0)
					opponentVideoView.addView(opponentView);
				opponentView.setZOrderMediaOverlay(false);
				opponentVideoView.setVisibility(View.VISIBLE);
				
				ownVideoView.setLayoutParams(ownVideoParams);
				break;
				

			// Codes 55 and 16 show the on-hold text in place of the timer.
			case 55:
			case 16:
				TextView holdLabel = callHoldText;
				if (holdLabel != null) {
					holdLabel.setText(R.string.callHold);
					callChronometer.setVisibility(View.GONE);
					callHoldText.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}


}
