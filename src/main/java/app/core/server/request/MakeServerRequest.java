package app.core.server.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.lantazo.imsdk.MemberDTO;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.helper.FeedTargetIds;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.wallet.WalletUtils;
import app.chat.database.GroupStore;
import app.messages.SendData;
import actions.CommunicationProvider;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends friend, feed and like/hide requests to the server.
public class MakeServerRequest {

	/**
	 * Methods that take their own logTag parameter shadow this field and log under the caller's
	 * tag.
	 */
	static String logTag = "MakeServerRequest"; 

	public static void sendFriendOnlineOfflineStatus(long futureId, int presenceType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 199);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put("futId", futureId);
			newJsonObj.put("pType", presenceType);

			// The action number given to SendData must match the action field put above. Every
			// method here repeats it in both places.
			SendData data = new SendData(packetId, 199, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendFriendOnlineOfflineStatusWithMutual(long futureId, int presenceType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 199);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put("futId", futureId);
			newJsonObj.put("pType", presenceType);
			// This is identical to sendFriendOnlineOfflineStatus apart from this flag.
			newJsonObj.put("wmfc", true);

			SendData data = new SendData(packetId, 199, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendFriendRequest(String logTag, long userTableId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("utId", userTableId);
			newJsonObj.put(ApiKeys.action, 127);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData data = new SendData(packetId, 127, 4, newJsonObj);

			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

	}

	public static void sendFriendSearchRequest(String text, int category, int subCategory) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 34);
			newJsonObj.put(ApiKeys.schedulePeriod, text);
			newJsonObj.put(ApiKeys.state, category);
			newJsonObj.put(ApiKeys.subCategory, subCategory);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			// The analytics event is recorded before the send, so it is logged even if sending
			// then throws.
			FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(category, 0, text);

			SendData data = new SendData(packetId, 34, 5, newJsonObj);
			// This uses the non-resending send path, unlike most requests in this class.
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendFriendStatusRequestToAuth(ArrayList<MemberDTO> memberList, long threadId) {
		// The id array is built outside the try, so a null list throws to the caller. An empty
		// list still sends a packet with an empty id array.
		JSONArray friendTids = new JSONArray();

		for (MemberDTO member : memberList) {
			friendTids.put(member.getMemberIdentity());
		}
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();

			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.futureIds, friendTids);
			json.put(ApiKeys.action, 136);
			json.put(ApiKeys.threadId, threadId);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData data = new SendData(packetId, 136, 5, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * JSONException is declared rather than caught, unlike most senders here, so the caller must
	 * handle it.
	 */
	public static void sendFriendsContactListReq(long friendId, long pvtId) throws JSONException {
		String packetId = SettingsState.getRandromPacketId();
		JSONObject newJsonObj = new JSONObject();
		newJsonObj.put(ApiKeys.action, 211);
		newJsonObj.put(ApiKeys.packageId, packetId);
		newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		newJsonObj.put("utId", friendId);
		newJsonObj.put("pvtid", pvtId);
		SendData data = new SendData(packetId, 211, 5, newJsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

	}

	public static String sendFriendsNewsfeed(boolean isNewsFeed, FeedPivot pivot, long userTableId, int packetType, int newsFeedtype, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			int tasktype = 110;

			// Action 110 carries the wall owner id and type, and action 94 sends neither. tasktype
			// must follow the chosen action because SendData is built with it below.
			if (isNewsFeed) {
				newJsonObj.put(ApiKeys.action, 110);

				newJsonObj.put("wOnrId", userTableId);
				newJsonObj.put("wOnrT", newsFeedtype);
			} else {
				newJsonObj.put(ApiKeys.action, 94);
				tasktype = 94;
			}

			newJsonObj.put(ApiKeys.scale, packetType);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			// The pivot id is sent only when the pivot timestamp is non-zero, so a zero-timestamp
			// pivot requests without pvtUUID. A null pivot throws here, is caught, and the method
			// returns "".
			if (pivot.getTimestamp() != 0)
				newJsonObj.put("pvtUUID", pivot.getPivotId());

			// Only packetType 2 gets a limit of 10. Every other type sends lmt 0.
			int limitFeed = 0;
			if (packetType == 2) {
				limitFeed = 10;
			}

			newJsonObj.put("lmt", limitFeed);
			// Both helpers write into the same object. If they touch the same key, the later call
			// wins, and some methods below call them in the opposite order.
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, tasktype, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
			// Callers get the packet id to match the response. "" means nothing was sent.
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

		return "";

	}

	public static void sendGetRealIP() {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 1);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			SendData sendData = new SendData(packetId, 1, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * The logTag parameter shadows the static field. No session id is added and the packet goes
	 * through the session-less path, so the request does not depend on a session id.
	 */
	public static String sendGetRecoverdPasscodeRequest(String logTag, Context context, String rb, String uid, int recoveryType, int sendBy, boolean isAdditionalRequest){

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();

			json.put(ApiKeys.action, 217);
			json.put(ApiKeys.packageId, packetId);
			json.put("rb", rb);
			json.put(ApiKeys.uniqueUserId, uid);
			json.put("lt", recoveryType);
			json.put("did", SettingsState.GET_DEVICEID(context));
			json.put(ApiKeys.version, "256");
			json.put(ApiKeys.device, 2);
			json.put("sb", sendBy);
			json.put("isAdtnl", isAdditionalRequest);
			json.put("as", WalletUtils.getApkSource());

			String fcmToken = FcmTokenHelper.getFCMToken();
			// The token key is left out when the token is null or empty, rather than sent blank.
			if(fcmToken != null && fcmToken.length() > 0){
				json.put(ApiKeys.date, fcmToken);
			}

			json.put("mdlNm", Build.MODEL);
			json.put("osVsn", Build.VERSION.RELEASE);
			json.put("apt" , 8);

			SendData sendData = new SendData(packetId, 217, 3, json);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);
			return packetId;
		}catch (Exception e){
			ShareHelper.printStackTrace(logTag, e);
		}

		return "";
	}

	/**
	 * JSONException is declared rather than caught, so callers handle build failures.
	 */
	public static void sendGroupChatAuthRequest(long groupId, String groupName) throws JSONException {
		// Both 0 and -1 are rejected before any database access.
		if (groupId == 0 || groupId == -1) {
			return;
		}
		GroupStore store = new GroupStore();
		ArrayList<MemberDTO> groupMemIdsList = store.getAllPresentMembersOfGroup(groupId);

		// Nothing is sent for a group with no present members.
		if (groupMemIdsList.size() == 0)
			return;
		// The request goes out only for a group whose getIsActive() is 0.
		if (store.getGroupByTagId(groupId).getIsActive() != 0)
			return;

		String packetId = SettingsState.getRandromPacketId();
		JSONObject newJsonObj = new JSONObject();
		newJsonObj.put(ApiKeys.action, 134);
		newJsonObj.put(ApiKeys.packageId, packetId);
		newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		JSONArray ids = new JSONArray();
		for (int i = 0; i < groupMemIdsList.size(); i++) {
			long memberId = groupMemIdsList.get(i).getMemberIdentity();
			// The own user table id is left out, so the list holds only the other members. It is
			// looked up again on every iteration.
			if (DataManager.getInstance(App.getContext()).getUserTableId() != memberId)
				ids.put(groupMemIdsList.get(i).getMemberIdentity());
		}
		newJsonObj.put(ApiKeys.futureIds, ids);
		// The thread id is sent as a string here, while sendFriendStatusRequestToAuth puts it as a
		// long.
		newJsonObj.put(ApiKeys.threadId, "" + groupId);
		SendData data = new SendData(packetId, 134, 7, newJsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
	}

	public static String sendGroupFeedRequest(long groupId, int packetType, FeedPivot pivot, int limit) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			// A groupId of 0 or below sends no owner id or type.
			if (groupId > 0) {
				newJsonObj.put("wOnrId", groupId);
				newJsonObj.put("wOnrT", 99);
			}
			newJsonObj.put(ApiKeys.scale, packetType);
			newJsonObj.put(ApiKeys.action, 198);

			if (pivot.getTimestamp() != 0)
				newJsonObj.put("pvtUUID", pivot.getPivotId());

			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("lmt", limit);
			newJsonObj.put(ApiKeys.packageId, packetId);

			SendData data = new SendData(packetId, 198, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

			return packetId;
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static void sendHideUnhideFeedRequest(String logTag, boolean isHideReq, String newsFeedId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.action, 187);
			newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
			newJsonObj.put(ApiKeys.hideId, true);

			addServiceUtidWithLiveAppCheck(newJsonObj);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);

			SendData sendData = new SendData(packetId, 187, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendHideUnhideUpdateFromCircleRequest(String logTag, boolean isHideReq, ArrayList<Long> friendIds) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.action, 310);
			newJsonObj.put(ApiKeys.hideId, isHideReq);


			JSONArray array = new JSONArray();
			for(int i=0; i<friendIds.size();i++) {
				array.put(friendIds.get(i));
			}
			// An empty id list still sends a packet with an empty IDLst.
			newJsonObj.put("IDLst", array);

			SendData sendData = new SendData(packetId, 310, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendHideUnhideUserFeedRequest(String logTag, boolean isHideReq, long friendId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 203);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("utId", friendId);
			newJsonObj.put(ApiKeys.hideId, isHideReq);
			addServiceUtidWithLiveAppCheck(newJsonObj);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);

			SendData sendData = new SendData(packetId, 203, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static String sendHomeFeedBannerSettings() {
		// This is location 0. sendLiveBannerSettings goes through the same builder with location
		// 4.
		return sendHomeFeedNewBannerSettings(0);
	}

	public static String sendHomeFeedNewBannerSettings(int bannerLocation) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 145);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put("bnrLctn", bannerLocation);

			SendData sendData = new SendData(packetId, 145, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static String sendIDsforUserDetails(String logTag, ArrayList<Long> idList) {
		try {
			// An empty list sends nothing and returns "".
			if (idList.size() > 0) {
				String packetId = SettingsState.getRandromPacketId();
				JSONObject newJsonObj = new JSONObject();
				newJsonObj.put(ApiKeys.action, 32);
				JSONArray array = new JSONArray();
				for (int i = 0; i < idList.size(); i++) {
					array.put(idList.get(i));
				}
				newJsonObj.put("idList", array);
				newJsonObj.put(ApiKeys.packageId, packetId);
				newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

				SendData data = new SendData(packetId, 32, 5, newJsonObj);
				CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

				return packetId;
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static void sendIgnoreFriendUpdate(String logTag, long userTableId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("utId", userTableId);
			newJsonObj.put(ApiKeys.action, 128);
			newJsonObj.put(ApiKeys.packageId, packetId);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 128, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendImageDetailsFetchRequest(String imgId, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("imgId", imgId);
			newJsonObj.put(ApiKeys.action, 121);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, 121, 5, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static boolean sendInitialSuggestionIDsRequest(String logTag, Context context) {

		// The saved time defaults to 0, so with no stored value the elapsed time is large and the
		// first call goes through. This method only reads the key and never writes it.
		long savedTime = PrefsManager.getLong("prefSggstnLstChkTm", 0L);
		long currentSuggestionDuration = System.currentTimeMillis() - savedTime;
		// Four hours in milliseconds: 1000 * 60 * 60 * 4 = 14,400,000. This fits in int, so the
		// int product does not overflow before it widens to long.
		long oneTime = 1000 * 60 * 60 * 4;
		// A negative duration means the saved time is ahead of the device clock. It is treated as
		// expired, so a clock set backwards cannot hold the request off.
		if (NetworkUtils.isConnectedToInternet(context) && (currentSuggestionDuration < 0 || currentSuggestionDuration > oneTime)) {
			FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(context);
			// The local suggestion list is cleared before the packet is built. If building or
			// sending throws, the list stays empty and the method returns false.
			friendsDatabaseFacade.clearSuggestionList();
			try {
				String packetId = SettingsState.getRandromPacketId();
				JSONObject newJsonObj = new JSONObject();
				newJsonObj.put(ApiKeys.action, 31);
				newJsonObj.put(ApiKeys.packageId, packetId);
				newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

				SendData data = new SendData(packetId, 31, 5, newJsonObj);
				CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

				// Returns true only when the packet was handed to the provider. False covers
				// offline, checked too recently, and a failed build.
				return true;
			} catch (Exception e) {
				ShareHelper.printStackTrace(logTag, e);
			}
		}
		return false;
	}

	public static void sendLikeUnlikeCommentUpdate(String logTag, int islike, int isFeedUpdating, long utid, long commentUtId, String commentId, long rtid, int rtCntntType, String newsFeedId, int pvCount, String albumId, long roleUserId, String cntntId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 1123);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lkd", islike);
			newJsonObj.put("actT", isFeedUpdating);
			newJsonObj.put("utId", utid);
			newJsonObj.put("cmntrId", commentUtId);
			newJsonObj.put(ApiKeys.commentId, commentId);

			// With actT 1 the request carries the feed id and pvc. Any other value sends the
			// content type and rtid under mdaT. After that, type 1001 adds the feed fields and
			// every other type adds the album id.
			if (isFeedUpdating == 1) {
				newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
				newJsonObj.put("pvc", pvCount);
			} else {
				newJsonObj.put("rtCntntType", rtCntntType);
				newJsonObj.put("mdaT", rtid);

				if (rtCntntType == 1001) {
					newJsonObj.put(ApiKeys.newsFeedId, newsFeedId);
					newJsonObj.put("pvc", pvCount);

				} else {
					newJsonObj.put("albId", albumId);
				}

				// cntntId is added only in the non-feed branch and only when it is non-null.
				if (cntntId != null) {
					newJsonObj.put("cntntId", cntntId);
				}
			}

			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);
			SendData data = new SendData(packetId, 1123, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendLikeUnlikeImageUpdate(String albumId, String imageId, int like, long roleUserId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 184);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			// An image like always uses rtCntntType 1002, mdaT 3 and actT 2.
			newJsonObj.put("rtCntntType", 1002);
			newJsonObj.put("cntntId", imageId);
			newJsonObj.put("albId", albumId);
			newJsonObj.put("lkd", like);
			newJsonObj.put("mdaT", 3);
			newJsonObj.put("actT", 2);

			addServiceUtidWithRoleCheck(newJsonObj, roleUserId);
			addServiceUtidWithLiveAppCheck(newJsonObj);

			SendData data = new SendData(packetId, 184, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendLikeUnlikeStatusUpdate(String logTag, String newsFeedId, int like, int feedType, int mediaType, String cntntId, FeedTargetIds metaData) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put("nfId", newsFeedId);
			newJsonObj.put(ApiKeys.action, 184);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lkd", like);
			newJsonObj.put("wOnrT", feedType);
			newJsonObj.put(ApiKeys.typeKey, mediaType);
			newJsonObj.put("actT", 1);

			// cntntId is attached only for media types 2, 5 and 8, and only when it is non-empty.
			// TextUtils.isEmpty also treats null as empty.
			if (mediaType == 2 || mediaType == 5 || mediaType == 8) {
				if (!TextUtils.isEmpty(cntntId)) {
					newJsonObj.put("cntntId", cntntId);
				}
			}

			// Only priority 1 passes the cursor time. Other priorities and a null metaData use the
			// plain overload.
			if (metaData != null) {
				if (metaData.priority == 1) {
					addServiceUtidWithLiveAppCheck(newJsonObj, metaData.cursorTime);
				} else {
					addServiceUtidWithLiveAppCheck(newJsonObj);
				}
			} else {
				addServiceUtidWithLiveAppCheck(newJsonObj);
			}

			SendData data = new SendData(packetId, 184, 4, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static String sendLiveBannerSettings() {
		return sendHomeFeedNewBannerSettings(4);
	}

	public static void sendLiveStatus(int liveStatus) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject newJsonObj = new JSONObject();
			newJsonObj.put(ApiKeys.action, 190);
			newJsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			newJsonObj.put(ApiKeys.packageId, packetId);

			newJsonObj.put("lsts", liveStatus);

			SendData sendData = new SendData(packetId, 190, 3, newJsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

}
