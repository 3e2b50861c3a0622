package app.core.network.friends;

import android.app.Activity;
import android.text.TextUtils;
import app.messages.SendData;
import actions.CommunicationProvider;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.ring.DebugLog;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.AuthResponseParser;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds JSON request packets and hands them to CommunicationProvider. Every packet carries an
 * action code and a fresh packet id, and all but the profile-details packet carry the session id.
 * The same id goes into both the JSON body and the SendData wrapper, so the two must always come
 * from one getRandromPacketId call.
 */
public class BlockListRequest {

    /**
     * Used by methods that take no logTag of their own. Methods with a logTag parameter shadow
     * this field, so their failures are logged under the caller's tag.
     */
    static String logTag = "MakeServerRequest";

    /**
     * Returns the packet id so the caller can match the response. An empty string means building
     * or sending threw; the exception is logged and not rethrown.
     */
    public static String makePageDefault(long ownerId, long pageId) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 289);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobjToSend.put("ownerId", ownerId);
            jobjToSend.put("pId", pageId);

            SendData sendData = new SendData(sendPacketId, 289, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String mainViralVideos(String logTag, String vdoPrivacy) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 57);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            // TextUtils.isEmpty is true for null as well as "", so either value leaves pvt out.
            if (!TextUtils.isEmpty(vdoPrivacy))
                jobjToSend.put("pvt", vdoPrivacy);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 57, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String searchViralVideos(String logTag, String pvt, int orderBy, String keyword) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();

            jobjToSend.put(JsonKeys.action, 58);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());


            if (!TextUtils.isEmpty(pvt))
                jobjToSend.put("pvt", pvt);

            // orderBy is always sent, including 0, while pvt and schPm are dropped when empty.
            jobjToSend.put("orderBy", orderBy);

            if (!TextUtils.isEmpty(keyword))
                jobjToSend.put("schPm", keyword);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 58, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String searchPageViralVideos(String logTag, long pageId, String pvt) {

        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 60);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            // A pageId of 0 or less omits wOnrId instead of sending a non-positive owner id.
            if (pageId > 0)
                jobjToSend.put("wOnrId", pageId);

            if (!TextUtils.isEmpty(pvt))
                jobjToSend.put("pvt", pvt);

            addServiceUtidWithLiveAppCheck(jobjToSend);
            SendData sendData = new SendData(sendPacketId, 60, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void sendAccountDeactivateWarningRequest() {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 321);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jobjToSend.put(JsonKeys.packageId, trackingId);

            SendData sendData = new SendData(trackingId, 321, 5, jobjToSend);
            // Sent with sendPacketWithoutResender, unlike most requests here, which use
            // sendPacketWithProperCheck. No id is returned.
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    public static void sendAccountDeactivateRequest(int deactivateId, int subBrand) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 316);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put("rsnid", deactivateId);

            SendData sendData = new SendData(packetId, 316, 4, jsonObject);
            // Like the warning request, this uses sendPacketWithoutResender and returns nothing.
            // rsnid carries deactivateId, and subBrand is not put in the packet.
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);

        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    /**
     * A null newsIds array throws and is logged. An empty array still sends the request with an
     * empty feedIdList.
     */
    public static void savedNewsPortal(String[] newsIds, int option, int wallOwnerType) {

        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 300);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            JSONArray feedIdList = new JSONArray();
            // Indexed puts keep the ids in array order; for example ids {"a","b"} become
            // ["a","b"].
            for (int i = 0; i < newsIds.length; i++)
                feedIdList.put(i, newsIds[i]);

            jsonObject.put("feedIdList", feedIdList);
            jsonObject.put("optn", option);
            jsonObject.put("wOnrT", wallOwnerType);

            addServiceUtidWithLiveAppCheck(jsonObject);

            SendData sendPacketPair = new SendData(packetId, 300, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendPacketPair);
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    /**
     * The FeedPivot parameter shadows its type name. A null pivot throws and the method returns
     * "".
     */
    public static String savedFeedRequest(int scale, FeedPivot FeedPivot, int pageSize, int walletType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 309);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.scale, scale);

            // A timestamp of 0 omits pvtTm, so the request carries no pivot time.
            if (FeedPivot.getTimestamp() != 0)
                jsonObject.put("pvtTm", FeedPivot.getTimestamp());

            jsonObject.put("lmt", pageSize);

            // A walletType of 0 or less leaves wOnrT out.
            if (walletType > 0)
                jsonObject.put("wOnrT", walletType);

            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(packetId, 309, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static void newsPortalSearchRequest(String text, int scrollDirection, int channelId) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 34);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.schedulePeriod, text);
            jsonObject.put("pType", channelId);
            jsonObject.put(JsonKeys.state, scrollDirection);

            addServiceUtidWithLiveAppCheck(jsonObject);

            // The analytics event is recorded before the send. It is still logged if the send then
            // throws. The tracking id is not returned, so no response can be matched to this call.
            FirebaseAnalyticsHelper.getInstance().sendSearchRequestEvent(scrollDirection, 0, text);

            SendData sendData = new SendData(trackingId, 34, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithoutResender(sendData);
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    public static String newsPortalShortDetailsRequest(long userId, int ptype, long pageId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 204);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("utId", userId);
            jsonObject.put("pType", ptype);

            // Both service helpers run on the same object after the fixed fields, so any key they
            // add can overwrite utId or pType if the names collide.
            addServiceUtidWithLiveAppCheck(jsonObject);
            addServiceUtidWithRoleCheck(jsonObject, pageId);
            SendData sendData = new SendData(packetId, 204, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String newsPortalFeedRequest(int scale, FeedPivot FeedPivot, int pageSize, boolean isFollowingFeed) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.action, 295);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.scale, scale);

            if (FeedPivot.getTimestamp() != 0)
                jsonObject.put("pvtUUID", FeedPivot.getPivotId());
            jsonObject.put("lmt", pageSize);
            // The isffeed key is only ever sent as true. Passing false omits the key rather than
            // sending false.
            if (isFollowingFeed) {
                jsonObject.put("isffeed", isFollowingFeed);
            }
            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(packetId, 295, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * The caller supplies the action code, which is used both in the body and in SendData.
     */
    public static String moreFeatureRequest(String logTag, int action) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, action);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            SendData sendData = new SendData(sendPacketId, action, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String moreFeatureRequestWithSubCat(String logTag, int action, long typeParam, long pageId) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, action);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            // Each optional field is sent only when positive. With typeParam 0 and pageId 0 the
            // packet equals the one built by moreFeatureRequest for the same action.
            if (typeParam > 0) {
                jobjToSend.put("type", typeParam);
            }
            if (pageId > 0) {
                jobjToSend.put("pId", pageId);
            }
            SendData sendData = new SendData(sendPacketId, action, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    public static String sendAddDeleteVolunteerOfDonationPageRequest(long dnPgId, boolean isVolunteer) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            // One action code covers both adding and deleting. isVlntr carries which of the two is
            // meant.
            jsonObject.put(JsonKeys.action, 2074);
            jsonObject.put(JsonKeys.packageId, sendPacketId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("dnPgId", dnPgId);
            jsonObject.put("isVlntr", isVolunteer);
            addServiceUtidWithLiveAppCheck(jsonObject);
            SendData sendData = new SendData(sendPacketId, 2074,
                    4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * No try block: JSONException from building the packet reaches the caller. Exactly one member
     * is removed per packet, wrapped in a one-element array under groupMembers.
     */
    public static void remove_member(long friendUtId, long groupId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject pakObj = new JSONObject();
        pakObj.put(JsonKeys.action, 154);
        pakObj.put(JsonKeys.packageId, packetId);
        pakObj.put(JsonKeys.sessionId, ServerUrls.getSessionId());
        pakObj.put(JsonKeys.groupKey, groupId);

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("utId", friendUtId);
        jsonArray.put(jsonObject);

        pakObj.put(JsonKeys.groupMembers, jsonArray);

        SendData sendPacketPair = new SendData(packetId, 154, 4, pakObj);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendPacketPair);

    }

    /**
     * With a null utId, put resolves to the Object overload and removes the key, so the packet
     * goes out without utId.
     */
    public static void removeSuggestionFriendRequest(String logTag, Long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 33);
            jobjToSend.put("utId", utId);
            jobjToSend.put(JsonKeys.packageId, packetId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 33, 5, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    /**
     * Returns the tracking id, or "" if building or sending threw.
     */
    public static String sendACTION_UPDATE_TOGGLE_SETTINGS(String logTag, int sn, int sv) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 216);
            jsonObject.put("sn", sn);
            jsonObject.put("sv", sv);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(trackingId, 216, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return trackingId;
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
            return "";
        }
    }

    /**
     * Same sn and sv fields as the general toggle, plus the target utId, under action 82. Returns
     * nothing, so responses cannot be matched by id.
     */
    public static void sendACTION_UPDATE_TOGGLE_SETTINGS_CONTACTS(String logTag, int sn, int sv, long sUTID) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 82);
            jsonObject.put("sn", sn);
            jsonObject.put("sv", sv);
            jsonObject.put("utId", sUTID);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(trackingId, 82, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    /**
     * A null agntTyp throws inside the try. All failures return "" without a log entry.
     */
    public static String myAgentListRequest(AgentType agntTyp) {
        try {
            String sendPacketId = SettingsState.getRandromPacketId();
            JSONObject jobjToSend = new JSONObject();
            jobjToSend.put(JsonKeys.action, 1032);
            jobjToSend.put(JsonKeys.packageId, sendPacketId);
            jobjToSend.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            // The enum's getValue() result is sent, not its name or ordinal.
            jobjToSend.put("agntTyp", agntTyp.getValue());

            SendData sendData = new SendData(sendPacketId, 1032, 11, jobjToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return sendPacketId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Only JSONException is caught. Any other runtime exception from the id generator, session
     * lookup or send propagates to the caller. On a caught failure the method returns "", never
     * the null packetId.
     */
    public static String sendACTION_VERIFY_MY_WALLET(String code, int statusBrand) {
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 315);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            // A null or empty code omits vc entirely, so the same action is sent without a
            // verification code.
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 315, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            DebugLog.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Same shape and catch rule as sendACTION_VERIFY_MY_WALLET, plus dialing code and number. Only
     * JSONException is caught.
     */
    public static String sendAddSecondaryPhoneRequest(String dialingCode, String phoneNumber, String code, int statusBrand) {
        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 318);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.mobileDeviceCode, dialingCode);
            jsonObject.put(JsonKeys.mobile, phoneNumber);
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 318, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            DebugLog.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Same catch rule: only JSONException is caught and turned into "".
     */
    public static String sendACTION_VERIFY_MY_NUMBER(String dialingCode, String phoneNumber, String code, int statusBrand) {

        String packetId = null;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 212);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.mobileDeviceCode, dialingCode);
            jsonObject.put(JsonKeys.mobile, phoneNumber);
            if (!TextUtils.isEmpty(code))
                jsonObject.put("vc", code);
            jsonObject.put("sb", statusBrand);
            jsonObject.put("apt", 8);
            SendData sendData = new SendData(packetId, 212, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            DebugLog.printStackTrace(logTag, e);
        }
        return "";
    }

    /**
     * Sent through the session-less path, so no session id is put in the body. Contact fields
     * depend on statusCode, and any value other than 2 to 5 adds none of them.
     */
    public static void sendADD_PROFILE_DETAILS(String logTag, Activity activity, AuthResponseParser.AuthDetails authDetails) {
        try {
            String trackingId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 126);
            jsonObject.put(JsonKeys.packageId, trackingId);
            jsonObject.put(JsonKeys.uniqueUserId, authDetails.ringId);
            jsonObject.put("nm", authDetails.userName);
            jsonObject.put(JsonKeys.device, 2);
            jsonObject.put("did", SettingsState.GET_DEVICEID(activity));
            jsonObject.put("pkg", activity.getPackageName());
            jsonObject.put("otr", AppUtils.getOthersJsonString(activity));
            jsonObject.put(JsonKeys.version, "256");
            jsonObject.put("as", WalletUtils.getApkSource());
            if (authDetails.email != null && authDetails.email.length() > 0)
                jsonObject.put(JsonKeys.userPassword, authDetails.email);

            // 2: mobile, 3: e-mail, 4: Facebook, 5: Twitter sign-up
            if (authDetails.statusCode == 2) {
                // An empty or null mobile number skips the whole branch, including ispc and the
                // verified-token fields.
                if (authDetails.mobileNumber != null && authDetails.mobileNumber.length() > 0) {
                    jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                    jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                    jsonObject.put("ispc", 0);
                    // The token pair is added only when verifiedMark is 1 and both token and
                    // countryCode are non-empty. Otherwise idgt is absent rather than 0.
                    if (authDetails.verifiedMark == 1 && !TextUtils.isEmpty(authDetails.token) && !TextUtils.isEmpty(authDetails.countryCode)) {
                        jsonObject.put("idgt", 1);
                        jsonObject.put("authToken", authDetails.token);
                        jsonObject.put("authUid", authDetails.countryCode);
                    }
                }
            } else if (authDetails.statusCode == 3) {
                if (authDetails.profileImage != null && authDetails.profileImage.length() > 0) {
                    jsonObject.put("el", authDetails.profileImage);
                    jsonObject.put("isepc", authDetails.isEnabled ? 1 : 0);
                }
                // Unlike the mobile branch, these are put without a check. Android's
                // JSONObject.put with a null value removes the key, so a null mobile number leaves
                // the key out instead of sending null.
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            } else if (authDetails.statusCode == 4) {
                jsonObject.put("fb", authDetails.countryCode);
                jsonObject.put("it", authDetails.token);
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            } else if (authDetails.statusCode == 5) {
                jsonObject.put("twtr", authDetails.countryCode);
                jsonObject.put("it", authDetails.token);
                jsonObject.put(JsonKeys.mobile, authDetails.mobileNumber);
                jsonObject.put(JsonKeys.mobileDeviceCode, authDetails.dialingCode);
                jsonObject.put("ispc", 0);
            }
            if (!TextUtils.isEmpty(authDetails.fullName)) {
                jsonObject.put("isoCd", authDetails.fullName);
            }

            // There is no return value and no tracking id given back, so the caller cannot match a
            // response by id.
            SendData sendData = new SendData(trackingId, 126, 3, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(sendData);

        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

    /**
     * JSONException is thrown to the caller instead of being caught. The role check runs before
     * the live-app check here, the reverse of other methods. If both write the same key, the later
     * put wins.
     */
    public static void sendAddOrUdateWorkEducationSkillRequest(int action, String key, JSONObject data, long pageId)
            throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(JsonKeys.action, action);
        jsonObject.put(key, data);
        jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
        jsonObject.put(JsonKeys.packageId, packetId);
        addServiceUtidWithRoleCheck(jsonObject, pageId);
        addServiceUtidWithLiveAppCheck(jsonObject);
        SendData sendData = new SendData(packetId, action, 4, jsonObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    /**
     * A null albumDTO throws and is logged. No packet id is returned to the caller.
     */
    public static void sendAlbumItemListRequest(String logTag, AlbumDTO albumDTO, String pivotUUID, int pageSize, long pageId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(JsonKeys.action, 261);
            jsonObject.put(JsonKeys.packageId, packetId);
            jsonObject.put(JsonKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("mdaT", albumDTO.getAlbumContentType());
            // A null or empty pivotUUID omits the key, so the request carries no pivot.
            if (!TextUtils.isEmpty(pivotUUID)) {
                jsonObject.put("pvtUUID", pivotUUID);
            }
            jsonObject.put("albId", albumDTO.getAlbId());
            jsonObject.put(JsonKeys.albumName, albumDTO.getAlbn());
            jsonObject.put("utId", albumDTO.getAlbumOwnerId());
            jsonObject.put("lmt", pageSize);
            addServiceUtidWithLiveAppCheck(jsonObject);
            addServiceUtidWithRoleCheck(jsonObject, pageId);
            SendData sendData = new SendData(packetId, 261, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            DebugLog.printStackTrace(logTag, e);
        }
    }

}
