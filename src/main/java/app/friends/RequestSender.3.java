package app.friends;

import android.content.Context;
import android.text.TextUtils;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import actions.CommunicationProvider;
import app.messages.SendData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds request packets and hands them to the communication provider.
public class RequestSender {
	/**
	 * Default tag for methods that take no logTag parameter of their own.
	 */
	static String logTag = "MakeServerRequest";

	/**
	 * The logTag parameter shadows the class field, so failures log under the caller's tag. Only
	 * one image is wrapped, as a one-element imageList inside albmDtls.
	 */
	public static void sendProfileOrCoverImageToServer(String logTag, ImageDto imageDetails, int type, long profileType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject profileObj = new JSONObject();
			profileObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			profileObj.put(ApiKeys.packageId, packetId);
			
			JSONObject obj = null;
			JSONArray objArr = new JSONArray();
			obj = new JSONObject();
			obj.put(ApiKeys.imageUrl, imageDetails.getImageUrlWithoutPrefix());
			obj.put("imgId", imageDetails.getImageId());
			objArr.put(obj);
			JSONObject albm_Dtls = new JSONObject();
			albm_Dtls.put("imageList", objArr);
			profileObj.put("albmDtls", albm_Dtls);
			
			int packetType = 0;
			// Image type 2 sends action 63 and passes 2 on as "imT". Every other image type sends
			// action 103 with "imT" forced to 3. Both branches send the caller's type as "wOnrT".
			if (imageDetails.getImageType() == 2) {
				profileObj.put("imT", imageDetails.getImageType());
				profileObj.put(ApiKeys.action, 63);
				profileObj.put("wOnrT", type);
				packetType = 63;
			} else {
				profileObj.put(ApiKeys.action, 103);
				profileObj.put("imT", 3);
				profileObj.put("wOnrT", type);
				packetType = 103;
			}
			profileObj.put("svcutId", profileType);
			SendData dto = new SendData(packetId, packetType, 4, profileObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Passes 0 for the two trailing arguments of the full overload.
	 */
	public static void sendProfileRequest(long userIdentity, boolean isSingle) {
		sendProfileRequest(userIdentity, isSingle, 0, 0);
	}

	/**
	 * Returns null on a JSONException but "" when the packet id itself is empty, so callers must
	 * check for both before matching a reply.
	 */
	public static String sendPurchaseProductUsingCashWallet(long entryId,String imgUrl) {
		String packetId="";
		try {
			packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 1103);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.entryId,entryId);
			json.put(ApiKeys.imageUrl,imgUrl);

			SendData dto = new SendData(packetId, 1103, 4,json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		}catch (JSONException e){
			e.printStackTrace();
			return null;
		}return packetId;
	}

	/**
	 * Reuses the incoming packet id for packageId and callId instead of drawing a new random one,
	 * so the ack carries the id of the pushed packet.
	 */
	public static void sendPushNotificationAck(String packetId) {
		try {
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 223);
			json.put(ApiKeys.packageId, packetId);
			json.put(ApiKeys.callId, packetId);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			SendData dto = new SendData(packetId, 223, 6, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * The logTag parameter shadows the static logTag field, so exceptions are logged under the
	 * caller's tag. No session id is put, so the packet is sent through the session-less path.
	 */
	public static void sendRecoverySuggestionRequest(String logTag, Context context, String recoveryBase, boolean isAdditional) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action, 222);
			rootObject.put(ApiKeys.packageId, packetId);
			rootObject.put("rb", recoveryBase);
			rootObject.put("did", SettingsState.GET_DEVICEID(context));
			rootObject.put(ApiKeys.version, "256");
			rootObject.put(ApiKeys.device, 2);
			rootObject.put("isAdtnl", isAdditional);
			SendData dto = new SendData(packetId, 222, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * The packet id is drawn outside the try, so only the JSON puts and the send are guarded.
	 */
	public static void sendRegistrationToServer(String gmailId) {
		String packetID = SettingsState.getRandromPacketId();
		JSONObject object = new JSONObject();
		try {
			object.put(ApiKeys.action, 205);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.date, gmailId);
			object.put(ApiKeys.pending, 1);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			SendData dto = new SendData(packetID, 205, 4, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendRemoveWorkEducationSkillRequest(int type, String id, long profileType) {
		try {
			String packetId = SettingsState.getRandromPacketId ();
			JSONObject profileObj = new JSONObject ();

			int packetType = 0;
			// If type matches none of the three ProfileMenuHelper values, no action key is put and
			// SendData gets packet type 0, while "uuId" and the session fields are still added.
			if (type == ProfileMenuHelper.counter) {
				profileObj.put (ApiKeys.action, 229);
				packetType = 229;
			} else if (type == ProfileMenuHelper.typeOne) {
				profileObj.put (ApiKeys.action, 233);
				packetType = 233;
			} else if (type == ProfileMenuHelper.typeTwo) {
				profileObj.put (ApiKeys.action, 239);
				packetType = 239;
			}
			profileObj.put("uuId", id);
			profileObj.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
			profileObj.put (ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck (profileObj, profileType);
			addServiceUtidWithLiveAppCheck(profileObj);
			SendData dto = new SendData (packetId, packetType, 4, profileObj);
			CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace (logTag, e);
		}
	}

	/**
	 * Same action 1002 as sendReportSpamRequest, with the comment content id added.
	 */
	public static void sendReportCommentSpamRequest(int spamType, int reasonId,
												   String spamId, String contentId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1002);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			dataObject.put("rsnid", reasonId);
			dataObject.put("spmid", spamId);
			dataObject.put(ApiKeys.commentContentId, contentId);
			SendData dto = new SendData(packetId, 1002, 4, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendReportSpamRequest(int spamType, int reasonId,
												String spamId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1002);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			dataObject.put("rsnid", reasonId);
			dataObject.put("spmid", spamId);
			SendData dto = new SendData(packetId, 1002, 4, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Sent session-less with no session id. The third SendData argument, which
	 * sendSessionLessPacket names priority, is 10 here.
	 */
	public static void sendRequestForCelebrityCategory(String logTag) {
		try {
			String packetID = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 285);
			jsonObject.put(ApiKeys.packageId, packetID);
			addServiceUtidWithLiveAppCheck(jsonObject);
			SendData dto = new SendData(packetID, 285, 10, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Any mode other than 2 or 3 falls into the token branch, so "it" and "smid" are sent and
	 * "hcd" is left out. The unique user id goes in only when it is non-null and non-empty. No
	 * session id is put, so the packet uses the session-less path.
	 */
	public static void sendResetPasswordRequest(String logTag, Context context, String uniqueId, String password, int mode, String fireBaseTokenId, String token, String smsId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action, 219);
			rootObject.put(ApiKeys.packageId, packetId);
			if(uniqueId!=null &&uniqueId.length()>0) {
				rootObject.put(ApiKeys.uniqueUserId, uniqueId);
			}
			rootObject.put(ApiKeys.newPassword, password);
			rootObject.put("did", SettingsState.GET_DEVICEID(context));
			rootObject.put(ApiKeys.version, "256");
			rootObject.put(ApiKeys.device, 2);
			rootObject.put("lt", mode);
			if (mode == 2 || mode == 3) {
				rootObject.put("hcd", fireBaseTokenId);
			} else {
				rootObject.put("it", token);
				rootObject.put("smid", smsId);
			}
			SendData dto = new SendData(packetId, 219, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Returns "" on a JSONException, unlike the cash-wallet purchase method, which returns null.
	 */
	public static String sendRingbitTransferRequest(int amount, String mRingid, long mUtID) {
		String packetId = "";
		try {
			packetId = SettingsState.getRandromPacketId();
			JSONObject json = new JSONObject();
			json.put(ApiKeys.action, 3012);
			json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			json.put(ApiKeys.packageId, packetId);
			// Recipient fields are each optional: toUtId is sent only when positive and rid only
			// when non-empty. Both, one, or neither may reach the server.
			if (mUtID > 0) {
				json.put("toUtId", mUtID);
			}

			if (!TextUtils.isEmpty(mRingid)) {
				json.put("rid", mRingid);
			}

			json.put("coinAmount", amount);
			json.put(ApiKeys.typeValue, 1);
			json.put("sndMd", 2);
			json.put("rmk", "sendRingbitTransferRequest");

			SendData dto = new SendData(packetId, 3012,
					13, json);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);

		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
		return packetId;
	}

    public static void sendSearchCelebrityRequest(String logTag, String text, String searchScope, String schedulePeriod, int popularity_type, int serchSpace) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject rootObject = new JSONObject();
            rootObject.put(ApiKeys.action, 34);
            rootObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            rootObject.put(ApiKeys.packageId, packetId);
            rootObject.put(ApiKeys.schedulePeriod, schedulePeriod);
            rootObject.put(ApiKeys.searchScope, serchSpace);
            rootObject.put("sv", popularity_type);
            rootObject.put("pType", 10);
            addServiceUtidWithLiveAppCheck(rootObject);
            SendData dto = new SendData(packetId, 34, 5, rootObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

	/**
	 * Puts action and packageId into the caller's own JSONObject, replacing any values already
	 * under those keys. The returned id is assigned before the puts, so it is returned even when a
	 * put throws. A null json throws a NullPointerException, which is not caught here.
	 */
	public static String sendSessionLessPacket(int action, int priority,  JSONObject json) {
		String packetId = "";
		try {
			packetId = SettingsState.getRandromPacketId();
			json.put(ApiKeys.action, action);
			json.put(ApiKeys.packageId, packetId);
			SendData dto = new SendData(packetId, action, priority, json);
			CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return packetId;
	}

	/**
	 * Uses the owner user table id, while the mobile-number update uses getUserTableId. The catch
	 * takes any Exception, so a failure reading DataManager or the device id is only logged.
	 */
	public static void sendSessionValidationRequest(String logTag) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject rootObject = new JSONObject();
			rootObject.put(ApiKeys.action,  76);
			rootObject.put(ApiKeys.packageId, packetId);
			rootObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			rootObject.put("utId", DataManager.getInstance(App.getContext()).getOwnerUserTableId());
			rootObject.put("did", SettingsState.GET_DEVICEID(App.getContext()));
			rootObject.put(ApiKeys.deviceCode, 3);
            rootObject.put(ApiKeys.version, "256");
            rootObject.put("apt", 8);
            SendData dto = new SendData(packetId, 76, 3, rootObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendSettingsUpdatedRequest(int index, boolean isChecked) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 507);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetId);
			object.put("sn", index);
			object.put("tglV", isChecked);
			SendData dto = new SendData(packetId, 507,
					4, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Returns the packet id only after it has been handed to the provider. Any exception,
	 * including a null-related one, is logged and "" is returned.
	 */
	public static String sendShareListForMediaRequest(String nfid, String contentId, int scroll, int limit, String privacyUUID, long serviceID) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 250);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put(ApiKeys.newsFeedId, nfid);
			dataObject.put("cntntId", contentId);
			dataObject.put(ApiKeys.scrollDirection, scroll);
			dataObject.put("lmt", limit);
			// The pvtUUID key is left out when privacyUUID is null, rather than being sent empty.
			if (privacyUUID != null) {
				dataObject.put("pvtUUID", privacyUUID);
			}
			addServiceUtidWithRoleCheck(dataObject, serviceID);
			SendData dto = new SendData(packetId, 250,
					5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Same return contract as the media share list: the packet id on success, "" on any exception.
	 */
	public static String sendShareListForStatusRequest(String nfid, int scroll, int limit, String privacyUUID, long serviceID) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 115);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put(ApiKeys.scrollDirection, scroll);
			dataObject.put(ApiKeys.newsFeedId, nfid);
			dataObject.put("lmt", limit);
			// As in the media variant, a null privacyUUID leaves the pvtUUID key out.
			if (privacyUUID != null) {
				dataObject.put("pvtUUID", privacyUUID);
			}
			addServiceUtidWithRoleCheck(dataObject, serviceID);
			SendData dto = new SendData(packetId, 115,
					5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * wOnrT and lmt are fixed at 10 here, while the news-portal variant takes wOnrT from its
	 * caller.
	 */
	public static String sendSingleCelebrityNewsfeed(String logTag, long getUserTableId, FeedPivot pivot, int scrollDown) {
		try {
			String randromPacketId = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 110);
			jsonObject.put("wOnrId", getUserTableId);
			jsonObject.put("wOnrT", 10);
			jsonObject.put(ApiKeys.scrollDirection, scrollDown);
			jsonObject.put("lmt", 10);
			jsonObject.put(ApiKeys.packageId, randromPacketId);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			// A pivot whose timestamp is 0 sends no pvtUUID. A null pivot throws here, the catch
			// logs it, and the method returns "".
			if (pivot.getTimestamp() != 0)
				jsonObject.put("pvtUUID", pivot.getPivotId());
			addServiceUtidWithLiveAppCheck(jsonObject);
			SendData sendData = new SendData(randromPacketId, 110, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return randromPacketId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static String sendSingleNewsPortalFeedRequest(boolean isSingleLink, FeedPivot pivot, long ownerID,
														 long profileType, int scrollDown, int type) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonobject = new JSONObject();
			jsonobject.put(ApiKeys.action, 110);
			jsonobject.put("wOnrId", ownerID);
			jsonobject.put("wOnrT", type);
			jsonobject.put(ApiKeys.scrollDirection, scrollDown);
			jsonobject.put("lmt", 10);
			jsonobject.put(ApiKeys.packageId, packetId);
			jsonobject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			// Same pivot rule as the celebrity feed: timestamp 0 means no pvtUUID, and a null
			// pivot ends in a logged exception and an "" return.
			if (pivot.getTimestamp() != 0)
				jsonobject.put("pvtUUID", pivot.getPivotId());
			addServiceUtidWithLiveAppCheck(jsonobject);
			SendData sendData = new SendData(packetId, 110,
					5, jsonobject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static void sendSkillListRequest(long ownerUtId, boolean isMy, long profileType) {
		try {
			String packetId = SettingsState.getRandromPacketId ();

			JSONObject profileObj = new JSONObject();
			profileObj.put (ApiKeys.action, 236);

			// utId is put only when isMy is true. Otherwise the request carries no user id of its
			// own.
			if (isMy) {
				profileObj.put ("utId", ownerUtId);
			}
			profileObj.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
			profileObj.put (ApiKeys.packageId, packetId);
			addServiceUtidWithRoleCheck (profileObj, profileType);
			addServiceUtidWithLiveAppCheck(profileObj);
			SendData dto = new SendData (packetId, 236, 5, profileObj);
			CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace (logTag, e);
		}
	}

	/**
	 * Any exception is discarded without being logged.
	 */
	public static void sendSpamListRequest(int spamType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject dataObject = new JSONObject();
			dataObject.put(ApiKeys.packageId, packetId);
			dataObject.put(ApiKeys.action, 1001);
			dataObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			dataObject.put("spmt", spamType);
			SendData dto = new SendData(packetId, 1001, 5, dataObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other senders, this one throws JSONException to the caller instead of logging it.
	 */
	public static void sendStatusLikeFetchRequest(String nfid, String cntid, int scr, long pvtid, int limtcont, int type, long profileType) throws JSONException {
		String packetId = SettingsState.getRandromPacketId ();
		JSONObject jsonObject = new JSONObject ();
		jsonObject.put (ApiKeys.action, 92);
		jsonObject.put (ApiKeys.sessionId, ServerUrls.getSessionId ());
		jsonObject.put (ApiKeys.packageId, packetId);
		// nfId and the feed scroll direction go together and are sent only for a non-empty nfid.
		if (!TextUtils.isEmpty (nfid)) {
			jsonObject.put ("nfId", nfid);
			jsonObject.put (ApiKeys.feedScrollDirection, scr);
		}
		jsonObject.put ("actT", type);
		jsonObject.put ("cntntId", cntid);
		// The paging fields are sent only for a positive pvtid. For example, pvtid 0 sends no
		// pvtid, no scroll direction and no lmt.
		if (pvtid > 0) {
			jsonObject.put ("pvtid", pvtid);
			jsonObject.put (ApiKeys.scrollDirection, limtcont);
			jsonObject.put ("lmt", 10);
		}
		addServiceUtidWithRoleCheck (jsonObject, profileType);
		addServiceUtidWithLiveAppCheck(jsonObject);
		SendData dto = new SendData (packetId, 92, 5, jsonObject);
		CommunicationProvider.getCommunicationProvider ().sendPacketWithProperCheck (dto);
	}

	public static final void sendSyncRequestToServer(String gmailId) {
		try {
			String packetID = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 71);
			jsonObject.put(ApiKeys.packageId, packetID);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObject.put(ApiKeys.schedulePeriod, gmailId);
			SendData dto = new SendData(packetID, 71, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static void sendUnseenNotificationCount(long serviceId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(ApiKeys.action, 1013);
			jsonObject.put(ApiKeys.packageId, packetId);
			jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			addServiceUtidWithRoleCheck(jsonObject, serviceId);
			SendData dtoMain = new SendData(packetId, 1013, 5, jsonObject);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dtoMain);
		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Catches any Exception, so a failure looking up the user table id or device id is logged and
	 * nothing is sent.
	 */
	public static void sendUpateForMobileNumberType(String tranId, int numberType) {
		try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 501);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("utId", DataManager.getInstance(App.getContext()).getUserTableId());
            object.put("did", SettingsState.GET_DEVICEID(App.getContext()));
            object.put(ApiKeys.transportId, tranId);
            object.put(ApiKeys.mobilePhoneType, numberType);
            addServiceUtidWithLiveAppCheck(object);
            SendData dto = new SendData(packetId, 501,
                    4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
	}
}
