/*
 * Sends cash-out requests through RequestSender and turns the server's packet replies into
 * CashOutCallback calls. The constructor registers this object with PacketQueueProcessor for the
 * given action ids, and dispose removes it using the same array, so the gateway listens from
 * construction until it is disposed. Replies arrive in onReceivedMessage, which switches on the
 * packet action. Payment replies go straight to the callback, but method-list replies are accepted
 * only if requestForMethods recorded their client packet id. Failures are mapped to
 * WalletException by buildResult, and any exception while a packet is handled is logged, with no
 * callback made.
 */
package com.lantazo.wallet.cashout2;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.CashoutMethod;

import app.friends.RequestSender;
import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCashOutGateway extends CashOutGateway implements PacketListener {

    /**
     * Keys are the client packet ids returned by RequestSender. When a method-list reply arrives,
     * only the presence of its key is checked.
     */
    private HashMap<String, Integer> pendingRequests = new HashMap<>();
    private int[] actionIds;

    public ServerCashOutGateway(int[] actionTypes) {
        this.actionIds = actionTypes;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {

    }

    @Override
    public void requestForMethods(int walletType) {
        // Recording the id lets onReceivedMessage ignore method-list replies that belong to other
        // requesters.
        String pid = RequestSender.forCashOutMethods(walletType);
        pendingRequests.put(pid, walletType);
    }

    @Override
    public void paymentRequest(PaymentRequest request) {
        // Cash-out types 3 and 4 each have their own sender, and any other type, such as 1, goes
        // to forCashOutRequest. The type is passed along in every case.
        if (request.getPaymentMethodModel().getCashoutType() == 3) {
            RequestSender.forSecurityCashOutRequest(request, request.getPaymentMethodModel().getCashoutType());
        } else if (request.getPaymentMethodModel().getCashoutType() == 4) {
            RequestSender.forCommunityWalletCashOutRequest(request, request.getPaymentMethodModel().getCashoutType());
        } else {
            RequestSender.forCashOutRequest(request, request.getPaymentMethodModel().getCashoutType());
        }

    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObj = packet.getJsonObject();
            int pt = packet.getAction();
            switch (pt) {
                // These three actions are handled the same way and are not checked against
                // pendingRequests. On success only the "mg" text is returned, and optString gives
                // "" when it is absent.
                case 541:
                case 607:
                case 1098: {
                    if (jObj.getBoolean(ApiKeys.success)) {
                        String msg = jObj.optString("mg");
                        MethodsResult result = new MethodsResult();
                        result.setMsg(msg);
                        getCallback().onPaymentSuccess(result);
                    } else {
                        getCallback().onError(buildResult(jObj, packet.getAction()));
                    }
                    break;
                }
                // response to requestForMethods
                case 1097: {
                    if (pendingRequests != null && pendingRequests.containsKey(packet.getClientPacketID())) {
                        if (jObj.getBoolean(ApiKeys.success)) {
                            // A successful reply without this key produces no callback.
                            if (jObj.has("cashoutPaymentMethods")) {
                                JSONArray jArray = jObj.getJSONArray("cashoutPaymentMethods");
                                if (jArray != null && jArray.length() > 0) {
                                    ArrayList<CashoutMethod> models = new ArrayList<>();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        CashoutMethod model = CashoutMethod.parse(jArray.getJSONObject(i));
                                        // Entries that parse to null are dropped. If all of them
                                        // are dropped, no callback is made.
                                        if (model != null) {
                                            models.add(model);
                                        }
                                    }
                                    if (models.size() > 0) {
                                        MethodsResult res = new MethodsResult();
                                        res.setPaymentMethodModels(models);
                                        getCallback().onSuccessMethods(res);
                                    }
                                } else {
                                    // An empty array still counts as success and delivers an empty
                                    // list.
                                    MethodsResult res = new MethodsResult();
                                    res.setPaymentMethodModels(new ArrayList<>());
                                    getCallback().onSuccessMethods(res);
                                }
                            }
                        } else {
                            getCallback().onError(buildResult(jObj, packet.getAction()));
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // This also catches a missing success flag, because getBoolean then throws
            // JSONException, and it catches malformed method entries. In both cases the caller
            // gets no callback.
            ShareHelper.errorLog("", "" + e.toString());
        }
    }

    /**
     * Builds the error from the reason code "rc" and a message. "bdyMsg" is used only when both it
     * and "cshOtTmr" are present; otherwise "mg" is used. For example, {"rc":5,"mg":"Denied"}
     * gives code 5, message "Denied" and timer 0, while adding "cshOtTmr":60 and "bdyMsg":"Wait"
     * gives message "Wait" and timer 60.
     */
    private WalletException buildResult(JSONObject data, int action) throws JSONException {
        WalletException result = new WalletException();
        int rc = data.optInt("rc");
        String mg = data.optString("mg");
        result.setAction(action);
        result.setServerReasonCode(rc);
        if (data.has("cshOtTmr") && data.has("bdyMsg")) {
            result.setServerMessage(data.getString("bdyMsg"));
        } else {
            result.setServerMessage(mg);
        }
        result.setTimer(data.optLong("cshOtTmr", 0));
        return result;
    }
}
