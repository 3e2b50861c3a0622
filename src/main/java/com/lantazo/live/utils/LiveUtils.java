/*
 * Static helpers and shared state for the live-streaming screens: display size, permission and
 * wallet checks, live notifications, room-list filtering, viewer sort values, JSON info messages
 * sent through VoiceSdkHelper, and number formatting. The nested GiftProductCache keeps one
 * concurrent map that holds, side by side, the id list for each gift category and the product DTOs
 * keyed by their decimal id strings. A category getter returns something only when both its id
 * list and the matching DTOs are present. sendLiveNotification records each posted id in
 * notificationUserMap, which clearAllLiveNotification later walks to cancel them. Most fields are
 * public mutable statics; only the concurrent collections give any thread coordination.
 */
package com.lantazo.live.utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.livechat.LiveChatMessage;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import app.chat.notify.ChatNotificationHelper;
import app.friends.UserHelper;
import app.prefs.PrefsStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class LiveUtils {
	/**
	 * Keeps at most four fraction digits and drops trailing zeros, e.g. 3.14159 formats as
	 * "3.1416" and 2.5 as "2.5".
	 */
	public static DecimalFormat shortDecimalFormat = new DecimalFormat("##.####");

	private static String logTag = "LiveConstants";

	public static boolean isMuted = false;
	public static boolean isCameraOn = false;
	public static boolean isViewing = false;
	public static boolean isPublishing = false;
	
	public static int[] liveGiftIds = {1998, 2003, 2051, 2005, 2006, 2007, 2056, 2052, 2070, 2012, 2008, 2009, 2010, 2011, 2012,
			2013, 2014, 1052, 2048, 2049, 2055, 2057, 2058, 2059, 2063, 2061, 2065, 2068, 2082, 1089, 2078, 2084, 2085,
			2086, 2096};

	public static int videoHeight = 288;// 288
	public static int videoWidth = 352;// 352

	public static int extraStatusBarHeight = 0;
	public static long lastUpdateTime = 0;

	public static boolean isFromNotification = false;
	public static boolean isNotificationOpened = false;
	
	public static String EXTRA_FROM_NOTIFICATION = "live_come_from_notification";
	public static String EXTRA_NOTIFICATION_UTID = "live_come_from_notification_utid";
	public static String EXTRA_NOTIFICATION_OBJECT = "live_notification_object";
	
	public static int statusBarOffset = 352;
	public static int featuredChannelAction = 204;
	public static int selectedTabIndex = 0;
	
	public static int maxRetryCount = 2;
	public static int maxMessageCount = 20;
	public static int maxChatLines = 20;
	public static int refreshIntervalSeconds = 30;
	public static int reconnectDelay = 3300;
	public static int tokenExpirySeconds = 3600;
	
	public static ConcurrentLinkedQueue<LiveChatMessage> pendingChatMessages = new ConcurrentLinkedQueue<>();
	
	public static List<LiveStreamingUserDTO> syncViewerList = Collections.synchronizedList(new ArrayList<>());
	
	public static HashSet<String> processedKeys = new HashSet<>();

	public static ConcurrentHashMap<Long, StreamingViewerDTO> viewerById = new ConcurrentHashMap<>();

	public static Intent pendingLaunchIntent = null;
	public static String currentRoomName;
	public static String currentUserName;
	public static int maxViewerCount;
	// notification id -> user shown in that live notification
	public static HashMap<Integer, LiveStreamingUserDTO> notificationUserMap = new HashMap<>();
	public static int notificationCount = 0;
	public static int viewerType;

	public static ConcurrentHashMap<Long, LiveStreamCategoryDTO> roomCategoryMap = new ConcurrentHashMap<>();

	public static ConcurrentHashMap<Long, Boolean> roomVisibilityMap = new ConcurrentHashMap<>();

	public static long lastRoomUpdate = 0;

	public static HashSet<Long> visibleRoomIds = new HashSet<>();

	public static HashSet<Long> hiddenRoomIds = new HashSet<>();

	private static String displayWidthKey = "display_width";

	private static String displayHeightKey = "display_height";

	public static int sortBaseValue = 3000000;

	/**
	 * Every member of GiftProductCache is static, so this instance and direct class calls share
	 * the same map.
	 */
	public static final GiftProductCache giftProductCache = new GiftProductCache();

	static {
		new ConcurrentHashMap<>();
	}

	/**
	 * One ConcurrentHashMap mixes three kinds of value, told apart by key: category id lists under
	 * the fixed key strings, DTOs under "" + id, and a Long under updateTimeKey. Category getters
	 * resolve each listed id to its DTO at call time, so an id whose DTO is absent or of another
	 * type is skipped without error.
	 */
	public static class GiftProductCache {
		// product id strings -> LiveGiftProductDTO; id list keys -> ArrayList<Integer>; update time key -> Long
		private static ConcurrentHashMap<String, Object> giftProductMap = new ConcurrentHashMap<String, Object>();
		
		private static String updateTimeKey = "key_ut";
		private static String onlineIdsKey = "key_gift_online_ids";
		private static String offlineIdsKey = "key_gift_offline_ids";
		private static String donationIdsKey = "key_gift_donation_ids";	
		private static String forceIdsKey = "key_gift_force_ids";	
		private static String lotteryIdsKey = "key_gift_lottery_ids"; 
		private static String goldCoinIdsKey = "key_gift_gold_coin_ids";

		/**
		 * Removes only the DTO entries; the category id lists still name these ids, and the
		 * getters then skip them. A null or empty list does nothing.
		 */
		public static void deleteGift(ArrayList<Integer> productId) {
			if (productId != null && productId.size() > 0) {
				for (Integer id : productId) {
					giftProductMap.remove("" + id);
				}
			}
		}

		/**
		 * Returns a new list each call, in the order of the stored donation ids. It is empty when
		 * the id list is missing or empty, or when no listed id has a DTO.
		 */
		public static ArrayList<LiveGiftProductDTO> getDonationGiftProducts() {
			ArrayList<LiveGiftProductDTO> donateGiftProduct = new ArrayList<>();

			if (giftProductMap.containsKey(donationIdsKey)) {

				ArrayList<Integer> donateIds = (ArrayList<Integer>) giftProductMap
						.get(donationIdsKey);

				if (donateIds != null && donateIds.size() > 0) {
					for (Integer id : donateIds) {
						Object pDto = giftProductMap.get("" + id);

						if (pDto instanceof LiveGiftProductDTO) {
							donateGiftProduct.add((LiveGiftProductDTO) pDto);
						}

					}

				}

			}

			return donateGiftProduct;
		}

		/**
		 * Same lookup as the donation getter but over the force ids, with a debug log for each id
		 * it tries.
		 */
		public static ArrayList<LiveGiftProductDTO> getForceGiftProducts() {
			ArrayList<LiveGiftProductDTO> forceGiftProduct = new ArrayList<>();

			if (giftProductMap.containsKey(forceIdsKey)) {

				ArrayList<Integer> forceIds = (ArrayList<Integer>) giftProductMap.get(forceIdsKey);

				if (forceIds != null && forceIds.size() > 0) {
					for (Integer id : forceIds) {
						Object pDto = giftProductMap.get("" + id);
						ShareHelper.debugLog(logTag, " getForceGiftProducts retrieving key " + id);

						if (pDto instanceof LiveGiftProductDTO) {
							forceGiftProduct.add((LiveGiftProductDTO) pDto);
						}

					}

				}

			}

			return forceGiftProduct;
		}
		
		/**
		 * Hands out the live map itself, so a caller's puts and removes change what every getter
		 * here sees.
		 */
		public static ConcurrentHashMap<String, Object> getGiftProductListMap() {
			return giftProductMap;
		}

		/**
		 * Reads the ids stored under goldCoinIdsKey and resolves them the same way as the other
		 * category getters.
		 */
		public static ArrayList<LiveGiftProductDTO> getGoldCoinGiftProducts() {
			ArrayList<LiveGiftProductDTO> goldCoinGiftProduct = new ArrayList<>();

			if (giftProductMap.containsKey(goldCoinIdsKey)) {

				ArrayList<Integer> lotteryIds = (ArrayList<Integer>) giftProductMap.get(goldCoinIdsKey);

				if (lotteryIds != null && lotteryIds.size() > 0) {
					for (Integer id : lotteryIds) {
						Object pDto = giftProductMap.get("" + id);

						if (pDto instanceof LiveGiftProductDTO) {
							goldCoinGiftProduct.add((LiveGiftProductDTO) pDto);
						}

					}

				}

			}

			return goldCoinGiftProduct;
		}


		/**
		 * Walks the lottery ids and keeps only DTOs whose package id equals the argument, e.g.
		 * with ids [5, 9] where only 9's DTO has package 3, an argument of 3 returns just that
		 * DTO.
		 */
		public static List<LiveGiftProductDTO> getLotteryProducts(long lotteryProductPackageId) {

			ArrayList<LiveGiftProductDTO> lotteryProducts = new ArrayList<>();

			if (giftProductMap.containsKey(lotteryIdsKey)) {

				ArrayList<Integer> lotteryIds = (ArrayList<Integer>) giftProductMap
						.get(lotteryIdsKey);

				if (lotteryIds != null && lotteryIds.size() > 0) {
					for (Integer id : lotteryIds) {
						Object pDto = giftProductMap.get("" + id);

						if (pDto instanceof LiveGiftProductDTO) {

							LiveGiftProductDTO product = (LiveGiftProductDTO) pDto;

							if (product.getPackageId() == lotteryProductPackageId) {

								lotteryProducts.add(product);
							}

						}

					}

				}

			}

			return lotteryProducts;
		}
		
		/**
		 * Resolves the offline id list; empty result when nothing is stored.
		 */
		public static ArrayList<LiveGiftProductDTO> getOffLineGiftProducts() {
			ArrayList<LiveGiftProductDTO> offlineGiftProduct = new ArrayList<>();

			if (giftProductMap.containsKey(offlineIdsKey)) {

				ArrayList<Integer> offIds = (ArrayList<Integer>) giftProductMap.get(offlineIdsKey);

				if (offIds != null && offIds.size() > 0) {
					for (Integer id : offIds) {
						Object pDto = giftProductMap.get("" + id);

						if (pDto instanceof LiveGiftProductDTO) {
							offlineGiftProduct.add((LiveGiftProductDTO) pDto);
						}

					}

				}

			}

			return offlineGiftProduct;
		}

		/**
		 * Resolves the online id list; empty result when nothing is stored.
		 */
		public static ArrayList<LiveGiftProductDTO> getOnlineGiftProducts() {
			ArrayList<LiveGiftProductDTO> onlineGiftProduct = new ArrayList<>();

			if (giftProductMap.containsKey(onlineIdsKey)) {

				ArrayList<Integer> onIds = (ArrayList<Integer>) giftProductMap.get(onlineIdsKey);

				if (onIds != null && onIds.size() > 0) {
					for (Integer id : onIds) {
						Object pDto = giftProductMap.get("" + id);

						if (pDto instanceof LiveGiftProductDTO) {
							onlineGiftProduct.add((LiveGiftProductDTO) pDto);
						}

					}

				}

			}

			return onlineGiftProduct;
		}

		/**
		 * Returns 0 both when the key was never set and when its value is null.
		 */
		public static long getUpdateTime() {
			if (giftProductMap.containsKey(updateTimeKey)) {

				Object time = giftProductMap.get(updateTimeKey);

				if (time != null) {
					// Unboxing works because setUpdateTime stores a boxed Long; any other type
					// under this key would throw ClassCastException here.
					return (long) time;
				} else {
					return 0;
				}

			} else {

				return 0;
			}

		}

		/**
		 * Package-private so getGiftProfileTypeById can reach the donation list key.
		 */
		static String getDonationKey() {
			return donationIdsKey;
		}

		/**
		 * Each setter replaces the whole list under its key and keeps the caller's list object, so
		 * later changes to that list show up in the cache.
		 */
		public static void setDonationGiftIds(ArrayList<Integer> giftProductIds) {
			giftProductMap.put(donationIdsKey, giftProductIds);
		}

		public static void setForceGiftIds(ArrayList<Integer> giftProductIds) {
			giftProductMap.put(forceIdsKey, giftProductIds);
		}

		public static void setGoldCoinGiftIds(ArrayList<Integer> giftProductIds) {
			giftProductMap.put(goldCoinIdsKey, giftProductIds);
		}

		public static void setLotteryGiftIds(ArrayList<Integer> giftProductIds) {
			giftProductMap.put(lotteryIdsKey, giftProductIds);
		}

		public static void setOfflineGiftIds(ArrayList<Integer> giftProductIds) {
			giftProductMap.put(offlineIdsKey, giftProductIds);
		}
		
		 public static void setOnlineGiftIds(ArrayList<Integer> giftProductIds){
			 giftProductMap.put(onlineIdsKey, giftProductIds);
		 }
		
		/**
		 * Autoboxed to Long, which getUpdateTime depends on when it unboxes.
		 */
		public static void setUpdateTime(long updateTime) {
			giftProductMap.put(updateTimeKey, updateTime);
		}


	}

	public static final class LiveDefaults {
		public static int defaultLevelValue = 18;
	}


	public static final class SessionIds {

		public static UUID deviceUuid;
		public static UUID sessionUuid;
		public static UUID callUuid;
		public static UUID roomUuid;
		/**
		 * -1 marks that no id has been assigned yet.
		 */
		public static int lastNotificationId =-1;
		public static int lastPublisherId =-1;
	}
	/**
	 * The display's width where none was saved to preferences (nothing saves one).
	 */
	public static int getDeviceWidth() {

		// A saved preference value wins; otherwise the current display metrics width is used.
		return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt(displayWidthKey, App.getContext().getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * The status bar height is added only when it is taller than 24dp. In that case a positive
	 * extraStatusBarHeight takes precedence over the measured value.
	 */
	public static int getDeviceHeight() {

		int statusBar = LiveUtils.getStatusBarHeight(App.getContext());

		// Every branch reads the base height the same way, from the preference or else display
		// metrics; the branches differ only in what is added to it.
		if (statusBar > AppUtils.dpToPx(24)) {

			if (extraStatusBarHeight > 0) {
				return extraStatusBarHeight + PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt(displayHeightKey, App.getContext().getResources().getDisplayMetrics().heightPixels);
			} else {
				return statusBar + PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt(displayHeightKey, App.getContext().getResources().getDisplayMetrics().heightPixels);
			}

		} else {
			return PreferenceManager.getDefaultSharedPreferences(App.getContext()).getInt(displayHeightKey, App.getContext().getResources().getDisplayMetrics().heightPixels);
		}

	}

	/**
	 * Appends, without clearing first, every visible room from roomCategoryMap to the given list.
	 * Order follows the map's iteration, which is not sorted by id.
	 */
	public static void filterRoomListForPublisher(ArrayList<LiveStreamCategoryDTO> publishCategoryList) {
	    long id;

        Set<Long> roomListKeyset= roomCategoryMap.keySet();

		for (Iterator<Long> j = roomListKeyset.iterator(); j.hasNext();) {

			id = j.next();

			LiveStreamCategoryDTO dto = roomCategoryMap.get(id);
			ShareHelper.debugLog(logTag, dto.getRoomName() + " : " + dto.isVisible() + " : " + dto.getLive_user_count());
			if (dto.isVisible()) {
				publishCategoryList.add(dto);
				ShareHelper.debugLog(logTag, dto.getRoomName());
			}

		}
	}
	/**
	 * Returns the value from WalletUtils.isOTPVerified unchanged; for 1 or 2 it also opens the
	 * wallet home screen, while -1 and any other value only return.
	 */
	public static int checkOTPVerification(Activity activity){
		
		int isVerified = WalletUtils.isOTPVerified();

		ShareHelper.debugLog(logTag, "checkOTPVerification == " + isVerified);

		if (isVerified != -1) {

			if (isVerified == 2 || isVerified == 1) {
				Intent intent = new Intent(App.getContext(), HomeWalletActivity.class) ;
				// SINGLE_TOP reuses the wallet activity if it is already on top instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
			}
		} 

		return isVerified;
	}

	/**
	 * Returns true only when camera, audio recording and phone state are all granted; otherwise
	 * asks for all three at once and returns false, so the caller must wait for the permission
	 * result.
	 */
	public static boolean checkPermission (Activity activity){
		if(PermissionUtils.check_CAMERA_Permission(activity) && PermissionUtils.check_RECORD_AUDIO_Permission(activity) && PermissionUtils.check_PHONE_STATE_Permission(activity)){
			return true;
		} else {
			// The outcome arrives in the activity's onRequestPermissionsResult with request code
			// 7.
			ActivityCompat.requestPermissions(activity,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE},
					7);
			return false;
		}
	}

	/**
	 * Posts a tap-to-view notification for a live stream unless this device is itself streaming,
	 * and records the posted id so clearAllLiveNotification can cancel it.
	 */
	public static void sendLiveNotification(Context context, LiveStreamingUserDTO liveStreamingUserDTO, long utId, int liveTypeId, String publisherName) {

		String NOTIFICATIN_CHANNEL_ID = context.getString(R.string.notification_live_id);
		String NOTIFICATIN_CHANNEL_NAME = context.getString(R.string.notification_live);

		Intent intent = null;
		String currentActivityName=null;

		currentActivityName=getCurrentTopActivity();

		// One notification id per stream owner, e.g. utId 5 gives 2006, so a repeat notify for the
		// same utId replaces the earlier one. The cast keeps only the low 32 bits of utId.
		int notificationId=(int)utId + 2001;

		// The null check wraps the whole condition, so when the top activity name cannot be read
		// the session and channel checks are not consulted either.
		if(currentActivityName!= null && (currentActivityName.equalsIgnoreCase(LivePublisherActivity.class.getCanonicalName())
				|| LiveStreamingHelper.getInstance().isLiveSessionRunning()
				|| LiveStreamingHelper.getInstance().isChannelRunning())){
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Nothing is posted when the DTO is null or utId is below 1.
		if (liveStreamingUserDTO != null && utId >= 1) {

			intent = new Intent(context, LiveViewerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
			intent.putExtra(EXTRA_NOTIFICATION_UTID, utId);

			// The user DTO travels as serialized bytes under EXTRA_NOTIFICATION_OBJECT. If
			// serialization fails, the intent still carries the two flags but has no object extra.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(bos);
				out.writeObject(liveStreamingUserDTO);
				out.flush();
				byte[] yourBytes = bos.toByteArray();
				intent.putExtra(EXTRA_NOTIFICATION_OBJECT, yourBytes);

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			// When this check is true the viewer intent and its extras are replaced by the
			// app-update intent.
			if(ServerUrls.isAppUpdated(logTag)){
				intent = HomeActivity.getIntentForAppUpdateNotification(context);
			}

			// Using notificationId as the request code keeps pending intents for different streams
			// apart; CANCEL_CURRENT discards an earlier pending intent with the same id so the new
			// extras apply.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(App.getContext(), notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			Uri alarmSound = Uri.parse(
					"android.resource://" + App.getContext().getPackageName() + "/raw/chat_push_sound");
			// Sound is off unless the preference has been set to true.
			boolean soundEnabled = PrefsStore.getBoolean("pref_live_notification", false );

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, NOTIFICATIN_CHANNEL_ID);
			// The channel is set up before notify so its sound setting matches soundEnabled.
			ChatNotificationHelper.updateForOreoWithSoundCheck(notificationManager, NOTIFICATIN_CHANNEL_ID, NOTIFICATIN_CHANNEL_NAME, soundEnabled);
			// From Lollipop on, the title is publisherName; older versions build it from the DTO's
			// name plus " is live now".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				if (soundEnabled) {
					notificationBuilder
							.setSmallIcon(R.drawable.ic_app_notification_big)
							.setContentTitle(publisherName)
							.setContentText("Tap to view")
							.setAutoCancel(true)
							.setSound(alarmSound)
							.setContentIntent(resultPendingIntent);
				} else {
					notificationBuilder
							.setSmallIcon(R.drawable.ic_app_notification_big)
							.setContentTitle(publisherName)
							.setContentText("Tap to view")
							.setAutoCancel(true)
							.setContentIntent(resultPendingIntent);
				}
				// A failure to resolve the colour is ignored and the notification goes out without
				// it.
				try {
					notificationBuilder.setColor(ContextCompat.getColor(context, R.color.ringIDColor));
				} catch (Exception e) {
				}

			} else {
				if (soundEnabled) {
					notificationBuilder.setSmallIcon(R.drawable.ringlogosmall).setContentTitle(liveStreamingUserDTO.getName() + " is live now").setContentText("Tap to view").setAutoCancel(true)
						.setSound(alarmSound)
						.setContentIntent(resultPendingIntent);
				} else {
					notificationBuilder.setSmallIcon(R.drawable.ringlogosmall).setContentTitle(liveStreamingUserDTO.getName() + " is live now").setContentText("Tap to view").setAutoCancel(true)
							.setContentIntent(resultPendingIntent);
				}

			}

			notificationManager.notify(notificationId, notificationBuilder.build());

			// Recorded after notify so the map only lists ids that were actually posted.
			notificationUserMap.put(notificationId, liveStreamingUserDTO);
		}

	}

	/**
	 * Both flags stay on the window until cleared, so the screen keeps on for as long as this
	 * activity is shown.
	 */
	public static void unlockScreen(Activity activity) {

		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Cancels every id recorded by sendLiveNotification, then forgets them all. An exception
	 * inside the loop skips the clear, leaving the map as it was.
	 */
	public static void clearAllLiveNotification(Activity activity) {

		try {
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);


			for (int key : notificationUserMap.keySet()) {

				notificationManager.cancel(key);
			}

			notificationUserMap.clear();

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * True on Honeycomb and later.
	 */
	public static boolean executeAsysTaskWithPool() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return true;
		}

		return false;
	}

	/**
	 * Top three ranks get a large bonus so they sort above everyone else. Example: rank 2, weight
	 * 1, star 3, level 10 gives 3000000/2 + 5000 + 60 + 10 = 1505070; the same viewer at rank 4
	 * gets only 5070.
	 */
	public static void findViewerPosition(StreamingViewerDTO dto) {
		if(dto.getRank()>=1 && dto.getRank()<=3){
			dto.setSortValue(sortBaseValue/dto.getRank() + (dto.getWeight()*5000) + (dto.getTotalStar()*20) + dto.getTotalLevel());
		} else {
			dto.setSortValue((dto.getWeight()*5000) + (dto.getTotalStar()*20) + dto.getTotalLevel());
		}
	}

	/**
	 * Appends rooms that are visible or have at least one live user, so a hidden room with viewers
	 * is still listed. The list is not cleared first.
	 */
	public static void filterRoomListExcludeTop(ArrayList<LiveStreamCategoryDTO> roomList) {

		Set<Long> roomListKeyset= roomCategoryMap.keySet();

		for (Iterator<Long> j = roomListKeyset.iterator(); j.hasNext();) {

			long id = j.next();

			LiveStreamCategoryDTO dto = roomCategoryMap.get(id);
			ShareHelper.debugLog(logTag, " isHidden:"+dto.isHidden()+"  getLive_user_count:"+dto.getLive_user_count());
			if (dto.isVisible()||dto.getLive_user_count()>0) {

				roomList.add(dto);

			}

		}

	}

	/**
	 * Returns the class name of the top activity in the most recent task, or null when the lookup
	 * throws, including when the task list is empty.
	 */
	public static String getCurrentTopActivity() {
		String currentActivityName=null;
		try {
			ActivityManager manager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
			ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
			currentActivityName =componentInfo.getClassName().toString();

			ShareHelper.debugLog(logTag, "getCurrentTopActivity===");
		}catch (Exception e){

		}

		return currentActivityName;

	}

	/**
	 * Looks up the platform's status_bar_height dimension; returns 0 when that resource is not
	 * found.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * True for admin status 1 or 2.
	 */
	public static boolean isAdmin() {

		int adminStatus = LiveStreamingHelper.getInstance().getViewerAdminStatus();

		ShareHelper.debugLog(logTag, "isAdmin " + adminStatus);

		if (adminStatus == 2 || adminStatus == 1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Narrower than isAdmin: only status 1 counts.
	 */
	public static boolean isSystemAdmin() {

		int adminStatus = LiveStreamingHelper.getInstance().getViewerAdminStatus();

		ShareHelper.debugLog(logTag, "isAdmin " + adminStatus);

		if (adminStatus == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens this app's details page in system settings; if no activity can handle that, opens the
	 * general application list instead, which is not itself guarded.
	 */
	public static void openAppInfoScreen(Activity activity){
		final String appPackageName = activity.getApplicationContext().getPackageName();

		try {
			Intent rand = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			rand.setData(Uri.parse("package:" + appPackageName));
			activity.startActivity(rand);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
		}
	}

	/**
	 * Reads a raw resource line by line, rejoining lines with newlines. Returns null on a read
	 * error.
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
			try {
				buffreader.close();
			} catch (IOException e) {
				ShareHelper.printStackTrace(logTag, e);
			}
		}
		// trim removes the trailing newline added after the last line, along with any leading or
		// trailing blanks in the file.
		return text.toString().trim();
	}
	/**
	 * Builds the JSON for a product event and, for event types 44 and 46, sends it with message
	 * types 11 and 13; other types are only built and returned. Any exception is logged and the
	 * JSON built so far is returned, or "" if it failed before serialization.
	 */
	public static String generateProducttMsgLogJson(ProductDto product, long ToUtId, int eventType){
		String json = "";
		try {
			JSONObject jObj = new JSONObject();
			Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();

			jObj.put("utId", profile.getUserTableId());
			jObj.put("fn", profile.getFullName());
			jObj.put("prIm", profile.getImagePathWithOutPrefix());
			jObj.put("eTyp", eventType);
			jObj.put("toUtId", ToUtId);

			int viewerLevel = 0;
			int viewerStar = 0;

			// Star and level are added only for viewers; for the publisher both stay 0 and are
			// sent as 0.
			if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {

				viewerLevel = LiveStreamingHelper.getInstance().getViewerOwnLevel();
				viewerStar = LiveStreamingHelper.getInstance().getViewerOwnStar();

				jObj.put("star", viewerStar);
				jObj.put("lbl", viewerLevel);

			}

			if (product != null) {
				jObj.put(MarketUtils.productIdKey, product.getProductId());
				jObj.put("prodImg", product.getImgUrl());
				jObj.put("prodNm", product.getProductName());
				jObj.put("prodPrc", product.getNewPriceInStr() + " " + product.getCurrency());
			}



			json = jObj.toString();

			if(eventType == 44){

				VoiceSdkHelper.sendLiveInfoMessage(ToUtId, profile.getFullName(), viewerLevel, viewerStar, 11, json, 1);

			} else if (eventType == 46){

				VoiceSdkHelper.sendLiveInfoMessage(ToUtId, profile.getFullName(), viewerLevel, viewerStar, 13, json, 1);

			}

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag,e);
		}

		ShareHelper.debugLog(logTag, json);

		return json;
	}
	/**
	 * Same layout as the product message with eTyp fixed at 45, product name and price taken from
	 * the bundle, and always sent with message type 12.
	 */
	public static String ringbitMsgLogJson(BitWalletBundleDTO bundleDTO, long ToUtId) {
		String json = "";
		try {
			JSONObject jObj = new JSONObject();
			Profile profile = UserHelper.getInstance(App.getContext()).getUserProfile();

			jObj.put("utId", profile.getUserTableId());
			jObj.put("fn", profile.getFullName());
			jObj.put("prIm", profile.getImagePathWithOutPrefix());
			jObj.put("eTyp", 45);
			jObj.put("toUtId", ToUtId);

			int viewerLevel = 0;
			int viewerStar = 0;

			if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {

				viewerLevel = LiveStreamingHelper.getInstance().getViewerOwnLevel();
				viewerStar = LiveStreamingHelper.getInstance().getViewerOwnStar();

				jObj.put("star", viewerStar);
				jObj.put("lbl", viewerLevel);

			}

			if (bundleDTO != null) {
				jObj.put("prodNm", bundleDTO.getBitAmount() + " ringbit");
				jObj.put("prodPrc", bundleDTO.getDiscountedPrice() + " usd");
			}



			json = jObj.toString();

			VoiceSdkHelper.sendLiveInfoMessage(ToUtId, profile.getFullName(), viewerLevel, viewerStar, 12, json, 1);


		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag,e);
		}

		ShareHelper.debugLog(logTag, json);

		return json;
	}

	/**
	 * Collects device, build and call-trace details into JSON and sends it as message type 10 to
	 * the current stream's utId with this viewer's level, star and type. Returns "" if anything
	 * throws before serialization.
	 */
	public static String sendDeviceInfo(Profile profile, int callEchoTestVal) {
		String deviceInfo = "";
		try {

			JSONObject jObj = new JSONObject();

			jObj.put("utId", profile.getUserTableId());
			jObj.put(ApiKeys.uniqueUserId, profile.getUserIdentity());
			jObj.put(ApiKeys.fileName, profile.getFullName());
			jObj.put("dType", 2);
			jObj.put("dModel", android.os.Build.MODEL);
			jObj.put("dOS", android.os.Build.VERSION.RELEASE);
			// AcousticEchoCanceler exists only from Jelly Bean on, so dEcho is omitted on older
			// versions.
			if (CallUtils.getApiVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				jObj.put("dEcho", android.media.audiofx.AcousticEchoCanceler.isAvailable());
			}


			jObj.put("traceInfoLength", CallUtils.getTraceLength());
			jObj.put("echo", callEchoTestVal);
			int[] traceArray = CallUtils.getTraceArray();
			// traceInfo is omitted when the trace array is null or empty.
			if (traceArray != null && traceArray.length > 0) {
				jObj.put("traceInfo", Arrays.toString(traceArray));
			}
			jObj.put("others_device_info", "Manu:" + Build.MANUFACTURER + " Brand: " + Build.BRAND + " SDK:" + Build.VERSION.SDK_INT + " DIS: " + Build.DISPLAY + " SERIAL: " + Build.SERIAL + " ID: " + Build.ID);

			deviceInfo = jObj.toString();

			VoiceSdkHelper.sendLiveInfoMessage(LiveStreamingHelper.getInstance().getUtId(), profile.getFullName()
					, LiveStreamingHelper.getInstance().getViewerOwnLevel(), LiveStreamingHelper.getInstance().getViewerOwnStar()
					, 10, deviceInfo, LiveStreamingHelper.getInstance().getViewerType());

		} catch (Exception e) {
			ShareHelper.errorLog(logTag, "getDeviceInfo " + e.toString());
		}

		return deviceInfo;
	}

	/**
	 * Always one fraction digit in US format, e.g. 1234.56 becomes "1,234.6" and 5 becomes "5.0".
	 */
	public static  String getFormattedCallChargeAmount(double amount) {
		try {
			NumberFormat nf1 = NumberFormat.getInstance(Locale.US);
			nf1.setMaximumFractionDigits(1);
			nf1.setMinimumFractionDigits(1);
			return nf1.format(amount);
		}catch (Exception ex){
			return amount+"";
		}

	}

		/**
		 * NaN becomes "0.00". String.format uses the default locale, so the decimal separator may
		 * be a comma.
		 */
		public static String getRoundedDouble(double value) {
							if (Double.isNaN(value)) {
				value = 0d;
			}
			try {
				return String.format("%.2f", value);
			}catch (Exception ex){
				return value+"";
			}
		}
/**
 * The cast truncates toward zero before formatting, e.g. 12.9 is formatted as 12; NaN is treated
 * as 0.
 */
public static String getFormatedDigit(double value){
		if(Double.isNaN(value)){
			value=0d;
		}
		try{
			return ProfileMenuHelper.formatNumber((long)value);
		}catch (Exception ex){
			return String.format("%.2f", value);
		}

}
	/**
	 * Scales to K, M or B with at most one decimal. Examples: 1500 gives "1.5K", 999 gives "999".
	 * NaN fails every comparison, so fmt stays 0 and the result is "0".
	 */
	public static String getFormatedVoteCount(double value){
		double fmt = 0;

		String unit = "";
		if(value < 1000)
		{

			fmt = value;
		}
		else if(value >= 1000 && value < 1000000)
		{

			fmt = value/1e3;
			unit = "K";
		}
		else if(value >= 1000000 && value < 1000000000)
		{

			fmt = value/1e6;
			unit = "M";
		}
		else if (value >= 1000000000)
		{

			fmt = value/1e9;
			unit = "B";
		}
		DecimalFormat dformat;

		try {

			String forms = String.valueOf(fmt);
			String[] cs = forms.split("\\.");
			// Three or more integer digits drop the decimal, e.g. 123.4K shows as "123K".
			if(cs[0].length() >= 3){
				dformat = new DecimalFormat("0");
			}else{
				dformat = new DecimalFormat("0.#");
			}
		}catch (Exception e){
			dformat = new DecimalFormat("0.#");

		}
		// When rounding reaches 1000 in a unit, the value is re-run at the next unit. Example:
		// 999950 gives fmt 999.95, which rounds to 1000, so it recurses with 1e6 and returns "1M".
		if (Math.round(fmt) >= 1000 && !unit.equals("B")) {
			return getFormatedVoteCount(unit.isEmpty() ? 1e3 : unit.equals("K") ? 1e6 : 1e9);
		}
		return dformat.format(fmt) + unit;
	}
	/**
	 * Returns 40 for lottery ids, 5 for donation ids and 1 otherwise. Both id lists must already
	 * be stored; a missing key gives a null list and contains throws NullPointerException.
	 */
	public static int getGiftProfileTypeById(int productId) {


		ArrayList<Integer> lotteryIds = (ArrayList<Integer>) (GiftProductCache.giftProductMap
				.get(GiftProductCache.lotteryIdsKey));
		ArrayList<Integer> donationIds = (ArrayList<Integer>) (GiftProductCache.giftProductMap
				.get(GiftProductCache.getDonationKey()));

		if (lotteryIds.contains(productId)) {

			return 40;
		} else if (donationIds.contains(productId)) {

			return 5;
		} else {

			return 1;
		}

	}

}
