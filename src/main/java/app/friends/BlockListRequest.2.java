package app.friends;

import android.text.TextUtils;

import app.messages.SendData;
import actions.CommunicationProvider;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.NewPubSubActionTypeConstants;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.cashout2.PaymentRequest;
import com.lantazo.wallet.model.CashoutMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static builders for server requests. Each one draws a fresh packet id and puts the action, the
 * packet id and the current session id into a JSON payload. It then adds its own fields and passes
 * the payload to the shared communication provider. Methods that return a String give back the
 * packet id, or an empty string when an exception is caught, except where noted.
 */
public class BlockListRequest {
    /**
     * Log tag for the methods that don't take one from the caller.
     */
    static String logTag = "MakeServerRequest";

    /**
     * The argument is used only as the log tag on failure. Nothing from it goes into the packet.
     */
    public static void forMatchUpdateRegister(String sualertSetting) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 715);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 715, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(sualertSetting, e);
        }
    }

    /**
     * Any exception is logged and the request is dropped, including a null payment request or
     * method model. The caller gets no result either way.
     */
    public static void forSecurityCashOutRequest(PaymentRequest paymentRequest, int modifiedType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod method = paymentRequest.getPaymentMethodModel();
            object.put(NewPubSubActionTypeConstants.ACTION, 541);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.METHOD_ID, method.getId());
            object.put(NewPubSubActionTypeConstants.AMOUNT, method.getAmount());
            object.put(NewPubSubActionTypeConstants.MOBILE_NUMBER, method.getMobileNumber());
            object.put("type", modifiedType);
            // A null or empty dialling code falls back to +88.
            if (TextUtils.isEmpty(method.getCountryDiallingCode())) {
                object.put(NewPubSubActionTypeConstants.DIALING_CODE, "+88");
            } else {
                object.put(NewPubSubActionTypeConstants.DIALING_CODE, method.getCountryDiallingCode());
            }

            // Email is optional. When present it is trimmed before sending.
            if (!TextUtils.isEmpty(method.getEmail())) {
                object.put("el", method.getEmail().trim());
            }

            SendData sendData = new SendData(packetId, 541, 13, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * The caller picks the action code, which is used both in the payload and in SendData. Returns
     * the packet id, or an empty string if anything throws, including a null pivot.
     */
    public static String forServiceTypeFeed(int serviceType, int scrollType, FeedPivot pivot, int limit, long utid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, serviceType);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, scrollType);

            // The pivot id is sent only when the pivot has a nonzero timestamp. A zero timestamp
            // sends the request with no pivot.
            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }

            object.put("lmt", limit);

            // The owner id is added only when positive. Zero or negative ids are left out.
            if (utid > 0) {
                object.put("wOnrId", utid);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, serviceType, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }


    /**
     * The argument is used only as the log tag on failure. Returns the packet id, or an empty
     * string if anything throws.
     */
    public static String forSpecialRoom(String asGetFaveriteActivity) {
        try {
            String packetID = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 2071);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetID);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetID, 2071, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;
        } catch (Exception e) {
            ShareHelper.printStackTrace(asGetFaveriteActivity, e);
            return "";
        }
    }

    /**
     * Same payload as forServiceTypeFeed, with the action fixed at 701.
     */
    public static String forSportsFeed(int scrollType, FeedPivot pivot, int limit, long utid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 701);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, scrollType);

            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }
            object.put("lmt", limit);

            if (utid > 0) {
                object.put("wOnrId", utid);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 701, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * The packet id is drawn before the try block, so this method returns it whether or not
     * building or sending succeeds; most other builders return an empty string on failure.
     */
    public static String forTopPageListRequest(String string, int from, String keyword, int listSize, int pageType, String determiner) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 299);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            // from is sent as subscType and listSize as START. keyword and determiner are added
            // only when non-empty.
            object.put("subscType", from);
            if (!TextUtils.isEmpty(keyword)) {
                object.put(NewPubSubActionTypeConstants.SEARCH_PARAM, keyword);
            }

            object.put(NewPubSubActionTypeConstants.START, listSize);
            object.put("pType", pageType);

            if (!TextUtils.isEmpty(determiner)) {
                object.put("cntr", determiner);
            }
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 299, 5, object);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(string, e);
        }
        return packetId;
    }

    /**
     * Nothing is returned, and failures are only logged.
     */
    public static void forVoteToContestant(long userTableID) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 2048);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("utId", userTableID);
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 2048, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String generalSearchRequest(String keyword, int listSize, int from, int exceptUtId, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 34);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SEARCH_PARAM, keyword);
            object.put("sTyp", from);
            object.put(NewPubSubActionTypeConstants.START, listSize);
            object.put("sv", 1);

            // exceptUtId is sent under the lmt key, and only when positive.
            if (exceptUtId > 0) {
                object.put("lmt", exceptUtId);
            }

            addServiceUtidWithRoleCheck(object, utId);
            addServiceUtidWithLiveAppCheck(object);

            // The analytics event is logged before the send, so it is recorded even if sending
            // then throws.
            FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(listSize, 1, keyword);

            SendData sendData = new SendData(packetId, 34, 5, object);
            // Unlike the other builders here, this request goes through sendPacketWithoutResender.
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String getAllMediaFrom_all_Album(String packetKey, String feedPivot, int limit, long pUtId) {
        // Stays null only if drawing the packet id throws; once an id exists it is returned even
        // when the send fails.
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();

            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 265);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            if (!TextUtils.isEmpty(feedPivot)) {
                object.put("pvtUUID", feedPivot);
            }

            if (!TextUtils.isEmpty(feedPivot)) {
                object.put("albId", packetKey);
            }

            object.put("utId", pUtId);
            object.put("lmt", limit);

            SendData sendData = new SendData(packetId, 265, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return packetId;
    }

    /**
     * The pivot rule matches forServiceTypeFeed. The flag is sent as a JSON boolean under svd.
     */
    public static String getBusinessFeed(int scroll, FeedPivot pivot, int limit, boolean isFeedPrivacyOwnerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.ACTION, 306);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());

            if (pivot.getTimestamp() != 0) {
                object.put("pvtUUID", pivot.getPivotId());
            }

            object.put("lmt", limit);
            object.put("svd", isFeedPrivacyOwnerId);
            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 306, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Exceptions are swallowed without logging, and the caller sees only an empty string.
     */
    public static String getCancelAgentRequest(AgentType agentType) {
        try {
            String packageId = SettingsState.getRandromPacketId();

            JSONObject jObj = new JSONObject();
            jObj.put(NewPubSubActionTypeConstants.ACTION, 517);
            jObj.put(NewPubSubActionTypeConstants.PACKET_ID, packageId);
            jObj.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jObj.put("agntTyp", agentType.getValue());

            SendData sendData = new SendData(packageId, 517, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packageId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Exceptions are swallowed without logging, and the caller sees only an empty string.
     */
    public static String getCancelMemberOffer(int offType, int memberType) {
        try {
            String packageId = SettingsState.getRandromPacketId();

            JSONObject jObj = new JSONObject();
            jObj.put(NewPubSubActionTypeConstants.ACTION, 518);
            jObj.put(NewPubSubActionTypeConstants.PACKET_ID, packageId);
            jObj.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jObj.put(NewPubSubActionTypeConstants.MEMBER_TYPE, memberType);
            jObj.put(NewPubSubActionTypeConstants.OFFER_TYPE, offType);

            SendData sendData = new SendData(packageId, 518, 4, jObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packageId;
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Only JSONException is caught here, so any other exception from drawing the id or sending
     * reaches the caller. The first argument goes out as START and the second as lmt.
     */
    public static String getCashbackTransactionSummary(int limit, int str) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(NewPubSubActionTypeConstants.ACTION, 994);
            jsonObject.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            jsonObject.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            jsonObject.put(NewPubSubActionTypeConstants.START, limit);
            jsonObject.put("lmt", str);
            SendData sendData = new SendData(packetId, 994, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static String getCashoutCancelEdit(PaymentRequest paymentRequest, String id, int cancel) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 617);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.REQUEST_TYPE, cancel);
            object.put(NewPubSubActionTypeConstants.CASHOUT_ID, id);
            // Field values are attached only for request type 2 with a non-null payment request.
            // Any other type sends just the request type and cashout id.
            if (cancel == 2 && paymentRequest != null) {
                CashoutMethod method = paymentRequest.getPaymentMethodModel();
                object.put("paymentMethodId", method.getId());
                JSONArray Jarray = new JSONArray();
                // Adds one entry per input field, in list order. Each value is taken from the
                // method model according to the field's type.
                for (int i = 0; i < method.getFieldList().size(); i++) {
                    CashoutMethod.InputField inputField = method.getFieldList().get(i);
                    JSONObject fieldObj = new JSONObject();
                    fieldObj.put("fieldId", inputField.getId());
                    // A field whose type has no case here is still added, carrying only its
                    // fieldId.
                    switch (inputField.getType()) {
                        case NUMBER:
                            // The amount is sent in its string form, not as a JSON number.
                            fieldObj.put("value", "" + method.getAmount());
                            break;
                        case MOBILE:
                            fieldObj.put("value", method.getMobileNumber());
                            break;
                        case MAIL:
                            fieldObj.put("value", method.getEmail());
                            break;
                        case STRING:
                            fieldObj.put("value", method.getExtraField());
                            break;
                    }
                    Jarray.put(fieldObj);
                }
                object.put("fields", Jarray);
            }

            addServiceUtidWithLiveAppCheck(object);

            SendData sendData = new SendData(packetId, 617, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        // Any failure, including a null method model, is swallowed without logging and yields an
        // empty string.
        return "";
    }

    /**
     * limit goes out as lmt, lastModifiedTime under SCROLL_TYPE and getType under START.
     */
    public static String getCashoutList(int limit, int lastModifiedTime, int getType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 618);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("lmt", limit);
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, lastModifiedTime);
            object.put(NewPubSubActionTypeConstants.START, getType);

            SendData sendData = new SendData(packetId, 618, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds the same 604 packet as getComWoJobAvailability.
     */
    public static String getComWoAdVisibilityCheck(int comWoTyp, long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 604);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 604, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getComWoDoJob(int comWoTyp, long utId, int appId, String key) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 605);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);
            // secKey is sent only when a non-empty key is given.
            if (!TextUtils.isEmpty(key)) {
                object.put("secKey", key);
            }

            SendData sendData = new SendData(packetId, 605, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds the same 604 packet as getComWoAdVisibilityCheck.
     */
    public static String getComWoJobAvailability(int comWoTyp, long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 604);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            object.put(NewPubSubActionTypeConstants.APP_ID, appId);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 604, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getComWoMembershipCancel(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 621);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            // appId is sent under the comWoTyp key, as in the other community requests that take
            // an appId.
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 621, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getComWoReferAdd(long utId, int appId, String nickName, int typeOfInvestment, long refUtId, int refAppId, String id) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 603);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put(NewPubSubActionTypeConstants.NAME, nickName);
            object.put(NewPubSubActionTypeConstants.REFER_TYPE, typeOfInvestment);
            // Type 4 carries the referrer as a numeric string. If it does not parse as a long, the
            // field is left out and the request is still sent.
            if (typeOfInvestment == 4 && !TextUtils.isEmpty(id)) {
                try {
                    object.put(NewPubSubActionTypeConstants.REF_USER_TABLE_ID, Long.parseLong(id));
                } catch (Exception e) {

                }
            }
            // Only type 0 sends the member's own table id and the app id under comWoTyp.
            if (typeOfInvestment == 0) {
                object.put("comWoTyp", appId);
                object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);
            }

            // The referrer's table id and app id go out together for type 3, and for type 2 only
            // when refAppId is positive. Other types send just the name and refer type, plus the
            // parsed id for type 4.
            if ((refAppId > 0 && typeOfInvestment == 2) || typeOfInvestment == 3) {
                object.put(NewPubSubActionTypeConstants.REF_USER_TABLE_ID, refUtId);
                object.put(NewPubSubActionTypeConstants.REF_APP_ID, refAppId);
            }

            SendData sendData = new SendData(packetId, 603, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCommunitWorktList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 610);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 610, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Paging fields match getCashoutList: limit as lmt, lastModifiedTime under SCROLL_TYPE,
     * getType under START.
     */
    public static String getCommunityCashoutSummery(int comWoTyp, int limit, int lastModifiedTime, int getType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 608);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("lmt", limit);
            object.put(NewPubSubActionTypeConstants.SCROLL_TYPE, lastModifiedTime);
            object.put(NewPubSubActionTypeConstants.START, getType);
            object.put("comWoTyp", comWoTyp);

            SendData sendData = new SendData(packetId, 608, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCommunityMemberBenefitList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 609);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 609, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCommunityMemberTypeDetails(int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 601);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);

            SendData sendData = new SendData(packetId, 601, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCommunityMemberTypeList(int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 600);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);

            SendData sendData = new SendData(packetId, 600, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getCommunityMemberUpdateTypeList(long utId, int appId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(NewPubSubActionTypeConstants.ACTION, 606);
            object.put(NewPubSubActionTypeConstants.PACKET_ID, packetId);
            object.put(NewPubSubActionTypeConstants.SESSION_ID, ServerUrls.getSessionId());
            object.put("comWoTyp", appId);
            object.put(NewPubSubActionTypeConstants.USER_TABLE_ID, utId);

            SendData sendData = new SendData(packetId, 606, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

}
