package com.lantazo.voicecall;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.utils.CallUtils;

/**
 * Entry points for starting voice and video calls, plus wake lock helpers.
 */
public class CallStarter {

	/**
	 * Tag used for every debug and error log this class writes through ShareHelper.
	 */
	public static String logTag = "StartCallActivity";

	/**
	 * A single wake lock shared by getWakeLock, getfullWakeLock and releasewakeLock; each of them
	 * reads or replaces this field, so the lock that releasewakeLock frees is whichever one was
	 * stored last.
	 */
	static PowerManager.WakeLock wakeLock;

	/**
	 * Runs the voice-call checks in a fixed order: network, live session, calling yourself, an
	 * already engaged call, then block state. Each failed check shows a toast and stops, so only a
	 * call that passes all of them reaches launchVoiceCallScreen.
	 */
	private static void checkAndStartFriendCall(long friendUtID, String fullName, Context context, long pageId,
			int profileType, long friendPageId, int friendProfileType) {

		// The network check comes first, so when offline only the network toast appears and no
		// later check runs.
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			AppUtils.checkNetworkToast(App.getContext());
			return;
		}

		// A running live stream blocks any new call, even before the target is checked.
		if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
			Toast.makeText(App.getContext(), context.getResources().getString(R.string.engage_notice_while_call),
					Toast.LENGTH_SHORT).show();
		} else if (UserHelper.getInstance(App.getContext()).getUserIdentity().equals(friendUtID)) {

			Toast.makeText(App.getContext(), context.getResources().getString(R.string.cant_call_yourself),
					Toast.LENGTH_SHORT).show();

		} else {
			if (!CallUtils.isCallEngaged()) {
				// If the friend is fully blocked by the current user, an unblock panel opens
				// instead of a call. Mode 1 and the page and profile values are passed to it.
				if (ChatUtils.isFullBlockByMe(friendUtID, 0L)) {
					new CallUnblockPrompt(context).generateUnblockPanel(friendUtID, fullName, 1, pageId, profileType, friendProfileType);
				} else {
					launchVoiceCallScreen(friendUtID, fullName, pageId, profileType, friendPageId,
							friendProfileType);
				}
			} else {
				Toast.makeText(App.getContext(), context.getResources().getString(R.string.call_engage_notice),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Video-call path for calls without page context. The checks run in the same order as the
	 * voice path, but the self-call test compares against getUserTableId. Every page and profile
	 * value passed on is zero, so the launched screen falls back to the user's own table id.
	 */
	private static void checkAndStartVideoCallByUser(long friendUtID, String fullName, Context context) {

		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			AppUtils.checkNetworkToast(App.getContext());
			return;
		}

		if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
			Toast.makeText(App.getContext(), context.getResources().getString(R.string.engage_notice_while_call),
					Toast.LENGTH_SHORT).show();
		} else if (UserHelper.getInstance(App.getContext()).getUserTableId() == friendUtID) {

			Toast.makeText(App.getContext(), context.getResources().getString(R.string.cant_call_yourself),
					Toast.LENGTH_SHORT).show();

		} else {
			if (!CallUtils.isCallEngaged()){
				if (ChatUtils.isFullBlockByMe(friendUtID, 0L)) {
					// Mode 2 tells the unblock panel that a video call was requested.
					new CallUnblockPrompt(context).generateUnblockPanel(friendUtID, fullName, 2,0,0,0);
				} else {
					launchVideoCallScreen(friendUtID, fullName, 0, 0, 0,
							0);
				}
			} else {
				Toast.makeText(App.getContext(), context.getResources().getString(R.string.call_engage_notice),
						Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Same checks as checkAndStartVideoCallByUser, but the caller's page and profile values are
	 * forwarded to launchVideoCallScreen. The unblock panel still gets zeros for them.
	 */
	private static void checkAndStartVideoCallDetailed(long friendUtID, String fullName, Context context, long pageId,
			int profileType, long friendPageId, int friendProfileType){
		if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
			AppUtils.checkNetworkToast(App.getContext());
			return;
		}

		if (LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
			Toast.makeText(App.getContext(), context.getResources().getString(R.string.engage_notice_while_call),
					Toast.LENGTH_SHORT).show();
		} else if (UserHelper.getInstance(App.getContext()).getUserTableId() == friendUtID) {

			Toast.makeText(App.getContext(), context.getResources().getString(R.string.cant_call_yourself),
					Toast.LENGTH_SHORT).show();

		} else {
			if (!CallUtils.isCallEngaged()){
				if (ChatUtils.isFullBlockByMe(friendUtID, 0L)) {
					new CallUnblockPrompt(context).generateUnblockPanel(friendUtID, fullName, 2,0,0,0);
				} else {
					launchVideoCallScreen(friendUtID, fullName, pageId, profileType, friendPageId,
							friendProfileType);
				}
			} else {
				Toast.makeText(App.getContext(), context.getResources().getString(R.string.call_engage_notice),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Gets a fresh packet id from ChatManager and uses it as the call id, then builds the intent
	 * for OutgoingRingCallScreen with calling mode 1.
	 */
	private static void launchVoiceCallScreen(long friendUtID, String fullName, long pageId, int profileType,
			long friendPageId, int friendProfileType) {
		String packetId;
		packetId = ChatManager.getInstance().generatePacketId().getPacketId();
		ShareHelper.debugLog(logTag, "packetID ======================: " + packetId);
		// A null or empty packet id ends the method without starting a screen or showing any
		// message.
		if (packetId != null && !packetId.isEmpty()) {
			Intent localIntent = new Intent(App.getContext(), OutgoingRingCallScreen.class);
			localIntent.putExtra(CallUtils.friendUtIdKey, friendUtID);
			if (fullName != null) {
				localIntent.putExtra(CallUtils.fullNameKey, fullName);
			}
			// Zero means the friend has no page, so the friend page and profile extras are sent
			// only for a non-zero id.
			if (friendPageId != 0) {
				localIntent.putExtra(CallUtils.friendPageIdKey, friendPageId);
				localIntent.putExtra(CallUtils.friendProfileTypeKey, friendProfileType);
			}
			// When calling as a page, the page id is sent both as myPageIdKey and as myUtIdKey.
			// For example, pageId 500 gives myUtIdKey 500, while pageId 0 sends the user's table
			// id instead.
			if (pageId != 0) {
				localIntent.putExtra(CallUtils.myPageIdKey, pageId);
				localIntent.putExtra(CallUtils.myProfileTypeKey, profileType);
				localIntent.putExtra(CallUtils.myUtIdKey, pageId);
			} else {
				localIntent.putExtra(CallUtils.myUtIdKey, UserHelper.getInstance(App.getContext()).getUserTableId());
			}
			localIntent.putExtra(CallUtils.newActivitySessionKey, true);
			localIntent.putExtra(CallUtils.generatedCallIdKey, packetId);
			// 1 = voice call
			localIntent.putExtra(CallUtils.callingModeKey, 1);
			// NEW_TASK is required because the activity is started from the application context
			// rather than from an activity.
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// If the incoming-call screen is currently on top, the prepared intent is dropped and
			// only an error log is written, so an incoming call is not covered by an outgoing
			// screen.
			if (AndroidAppUtils.getCurrentTopActivity(App.getContext())
					.equals(IncomingRingCallScreen.class.getCanonicalName())) {
				ShareHelper.errorLog(logTag, "startActivity friendUtID: " + friendUtID + " fullName: " + fullName);
				return;
			}
			App.getContext().startActivity(localIntent);
		}
	}

	/**
	 * Builds the same extras as launchVoiceCallScreen, in a different order, but sets calling mode
	 * 2. The null packet id rule and the incoming-screen rule are the same.
	 */
	private static void launchVideoCallScreen(long friendUtID, String fullName, long pageId, int profileType,
			long friendPageId, int friendProfileType) {
		String packetId;
		packetId = ChatManager.getInstance().generatePacketId().getPacketId();
		ShareHelper.debugLog(logTag, "packetID ======================: " + packetId);
		if (packetId != null && !packetId.isEmpty()) {
			Intent localIntent = new Intent(App.getContext(), OutgoingRingCallScreen.class);
			localIntent.putExtra(CallUtils.friendUtIdKey, friendUtID);
			if (fullName != null) {
				localIntent.putExtra(CallUtils.fullNameKey, fullName);
			}
			localIntent.putExtra(CallUtils.generatedCallIdKey, packetId);
			// 2 = video call
			localIntent.putExtra(CallUtils.callingModeKey, 2);
			localIntent.putExtra(CallUtils.newActivitySessionKey, true);
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (friendPageId != 0) {
				localIntent.putExtra(CallUtils.friendPageIdKey, friendPageId);
				localIntent.putExtra(CallUtils.friendProfileTypeKey, friendProfileType);
			}
			if (pageId != 0) {
				localIntent.putExtra(CallUtils.myPageIdKey, pageId);
				localIntent.putExtra(CallUtils.myProfileTypeKey, profileType);
				localIntent.putExtra(CallUtils.myUtIdKey, pageId);
			} else {
				localIntent.putExtra(CallUtils.myUtIdKey, UserHelper.getInstance(App.getContext()).getUserTableId());
			}
			if (AndroidAppUtils.getCurrentTopActivity(App.getContext())
					.equals(IncomingRingCallScreen.class.getCanonicalName())) {
				ShareHelper.errorLog(logTag, "startActivity friendUtID: " + friendUtID + " fullName: " + fullName);
				return;
			}
			App.getContext().startActivity(localIntent);
		}
	}

	/**
	 * Creates a partial wake lock once and keeps it in the shared field for later calls. Each call
	 * then acquires it and at once releases it again, since the lock is held right after acquire.
	 * Any exception is caught and ignored.
	 */
	public static void getWakeLock() {
		try {
			if (wakeLock == null) {
				PowerManager powerManager = (PowerManager) App.getContext()
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AuthRegisterService.onReceivedMessage");
			}
			wakeLock.acquire();
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Releases any held lock first, so the field does not lose track of it. The new full lock
	 * wakes the screen on acquire and keeps it lit for a while after release. It is acquired
	 * without a timeout, so it stays held until releasewakeLock runs.
	 */
	public static void getfullWakeLock() {
		try {
			PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
			releasewakeLock();
			wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.ON_AFTER_RELEASE), "ringIDWakeLock");
			// Any failure while creating or acquiring the lock is swallowed and nothing is
			// reported.
			wakeLock.acquire();

		} catch (Exception e) {

		}
	}

	/**
	 * The field is cleared only when the lock is actually held. A lock that is not held stays
	 * stored and is reused by getWakeLock.
	 */
	public static void releasewakeLock() {

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

	}

	/**
	 * @param pkFriendUtIdKey
	 *            friend's unique id key
	 * @param context
	 *            Context where voice call process is started
	 */
	public static void startFriendCallActivity(long pkFriendUtIdKey, Context context) {
		// Passes a null name, so no fullName extra is added, and zero page values, so the caller
		// is identified by user table id.
		checkAndStartFriendCall(pkFriendUtIdKey, null, context, 0, 0, 0, 0);
	}

	public static void startVideoCall(long pkFriendUtIdKey, String fullname, Context context, long pageId, int profileType,
			long friendPageID, int friendProfileType) {
		// Logs every argument before the checks run, so rejected attempts are logged as well.
		ShareHelper.debugLog(logTag, "friendUtID " + pkFriendUtIdKey + "     fullName  " + fullname +
				"   pageID " + pageId + "   profileType " + profileType +
				"   friendPageID " + friendPageID + "   friendProfileType " + friendProfileType);
		checkAndStartVideoCallDetailed(pkFriendUtIdKey, fullname, context, pageId, profileType,
				friendPageID, friendProfileType);
	}

	/**
	 * Video call with no page context. The checks and launch go through
	 * checkAndStartVideoCallByUser.
	 */
	public static void startVideoCall(long pkFriendUtIdKey, String fullName, Context context) {
		checkAndStartVideoCallByUser(pkFriendUtIdKey, fullName, context);
	}

	/**
	 * @param pkFriendUtIdKey
	 *            friend's unique id key
	 * @param fullName
	 *            full name of friend
	 * @param context
	 *            Context where voice call process is started
	 */
	public static void startFriendCallActivity(long pkFriendUtIdKey, String fullName, Context context) {
		checkAndStartFriendCall(pkFriendUtIdKey, fullName, context, 0, 0, 0, 0);
	}

	/**
	 * Voice call made on behalf of a page. It logs the arguments and then runs the same checks as
	 * the other overloads.
	 */
	public static void startFriendCallActivity(long pkFriendUtIdKey, String fullName, Context context, long pageId,
			int profileType,
			long friendPageID, int friendProfileType) {
		ShareHelper.debugLog(logTag, "friendUtID " + pkFriendUtIdKey + "     fullName  " + fullName +
				"   pageID " + pageId + "   profileType " + profileType +
				"   friendPageID " + friendPageID + "   friendProfileType " + friendProfileType);
		checkAndStartFriendCall(pkFriendUtIdKey, fullName, context, pageId, profileType,
				friendPageID, friendProfileType);
	}

	/**
	 * Same as the three-argument startVideoCall overload but with a null name.
	 */
	public static void startVideoCall(long friendUtID, Context context) {
		checkAndStartVideoCallByUser(friendUtID, null, context);
	}

}
