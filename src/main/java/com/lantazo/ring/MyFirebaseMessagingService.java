/*
 * Receives Firebase Cloud Messaging pushes and dispatches each data payload by its numeric
 * "action" value. Friend and group chat pushes raise chat notifications or sync chat state.
 * Friend-added and friend-request pushes store the sender's profile and show a notification that
 * opens a short profile. Live-stream pushes are forwarded as live notifications, and incoming-call
 * pushes are parsed from a comma-separated string to register the call with the voice SDK.
 * Payloads are acted on only while the user is logged in, the session id is non-empty and
 * communication is not halted, and refreshed tokens are sent to the server.
 */
package com.lantazo.ring;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lantazo.baseclasses.Profile;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.profile.ui.ShortProfile;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.voicecall.CallInfo;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.voicecall.notification.CallNotificationManager;
import com.lantazo.voicecall.camera.VoiceSdkHelper;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import actions.PacketQueueProcessor;
import app.badge.BadgeHelper;
import app.chat.database.GroupStore;
import app.chat.groupevent.MemberType;
import app.chat.notify.ChatNotificationHelper;
import app.prefs.PrefsStore;
import app.notify.sound.NotificationSoundPlayer;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * For FCM
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Passed unchanged as the flags argument to CallSdkCommunicationHelper.RegisterSDK for every
     * incoming-call push.
     */
    private int sdkCallFlags = 8;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * posted work runs there rather than on the thread delivering the push.
     */
    private Handler handler = new Handler();

    /**
     * Any exception thrown here, including a NumberFormatException from a missing or non-numeric
     * field or one from updateBadgeCount, is caught by the outer catch and only logged.
     */
    private void handleDataMessage(Map<String, String> data) {
        ShareHelper.errorLog(TAG, "msg data==" + data.toString());
        try {
            Context context = App.getContext();
            // Runs before the action is parsed or the login state is checked, so it happens for
            // every data payload.
            resetLoginSettings();
            // A missing "action" makes parseInt throw, so the whole payload is dropped through the
            // outer catch.
            int action = Integer.parseInt(data.get(ApiKeys.action));
            if (UserHelper.isLoogedIn(App.getContext()) && !ServerUrls.getSessionId().equalsIgnoreCase("") && ServerUrls.isDontHaltCommunication()) {
                String displayName = null;
                if (action == 6) /*friend chat push*/ {
                    String message = data.get("mg");
                    String imagePath = data.get(ApiKeys.fileName);
                    long fromId = Long.parseLong(data.get("utId"));
                    long friendId = Long.parseLong(data.get("futId"));

                    String messageTime = data.get(ApiKeys.timestamp);
                    String type = data.get("pType");
                    // Defaults used when the push lacks a timestamp or "pType": server time 0 and
                    // message-from type 1.
                    long serverTIme = 0;
                    int msgFromType = 1;
                    if (messageTime != null) {
                        serverTIme = Long.parseLong(messageTime);
                    }
                    if (type != null) {
                        msgFromType = Integer.parseInt(type);
                    }

                    // For message-from type 1 the sender must be a friend or the "prefanochatacs"
                    // preference (default 1) must equal 1. For example, type 1 from a non-friend
                    // with the preference set to 0 skips both branches, so no notification is
                    // shown and the badge is not updated.
                    if (ChatUtils.isOwner(fromId) && (msgFromType != 1 || UserHelper.getInstance(App.getContext()).isFriend(friendId) || PrefsManager.getInt("prefanochatacs", 1) == 1)) {
                        // When the app is not running, a notification is shown only if fromId
                        // equals the owner's user table id. The badge is updated in either case
                        // before returning.
                        if (!App.isAppRunning) {
                            if (fromId == UserHelper.getInstance(App.getContext()).getOwnerUserTableId()) {
                                int jobId = ChatUtils.processNotificationForFriend(friendId, true);
                                ChatNotificationHelper.showFriendChatNotificationFromPush(App.getContext(), jobId, imagePath, message, friendId, false, serverTIme, fromId, msgFromType);

                            }
                            updateBadgeCount(data);
                            return;
                        } else {
                            // When the app is running, the friend chat is authorised and its
                            // counter updated, and listeners are told with event 6005. A
                            // notification follows only if the screen is locked or no app activity
                            // is visible.
                            ChatUtils.sendAuthReguestForFriendChat(friendId, "MyFMService>>>app is live", fromId);
                            ChatUtils.updateChatCounter("MyFIreBase", fromId, friendId);
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(6005, null);
                            if (fromId == UserHelper.getInstance(App.getContext()).getOwnerUserTableId()) {
                                if (ChatUtils.isKeyguardLocked() || !App.isAnyActivityOfAppInScreen()) {
                                    int jobId = ChatUtils.processNotificationForFriend(friendId, false);
                                    ChatNotificationHelper.showFriendChatNotificationFromPush(App.getContext(), jobId, imagePath, message, friendId, true, serverTIme, fromId, msgFromType);
                                }
                            }
                            return;
                        }
                    }
                } else if (action == 63) /*group chat push*/ {
                    String message = data.get("mg");
                    // chatRate is required; if it is missing, parseInt throws and the push is
                    // dropped.
                    int chatRate = Integer.parseInt(data.get(ApiKeys.chatRate));
                    String imagePath = data.get(ApiKeys.chatIp);
                    long groupId = Long.parseLong(data.get("gId"));
                    // Group ids 0 and -1 are ignored without any notification.
                    if (groupId != 0 && groupId != -1) {
                        String messageTime = data.get(ApiKeys.timestamp);
                        long sender = Long.parseLong(data.get("utId"));
                        long serverTIme = 0;
                        if (messageTime != null) {
                            serverTIme = Long.parseLong(messageTime);
                        }
                        GroupStore store = new GroupStore();
                        if (!App.isAppRunning) {
                            String groupName = store.getTagNameByTagId(groupId);
                            int jobId = ChatUtils.processNotificationForGroup(groupId);
                            ChatNotificationHelper.showGroupChatNotificationFromPush(App.getContext(), jobId, groupName, message, sender, groupId, imagePath, chatRate, true, serverTIme);
                            updateBadgeCount(data);
                            return;
                        } else {
                            MemberDTO dto = store.getGroupMemberByUserId(groupId, UserHelper.getInstance(App.getContext()).getUserTableId());

                            // Group details are fetched again when the group is not stored
                            // locally, the user is not a stored member, or the member's status is
                            // REMOVED or higher.
                            if (!store.isGroupExist(groupId) || dto == null || dto.getStatus() >= MemberType.REMOVED.getType()) {
                                ChatManager.getInstance().getGroupInformationWithMembers(groupId);
                            }
                            if (ChatUtils.isKeyguardLocked() || !App.isAnyActivityOfAppInScreen()) {
                                String groupName = store.getTagNameByTagId(groupId);

                                int jobId = ChatUtils.processNotificationForGroup(groupId);
                                ChatNotificationHelper.showGroupChatNotificationFromPush(App.getContext(), jobId, groupName, message, sender, groupId, imagePath, chatRate, false, serverTIme);
                            }
                            return;
                        }
                    }

                } else if (action == 484) /*friend added by phone contact*/ {
                    String jsonString = data.get("user_data");

                    try {
                        JSONObject obj = new JSONObject(jsonString);
                        Profile userinfo = Profile.getProfileFromJsonObject("MyFMService", obj);
                        if (userinfo != null) {
                            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(userinfo);
                            // The phone's contact name is preferred when READ_CONTACTS is granted.
                            // Otherwise, or if no contact matches, the profile's full name is
                            // used.
                            if (PermissionUtils.check_READ_CONTACTS_Permission(this)) {
                                displayName = getContactName(context, userinfo.getMobilePhone());
                            }
                            if (displayName == null)
                                displayName = userinfo.getFullName();
                        } else
                            displayName = "No profile found";

                        // Without a profile, the notification has a null friend id and utId 0,
                        // which is also its notification id.
                        showNotification("Friend added", displayName + " added by phone contact", userinfo != null ? userinfo.getUserIdentity() : null, userinfo != null ? userinfo.getUserTableId() : 0);
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("MyFMService", e);
                    }

                }

                else if (action == 2006) /*LIVE_STREAMING_NOTIFICATION_TO_FOLLOWEE*/ {

                    try {
                        JSONObject dataObj = new JSONObject(data.get("user_data"));
                        LiveStreamingUserDTO userDTO = LiveStreamingParser.parseNotification(dataObj);

                        // Skips pushes whose user table id is not positive or is the current
                        // user's own.
                        if (userDTO.getUtId() > 0 && (userDTO.getUtId() != UserHelper.getInstance(App.getContext()).getUserTableId())) {
                            LiveUtils.sendLiveNotification(App.getContext(),userDTO, userDTO!=null?userDTO.getUtId():0, 3, dataObj.optString("mg"));
                        }

                    } catch (Exception e) {
                        ShareHelper.printStackTrace(TAG, e);
                    }

                } else if (action == 327 || action == 372 || action == 373) /*friend request*/ {


                    try {
                        String message = data.get("mg");
                        JSONObject obj = new JSONObject(data.get("user_data"));

                        Profile userinfo = Profile.getProfileFromJsonObject("MyFMService", obj);

                        if (userinfo != null) {
                            UserHelper.getInstance(App.getContext()).addOrUpdateFriendProfile(userinfo);
                        }
                        showNotification("Friend Request", message, userinfo != null ? userinfo.getUserIdentity() : null, userinfo != null ? userinfo.getUserTableId() : 0);
                    } catch (Exception e) {
                        ShareHelper.errorLog(TAG, e.toString());
                    }
                }
                else if (action == 374) /*incoming call push*/ {
					// "pd" holds the comma-separated call payload read by pushParserFromString.
					String pd = data.get("pd");
					CallInfo callInfo = null;
					if (pd != null) {
						callInfo = pushParserFromString(pd.split(","));
					}
					// While the app-updated flag is set, the call is not set up. A session-update
					// notification is shown only if the call is for this user, and the method
					// returns either way.
					if (ServerUrls.isAppUpdated(TAG)) {
						if (callInfo.getCalleeId() == UserHelper.getInstance(App.getContext()).getUserTableId()) {
							CallNotificationManager.setUpSessionUpdateNotification(extractTextFromMessage(data.get("mg")));
						}

						return;
					}

					// While a live stream is being published or watched, the incoming call is
					// recorded as a missed call instead of being set up.
					if (LiveStreamingHelper.getInstance().isIam_Publisher() || LiveStreamingHelper.getInstance().isChannelRunning() || LiveStreamingHelper.getInstance().isLiveSessionRunning()) {
						String mg = extractTextFromMessage(data.get("mg"));

						if (callInfo != null) {

							CallNotificationManager.getInstance().setUpMissCallNotificationDuringLiveRunning(mg, 1, callInfo.getCallId(), callInfo.getFriendId());   //Show call miss call notification
						}

						return;
					}
					if (pd != null) {
						String[] arr = pd.split(",");
						// A full wake lock is taken here and released further down only if the
						// user is already in a call.
						CallStarter.getfullWakeLock();
						CallInfo pushCallInfo = pushParserFromString(arr);
						// A push for the call that is already running is ignored.
						if (CallProperty.getInstance().getCurrentCallId().equals(pushCallInfo.getCallId())) {
							ShareHelper.errorLog(TAG, "returning from firebase as  currently running call id is same as push ");
							return;
						}
						long currentPageUtId = 0;
						// For profile types other than 1, the default page's user table id stands
						// in as an alternative callee.
						if (pushCallInfo.getProfileType() != 1) {//Requested profile is page profile
							Profile defaultPageProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
							if (defaultPageProfile != null) {
								currentPageUtId = defaultPageProfile.getUserTableId();
							}
						}
						// The call is dropped unless its callee is the current user or its page id
						// matches the default page. A page id of 0 never matches because
						// currentPageUtId must be positive.
						if (pushCallInfo.getCalleeId() != UserHelper.getInstance(App.getContext()).getUserTableId() && (currentPageUtId <= 0 || pushCallInfo.getPageId() != currentPageUtId)) {//This call is not for me
							ShareHelper.errorLog(TAG, "This call is not for me ");
							return;
						}
						long currentUserId = UserHelper.getInstance(App.getContext()).getUserTableId();
						// When the call targets the default page, the voice SDK is set up under
						// the page's id instead of the user's id.
						if ((pushCallInfo.getCalleeId() == UserHelper.getInstance(App.getContext()).getUserTableId() || pushCallInfo.getCalleeId() == currentPageUtId) && pushCallInfo.getPageId() > 0 && pushCallInfo.getPageId() == currentPageUtId) {//Current profile is page
							currentUserId = currentPageUtId;
						}
						final long defaultUserId = currentUserId;
						// The voice SDK is initialised on the handler's thread. It is initialised
						// again for defaultUserId if the SDK's current user differs from it.
						handler.post(new Runnable() {
							@Override
							public void run() {
								VoiceSdkHelper
										.initiateVoiceSdk();
								long userId = CallProperty.getInstance().getCurrentUserId();
								if (userId != defaultUserId) {
									VoiceSdkHelper
											.initiateVoiceSdk(defaultUserId);
								}
							}
						});
						CallUtils.isCameraPermissionRequested = true;
						String friendName = extractTextFromMessage(data.get("mg"));
						// For an unknown caller, the name taken from the message is stored as a
						// non-friend profile so it can be shown.
						if (!UserHelper.getInstance(App.getContext()).hasProfile(pushCallInfo.getFriendId())) {
							if (friendName != null && !friendName.equals("")) {//Call reason is fullname of unKnown
								ChatUtils.insertOrUpdateNonFriendProfileTable("TYPE_UPDATE_SEND_REGISTER", pushCallInfo.getFriendId(),
										friendName, "", 1, pushCallInfo.getFriendId());
							}

						}
						// Acknowledges receipt of the push for this call id to the server.
						RequestSender.sendPushNotificationAck(pushCallInfo.getCallId());
						int device = 1;
						// Device value 3 maps to 2; every other device value maps to 1.
						if (pushCallInfo.getDevice() == 3) device = 2;
						// The friend's page id is registered when it is positive; otherwise the
						// friend's user id is used.
						CallSdkCommunicationHelper.RegisterSDK(374, pushCallInfo.getFriendPageId() > 0 ? pushCallInfo.getFriendPageId() : pushCallInfo.getFriendId(),
								pushCallInfo.getVoice_Server_Ip(), pushCallInfo.getServerPort(), friendName, pushCallInfo.getDevice(),
								3, 0, false, true, sdkCallFlags, "", pushCallInfo.getCallId(),
								System.currentTimeMillis(), false, 0, pushCallInfo.getCallType(), pushCallInfo.getP2pEnable(), device, CallUtils.isCallEngaged(), 1,
                                0, 0, pushCallInfo.getFriendProfileType(), pushCallInfo.getPageId(), pushCallInfo.getFriendPageId());
						ShareHelper.debugLog(TAG, "Current User ID: " + CallProperty.getInstance().getCurrentUserId() + " Friend ID: " + CallProperty.getInstance().getFriendIdentity());
						// Call type 2 uses speaker type 3; every other call type uses speaker type
						// 1.
						if (pushCallInfo.getCallType() == 2)
							CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 3);
						else
							CallSdkCommunicationHelper.setSpeakerType(CallProperty.getInstance().getSessionId(), 1);
						if (!CallUtils.isCallEngaged()) {
							// Marks in preferences that the call screen is to be opened from this
							// push.
							PreferenceManager.getDefaultSharedPreferences(App.getContext()).edit().putBoolean(CallUtils.callScreenOpenFromPushKey, true).apply();
						} else {
							ShareHelper.errorLog(TAG, "User Already In Call ");
							// Releases the wake lock taken above, since the existing call keeps
							// the screen.
							CallStarter.releasewakeLock();
						}
					}
				}

            }

        } catch (Exception e) {
            ShareHelper.printStackTrace("MyFMService", e);
        }

    }

	/**
	 * Returns the text after the last "from" plus one character. For "Call from Z", "from" is at
	 * index 5 and 5+5=10, so it returns "Z". Without "from", lastIndexOf gives -1 and the text
	 * from index 4 is returned. A null or too-short message throws, and null is returned.
	 */
	private String extractTextFromMessage(String message) {
		try {
			int reasonStartIndex = message.lastIndexOf("from") + 5;//need to +5 as it needs to skip the space also
			String messageToShow = message.substring(reasonStartIndex, message.length());
			return messageToShow;
		} catch (Exception e) {
			return null;
		}
	}


	private final String TAG = "MyFMService";

    private void resetLoginSettings() {
        UserHelper.resetSettingsIfLoggedin(App.getContext());
    }

    /**
     * Builds and posts a friend-channel notification that opens ShortProfile with the friend id
     * and utId. While the app-updated flag is set, it opens the home activity's update intent
     * instead.
     */
    private void showNotification(String title, String message, String friendId, long utId) {
        String channelId = getString(R.string.notification_friend_id);
        final NotificationCompat.Builder mBuilder;
        Intent intent = new Intent(this, ShortProfile.class);
        intent.putExtra("friendId", friendId);
        intent.putExtra(ShortProfile.KEY_UT_ID, utId);
        intent.putExtra("is_comesfrom_push", true);

        // Masking the current millis to its low 28 bits gives a non-negative request code that
        // varies between calls, so earlier pending intents are not reused.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xfffffff), ServerUrls.isAppUpdated(TAG) ? HomeActivity.getIntentForAppUpdateNotification(this) : intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // On Lollipop and later, the notification gets a large icon, private visibility, high
        // priority and an accent color. A failure to set the color is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ringid_icon);
            mBuilder = new NotificationCompat.Builder(App.getContext(), channelId).setCategory(NotificationCompat.CATEGORY_PROMO)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                    .setContentIntent(pendingIntent).setPriority(Notification.PRIORITY_HIGH)
                    .setSmallIcon(R.drawable.status_bar_icon)
                    .setLargeIcon(icon);
            try {
                mBuilder.setColor(ContextCompat.getColor(App.getContext(), R.color.ringIDColor));
            } catch (Exception exc) {
            }
        } else {
            mBuilder = new NotificationCompat.Builder(App.getContext(), channelId).setContentTitle(title)
                    .setContentText(message).setAutoCancel(true)
                    .setContentIntent(pendingIntent).setSmallIcon(R.drawable.ringid_icon);
        }

        boolean turnOfSound = PrefsStore.getBoolean("turnoffsound", true);
        // A sound plays only when the "turnoffsound" preference (default true) is true and no call
        // is connected.
        if (turnOfSound && !CallProperty.getInstance().isConnected()) {
            NotificationSoundPlayer.playNotificationSound(App.getContext(), 5, mBuilder);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        ChatNotificationHelper.updateForOreo(notificationManager, channelId, getString(R.string.notification_friend));

        // The notification id is utId cast to int, so a later notification for the same user
        // replaces the earlier one.
        notificationManager.notify((int) utId, mBuilder.build());
    }


    private void updateBadgeCount(Map<String, String> data) {
        // Returns early when "badge" is missing or parses to 0. A non-numeric value throws and is
        // caught by handleDataMessage.
        if (data.get("badge") == null || Integer.parseInt(data.get("badge")) == 0) return;
        int badgeCount = 0;
        if (!TextUtils.isEmpty(data.get("badge"))) {
            badgeCount = Integer.parseInt(data.get("badge"));
        }
        if (badgeCount != 0) {
            BadgeHelper.applyCount(App.getContext(), badgeCount);
        }

    }


    /**
     * Parses the comma separated call push payload; the transfer id is present only when the
     * sixth field is greater than zero.
     */
    public static CallInfo pushParserFromString(String[] arr) {
        CallInfo callInfo = null;
        try {
            callInfo = new CallInfo();
            // Field order: ip, port, call id, friend id, call type, transfer flag, device, p2p, an
            // optional transfer id, callee id, page id, friend page id, profile type, friend
            // profile type. That is 13 fields when the flag is 0 and 14 when it is positive, with
            // the callee moving from index 8 to 9.
            int index = 0;
            callInfo.setVoice_Server_Ip(arr[index++]);
            callInfo.setServerPort(Integer.parseInt(arr[index++]));
            callInfo.setCallId(arr[index++]);
            callInfo.setFriendId(Long.parseLong(arr[index++]));
            callInfo.setCallType(Integer.parseInt(arr[index++]));
            int haveTransferIdKey = Integer.parseInt(arr[index++]);//0 or 1
            callInfo.setDevice(Integer.parseInt(arr[index++]));
            callInfo.setP2pEnable(Integer.parseInt(arr[index++]));
            long transferId = 0;
            if (haveTransferIdKey > 0) {
                transferId = Long.parseLong(arr[index++]);
                callInfo.setTransferId(transferId);
                callInfo.setIsDivertedCall(true);
            }
            callInfo.setCalleeId(Long.parseLong(arr[index++]));
            callInfo.setPageId(Long.parseLong(arr[index++]));
            callInfo.setFriendPageId(Long.parseLong(arr[index++]));
            callInfo.setProfileType(Integer.parseInt(arr[index++]));
            callInfo.setFriendProfileType(Integer.parseInt(arr[index++]));
        } catch (Exception ex) {
            ShareHelper.printStackTrace("MyFMService", ex);
        }
        // On a parse failure the partly filled CallInfo is still returned, with fields after the
        // failing one left unset.
        return callInfo;
    }

    /**
     * Returns null for a null number or when no contact matches the number. Otherwise it returns
     * the first matching contact's display name.
     */
    public String getContactName(Context context, String phoneNumber) {
        if (phoneNumber == null)
            return null;

        ContentResolver cr = context.getContentResolver();
        Cursor curPhone = null;
        try {
            // PhoneLookup's filter URI matches the encoded number against stored contacts.
            curPhone = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                    new String[]{PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (curPhone.moveToFirst()) {
                return curPhone.getString(curPhone.getColumnIndex(PhoneLookup.DISPLAY_NAME));
            }
        } catch (IllegalArgumentException exception) {
            ShareHelper.errorLog(TAG, exception.getMessage());
            return null;
        } finally {
            // The cursor is closed on every exit path, including the early return of a found name.
            if (curPhone != null)
                curPhone.close();
        }

        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload drives any behaviour. The notification payload's body is just
        // logged.
        if (remoteMessage.getData().size() > 0) {
            handleDataMessage(remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            String remoteMessageBody = remoteMessage.getNotification().getBody();
            ShareHelper.debugLog(TAG, "Message Notification Body: " + remoteMessageBody);
        }
    }

    @Override
    public void onNewToken(String token) {
        ShareHelper.debugLog(TAG, "Refreshed token: " + token);

        // An empty or null token is not sent to the server.
        if (!TextUtils.isEmpty(token)) {
            RequestSender.sendRegistrationToServer(token);
        }
    }


}
