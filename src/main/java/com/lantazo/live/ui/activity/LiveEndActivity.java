/*
 * Shows the summary screen after a live stream ends and offers ways to share it. The caller passes
 * a LiveEndDTO through a static holder, and onCreate copies it into fields, asks the server for
 * fresh stream stats and fills the views. When the stats reply arrives, onReceivedMessage
 * overwrites the viewer, follower and coin counts and possibly the duration, then redraws on the
 * UI thread. The close button and the back key both run the voice SDK check and return home, and
 * the three share buttons all use the URL built by liveShareUrl.
 */
package com.lantazo.live.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.live.utils.LiveEndDTO;
import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.TwitterLoginManager;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.DialogHelper;
import com.lantazo.voicesdk.CallProperty;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.gift.SdkEventListener;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import app.ui.common.ImageLoader;
import com.bumptech.glide.Priority;

import java.util.UUID;

import org.json.JSONObject;

public class LiveEndActivity extends LocalizedActivity implements View.OnClickListener, PacketListener, SdkEventListener {

	public static String LOG_TAG = "LiveEndActivity";
	/**
	 * The only action handled in onReceivedMessage; the same array is used to register in onCreate
	 * and to unregister in onDestroy.
	 */
	protected int[] actionIds = new int[] { 2068 };

	private TextView liveTitleText, liveStartTimeText, publisherNameText, totalTimeText, totalViewerText, totalFollowerText, totalCoinText;
	private LinearLayout publisherTimerHolder;
	private ImageView publisherBgImage;
	private Button closeButton;
	private ImageView shareRingidView;
	private ImageView shareFacebookView;
	private ImageView shareTwitterView;

	/**
	 * interrupted chooses which title refreshViews shows, and endedByAdmin decides whether
	 * onCreate opens the violation dialog.
	 */
	private boolean interrupted, endedByAdmin = false;
	private String interruptedMsg = "", publisherName, profileImgUrl = "", streamId = "", ringId;
	ShareDialog shareDialog;
	/**
	 * Filled from the DTO in loadIntentData; the three counts and durationMs may later be replaced
	 * by the stats reply.
	 */
	private long durationMs, startTime, viewerCount, utId, coinCount, followerCount, roomId;
	private int profileType;
	private long roleId;// for mybook intent

	/**
	 * Kept so onSaveInstanceState can store it, because the holder gives its data out only once.
	 */
	private LiveEndDTO liveData;

	// Hands the end data over to the started activity; it is cleared once read
	private enum LiveEndDataHolder {
		INSTANCE;

		private LiveEndDTO data;

		/**
		 * Reads and clears in one step, so a second call returns null until setData runs again.
		 */
		public static LiveEndDTO getData() {
			LiveEndDTO tmp = LiveEndDataHolder.INSTANCE.data;
			LiveEndDataHolder.INSTANCE.data = null;
			return tmp;
		}

		public static void setData(LiveEndDTO data) {
			LiveEndDataHolder.INSTANCE.data = data;
		}
	}

	/**
	 * The data is put in the holder before the activity starts, so it is already there when the
	 * new activity's onCreate reads it.
	 */
	public static void startLiveEndActivity(Activity activity, LiveEndDTO data) {
		Intent intent = new Intent(activity, LiveEndActivity.class);
		LiveEndDataHolder.setData(data);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_end_screen_publisher);
		VoiceCallEventHandler.getInstance().setLiveCallBackListener(this);
		// Registered before requestStreamStats runs, so a quick reply still reaches this activity.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		// On recreation the holder is already empty, so liveData comes only from the saved bundle;
		// loadIntentData keeps it because getData returns null.
		if (savedInstanceState != null) {
			liveData = (LiveEndDTO) savedInstanceState.getSerializable("liveData");
		}
		// The order matters: streamId must be loaded before the stats request, and the views must
		// be found before refreshViews writes to them.
		loadIntentData();
		requestStreamStats();
		initViews();
		refreshViews();
		// Shown only on first creation, so rotating the screen does not open the dialog again.
		if (endedByAdmin && savedInstanceState == null) {
			showViolationDialog();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The holder is cleared once read, so a remade screen gets the data back from here.
		outState.putSerializable("liveData", liveData);
	}

	@Override
	protected void onDestroy() {
		// Both listeners are cleared so the singletons keep no reference to a destroyed activity.
		VoiceCallEventHandler.getInstance().setLiveCallBackListener(null);
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
		super.onDestroy();
	}

	private void goBackToHome() {
		// When this is the only activity in its task, the home screen is started first so
		// finishing does not close the app.
		if (isTaskRoot()) {
			HomeActivity.startMainHomeActivityAndSetSelectedIndex(LiveEndActivity.this, -1);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key is consumed and follows the same path as the close button.
			case KeyEvent.KEYCODE_BACK:
				initVoiceSdk();
				goBackToHome();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	private void loadIntentData() {
		LiveEndDTO data = LiveEndDataHolder.getData();
		if (data != null) {
			liveData = data;
		}

		// If liveData is null, the first getter throws and every field keeps its default. A
		// failure partway through leaves the earlier fields set and the later ones at their
		// defaults.
		try {
			interrupted = liveData.isInterrupted();
			interruptedMsg = liveData.getInterruptedMsg();
			streamId = liveData.getStreamId();
			durationMs = liveData.getDuration();
			startTime = liveData.getStartTime();
			publisherName = liveData.getPublisherName();
			liveData.isFollowing();
			viewerCount = liveData.getViewerCount();
			followerCount = liveData.getFollowerCount();
			coinCount = liveData.getCoinCount();
			profileImgUrl = liveData.getProfileImgUrl();
			roomId = liveData.getRoomId();
			utId = liveData.getUtId();
			ringId = liveData.getRingID();
			profileType = liveData.getProfileType();
			roleId = liveData.getRoleId();
			endedByAdmin = liveData.isPublisherEndByAdmin();
		} catch (Exception e) {
			ShareHelper.errorLog(LOG_TAG, "getIntentData " + e.toString());
		}
	}

	private void initViews() {
		liveTitleText = findViewById(R.id.live_title_text);
		liveStartTimeText = findViewById(R.id.live_start_time);
		publisherTimerHolder = findViewById(R.id.publisher_timer_holder);
		publisherBgImage = findViewById(R.id.live_end_publisher_img_bg);

		publisherNameText = findViewById(R.id.live_end_publisher_name);
		totalTimeText = findViewById(R.id.live_end_total_time);
		totalViewerText = findViewById(R.id.live_end_total_viewer);
		totalFollowerText = findViewById(R.id.live_end_total_follower);
		totalCoinText = findViewById(R.id.live_end_total_coin);
		shareRingidView = findViewById(R.id.shareRingid);
		shareRingidView.setOnClickListener(this);
		shareFacebookView = findViewById(R.id.shareFacebook);
		shareFacebookView.setOnClickListener(this);
		shareTwitterView = findViewById(R.id.shareTwitter);
		shareTwitterView.setOnClickListener(this);
		closeButton = findViewById(R.id.live_send_button);
		closeButton.setText(getResources().getString(R.string.close));
		closeButton.setOnClickListener(this);
	}

	private void initVoiceSdk() {
		long callerId = CallProperty.getInstance().getCurrentUserId();
		long myTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
		// The SDK is started again only when the call layer's current user differs from the
		// signed-in user's table id.
		if (callerId != myTableId) {
			VoiceSdkHelper.initiateVoiceSdk();
		}
	}

	private void requestStreamStats() {
		// Skipped for a null or empty id. Otherwise streamId must be in UUID text form for
		// fromString.
		if (!TextUtils.isEmpty(streamId)) {
			LiveStreamRequests.sendStreamStatRequest(UUID.fromString(streamId));
		}
	}

	private String getUrl() {

		String url = liveShareUrl();
		// Only spaces are encoded. For example "a b" becomes "a%20b"; all other characters stay as
		// they are.
		return url.replaceAll(" ", "%20");
	}

	/**
	 * Runs once from onCreate and again after each successful stats reply, so it reads only fields
	 * and rebuilds every label.
	 */
	private void refreshViews() {
		if (interrupted) {
			liveTitleText.setText(interruptedMsg);
			liveTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.live_end_interrupted_text_size));
			liveTitleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			liveTitleText.setText(getResources().getString(R.string.live_ended));
			liveTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ringid_text_size_extra_large_26sp));
			liveTitleText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		}

		// Negative durations are clamped to zero before being recorded and formatted.
		if (durationMs < 0) {
			durationMs = 0;
		}
		NetworkUsageCounter.setLivePublishDuration(durationMs);
		// Worked example: 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour, shown as "01:02:05".
		// Hours are taken modulo 24.
		int seconds = (int) (durationMs / 1000) % 60;
		int minutes = (int) ((durationMs / (1000 * 60)) % 60);
		int hours = (int) ((durationMs / (1000 * 60 * 60)) % 24);

		String second = seconds < 10 ? "0" + seconds : "" + seconds;
		String minute = minutes < 10 ? "0" + minutes : "" + minutes;
		String hour = hours < 10 ? "0" + hours : "" + hours;

		// The start time is formatted as day, short month name, year and 12-hour time with an
		// AM/PM marker.
		liveStartTimeText.setText(DateUtils.getFormatedTime(startTime, "dd MMM yyyy, hh:mm aaa"));
		publisherNameText.setText(publisherName);
		totalTimeText.setText(hour + ":" + minute + ":" + second);
		totalViewerText.setText(viewerCount + "");
		totalFollowerText.setText(followerCount + "");
		totalCoinText.setText(coinCount + "");

		ImageLoader.loadBlurImage(profileImgUrl, publisherBgImage, Priority.HIGH);
	}

	private void showViolationDialog() {
		// Both listener callbacks are empty, so neither button does anything beyond what
		// DialogHelper itself does.
		DialogHelper
				.dialogWithTwoButton(this, "", getResources().getString(R.string.ok), getResources().getString(R.string.violating_text_title),
						getResources().getString(R.string.violating_text_message), new DialogHelper.OkCancelListener() {
							@Override
							public void ok() {

							}

							@Override
							public void cancel() {

							}
						});

	}

	@Override
	public void onReceivedMessage(Packet packet) {
		try {
			JSONObject jData = packet.getJsonObject();
			switch (packet.getAction()) {
				case 2068:
					// The reply is used only when its success flag is set. Missing keys give 0
					// through optLong, so an absent count is shown as 0.
					if (jData.optBoolean(ApiKeys.success)) {
						JSONObject jStreamStats = jData.optJSONObject("streamStats");
						viewerCount = jStreamStats.optLong("vwc");
						followerCount = jStreamStats.optLong("followerCount");
						coinCount = jStreamStats.optLong("cnc");
						jStreamStats.optLong("vote");
						long startTm = jStreamStats.optLong("stTm", 0);
						long endTm = jStreamStats.optLong("endTm", 0);

						// The duration is replaced only when an end time is present. For example,
						// stTm 1,000 and endTm 61,000 give 60,000 ms, shown as "00:01:00".
						if (endTm > 0) {
							durationMs = endTm - startTm;
						}
						// The fields are written on the calling thread, while redrawing the views
						// is posted to the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshViews();
							}
						});
					}
					break;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(LOG_TAG, e);
		}
	}

	@Override
	public void onLocalDataReceived(int action, Object object) {

	}

	@Override
	public void sdkEventCallBack(int event) {
		switch (event) {
			// The SDK check touches no views but is still posted to the UI thread, as the close
			// and back paths run there.
			case 76:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initVoiceSdk();
					}
				});
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Same steps as the back key: check the voice SDK, then go home.
			case R.id.live_send_button:
				initVoiceSdk();
				goBackToHome();
				break;
			case R.id.shareRingid:
				shareLiveOnRingId();
				break;
			case R.id.shareFacebook:
				liveEndScreenShareFacebook(getUrl());
				break;
			case R.id.shareTwitter:
				liveEndScreenShareTwitter(getUrl());
				break;
		}
	}

	protected void liveEndScreenShareFacebook(String shareUrl) {

		try {
			// The dialog is kept in a field. Any exception while building or showing it becomes a
			// share-error toast.
			shareDialog = new ShareDialog(this);
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(shareUrl)).build();
			shareDialog.show(content);
		} catch (Exception e) {
			ThrottledToast.show(this, getResources().getString(R.string.share_error));
		}
	}

	protected void liveEndScreenShareTwitter(String shareUrl) {

		// A null URL and a missing connection each stop the flow with their own message before any
		// Twitter login starts.
		if (shareUrl == null) {
			ThrottledToast.show(this, getResources().getString(R.string.share_error));
			return;
		}

		if (!NetworkUtils.isConnectedToInternet(this)) {
			AppUtils.checkNetworkToast(this);
			return;
		}
		try {
			TwitterLoginManager twitterLoginmanager = new TwitterLoginManager(this, this);
			// The live-share flag and URL are set before loginToTwitter is called.
			twitterLoginmanager.setIsLiveShare(true, shareUrl);
			twitterLoginmanager.loginToTwitter();
		} catch (Exception e) {
			ThrottledToast.show(this, getResources().getString(R.string.share_error));
			ShareHelper.printStackTrace(LOG_TAG, e);
		}
	}

	protected void shareLiveOnRingId() {

		// An explicit intent to MyBookActivity that is shaped like a plain-text send, carrying the
		// share URL as its text and roleId under "extRoleID".
		Intent share = new Intent(this, MyBookActivity.class);
		share.setAction(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		share.putExtra(Intent.EXTRA_SUBJECT, "Live Share");
		share.putExtra("extRoleID", roleId);

		String url = getUrl();
		share.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(share);
	}

	/**
	 * Builds webUrl + "liveShare?utId=…&<uniqueUserId key>=ringId&pType=…&streamId=…&rmid=…" from
	 * the loaded fields. Values are appended as they are; getUrl encodes only spaces.
	 */
	protected String liveShareUrl() {

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(ServerUrls.getWebUrl()).append("liveShare").append("?").append("utId").append("=").append(utId).append("&")
				.append(ApiKeys.uniqueUserId).append("=").append(ringId).append("&").append("pType").append("=").append(profileType)
				.append("&").append("streamId").append("=").append(streamId).append("&").append("rmid").append("=").append(roomId);
		return stringBuilder.toString();
	}
}
