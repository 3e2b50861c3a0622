/*
 * Shared static call state and helpers for the voice-call code: flags and frame sizes that call
 * screens read and write, preference keys, checks for a phone or app call in progress, and
 * ring-call broadcasts. A media trace is kept in default SharedPreferences as one JSON string.
 * setPrefIntArray writes it, getTraceArray and getTraceLength read it back, sendCallTraceInfo
 * forwards values to CallSdkCommunicationHelper, and resetTraceInfo removes it.
 * updateSectionItemFromAdapter sets the header flags on a call-record list, and prepareItems then
 * reads those flags to group the records into dated sections.
 */
package com.lantazo.voicecall.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import app.chat.ChatUtils;

import com.lantazo.baseclasses.CallRecord;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.RingIncomingCallService;
import com.lantazo.voicecall.RingOutgoingCallService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CallUtils {

	private static final String logTag = "CallUtils";
	public static int lastCallNotifId;
	public static boolean isCameraPermissionRequested = false;
	public static boolean isVideoCallEnabled = false;
	public static boolean isSpeakerphoneOn = false;
	public static int savedGainLevel = 0;
	/**
	 * Stays null until the first call to getMissCallCounterMap, so read it through that method.
	 */
	public static Map<Integer, Integer> missCallCounterMap;
	public static String myUtIdKey = "my_ut_id";
	public static String callNotifIdKey = "call_notif_id";
	/**
	 * The quality labels keep a leading space as part of the string.
	 */
	public static String qualityExcellentLabel = " Excellent";
	public static String qualityGoodLabel = " Good";
	public static String qualityAverageLabel = " Average";
	public static boolean isEchoCancelEnabled = false;
	public static int sampleRate;

	public static int defaultAudioChannels = 1;

	/**
	 * Frame sizes are in pixels as width by height: default, minimum and fallback are all 352 by
	 * 288, and HD is 1280 by 720.
	 */
	public static int defaultWidth = 352;
	public static int defaultHeight = 288;

	public static int hdWidth = 1280;
	public static int hdHeight = 720;

	public static int minVideoBitrate;
	public static int maxVideoBitrate;

	public static int minWidth = 352;
	public static int minHeight = 288;

	public static int fallbackWidth = 352;
	public static int fallbackHeight = 288;

	/**
	 * Display rotation as the call screens store it (0 portrait, 1 and 3 landscape) and the
	 * matching rotation of the camera frames that CameraManager sends.
	 */
	public static int deviceOrientation = 0;
	public static int cameraOrientation = 0;

	public static String newActivitySessionKey = "isnewactivitysession";
	public static String fullNameKey = "full_name";
	public static String friendUtIdKey = "friend_ut_id";
	public static String friendProfileTypeKey = "friend_profile_type";
	public static String callingModeKey = "calling_mode";
	public static String generatedCallIdKey = "generated_call_id";
	public static String friendPageIdKey = "friend_page_id";
	public static String myPageIdKey = "my_page_id";
	public static String myProfileTypeKey = "my_profile_type";

	/**
	 * Reads the array under the JSON key "trace_value_tag" from the string saved by
	 * setPrefIntArray. It returns an empty array, never null, when nothing is stored, when the
	 * array is empty, or when parsing fails. For a stored
	 * {"trace_value_tag":[5,7,9],"trace_length_tag":3} it returns {5, 7, 9}.
	 */
	public static int[] getTraceArray() {
		String prefString = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		prefString = pref.getString("trace_value_tag", "");
		if (prefString != null && prefString.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(new JSONTokener(prefString));
				JSONArray tempArray = jsonObject.getJSONArray("trace_value_tag");
				if (tempArray != null && tempArray.length() > 0) {
					int[] temp = new int[tempArray.length()];
					for (int i = 0; i < tempArray.length(); i++) {
						temp[i] = tempArray.getInt(i);
						ShareHelper.debugLog(logTag, "getTraceArray " + temp[i]);
					}
					return temp;
				}
			} catch (Exception ex) {
				ShareHelper.errorLog(logTag, "getTraceArray " + ex.toString());
			}
		}
		return (new int[] {});
	}

	/**
	 * Reads the separate "trace_length_tag" count from the same JSON, not the array size, so the
	 * two can differ. It returns 0 when nothing is stored or parsing fails, and 3 for the example
	 * in getTraceArray.
	 */
	public static int getTraceLength() {
		String prefString = "";
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		prefString = pref.getString("trace_value_tag", "");
		if (prefString != null && prefString.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(new JSONTokener(prefString));
				int length = jsonObject.getInt("trace_length_tag");
				ShareHelper.debugLog(logTag, "getTraceLength " + length);
				return length;
			} catch (Exception ex) {
				ShareHelper.errorLog(logTag, "getTraceLength " + ex.toString());

			}
		}
		return 0;

	}

	public static Map<Integer, Integer> getMissCallCounterMap() {
		if (missCallCounterMap == null) {
			missCallCounterMap = new HashMap<>();
		}
		return missCallCounterMap;
	}

	/**
	 * Any state other than idle, that is ringing or off-hook, counts as a phone call in progress.
	 */
	private static boolean isTelephonyCallActive() {
		TelephonyManager manager = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	public static boolean isCallEngaged() {
		ShareHelper.debugLog(RingIncomingCallService.LOG_TAG, "idsGSMCallActive() =" + isTelephonyCallActive() + " isCallServiceAlive()="
				+ isCallServiceRunning());
		return isTelephonyCallActive() || isCallServiceRunning();
	}

	/**
	 * Matches running services by class name, checking the outgoing call service first and then
	 * the incoming one; Integer.MAX_VALUE asks for the whole list.
	 */
	private static boolean isCallServiceRunning() {
		ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (RingOutgoingCallService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (RingIncomingCallService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Parses the string form of the SDK level, so "16" becomes 16; sendCallTraceInfo uses it to
	 * gate the echo-canceller check.
	 */
	public static int getApiVersion() {
		return Integer.parseInt(Build.VERSION.SDK);
	}

	public static String cameraPermissionKey = "camera_permission_needed";

	/**
	 * Walks the list in order and writes section data in place, returning the same list. A record
	 * with isContent false is a header: it gets a tag from its calling time and its own index as
	 * headerId, and each following content record copies both. For header, content, content,
	 * header, content the ids are 0, 0, 0, 3, 3, and content records before any header get an
	 * empty tag and -1.
	 */
	public static List<CallRecord> prepareItems(List<CallRecord> callRecordList) {
		String currentChatHeader = "";
		int headerId = -1;

		for (int i = 0; i < callRecordList.size(); i++) {
			if (callRecordList.get(i).isContent()) {
				callRecordList.get(i).setHeaderTag(currentChatHeader);
				callRecordList.get(i).setHeaderId(headerId);
			} else {
				currentChatHeader = DateUtils.getCallChatHeaderTime(callRecordList.get(i).getCallingTime(),
						DateUtils.getDate(callRecordList.get(i).getCallingTime(), "dd-MMM-yyyy"));
				callRecordList.get(i).setHeaderTag(currentChatHeader);
				callRecordList.get(i).setHeaderId(i);

				headerId = i;
			}
		}

		return callRecordList;
	}

	/**
	 * Joins the lines with '\n' and trims the result, so leading and trailing blank lines are
	 * dropped. It returns null on an IOException, and the finally block still hands the reader to
	 * ChatUtils.close on that path.
	 */
	public static String readRawTextFile(Context ctx, int resId) {
		InputStream inputStream = ctx.getResources().openRawResource(resId);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();
		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			ChatUtils.close(buffreader);
		}
		return text.toString().trim();
	}

	/**
	 * After removal getTraceArray returns an empty array and getTraceLength returns 0; any failure
	 * here is ignored.
	 */
	public static void resetTraceInfo() {

		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("trace_value_tag");
			editor.apply();
		} catch (Exception e) {
		}

	}

	/**
	 * Echo-canceller availability is queried only on API 16 and above and is reported as false
	 * below that.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN) public static void sendCallTraceInfo(int length, int[] info) {
		CallSdkCommunicationHelper.mediaTraceInfo(length, info, CallUtils.getApiVersion() >= Build.VERSION_CODES.JELLY_BEAN ? AcousticEchoCanceler
				.isAvailable() : false, Build.MANUFACTURER, Build.MODEL, " " + Build.VERSION.RELEASE);
	}

	/**
	 * Saves len and the array as one JSON object under the preference key "trace_value_tag"; len 3
	 * and {5, 7, 9} become {"trace_value_tag":[5,7,9],"trace_length_tag":3}. If building the JSON
	 * fails, an empty string is saved, which both getters treat as no trace.
	 */
	public static void setPrefIntArray(int len, int[] array) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		SharedPreferences.Editor editor = pref.edit();
		String prefString = "";
		JSONObject json;
		try {
			JSONArray jsonArray = new JSONArray();
			for (int my : array) {
				jsonArray.put(my);
			}
			json = new JSONObject();
			json.put("trace_value_tag", jsonArray);
			json.put("trace_length_tag", len);
			prefString = json.toString();
		} catch (Exception ex) {
			ShareHelper.errorLog(logTag, "setPrefIntArray " + ex.toString());

		}
		ShareHelper.debugLog(logTag, "setPrefIntArray " + prefString.toString());

		editor.putString("trace_value_tag", prefString);
		editor.apply();

	}

	/**
	 * Sets each record's content flag from its day header. A record whose header differs, ignoring
	 * case, from the last header seen becomes a header row, and the rest become content rows. Only
	 * the previous header is compared, so a day that reappears after another day starts a new
	 * section. A null or empty header makes the record content, and the method returns false in
	 * every case.
	 */
	public static boolean updateSectionItemFromAdapter(List<CallRecord> callRecordList) {
		String currentChatHeader = "";

		for (int i = 0; i < callRecordList.size(); i++) {
			CallRecord cr = callRecordList.get(i);
			cr.setCallingTime(cr.getCallingTime());
			String nextChatHeader = DateUtils.getCallChatHeaderTime(cr.getCallingTime(),
					DateUtils.getDate(cr.getCallingTime(), "dd-MMM-yyyy"));
			if (nextChatHeader != null && nextChatHeader.length() > 0) {
				if (!currentChatHeader.equalsIgnoreCase(nextChatHeader)) {
					callRecordList.get(i).setContent(false);
					currentChatHeader = nextChatHeader;
				} else {
					callRecordList.get(i).setContent(true);

				}
			} else {
				callRecordList.get(i).setContent(true);

			}

		}

		return false;
	}

	/**
	 * The three ring-call broadcasts carry only an action string and no extras.
	 */
	public static void sendBroadCastForIncommingRingCall() {
		Intent intent = new Intent("com.lantazo.voicecall.receiver.EXTRA_RING_CALL");
		App.getContext().sendBroadcast(intent);
	}

	public static void sendBroadCastForRingCallConnected() {
		Intent intent = new Intent("com.lantazo.voicecall.receiver.EXTRA_RING_CALL_CONNECTED");
		App.getContext().sendBroadcast(intent);
	}

	public static void sendBroadCastForRingCallEnd() {
		Intent intent = new Intent("com.lantazo.voicecall.receiver.EXTRA_RING_CALL_END");
		App.getContext().sendBroadcast(intent);
	}

	public static String callScreenOpenFromPushKey = "CALL_SCREEN_OPEN_FROM_PUSH";
	public static String incomingCallFromSdkKey = "INCOMING_CALL_RECEIVE_FROM_SDK";
	public static String alreadyPressedAnswerKey = "ALREADY_PRESSED_ANSWER_BUTTON";
	public static boolean isRingCallActive = false;
}
