package app.friends;

import android.content.Context;
import android.text.TextUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.FriendsDatabaseFacade;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import actions.CommunicationProvider;
import app.messages.SendData;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for server requests. Each one draws a fresh packet id and puts it, the action
 * code and the current session id into a JSON object. It then hands a SendData carrying the same
 * action code to the shared CommunicationProvider. The action code in the JSON and in SendData
 * must stay equal. Methods that return a String give back that packet id on success and "" when
 * any step throws.
 */
public class BlockListRequest {

	/**
	 * Log tag for methods that do not take a caller-supplied key.
	 */
	static String logTag = "MakeServerRequest";

	/**
	 * Returns "" with no log when building or sending fails, so callers must treat "" as "no
	 * request sent".
	 */
	public static String getCommunityWorkCashoutConditions(int startLimit, int state) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 614);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("lmt", startLimit);
			jsonObj.put(ApiKeys.state, state);

			SendData sendData = new SendData(packetId, 614, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * agentType must not be null. Its getValue() call would throw, which is swallowed here and
	 * gives "".
	 */
	public static String getDistrictLocationList(int districtID, String countryCode, AgentType agentType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 510);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("agntTyp", agentType.getValue());
			// Only COUNTRYWIDE sends a district id, and only NRB sends a country code. Any other
			// agent type sends the type alone, so districtID and countryCode are ignored there.
			switch (agentType) {
			case COUNTRYWIDE:
				jsonObj.put("distId", districtID);
				break;
			case NRB:
				// A null or empty country code leaves the field out instead of sending an empty
				// value.
				if (!TextUtils.isEmpty(countryCode)) {
					jsonObj.put(ApiKeys.countryIso, countryCode);
				}
				break;

			default:
				break;
			}

			SendData sendData = new SendData(packetId, 510, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Page size is fixed at 10. An entryId of zero or less leaves the entry id out of the request.
	 */
	public static String getDownloadAppList(int state, long entryId) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 997);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", 10);

			if (entryId > 0) {
				jsonObj.put(ApiKeys.entryId, entryId);
			}

			SendData sendData = new SendData(packetId, 997, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	public static String getDubmashSettings() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 119);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());


			SendData sendData = new SendData(packetID, 119, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetID;

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * Throws JSONException to the caller instead of catching it, and returns no packet id.
	 */
	public static void getGroupListRequest(Context context) throws JSONException {
		FriendsDatabaseFacade friendsDatabaseFacade = new FriendsDatabaseFacade(context);
		long userIdentity = UserHelper.getInstance(context).getUserIdentity();

		friendsDatabaseFacade.getGroupUpdateTime(userIdentity);

		String packetId = SettingsState.getRandromPacketId();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(ApiKeys.action, 70);
		jsonObj.put(ApiKeys.packageId, packetId);
		jsonObj.put("ut", 0);
		jsonObj.put(ApiKeys.groupMute, 0);
		jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

		SendData sendData = new SendData(packetId, 70, 5, jsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

	/**
	 * Failures are logged and nothing is returned, so the caller cannot tell whether the request
	 * was sent.
	 */
	public static void getGroupmember(long groupKey, long pvtid, long limit) {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 99);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put("pvtid", pvtid);
			object.put("lmt", limit);
			object.put(ApiKeys.scaleLevel, 1);
			object.put(ApiKeys.groupKey, groupKey);

			SendData sendData = new SendData(packetID, 99, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	public static String getHeplDescUsers() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 514);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.packageId, packetID);

			SendData sendData = new SendData(packetID, 514, 11, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetID;
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	public static void getHomeMessage() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 15);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetID, 15, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}

	}

	/**
	 * Returns "" with no log on failure.
	 */
	public static String getIncomeStatementList(long ringId, int comWorkType) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 620);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("comWoTyp", comWorkType);
			jsonObj.put(ApiKeys.memberId, ringId);

			SendData sendData = new SendData(packetId, 620, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	public static String getLastCashoutList() {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 616);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 616, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * packetID starts as "" so that value is returned if nothing gets built. Only JSONException is
	 * caught here; any other exception, including one from the send, reaches the caller. If a
	 * JSONException occurs after the id was drawn, that id is still returned although nothing was
	 * sent.
	 */
	public static String getMarketServerIPRequest(int type) {
		String packetID = "";
		try {

			JSONObject jsonObj = new JSONObject();
			packetID = SettingsState.getRandromPacketId();
			jsonObj.put(ApiKeys.action, 550);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("type", type);

			SendData sendData = new SendData(packetID, 550, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (JSONException e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return packetID;
	}

	/**
	 * The packet id is drawn outside the try, so it is returned even when building or sending
	 * fails. Callers cannot use "" as a failure signal here. The caller's key serves as the log
	 * tag.
	 */
	public static String getMatchScore(String key, String matchID, String ingskey) {

		String packetID = SettingsState.getRandromPacketId();
		try {

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 704);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);
			// A null innings key leaves the field out.
			if (ingskey != null)
				jsonObj.put("ingskey", ingskey);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 704, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return packetID;
	}

	/**
	 * As in the other match requests, the caller's key is the log tag and no packet id is
	 * returned.
	 */
	public static void getMatchSquad(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 707);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 707, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	public static void getMatchStatusOverView(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 708);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 708, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	public static void getMatchSummary(String key, String matchID) {

		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 705);
			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("matchID", matchID);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 705, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * A null searchText leaves the search field out, because JSONObject.put with a null value
	 * removes the key.
	 */
	public static void getMediaTagSuggession(String key, String searchText) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 280);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.searchPattern, searchText);


			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetId, 280, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
	}

	/**
	 * The requests with action codes 511, 512 and 515 are built the same way apart from the code
	 * itself.
	 */
	public static String getMonetizationDetails(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 512);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 512, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	public static String getMonetizationList(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 511);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 511, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	public static String getMonetizationStatus(String key) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.action, 515);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.packageId, packetId);

			addServiceUtidWithLiveAppCheck(jsonObj);
			SendData sendData = new SendData(packetId, 515, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.printStackTrace(key, e);
		}
		return "";
	}

	/**
	 * Failures are logged under logTag and nothing is returned.
	 */
	public static void getMyNewsPortal(int subsType, String period, int state, int type, String searchPattern) {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();

			jsonObj.put(ApiKeys.packageId, packetID);
			jsonObj.put(ApiKeys.action, 299);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("subscType", subsType);
			jsonObj.put(ApiKeys.searchPattern, period);
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("pType", type);
			jsonObj.put(ApiKeys.country, searchPattern);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetID, 299, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Returns "" with no log on failure.
	 */
	public static String getOccasionalEventCategoryList() {
		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 544);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 544, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * A categoryId of 0 leaves the category out. Page size is fixed at 10.
	 */
	public static String getOccasionalEventDataList(int categoryId, int state) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 545);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (categoryId != 0) {
				jsonObj.put("catId", categoryId);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", 10);

			SendData sendData = new SendData(packetId, 545, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * The direction is sent under the state key.
	 */
	public static String getPageWiseLiveStreamerList(int direction, int limit, long pageId) {

		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 2094);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("lmt", limit);
			jsonObj.put(ApiKeys.state, direction);
			jsonObj.put("pId", pageId);

			addServiceUtidWithLiveAppCheck(jsonObj);

			SendData sendData = new SendData(packetId, 2094, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
		return "";
	}

	/**
	 * divisionID is sent only when positive, but the district and subdistrict ids are always sent,
	 * even when 0. A null or empty pattern leaves the search field out.
	 */
	public static String getRingIdAgentFilteredList(String pattern, int state, int limit, int divisionID, int districtID, int subdistrictID) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 998);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (!TextUtils.isEmpty(pattern)) {
				jsonObj.put("schPm", pattern);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", limit);
			if (divisionID > 0)
				jsonObj.put("divistionId", divisionID);
			jsonObj.put("distId", districtID);
			jsonObj.put("subDistId", subdistrictID);

			SendData sendData = new SendData(packetId, 998, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Uses the same action code 998 as the filtered variant, only without the region fields.
	 */
	public static String getRingIdAgentList(String pattern, int state, int limit) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 998);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			if (!TextUtils.isEmpty(pattern)) {
				jsonObj.put("schPm", pattern);
			}
			jsonObj.put(ApiKeys.state, state);
			jsonObj.put("lmt", limit);

			SendData sendData = new SendData(packetId, 998, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * agenttype must not be null, otherwise "" is returned with no log.
	 */
	public static String getRingStoreAgentStatus(AgentType agenttype) {

		try {

			String packetId = SettingsState.getRandromPacketId();

			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.action, 509);
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put("agntTyp", agenttype.getValue());

			SendData sendData = new SendData(packetId, 509, 11, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

			return packetId;

		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Returns the packet id even when no order id could be added; "" comes only from a failure
	 * outside the inner parse.
	 */
	public static String getRingstoreOrderReferAvilibility(String pattern) {

		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 650);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			if (!TextUtils.isEmpty(pattern)) {

				// A pattern that is not a whole number fitting in a long, e.g. "12a", is dropped
				// silently. The request is still sent without an order id.
				try {
					jsonObj.put("ordrId", Long.parseLong(pattern));
				} catch (Exception e) {
				}
			}

			SendData sendData = new SendData(packetId, 650, 16, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetId;
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Returns "" with no log on failure.
	 */
	public static String getSpecialContactList() {
		try {

			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 30);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

			SendData sendData = new SendData(packetId, 30, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
			return packetId;
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Failures are logged under logTag and nothing is returned.
	 */
	public static void getVersionUpdate() {
		try {
			String packetID = SettingsState.getRandromPacketId();

			JSONObject object = new JSONObject();
			object.put(ApiKeys.action, 298);
			object.put(ApiKeys.packageId, packetID);
			object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			object.put(ApiKeys.device, 2);
			object.put("apt", 8);

			SendData sendData = new SendData(packetID, 298, 5, object);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Failures are logged under logTag and nothing is returned.
	 */
	public static void groupDetails(long groupKey) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.action, 52);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.groupKey, groupKey);

			SendData sendData = new SendData(packetId, 52, 5, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
		} catch (Exception e) {
			ShareHelper.printStackTrace(logTag, e);
		}
	}

	/**
	 * Failures are logged as the exception text only, with no stack trace.
	 */
	public static String languageSetupRequest(String language) {
		try {
			String packetId = SettingsState.getRandromPacketId();
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(ApiKeys.packageId, packetId);
			jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
			jsonObj.put(ApiKeys.action, 216);
			jsonObj.put("sn", 20);
			jsonObj.put("lngISO", language);
			SendData sendData = new SendData(packetId, 216, 4, jsonObj);
			CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
			return packetId;
		} catch (Exception e) {
			ShareHelper.errorLog(logTag, e.toString());
		}
		return "";
	}

	/**
	 * Throws JSONException to the caller and returns no packet id, unlike most requests here.
	 */
	public static void leaveGroupRequest(long groupKey) throws JSONException {

		String packetId = SettingsState.getRandromPacketId();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(ApiKeys.action, 53);
		jsonObj.put(ApiKeys.packageId, packetId);
		jsonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
		jsonObj.put(ApiKeys.groupKey, groupKey);

		SendData sendData = new SendData(packetId, 53, 4, jsonObj);
		CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
	}

}
