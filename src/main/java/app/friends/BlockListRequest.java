package app.friends;

import android.text.TextUtils;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.group.GroupMember;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.cashout2.PaymentRequest;
import com.lantazo.wallet.model.CashoutMethod;

import actions.CommunicationProvider;
import app.messages.SendData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends server request packets for friends, groups, cash-out and related features.
public class BlockListRequest {
    /**
     * Used as the log tag by methods that take no caller-supplied source name.
     */
    static String logTag = "MakeServerRequest";

    /**
     * Delegates to the three-argument form with 0 as the last argument.
     */
    public static void FOLLOW_UNFOLLOW_CELEBRITY(boolean isFollow, long serviceUtId) {
        FOLLOW_UNFOLLOW_CELEBRITY(isFollow, serviceUtId, 0);
    }

    public static void SendRequestForMoodList(String from, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 273);
            object.put("ut", utId);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // The second SendData argument repeats the action code put into the JSON above. Change
            // both together, or the packet is tracked under a different action than it carries.
            SendData sendData = new SendData(packetId, 273, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    /**
     * Each byte is added as its own JSON number, and Java bytes are signed, so values above 127 go
     * out negative: a byte 0xFF is sent as -1 and 0x80 as -128. An empty array sends "utIDs": [],
     * and a null array fails inside the try, so it is logged and nothing is sent.
     */
    private static void sendUserTableIds(String from, byte[] friendsData) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 23);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // The flag is read from preferences on every call and defaults to false when it was
            // never stored.
            object.put("uo", PrefsManager.getBoolean("pref_uo", false));
            JSONArray utIDs = new JSONArray();
            for (byte b : friendsData) {
                utIDs.put(b);
            }
            object.put("utIDs", utIDs);
            SendData sendData = new SendData(packetId, 23, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    public static void acceptFriend(String from, long id) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put("utId", id);
            object.put(ApiKeys.action, 129);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 129, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
        }
    }

    public static String addRingAgentReferrer(String referrer, AgentType agentType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 516);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.referrerId, referrer);
            object.put("agntTyp", agentType.getValue());
            SendData sendData = new SendData(packetId, 516, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    public static String addRingStoreAgent(String name, String phone, String phoneCountryCode,
                                           int divisionId, int upazilaId, String address) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 508);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("nm", name);
            object.put("mblDc", phoneCountryCode);
            object.put("mbl", phone);
            object.put("distId", divisionId);
            object.put("subDistId", upazilaId);
            object.put("area", address);
            // The agent type is fixed here, whatever the caller's context. The NRB variant below
            // sends the same action with a zone instead of a sub-district.
            object.put("agntTyp", AgentType.COUNTRYWIDE.getValue());
            SendData sendData = new SendData(packetId, 508, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    public static String addRingStoreNRBAgent(String name, String phone, String phoneCountryCode,
                                              String zoneId, int divisionId, String address) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 508);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("nm", name);
            object.put("mblDc", phoneCountryCode);
            object.put("mbl", phone);
            object.put("distId", divisionId);
            // The zone id travels under the country ISO key, and there is no subDistId in this
            // variant.
            object.put(ApiKeys.countryIso, zoneId);
            object.put("area", address);
            object.put("agntTyp", AgentType.NRB.getValue());
            SendData sendData = new SendData(packetId, 508, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            return "";
        }
        return packetId;
    }

    public static String addSecondaryEmail(String email, String otp) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 317);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);
            object.put("el", email);
            // The verification code is included only when non-empty. A null or empty otp sends
            // just the address, and a present otp sends both.
            if (!TextUtils.isEmpty(otp)) object.put("evc", otp);
            SendData sendData = new SendData(packetId, 317, 4, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    /**
     * Adds svcutId for any nonzero id, negatives included; only 0 means "no service account". This
     * is looser than addServiceUtidWithRoleCheck.
     */
    public static void addServiceUtidWithLiveAppCheck(JSONObject object, long svcutid) throws JSONException {
        if (svcutid != 0) {
            object.put("svcutId", svcutid);
        }
    }

    /**
     * Adds svcutId only for a positive id that is not the signed-in user's own table id. Zero,
     * negatives and the user's own id are left out, so the request falls back to the user's own
     * context.
     */
    public static void addServiceUtidWithRoleCheck(JSONObject object, long svcutid) throws JSONException {
        if (svcutid > 0 && svcutid != UserHelper.getInstance(App.getContext()).getUserTableId()) {
            object.put("svcutId", svcutid);
        }
    }


    /**
     * JSONException is not caught here, unlike most methods in this class. The caller must handle
     * it, and nothing is sent when it is thrown.
     */
    public static void addToGroupmember(long groupKey, long groupMemberTableId) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject object = new JSONObject();
        object.put(ApiKeys.action, 156);
        object.put(ApiKeys.packageId, packetId);
        object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        object.put(ApiKeys.groupKey, groupKey);
        JSONArray groupMemberList = new JSONArray();
        // The array is attached before it is filled. org.json keeps the reference, so the member
        // added below still appears in the sent object.
        object.put(ApiKeys.groupMembers, groupMemberList);
        JSONObject groupMember = new JSONObject();
        // accumulate on a fresh object behaves like put because the keys are not yet present. A
        // new member is always added as a non-admin.
        groupMember.accumulate("utId", groupMemberTableId);
        groupMember.accumulate(ApiKeys.admin, false);
        groupMemberList.put(groupMember);
        SendData sendData = new SendData(packetId, 156, 4, object);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

    }

    /**
     * Returns the packet id so the caller can match the reply. It returns "" when building or
     * sending fails after the error is logged.
     */
    public static String buyMonetizationPackage(String from, int monetizationType, int memberType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 513);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.offerType, monetizationType);
            object.put(ApiKeys.memberTypeCode, memberType);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 513, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;
    }

    public static void changeAdminRequest(GroupMember member, long groupKey) throws JSONException {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject object = new JSONObject();
        object.put(ApiKeys.action, 158);
        object.put(ApiKeys.packageId, packetId);
        object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        object.put(ApiKeys.groupKey, groupKey);
        JSONArray groupMemberList = new JSONArray();
        JSONObject groupMemberObject = new JSONObject();
        groupMemberObject.put("utId", member.getUserTableId());
        // Sends the opposite of the member's current admin flag. An admin is demoted and a
        // non-admin is promoted, so the local flag must reflect the current state before calling.
        if (member.getAdmin()) {
            groupMemberObject.put(ApiKeys.admin, false);
        } else {
            groupMemberObject.put(ApiKeys.admin, true);
        }
        groupMemberList.put(groupMemberObject);
        object.put(ApiKeys.groupMembers, groupMemberList);
        SendData sendData = new SendData(packetId, 158, 4, object);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

    }

    /**
     * The channel name and cover type go inside a nested pDTO object, not at the top level of the
     * request.
     */
    public static String createChannelRequest(String from, String name, int coverId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 311);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.fileName, name);
            jobj.put("type", coverId);
            jsonObject.put("pDTO", jobj);

            SendData sendData = new SendData(packetId, 311, 4, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;

    }

    /**
     * JSONException propagates to the caller, and the group key is sent as given without any
     * check.
     */
    public static void deleteGroupRequest(long groupKey) throws JSONException {
        String packetid = SettingsState.getRandromPacketId();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ApiKeys.action, 152);
        jsonObject.put(ApiKeys.packageId, packetid);
        jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
        jsonObject.put(ApiKeys.groupKey, groupKey);
        SendData sendData = new SendData(packetid, 152, 4, jsonObject);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    public static void deletePicture(String pictureId, String albumId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 246);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // A single picture id is wrapped in a one-element array because the request carries a
            // list of image ids.
            JSONArray imageId = new JSONArray();
            imageId.put(pictureId);
            jSonObj.put("imgIds", imageId);
            jSonObj.put("albId", albumId);
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 246, 4, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String directIDMappingRequest(String from) {

        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 48);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData sndPacket = new SendData(packetId, 48, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }
        return packetId;
    }

    public static void editHistoryList(String nfId, long pvtid, long svcUtid, int lmt) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 1016);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.newsFeedId, nfId);
            jSonObj.put(ApiKeys.scale, 2);
            jSonObj.put("pvtid", pvtid);
            // lmt is sent only when positive, so 0 or a negative value lets the server use its own
            // default.
            if (lmt > 0) {
                jSonObj.put("lmt", lmt);
            }
            // JSONObject.put replaces an existing key. So when svcUtid passes the role check on
            // the next line, its svcutId overrides any value the preceding call set. Keep this
            // order if both calls stay.
            addServiceUtidWithLiveAppCheck(jSonObj);
            addServiceUtidWithRoleCheck(jSonObj, svcUtid);
            SendData sndPacket = new SendData(packetId, 1016, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void forAlbumImageList(long friendUtId, String albumId, int lmt,
                                         String pvtUUID, long svcUtld) {
        try {
            // A null or empty album id returns before any packet id is drawn, so no request is
            // sent.
            if (TextUtils.isEmpty(albumId)) {
                return;
            }
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.action, 97);
            // futId is left out when the id is the user's own or one of the user's pages. The
            // server then lists that album for the user's own context.
            if ((!UserHelper.getInstance(App.getContext()).isMySelfOrPage(friendUtId))) {
                jSonObj.put("futId", friendUtId);
            }
            jSonObj.put("albId", albumId);
            jSonObj.put("lmt", lmt);
            jSonObj.put("pvtUUID", pvtUUID);
            addServiceUtidWithRoleCheck(jSonObj, svcUtld);
            SendData sndPacket = new SendData(packetId, 97, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    public static void forBeautyContestants(int contestId, String contestCode
            , int lmt, int contState) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 2073);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jSonObj.put("st", contState);
            jSonObj.put("lmt", lmt);
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 2073, 11, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String forCashOutMethods(int service) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 1097);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("type", service);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 1097, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
            return "";
        }
        return packetId;
    }

    /**
     * Sends the cash-out request without returning its packet id. Failures are logged only, so the
     * caller gets no signal either way.
     */
    public static void forCashOutRequest(PaymentRequest request, int service) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod methodModel = request.getPaymentMethodModel();
            object.put(ApiKeys.action, 1098);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("paymentMethodId", methodModel.getId());
            object.put("type", service);
            JSONArray fieldsArray = new JSONArray();
            // An empty field list still sends "fields": []. A null request or method model throws
            // inside the try, so it is logged and nothing is sent.
            for (int i = 0; i < methodModel.getFieldList().size(); i++) {
                CashoutMethod.InputField field = methodModel.getFieldList().get(i);
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("fieldId", field.getId());
                // The value is picked by the field's type, not its id. Two fields of the same type
                // get the same value, and a type outside these four is sent with fieldId and no
                // value.
                switch (field.getType()) {
                    case MOBILE:
                        fieldObject.put("value", methodModel.getMobileNumber());
                        break;
                    case NUMBER:
                        // The amount is sent as a string, not a JSON number. For example, an
                        // amount of 50 goes out as "50".
                        fieldObject.put("value", "" + methodModel.getAmount());
                        break;
                    case MAIL:
                        fieldObject.put("value", methodModel.getEmail());
                        break;
                    case STRING:
                        fieldObject.put("value", methodModel.getExtraField());
                        break;
                }
                fieldsArray.put(fieldObject);
            }
            object.put("fields", fieldsArray);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 1098, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String forCelebrityList(String from, int type, int lmt, int reqts, long pivot, int upStart, long celebrityUtId, String country, int opType) {
        // The packet id is drawn before the try, so it is returned even when building the JSON
        // fails and nothing is sent. Callers cannot use an empty return to detect failure here,
        // unlike the sibling methods.
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 286);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put(ApiKeys.packageId, packetId);

            // catId is sent only for a positive category. cntr is sent only for a non-empty
            // country, so null and "" both mean no country filter.
            if (reqts > 0) {
                object.put("catId", reqts);
            }

            object.put("clt", type);

            if (!TextUtils.isEmpty(country)) {
                object.put("cntr", country);
            }

            object.put("lmt", upStart);
            object.put(ApiKeys.state, opType);

            addServiceUtidWithLiveAppCheck(object);
            addServiceUtidWithRoleCheck(object, celebrityUtId);

            SendData sendData = new SendData(packetId, 286, 5, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(from, e);
        }
        return packetId;
    }

    /**
     * Shares its field-building rules with forCashOutRequest. It differs only in the action code,
     * the SendData type and the optional agent fields.
     */
    public static void forCommunityWalletCashOutRequest(PaymentRequest request, int service) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            CashoutMethod methodModel = request.getPaymentMethodModel();
            object.put(ApiKeys.action, 607);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            object.put("paymentMethodId", methodModel.getId());
            object.put("type", service);

            // agentId is sent only for payment method 14 with a selected agent above 0. subPmntMtd
            // is sent only when agentId was sent and a sub-method above 0 is chosen, so a
            // sub-method without an agent never goes out.
            if (methodModel.getId() == 14) {
                if (methodModel.getSelectedAgentId() > 0) {
                    object.put("agentId", methodModel.getSelectedAgentId());

                    if (methodModel.getAgentSelectedMethodId() > 0) {
                        object.put("subPmntMtd", methodModel.getAgentSelectedMethodId());
                    }
                }
            }

            JSONArray fieldsArray = new JSONArray();
            for (int i = 0; i < methodModel.getFieldList().size(); i++) {
                CashoutMethod.InputField field = methodModel.getFieldList().get(i);
                JSONObject fieldObject = new JSONObject();
                fieldObject.put("fieldId", field.getId());
                switch (field.getType()) {
                    case MOBILE:
                        fieldObject.put("value", methodModel.getMobileNumber());
                        break;
                    case NUMBER:
                        fieldObject.put("value", "" + methodModel.getAmount());
                        break;
                    case MAIL:
                        fieldObject.put("value", methodModel.getEmail());
                        break;
                    case STRING:
                        fieldObject.put("value", methodModel.getExtraField());
                        break;
                }
                fieldsArray.put(fieldObject);
            }
            object.put("fields", fieldsArray);
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 607, 16, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void forContestantLiveAndScheduleList(int sc_index, String location
            , int lmt) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 2072);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 2072, 11, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static void forFloatingHeaderMenu() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSonObj = new JSONObject();
            jSonObj.put(ApiKeys.action, 46);
            jSonObj.put(ApiKeys.packageId, packetId);
            jSonObj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            addServiceUtidWithLiveAppCheck(jSonObj);
            SendData sndPacket = new SendData(packetId, 46, 5, jSonObj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sndPacket);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    public static String forMatchList(String from, int state) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, 702);
            object.put(ApiKeys.packageId, packetId);
            object.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // stts is sent only for a positive state, so 0 requests matches without a status
            // filter.
            if (state > 0) {
                object.put("stts", state);
            }
            addServiceUtidWithLiveAppCheck(object);
            SendData sendData = new SendData(packetId, 702, 11, object);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(from, e);
            return "";
        }

        return packetId;
    }

}
