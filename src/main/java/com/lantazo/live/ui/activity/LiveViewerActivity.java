/*
 * Shows live streams to a viewer as a swipeable pager, one stream per page, drawn from the shared
 * list LiveUtils.syncViewerList. onCreate checks the channel, login and call state, then
 * readIntent builds StreamViewingParams from intent extras, a deep link or a notification, seeds
 * the shared list, and builds the pager. Selecting a page near the end of the list calls
 * requestMoreStreams, which sends one paged request at a time. Responses come back through
 * onReceivedMessage, are gathered across sequence parts, and are appended on the UI thread; a
 * ten-second timeout releases a request that never completes. A fragment registers through
 * setListener, and the activity then forwards lifecycle, touch, key and session callbacks to it.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.notification.LiveNotification;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.customviews.custompager.FragmentViewPager;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppConstants;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.gift.LiveActivityListener;
import app.gift.LiveSessionListener;
import app.live.bubble.LiveOverlayView;
import app.live.modes.LiveStartMode;
import app.live.request.LiveStreamRequests;
import app.live.viewer.LiveViewerFragment;
import app.messages.Packet;
import app.ui.common.RotatingViewPagerTransformer;
import live.audio.LiveMediaManager;
import live.home.adapter.ViewerPagerAdapter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Listens for packets whose action codes are in supportedActions and relays calls to the fragment
 * given to setListener. Most LiveSessionListener calls and onCameraError are forwarded and dropped
 * while no fragment is set; onLocalDataReceived and switchAccount do nothing.
 */
public class LiveViewerActivity extends LocalizedActivity implements PacketListener, LiveSessionListener, CameraErrorListener{
	private FragmentViewPager viewPager;
	private ViewerPagerAdapter pagerAdapter;
	private StreamViewingParams streamParams;
	private LiveStartMode startMode;
	/**
	 * These three listeners are always set together to the same fragment by setListener and stay
	 * null until then. onKeyDown and onConfigurationChanged behave differently while
	 * activityListener is null.
	 */
	private LiveActivityListener activityListener;
	private LiveSessionListener callbackListener;
	private CameraErrorListener voiceCallListener;
	/**
	 * Decides whether readIntent reads the serialized stream object and utId that a notification
	 * start carries.
	 */
	private boolean fromNotification = false;
	/**
	 * Both handlers are created with the activity, so they post to the thread that constructed it.
	 */
	private Handler orientationHandler = new Handler();
	private Handler pagingHandler = new Handler();
	/**
	 * Registered with PacketQueueProcessor in readIntent and removed in onDestroy.
	 * onReceivedMessage acts on eight of these codes; packets with action 2008 reach it but match
	 * none of its branches.
	 */
	protected int[] supportedActions = new int[]{ 2049, 2051, 2005, 2009, 2008, 2010, 2075, 2013, 2094 };
	// Releases a pending page request when no complete response arrived in time
	Runnable resetTask = new Runnable() {
        @Override
        public void run() {
        	// Clearing the flag lets the next page selection send a new request, and resetting the
        	// tracker discards any parts already received for the abandoned packet id.
        	LiveViewerActivity.this.requestPending = false;
        	LiveViewerActivity.this.sequenceTracker.resetSequencesWithPacketId();
        }
    };
    /**
     * Carries resetTask 10 seconds after each request; onReceivedMessage removes it once every
     * sequence part of the response has arrived.
     */
    private Handler timeoutHandler = new Handler();
	/**
	 * Stays false until setupViewPager has built the pager. It becomes false again when a response
	 * reports failure or carries an rc equal to LiveDefaults.defaultLevelValue, and from then on
	 * requestMoreStreams returns without sending.
	 */
	private boolean canLoadMore = false;
	/**
	 * Ensures at most one page request is outstanding; set by requestMoreStreams and cleared by a
	 * complete response or by resetTask.
	 */
	private boolean requestPending = false;
	/**
	 * Collects streams parsed from each sequence part until the whole response is in. It is filled
	 * in onReceivedMessage, which hands its final step to runOnUiThread, and it is drained and
	 * cleared on the UI thread.
	 */
	private ConcurrentHashMap<String, LiveStreamingUserDTO> pendingStreams = new ConcurrentHashMap<String, LiveStreamingUserDTO>();
	/**
	 * Holds the packet id of the current request and the sequence parts received for it.
	 */
	private SequenceTracker sequenceTracker = new SequenceTracker();
	/**
	 * Order matters: params are resolved first, the packet listener is registered, the deep-link
	 * or notification entry replaces the shared list, and only then are the views and pager built.
	 * Any early finish returns before the pager exists.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		startMode = LiveStartMode.UNDEFINED;
		if(intent.hasExtra(LiveUtils.EXTRA_FROM_NOTIFICATION) && intent.getBooleanExtra(LiveUtils.EXTRA_FROM_NOTIFICATION, false)){
			fromNotification = true;
			startMode = LiveStartMode.START_FROM_NOTIFICATION;
		} else {
			fromNotification = false;
		}

		// startLiveStreamingViewerActivity sets this extra only when reopening the stream of the
		// running session; every other start ends with START_WITH_NEW_SESSION.
		if(intent.hasExtra("live_activity_old_session") && intent.getBooleanExtra("live_activity_old_session", false)){
			startMode = LiveStartMode.START_WITH_OLD_SESSION;
		} else {
			startMode = LiveStartMode.START_WITH_NEW_SESSION;
		}
		// The Serializable extra is tried first and the byte-array form second. If both are absent
		// or unreadable, the default params below are used.
		if(intent.hasExtra("extra_streaming_params_object")){
			streamParams = (StreamViewingParams) intent.getSerializableExtra("extra_streaming_params_object");
		}
		// Any deserialization error is swallowed and leaves streamParams null, which leads to the
		// default params.
		if(streamParams == null && intent.hasExtra("extra_streaming_params_byte_object")){
			ObjectInputStream ois = null;
			try{
				ByteArrayInputStream in = new ByteArrayInputStream(intent.getByteArrayExtra("extra_streaming_params_byte_object"));
				ois = new ObjectInputStream(in);
				streamParams = (StreamViewingParams) ois.readObject();
			}catch(Exception e){
			}finally{
				if(ois != null){
					try {
						ois.close();
					} catch (IOException e) {
					}
				}
			}
		}
		// By default, paging uses action 2008 with the top flag set and the selected index left as
		// the new object gives it.
		if(streamParams == null){
			streamParams = new StreamViewingParams();
			streamParams.setAction(2008);
			streamParams.setTop(true);
		}
		// Registration happens before the deep-link checks that may finish the activity, so
		// onDestroy's removal always has a matching registration.
		PacketQueueProcessor.getInstance().addActionReceiveListener(supportedActions, this);
		Uri data = intent.getData();
		// A deep link is refused with a toast while a live session is running, because it would
		// replace the shared viewer list.
		if(data != null){
			if(LiveStreamingHelper.getInstance().isLiveSessionRunning()){
				ThrottledToast.showShort(App.getContext(), getResources().getString(R.string.engage_notice_for_live));
				finish();
				return;
			}
			try{
				LiveStreamingUserDTO liveStreamingUserDTO = new LiveStreamingUserDTO();
				// A non-empty "url" parameter builds a video entry (play flag on, video URL,
				// duration, media type defaulting to 2). Without it, the entry is a stream with a
				// room id and media type defaulting to 0. Example: url=V&utId=7&drtn=30 gives utId
				// 7, duration 30, media type 2.
				String dataStr = data.getQueryParameter("url");
				if(dataStr != null && dataStr.length()>0){
					String utId = data.getQueryParameter("utId");
					String streamId = data.getQueryParameter("streamId");
					String drtn = data.getQueryParameter("drtn");
					String strLiveMediaType = data.getQueryParameter("mType");
					int mediaType = 2;
					if(strLiveMediaType != null){
						// A non-numeric mType, utId, drtn or rmid throws NumberFormatException.
						// The catch below then shows a toast, calls destroy(121) and finishes.
						mediaType = Integer.parseInt(strLiveMediaType);
					}
					liveStreamingUserDTO.setMediaType(mediaType);
					liveStreamingUserDTO.setUtId(utId != null? Long.parseLong(utId):0);
					liveStreamingUserDTO.setStreamId(streamId);
					liveStreamingUserDTO.setVideoUrl(dataStr);
					liveStreamingUserDTO.setPlayLiveVideo(true);
					liveStreamingUserDTO.setVideoDuration(drtn != null? Long.parseLong(drtn) : 0);
				}else{
					String utId = data.getQueryParameter("utId");
					String streamId = data.getQueryParameter("streamId");
					String roomIdStr = data.getQueryParameter("rmid");
					String strLiveMediaType = data.getQueryParameter("mType");
					int mediaType = 0;
					if(strLiveMediaType != null){
						mediaType = Integer.parseInt(strLiveMediaType);
					}
					liveStreamingUserDTO.setUtId(utId != null? Long.parseLong(utId):0);
					liveStreamingUserDTO.setStreamId(streamId);
					liveStreamingUserDTO.setRoomID(roomIdStr != null? Long.parseLong(roomIdStr):0);
					liveStreamingUserDTO.setMediaType(mediaType);
				}
				// The single deep-link entry replaces the shared list, so the pager starts with
				// exactly one page. Its utId as a string (7 becomes "7") is recorded in
				// processedKeys, which onReceivedMessage passes to the parser.
				LiveUtils.syncViewerList.clear();
				LiveUtils.processedKeys.clear();
				LiveUtils.syncViewerList.add(liveStreamingUserDTO);
				LiveUtils.processedKeys.add(String.valueOf(liveStreamingUserDTO.getUtId()));
			}catch(Exception e){
				ShareHelper.printStackTrace("LiveViewerActivity", e);
				ThrottledToast.showShort(this, getResources().getString(R.string.unable_to_view));
				LiveStreamingHelper.getInstance().destroy(121);
				finish();
				return;
			}
		}
		// A notification start needs the serialized stream object. Without a readable object the
		// activity finishes, after the notification has been cancelled.
		if(fromNotification){
			LiveStreamingUserDTO dto = null;
			ObjectInputStream ois = null;
			long utId = 0;
			if(intent.hasExtra(LiveUtils.EXTRA_NOTIFICATION_UTID)){
				utId = intent.getLongExtra(LiveUtils.EXTRA_NOTIFICATION_UTID, 0);
			}
			if(intent.hasExtra(LiveUtils.EXTRA_NOTIFICATION_OBJECT)){
				try{
					ByteArrayInputStream in = new ByteArrayInputStream(intent.getByteArrayExtra(LiveUtils.EXTRA_NOTIFICATION_OBJECT));
					ois = new ObjectInputStream(in);
					dto = (LiveStreamingUserDTO) ois.readObject();
				}catch(Exception e){
				}finally{
					if(ois != null){
						try {
							ois.close();
						} catch (IOException e) {
						}
					}
				}
			}
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is the stream's utId plus 2001, narrowed to int; for example,
			// utId 5 cancels id 2006.
			notificationManager.cancel((int)(utId+2001));
			if(dto == null){
				finish();
				return;
			}
			LiveUtils.syncViewerList.clear();
			LiveUtils.processedKeys.clear();
			LiveUtils.syncViewerList.add(dto);
			LiveUtils.processedKeys.add(String.valueOf(dto.getUtId()));
		}
		// Both flags are set before the pager exists and are set again on every page selection.
		LiveUtils.isViewing= true;
		LiveUtils.isPublishing = true;
		findViews();
		setupViewPager();
	}
	/**
	 * Keeps one page on each side of the current one alive and opens at the saved selected index.
	 * It enables paging, then asks for more streams at once if five or fewer entries sit at or
	 * after that index.
	 */
	private void setupViewPager() {
		pagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), startMode);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(streamParams.getSelectedIndex());
		viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
		setupPageTransformer();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Blocks a further swipe for one second after each selection; the delayed runnable
				// turns paging back on.
				LiveViewerActivity.this.viewPager.setPagingEnabled(false);
				LiveViewerActivity.this.pagingHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						LiveViewerActivity.this.viewPager.setPagingEnabled(true);
					}
				}, 1000L);
				streamParams.setSelectedIndex(position);
				LiveUtils.isViewing = true;
				LiveUtils.isPublishing = true;
				// Uses exact equality, so the request fires only when a selection lands exactly
				// five entries before the end. For example, with 20 entries, selecting position 15
				// fires it.
				if(LiveUtils.syncViewerList.size() - position == 5){
					requestMoreStreams();
				}
				
				if(activityListener != null){
					activityListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if(activityListener != null){
					activityListener.onPageScrollStateChanged(state);
				}
			}
		});
		// Paging turns on only here, so no request can go out before the adapter and the listener
		// exist. Example: with 3 entries and index 0, 3 is at most 5, so a request is sent
		// immediately.
		canLoadMore = true;
		if(LiveUtils.syncViewerList.size() - streamParams.getSelectedIndex() <= 5){
			requestMoreStreams();
		}
	}
	private void findViews() {
		viewPager = (FragmentViewPager) findViewById(R.id.view_pager);
	}
	private void setupPageTransformer(){
		try{
			// Any failure while installing the transformer is rethrown unchecked.
			viewPager.setPageTransformer(false, new RotatingViewPagerTransformer());
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * The window feature is requested before setContentView, as Android requires. The channel
	 * check runs before any layout, and the login and call checks run after the window is set up
	 * but before readIntent, so the pager is built only for a logged-in user with no engaged call.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(LiveStreamingHelper.getInstance().isChannelRunning()){
			ThrottledToast.showShort(App.getContext(), getResources().getString(R.string.engage_notice_for_channel));
			finish();
			return;
		}
		// The voice SDK is initialized again when its current user id differs from the logged-in
		// user's table id.
		if(CallProperty.getInstance().getCurrentUserId() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
			VoiceSdkHelper.initiateVoiceSdk();
		}
		setContentView(R.layout.live_viewer_fragment);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LiveUtils.unlockScreen(LiveViewerActivity.this);
		// Translucent status is applied from API 19, and black status and navigation bars from API
		// 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
			getWindow().setStatusBarColor(getResources().getColor(R.color.black));
		}
		// Started in landscape: force portrait, then release the lock unless a live call is connected
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			orientationHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// The lock is released after five seconds only when no live call is connected
					// or reported as connected; otherwise the screen stays portrait.
					if(!LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived() && !LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				}
			}, 5000L);
		}
		// When resetSettingsIfLoggedin returns false, the splash screen is started and this
		// activity finishes.
		if(!UserHelper.resetSettingsIfLoggedin(getApplicationContext())){
			SplashScreen.startActivityIfNotLoggedIn(this);
			finish();
			return;
		}
		if(CallUtils.isCallEngaged()){
			finish();
			return;
		}
		if(!UserHelper.isLoogedIn(App.getContext())){
			finish();
			return;
		}
		readIntent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in readIntent, so no further packets reach this activity once
		// it is destroyed.
		PacketQueueProcessor.getInstance().removeActionReceiveListener(supportedActions, this);
	}
	@Override
	public void begin(JSONObject json) {
		if(callbackListener != null){
			callbackListener.begin(json);
		}
	}
	
	@Override
	public void onBackPress() {
		if(callbackListener != null){
			callbackListener.onBackPress();
		}
	}
	
	@Override
	public void startLive() {
		if(callbackListener != null){
			callbackListener.startLive();
		}
	}
	
	@Override
	public void startLiveCall(long utId, String ringId, String streamId, int playerType, int callType) {
		if(callbackListener != null){
			callbackListener.startLiveCall(utId, ringId, streamId, playerType, callType);
		}
	}
	
	@Override
	public void stopLiveView(long utId) {
		if(callbackListener != null){
			callbackListener.stopLiveView(utId);
		}
	}
	
	@Override
	public void switchCamera() {
		if(callbackListener != null){
			callbackListener.switchCamera();
		}
	}
	
	@Override
	public void subscribeSuccessfully() {
		if(callbackListener != null){
			callbackListener.subscribeSuccessfully();
		}
	}
	
	/**
	 * Local data callbacks are not forwarded to the fragment.
	 */
	@Override
	public void onLocalDataReceived(int callBackConstatnt, Object obj) {}
	
	@Override
	public void switchAudioVideo(boolean withVideo) {
		if(callbackListener != null){
			callbackListener.switchAudioVideo(withVideo);
		}
	}
	@Override
	public void facebookShare(boolean toPublisher){
		if(callbackListener != null){
			callbackListener.facebookShare(toPublisher);
		}
	}
	
	@Override
	public void shareSocialMedia(int mediaType) {
		if(callbackListener != null){
			callbackListener.shareSocialMedia(mediaType);
		}
	}
	
	/**
	 * The fragment sees every touch first, but its result is ignored; normal dispatch always
	 * continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		ShareHelper.debugLog("LiveViewerActivity", "dispatchTouchEvent");
		if(activityListener != null){
			activityListener.dispatchTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}
	@Override
	public void onPause() {
		super.onPause();
		// The pager is told it is hidden before the fragment receives the current params,
		// including the selected index.
		viewPager.notifyPagerInvisible();
		if(activityListener != null){
			activityListener.activityOnpause(streamParams);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(activityListener != null){
			activityListener.activityOnResume();
		}
	}
	
	/**
	 * Visibility is reported after the fragments have resumed. The null check covers starts that
	 * finished before readIntent built the pager.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		if(viewPager!=null) {
			viewPager.notifyPagerVisible();
		}
	}
	/**
	 * The fragment always receives the key first. For Back with no fragment, the confirmation
	 * dialog is shown and false is returned; with a fragment, true is returned so its handler is
	 * the only one. Other keys return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(activityListener != null){
			activityListener.activityOnkeyDown(keyCode, event, streamParams);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(activityListener == null){
				showConfirmationDialog();
				return false;
			}else{
				return true;
			}
		}
		return false;
	}
	/**
	 * One fragment fills all three listener roles. Until this is called, forwarding is skipped and
	 * Back shows the confirmation dialog.
	 */
	public void setListener(LiveViewerFragment liveIVewerFragment){
		this.activityListener = liveIVewerFragment;
		this.callbackListener = liveIVewerFragment;
		this.voiceCallListener = liveIVewerFragment;
	}
	/**
	 * Only responses with the success flag are used; a failure only stops further paging. Each
	 * part is parsed, added to pendingStreams and recorded in the tracker. When every part for the
	 * packet id is present, the UI thread appends the streams, updates the PVT cursor, checks rc
	 * and refreshes the adapter. The JSON of the part that completed the set drives the switch and
	 * the rc check.
	 */
	@Override
	public void onReceivedMessage(final Packet packet) {
		try {
			JSONObject jsonObject = packet.getJsonObject();
			final int action = packet.getAction();
			if(action == 2005 || action == 2013 ||
					action == 2049 || action == 2051 
						|| action == 2075 || action == 2094  
						|| action == 2009 || action == 2010) {
				if(jsonObject.optBoolean(AppConstants.SUCCESS)){
					ConcurrentHashMap<String, LiveStreamingUserDTO> searchedStreams = LiveStreamingParser.parseLiveUserStreamsListMap(jsonObject, LiveUtils.processedKeys);
					pendingStreams.putAll(searchedStreams);
					// A response without a sequence field counts as a complete single part, "1/1".
					String sequence = jsonObject.optString(AppConstants.SEQUENCE, "1/1");
					sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
					if(sequenceTracker.checkIfAllSequenceAvailableWithPackedId()){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								timeoutHandler.removeCallbacks(resetTask);
								try{
									if(pendingStreams != null && pendingStreams.size() > 0){
										// Streams are appended in the map's iteration order, so
										// their order is unspecified except for actions 2005 and
										// 2013, which sort the list afterwards.
										for (String key : pendingStreams.keySet()) {
											LiveStreamingUserDTO dto = pendingStreams.get(key);
											LiveUtils.syncViewerList.add(dto);
										}
									}
									pendingStreams.clear();
									switch (action) {
										case 2005:
											// The list is sorted with LiveStreamingUserDTO's
											// natural ordering, and the start time of its last
											// entry becomes the PVT passed by the next 2005 or
											// 2013 request.
											Collections.sort(LiveUtils.syncViewerList);
											if(LiveUtils.syncViewerList.size() > 0){
												streamParams.setPVT(LiveUtils.syncViewerList.get(LiveUtils.syncViewerList.size()-1).getStartTime());
											}
											break;
										case 2013:
											Collections.sort(LiveUtils.syncViewerList);
											if(LiveUtils.syncViewerList.size() > 0){
												streamParams.setPVT(LiveUtils.syncViewerList.get(LiveUtils.syncViewerList.size()-1).getStartTime());
											}
											break;
								
										case 2049:
											if(jsonObject.has("pvt")){
												// For 2049 and 2075 the server's pvt is stored as
												// the cursor, and requestMoreStreams casts it to
												// int. Other actions leave PVT unchanged.
												streamParams.setPVT(jsonObject.optInt("pvt"));
											}
											break;
										case 2075:
											if(jsonObject.has("pvt")){
												streamParams.setPVT(jsonObject.optInt("pvt"));
											}
											break;
									}
									// Paging stops when the response's rc equals
									// LiveDefaults.defaultLevelValue.
									if(jsonObject.has("rc") && jsonObject.optInt("rc") ==  LiveUtils.LiveDefaults.defaultLevelValue){
										canLoadMore = false;
									}
									// Resetting the tracker and the pending flag here lets the
									// next page selection send a new request.
									sequenceTracker.resetSequencesWithPacketId();
									requestPending = false;
									if(pagerAdapter != null){
										pagerAdapter.notifyDataSetChanged();
									}
								}catch(Exception e){
									ShareHelper.printStackTrace("LiveViewerActivity", e);
								}
							}
						});
					 }
				}else{
					// requestPending is not cleared on this path; only the posted resetTask clears
					// it, after 10 seconds.
					canLoadMore = false;
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns at once while paging is off, a request is pending, or the action is not positive.
	 * Actions 2051, 2010, 2094 and 2009 pass the current list size as an offset, so 12 entries
	 * request from 12 on. Actions 2005, 2013, 2075 and 2049 pass the PVT cursor instead. The
	 * returned packet id lets the tracker match the response parts.
	 */
	private void requestMoreStreams(){
		int action = streamParams.getAction();
		if(!canLoadMore || requestPending || action <=0){
			return;
		}
		String packetId="";
		switch (action) {
		case 2051:
			packetId = LiveStreamRequests.sendFeaturedStreamsRequest(LiveUtils.syncViewerList.size(), LiveUtils.maxChatLines);
			break;
		case 2005:
			packetId = LiveStreamRequests.sendRecentStreamsRequest(LiveUtils.maxRetryCount, streamParams.getPVT(), LiveUtils.maxChatLines);
			break;
		case 2010:
			packetId = LiveStreamRequests.sendNewSearchLiveStreamsRequest(streamParams.getCurrentQuery(), streamParams.getCurrentCountry(), LiveUtils.syncViewerList.size(), LiveUtils.maxChatLines);
			break;
		case 2094:
			packetId = RequestSender.getPageWiseLiveStreamerList(LiveUtils.syncViewerList.size(), LiveUtils.maxChatLines, streamParams.getDonationPageId());
			break;
		case 2013:
			packetId = LiveStreamRequests.sendFollowingStreamsRequest(LiveUtils.maxRetryCount, streamParams.getPVT(), LiveUtils.maxChatLines);
			break;
		case 2075:
			packetId = LiveStreamRequests.sendDonationPageStreamRequest(streamParams.getDonationPageId(), (int)streamParams.getPVT(), LiveUtils.maxChatLines);
			break;
		case 2049:
			packetId = LiveStreamRequests.sendStreamRequestinRoom(streamParams.getRoomId(), (int)streamParams.getPVT(), LiveUtils.maxChatLines, streamParams.getActivityType());
			break;
		case 2009:
			packetId = LiveStreamRequests.sendNearestStreamsRequest(LiveUtils.maxChatLines,LiveUtils.syncViewerList.size(),0,0);
			break;
		}
		sequenceTracker.setPacketId(packetId);
		requestPending = true;
		// The timeout is posted after requestPending is set, so a request whose response never
		// completes frees the flag after 10 seconds.
		scheduleTimeout();
	}
	private void scheduleTimeout() {
		if(timeoutHandler != null){
			timeoutHandler.postDelayed(resetTask, 10000L);
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The locale is applied again after each configuration change. Paging is turned off in
		// landscape and on in portrait, but only once a fragment is registered.
		LocaleHelper.onCreate(this);
		if(activityListener != null){
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				viewPager.setPagingEnabled(false);
			}else {
				viewPager.setPagingEnabled(true);
			}
			activityListener.activityOnConfigurationChanged(newConfig);
		}
		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	private void stopLiveNotificationService(){
		try{
			// The service is stopped only when it reports running; any error is logged.
			if(App.isServiceRunning(LiveNotification.class)){
				Intent service = new Intent(App.getContext(), LiveNotification.class);
				App.getContext().stopService(service);
			}
		}catch(Exception e){
			ShareHelper.printStackTrace("LiveViewerActivity", e);
		}
	}

	/**
	 * The dialog cannot be cancelled, so only its buttons close it. Confirming calls stopPlaying,
	 * and Cancel just dismisses. show is skipped while the activity is finishing.
	 */
	protected void showConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.live_end_alert_viewer))
		.setPositiveButton(getResources().getString(R.string.live_exit_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				stopPlaying();
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		if(!isFinishing()){
    		dialog.show();
    	}
	}
	/**
	 * Tears down the session state with destroy(4), stops the notification service, then stops
	 * player 0.
	 */
	private void stopPlaying(){
		ShareHelper.debugLog("LiveViewerActivity", "stopPlaying ");
		LiveStreamingHelper.getInstance().destroy(4);
		stopLiveNotificationService();
		LiveMediaManager.getInstance().stopPlayer(0);
	}
	/**
	 * Reports a problem by returning an exception instead of throwing one. It returns null after
	 * launching, and a NullPointerException when the stream id is null or empty. It sets the play
	 * flag on the given DTO before wrapping it in params.
	 */
	public static Exception startLiveVideoActivity(Activity formActivity, LiveStreamingUserDTO dto) {
		if(dto.getStreamId() != null && dto.getStreamId().length()>0) {
			dto.setPlayLiveVideo(true);
			StreamViewingParams createStreamParams = new StreamViewingParams(dto);
			startLiveStreamingViewerActivity(formActivity, createStreamParams, null);
			return null;
		}else {
			return new NullPointerException();
		}
	}
	
	/**
	 * Checks run in order: null params or DTO; no network; the running session's own stream, which
	 * reopens the existing activity; another live session, an engaged call or a running channel,
	 * each ending in a toast. Only the last branch starts a new viewing. Every path after the null
	 * check returns null.
	 */
	public static Exception startLiveStreamingViewerActivity(Activity formActivity, StreamViewingParams params, ArrayList<LiveStreamingUserDTO> pendingStreams){
		if(params == null || params.getLiveStreamingUserDTO() == null){
			return new NullPointerException("StreamViewingParams or LiveStreamingUserDTO can't be null");
		}
		System.currentTimeMillis();
		if(NetworkUtils.isConnectedToInternet(App.getContext())){
			if(LiveStreamingHelper.getInstance().isLiveSessionRunning() && params.getLiveStreamingUserDTO().getUtId() == LiveStreamingHelper.getInstance().getUtId()){
				Intent intent = new Intent(formActivity, LiveViewerActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// A reopened session takes its params from LiveOverlayView, not from the argument,
				// and CLEAR_TOP with REORDER_TO_FRONT brings the existing activity back.
				intent.putExtra("extra_streaming_params_object", LiveOverlayView.getInstance().getStreamViewingParams());
				intent.putExtra("live_activity_old_session", true);
				ActivityHelper.startAnim(formActivity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
			} else if(LiveStreamingHelper.getInstance().isLiveSessionRunning()){
				ThrottledToast.showShort(App.getContext(), formActivity.getResources().getString(R.string.engage_notice_for_live));
			} else if (CallUtils.isCallEngaged()) {
				ThrottledToast.showShort(App.getContext(), formActivity.getResources().getString(R.string.call_engage_notice_for_live));
			} else if(LiveStreamingHelper.getInstance().isChannelRunning()){
				ThrottledToast.showShort(App.getContext(), formActivity.getResources().getString(R.string.engage_notice_for_channel));
			}else {
				Intent intent = new Intent(formActivity, LiveViewerActivity.class);
				// Action 0 is replaced by 2008 only for entries not flagged for video playback.
				if(!params.getLiveStreamingUserDTO().isPlayLiveVideo()) {
					if (params.getAction() == 0) {
						params.setAction(2008);
					}
				}
				intent.putExtra("extra_streaming_params_object", params);
				LiveUtils.syncViewerList.clear();
				LiveUtils.processedKeys.clear();
				// The caller's list replaces the shared list only when it holds two or more
				// streams; otherwise the single DTO from params is used.
				if(pendingStreams != null && pendingStreams.size() > 1){
					LiveUtils.syncViewerList.addAll(pendingStreams);
				}else if(params.getLiveStreamingUserDTO() != null){
					LiveUtils.syncViewerList.add(params.getLiveStreamingUserDTO());
				}
				// The previous session is torn down with destroy(8), and the mute and camera flags
				// are cleared before launching.
				LiveStreamingHelper.getInstance().destroy(8);
				LiveUtils.isMuted = false;
				LiveUtils.isCameraOn = false;
				ActivityHelper.startAnim(formActivity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
			}
		} else {
			ThrottledToast.showShort(App.getContext(), formActivity.getResources().getString(R.string.check_network));
		}
		return null;
	}
	
	/**
	 * Copies the stream's fields into the LiveStreamingHelper singleton. A null profile image URL
	 * is stored as "", the codec is always set to 2, and the end time is cast to long.
	 */
	public static void setUpuserDetails(LiveStreamingUserDTO liveUserDTO){
		LiveStreamingHelper.getInstance().setPublisherName(liveUserDTO.getName());
		LiveStreamingHelper.getInstance().setUtId(liveUserDTO.getUtId());
		LiveStreamingHelper.getInstance().setStreamId(liveUserDTO.getStreamId());
		LiveStreamingHelper.getInstance().setStreamingServerIp(liveUserDTO.getStreamingServerIp());
		LiveStreamingHelper.getInstance().setStreamingServerPort(liveUserDTO.getStreamingServerPort());
		LiveStreamingHelper.getInstance().setViewerServerIp(liveUserDTO.getViewerServerIp());
		LiveStreamingHelper.getInstance().setViewerServerPort(liveUserDTO.getViewerServerPort());
		LiveStreamingHelper.getInstance().setProfileImgUrl(liveUserDTO.getProfileImgUrl() == null? "" : liveUserDTO.getProfileImgUrl());
		LiveStreamingHelper.getInstance().setCountry(liveUserDTO.getCountry());
		LiveStreamingHelper.getInstance().setRoomID(liveUserDTO.getRoomID());
		LiveStreamingHelper.getInstance().setLiveMediaType(liveUserDTO.getMediaType());
		LiveStreamingHelper.getInstance().setRegType(liveUserDTO.getRegType());
		LiveStreamingHelper.getInstance().setPublisherCoinCount(liveUserDTO.getCoinCount());
		LiveStreamingHelper.getInstance().setViewCount(liveUserDTO.getViewCount());
		LiveStreamingHelper.getInstance().setTitle(liveUserDTO.getTitle());
		LiveStreamingHelper.getInstance().setStartTime(liveUserDTO.getStartTime());
		LiveStreamingHelper.getInstance().setEndTime((long) liveUserDTO.getEndTime());
		LiveStreamingHelper.getInstance().setFollowing(liveUserDTO.isFollowing());
		LiveStreamingHelper.getInstance().setRingID(liveUserDTO.getRingID());
		LiveStreamingHelper.getInstance().setIncomingCallOn(liveUserDTO.isIncomingCallOn());
		LiveStreamingHelper.getInstance().setCodec(2);
		LiveStreamingHelper.getInstance().setPlayLiveVideo(liveUserDTO.isPlayLiveVideo());
		LiveStreamingHelper.getInstance().setVideoUrl(liveUserDTO.getVideoUrl());
		LiveStreamingHelper.getInstance().setVideoDuration(liveUserDTO.getVideoDuration());
	}
	/**
	 * Lets callers turn swiping on or off, and does nothing before the pager exists.
	 */
	public void disableEnableScroll(boolean scrollEnable){
		if(viewPager != null){
			viewPager.setPagingEnabled(scrollEnable);
		}
	}

	@Override
	public void onCameraError() {
		if(voiceCallListener != null){
			voiceCallListener.onCameraError();
		}
	}
	/**
	 * Account switches are ignored here.
	 */
	@Override
	public void switchAccount(Profile profile) {}
}
