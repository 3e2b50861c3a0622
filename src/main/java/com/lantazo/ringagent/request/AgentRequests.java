/*
 * Builds and sends agent and service-order requests to the server. Each method creates a JSON
 * payload holding an action code, a fresh packet id and the current session id, then adds its own
 * keys. It wraps the payload in a SendData carrying the same packet id and action and hands it to
 * the shared CommunicationProvider. Methods returning a String give back that packet id, or an
 * empty string if anything in their try block threw. The class keeps no state between calls.
 */
package com.lantazo.ringagent.request;

import android.text.TextUtils;

import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.model.CoinBundle;

import app.messages.SendData;
import actions.CommunicationProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AgentRequests {
    /**
     * Sends action 2105 with the given profile fields and a sub-district id, and always marks the
     * agent as COUNTRYWIDE whatever the caller passes. Under org.json, putting a null string
     * removes the key instead of sending null, so a null area is simply absent from the payload.
     */
    public static String editAgentDetailsRequest(String nm, String mbl, String mblDc, int distID, int subDistID, String area) {
        try {
            // One id is drawn here and reused in the payload, the SendData and the return value,
            // so all three always match.
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2105);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("nm", nm);
            json.put("mblDc", mblDc);
            json.put("mbl", mbl);
            json.put("distId", distID);
            json.put("subDistId", subDistID);
            json.put("area", area);
            json.put("agntTyp", AgentType.COUNTRYWIDE.getValue());

            // The third SendData argument is 15 for the actions in the 2100 range, 16 for the
            // service-order actions 630 to 632, and 13 for the purchase.
            SendData sendData = new SendData(packetId, 2105, 15, json);
            // Sending is the last step, so if any put above throws, nothing is sent and the method
            // returns an empty string.
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Shares action 2105 with editAgentDetailsRequest but sends a country ISO code in place of a
     * sub-district id, and fixes the type to NRB.
     */
    public static String editNRBAgentDetailsRequest(String nm, String mbl, String mblDc, String cntryIso, int distID, String area) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2105);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("nm", nm);
            json.put("mblDc", mblDc);
            json.put("mbl", mbl);
            json.put("distId", distID);
            json.put(ApiKeys.countryIso, cntryIso);
            json.put("area", area);
            json.put("agntTyp", AgentType.NRB.getValue());

            SendData sendData = new SendData(packetId, 2105, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2102 needs nothing beyond the packet id and session id.
     */
    public static String getAgentBalanceDetails() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2102);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2102, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2100, built the same parameterless way.
     */
    public static String getAgentDashboard() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2100);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2100, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2104, also parameterless.
     */
    public static String getAgentDetails() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2104);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2104, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2117, parameterless.
     */
    public static String getAgentIncomeDetails() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2117);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2117, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Asks for up to 20 purchase-summary records for one coin type, with the filter sent under the
     * state key.
     */
    public static String getAgentPurchaseSummary(int coinType, int filter) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2115);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("cnTyp", coinType);
            json.put(ApiKeys.state, filter);
            json.put("lmt", 20);

            SendData sendData = new SendData(packetId, 2115, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2116, parameterless.
     */
    public static String getAgentReady() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2116);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2116, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 630 fetches either one order or a page of orders. With entryId 42 the payload holds
     * entryId and no state or limit. With entryId 0 and filter 1 it holds state 1 and lmt 20. The
     * order type is always sent under the status key.
     */
    public static String getAgentServiceOrderList(int filter, long entryId, int orderType, int paymentMethod, String receiverId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 630);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // a single entry when an id is given, otherwise a page of orders
            if (entryId > 0) {
                json.put(ApiKeys.entryId, entryId);
            } else {
                json.put(ApiKeys.state, filter);
                json.put("lmt", 20);
            }
            // A payment method of 0 or below leaves the pt key out of the payload.
            if (paymentMethod > 0) {
                json.put("pt", paymentMethod);
            }
            // TextUtils.isEmpty covers both null and "", so either one omits the receiver key.
            if (!TextUtils.isEmpty(receiverId)) {
                json.put(ApiKeys.receiverId, receiverId);
            }
            json.put(ApiKeys.status, orderType);

            SendData sendData = new SendData(packetId, 630, 16, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2101, parameterless.
     */
    public static String getAgentVoteDetails() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2101);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 2101, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 2106, carrying a single coin type under cnTyp.
     */
    public static String getCoinBalanceDetails(int coinType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2106);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("cnTyp", coinType);

            SendData sendData = new SendData(packetId, 2106, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * The payment method is sent as given, including 0, unlike the service-order list, which drops
     * non-positive values.
     */
    public static String getSecurityMoneyProductList(int paymentMethod) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2109);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.paymentMethodTypeId, paymentMethod);

            SendData sendData = new SendData(packetId, 2109, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Same shape as the purchase summary but limited to 10 records per request.
     */
    public static String getSellHistory(int coinType, int filter) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2114);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("cnTyp", coinType);
            json.put(ApiKeys.state, filter);
            json.put("lmt", 10);

            SendData sendData = new SendData(packetId, 2114, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 632 with no extra keys, sent with 16 as the SendData argument like the other
     * service-order actions.
     */
    public static String getServiceOrderCount() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 632);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 632, 16, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Sends action 3071 using the id, bundle id, quantity, rate, price and currency taken from the
     * CoinBundle. Unlike the other methods it returns no packet id and catches only JSONException.
     * A null coinBundle, or an unchecked exception thrown while sending, therefore reaches the
     * caller.
     */
    public static void sendPurchaseWithSystemWallet(CoinBundle coinBundle, int coinType, int paymentMethodType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject pack = new JSONObject();
            pack.put(ApiKeys.action, 3071);
            pack.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pack.put(ApiKeys.packageId, packetId);
            // The coin id is sent under the connectionId key, and the quantity under
            // numberOfContacts.
            pack.put(ApiKeys.connectionId, coinBundle.getCoinID());
            pack.put(ApiKeys.coinRebateBundleId, coinBundle.getCoinBundleId());
            pack.put(ApiKeys.numberOfContacts, coinBundle.getQuantity());
            pack.put("exchRt", coinBundle.getExchangeRate());
            pack.put(ApiKeys.cashAmountValue, coinBundle.getCoinBundlePrice());
            pack.put("curnIso", coinBundle.getCurrencyISOCode());
            pack.put("cnTyp", coinType);
            pack.put(ApiKeys.paymentMethodTypeId, paymentMethodType);

            SendData sendData = new SendData(packetId, 3071, 13, pack);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 2111 sets a price for a transaction and buyer. org.json rejects NaN or infinite
     * doubles with a JSONException, so such a price makes this return an empty string without
     * sending anything.
     */
    public static String setSellCoinPrice(String tranId, double price, int coinType, long buyerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 2111);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put(ApiKeys.tranId, tranId);
            json.put("prc", price);
            json.put("cnTyp", coinType);
            json.put("byrId", buyerId);

            SendData sendData = new SendData(packetId, 2111, 15, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Action 631 updates one order by entry id, with the update type sent under ut.
     */
    public static String updateServiceOrderList(int updateType, long entryId, String remark) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(ApiKeys.action, 631);
            json.put(ApiKeys.packageId, packetId);
            json.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            json.put("ut", updateType);
            json.put(ApiKeys.entryId, entryId);
            // The remark is sent only when it is neither null nor empty; otherwise the rmk key is
            // omitted.
            if (!TextUtils.isEmpty(remark)) {
                json.put("rmk", remark);
            }

            SendData sendData = new SendData(packetId, 631, 16, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
            return "";
        }
    }
}
