/*
 * Builds and sends the client's wallet, payment, gift, referral and invitation-card requests as
 * JSON packets. Each static method follows the same steps. It gets a packet id, from
 * SettingsState.getRandromPacketId or, in three gift methods, from the caller. It fills a
 * JSONObject with ApiKeys.action, the session id from ServerUrls and that id under
 * ApiKeys.packageId, then adds its own fields. It wraps the object in a SendData that repeats the
 * id and action code, and hands it to the shared CommunicationProvider through
 * sendPacketWithProperCheck. No state is shared between calls apart from logTag, so calls need no
 * set-up and no particular order. JSON failures are caught and logged. String-returning methods
 * give back the packet id, and most of them give an empty string when building failed.
 */
package com.lantazo.wallet.request;

import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.CoinBundle;
import com.lantazo.wallet.payment.model.PaymentRequest;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayValidationModel;

import app.messages.SendData;

import actions.CommunicationProvider;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only a holder of static builders. It has no constructor logic and no instance state, and its
 * only field is the log tag.
 */
public class WalletRequests {

    /**
     * Tag passed to the ShareHelper logging calls in this class. It is public, static and not
     * final, so assigning it elsewhere changes the tag on every later log line from these methods.
     */
    public static String logTag = "MakeWalletServerRequest";

    /**
     * Sends action 1033 with orderType under ApiKeys.state, the page size under lmt and
     * agentType.getValue() under agntTyp. It is void, so the caller never learns the packet id. A
     * null agentType throws NullPointerException at the agntTyp line. Only JSONException is
     * caught, so that exception reaches the caller and nothing is sent.
     */
    public static void getVoterListRequest(int orderType, int paginationLimit, AgentType agentType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1033);
            // The session id is read when the request is built, not cached here, so each packet
            // carries whatever ServerUrls returns at that moment.
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.state, orderType);
            jobj.put("lmt", paginationLimit);
            jobj.put("agntTyp", agentType.getValue());
            // SendData gets the action code a second time, matching ApiKeys.action in the body.
            // The third argument varies between requests and is 11 here.
            SendData tpdto = new SendData(packetId, 1033, 11, jobj);
            // Sending is the last step, so a JSONException from any earlier put skips the send
            // entirely and leaves only the printed stack trace.
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends action 542 with the order and page size, and returns the generated packet id. If a put
     * throws JSONException, the packet is not sent and an empty string is returned, so callers can
     * check the result with isEmpty.
     */
    public static String getTopEarnerList(int orderType, int paginationLimit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 542);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.state, orderType);
            jobj.put("lmt", paginationLimit);
            SendData tpdto = new SendData(packetId, 542, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same layout as getTopEarnerList but with action 543, and orderBy goes under ApiKeys.state.
     * It returns the packet id, or an empty string when building failed.
     */
    public static String getRecentPaymentList(int orderBy, int paginationLimit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 543);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.state, orderBy);
            jobj.put("lmt", paginationLimit);
            SendData tpdto = new SendData(packetId, 543, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Action 4170 adds bundleType under payMtd to the order and page-size fields. Its third
     * SendData argument is 12, where the list requests above use 11. It returns the packet id, or
     * an empty string on JSONException.
     */
    public static String getRecentPurchasedList(int bundleType, int orderBy, int paginationLimit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 4170);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.state, orderBy);
            jobj.put("lmt", paginationLimit);
            jobj.put("payMtd", bundleType);
            SendData tpdto = new SendData(packetId, 4170, 12, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1027 with uId under utId. The packet id is created before the try, so it is
     * returned even when a JSONException stopped the send. Unlike getTopEarnerList, an empty
     * result cannot signal failure here.
     */
    public static String makeChatHeaderInfoDetails(long uId) {
        String packetId = SettingsState.getRandromPacketId();

        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();
            pakToSend.put(ApiKeys.action, 1027);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(ApiKeys.packageId, packetId);
            pakToSend.put("utId", uId);
            SendData tpdto = new SendData(packetId, 1027, 13, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packetId;
    }

    /**
     * Sends action 3000 with only the action, packet id and session id. It catches any Exception
     * rather than only JSONException, logs its text through ShareHelper.errorLog and returns an
     * empty string. On success it returns the packet id.
     */
    public static String getBitWalletInformation() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3000);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData dataToSend = new SendData(packetId, 3000, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dataToSend);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
        return "";
    }

    /**
     * Sends action 2114 with the coin type under cnTyp and orderBy under ApiKeys.state. The page
     * size is fixed at 10 and cannot be set by the caller.
     */
    public static String getOrderCoinFromAgentHistoryRequest(int coinType, int orderBy) {
        String packetId = "";
        try {
            ShareHelper.errorLog(logTag, "action  == 2114");
            // packetId starts empty but is set before any put. A JSONException from a later put
            // therefore still returns this non-empty id, even though nothing was sent.
            packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2114);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("cnTyp", coinType);
            jobj.put(ApiKeys.state, orderBy);
            jobj.put("lmt", 10);
            SendData tpdto = new SendData(packetId, 2114, 15, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Sends action 2113 with tokenId under utId and coinLogId under ApiKeys.coinTransactionId. It
     * returns the id assigned before the puts, which stays set even if a later put fails, as in
     * getOrderCoinFromAgentHistoryRequest.
     */
    public static String sendRejectCoinOrderRequest(long tokenId, String coinLogId) {
        String packetId = "";
        try {
            ShareHelper.errorLog(logTag, "action  == 2113");
            packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2113);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("utId", tokenId);
            // A null coinLogId leaves ApiKeys.coinTransactionId out of the packet, because
            // JSONObject.put with a null value removes the name instead of storing it.
            jobj.put(ApiKeys.coinTransactionId, coinLogId);
            SendData tpdto = new SendData(packetId, 2113, 15, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Sends action 2112 for one order, identified by coinLogId under ApiKeys.coinTransactionId. It
     * is void, so the packet id is not exposed and the reply cannot be matched to this call from
     * its return value.
     */
    public static void getOrderCoinFromAgentTransactionDetailsRequest(String coinLogId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 2112");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2112);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.coinTransactionId, coinLogId);
            SendData tpdto = new SendData(packetId, 2112, 15, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1049 with ruleType under ApiKeys.ruleType and ruleItem under
     * ApiKeys.ruleItemId, and writes a debug log of the body before sending.
     */
    public static void sendCheckInRequest(int ruleType, int ruleItem) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1049);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.ruleType, ruleType);
            jobj.put(ApiKeys.ruleItemId, ruleItem);
            // log a copy without the session id
            JSONObject logObj = new JSONObject(jobj.toString());
            logObj.remove(ApiKeys.sessionId);
            ShareHelper.debugLog(logTag, "sendCheckInRequest == " + logObj);
            SendData tpdto = new SendData(packetId, 1049, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1075 with bundleId under ApiKeys.coinBundleKey.
     * sendExchangeCoinRequestByRingWallet fills the same key under action 1073 but takes the id
     * from a CoinBundle.
     */
    public static void sendCoinConversionRequest(int bundleId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1075);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.coinBundleKey, bundleId);
            SendData tpdto = new SendData(packetId, 1075, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 3030 with only the common fields. The third SendData argument is 13.
     */
    public static void sendCashBackWalletInfoRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3030);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 3030, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1074 with only the action, packet id and session id. No paging, order or filter
     * keys are added.
     */
    public static void sendCoinConversionBundleListRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1074);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData tpdto = new SendData(packetId, 1074, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1045 with the same minimal field set as sendCoinConversionBundleListRequest. It is
     * void, and a JSONException is printed and dropped.
     */
    public static void sendCoinEarningRuleListRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1045);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 1045, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1087 with the minimal field set. It catches every Exception and logs it through
     * ShareHelper.errorLog instead of printing a stack trace.
     */
    public static void sendRequestForGiftBundleList() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1087);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            SendData tpdto = new SendData(packetId, 1087, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }

    /**
     * Sends action 1040 to move coinValue, under cnQntt, to the user userTableId, under toUtId.
     * ApiKeys.typeValue, sTyp and trT are fixed at 1, and rmk holds the method name as a literal.
     * The sendGiftRequest overloads use the same action with caller-chosen typeValue and sTyp and
     * a giftSaleDetail array instead of cnQntt. It returns the packet id, or an empty string on
     * JSONException.
     */
    public static String sendCoinTransferRequest(int coinValue, long userTableId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1040);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);

            jobj.put("toUtId", userTableId);
            jobj.put(ApiKeys.typeValue, 1);
            jobj.put("sTyp", 1);
            jobj.put("trT", 1);
            jobj.put("cnQntt", coinValue);
            jobj.put("rmk", "sendCoinTransferRequest");

            SendData tpdto = new SendData(packetId, 1040, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1073, reading only getCoinBundleId() from the bundle. A null bundle throws
     * NullPointerException, which is not caught here and stops the send.
     */
    public static void sendExchangeCoinRequestByRingWallet(CoinBundle bundle) {
        try {
            ShareHelper.errorLog(logTag, "action  == 1073");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1073);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.coinBundleKey, bundle.getCoinBundleId());
            SendData tpdto = new SendData(packetId, 1073, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1069 with the purchase token and ApiKeys.paymentMethodTypeId fixed at 2.
     * sendGooglePurchaseRequest sends the same payload under action 1062. This one is void and
     * reports failures through ShareHelper.printStackTrace with logTag.
     */
    public static void sendGooglePurchaseLogRequest(String purchaseToken) {
        try {
            ShareHelper.errorLog(logTag, "action  == 1069");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1069);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.purchaseToken, purchaseToken);
            jobj.put(ApiKeys.paymentMethodTypeId, 2);
            SendData tpdto = new SendData(packetId, 1069, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Sends action 1076 with ApiKeys.paymentMethodTypeId 5. sendBankCashOutRequest uses the same
     * action with type 7 and bank fields, so the method type is what tells the two payloads apart.
     * cashAmount is sent as the given string under el, with no parsing or range check here.
     */
    public static void sendPaypalCashOutRequest(String paypalAccountID, String alternativeUserPhone, String verificationUserPhone, String cashAmount) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1076);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jobj.put(ApiKeys.paymentMethodTypeId, 5);
            // Any null string argument drops its key from the packet, because JSONObject.put
            // removes the name when the value is null.
            jobj.put("paypalMail", paypalAccountID);

            jobj.put("altPhn", alternativeUserPhone);
            jobj.put("vPhn", verificationUserPhone);
            jobj.put("el", cashAmount);
            SendData tpdto = new SendData(packetId, 1076, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Second sender of action 1076, using ApiKeys.paymentMethodTypeId 7 and the bank account
     * details. It also fills paypalMail from its own argument, so both cash-out variants carry
     * that key.
     */
    public static void sendBankCashOutRequest(String paypalMail, String country, String ibanNo, String swiftcode,
                                              String accountNum, String accountHolderName,
                                              String bankAddress, String bankName,
                                              String alternativeUserPhone, String verificationUserPhone, String cashAmount) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1076);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jobj.put(ApiKeys.paymentMethodTypeId, 7);
            jobj.put("paypalMail", paypalMail);
            jobj.put(ApiKeys.country, country);
            jobj.put("iban", ibanNo);
            // The key is routingNumber although the argument is named swiftcode. Callers must pass
            // whatever the receiver expects under routingNumber.
            jobj.put("routingNumber", swiftcode);
            jobj.put("accountNumber", accountNum);
            jobj.put("accountName", accountHolderName);
            jobj.put("bankAddress", bankAddress);
            jobj.put("bankName", bankName);
            jobj.put("altPhn", alternativeUserPhone);
            jobj.put("vPhn", verificationUserPhone);
            jobj.put("el", cashAmount);

            SendData tpdto = new SendData(packetId, 1076, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 3009 with the minimal field set and returns nothing.
     */
    public static void sendRingbitEarningRuleRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3009);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 3009, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 991 with the minimal field set, using 13 as the third SendData argument.
     */
    public static void sendRingBitConverstionDetailsRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 991);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 991, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 3005 with rnbtQty under coin, remark under el and paymentGatewayType under
     * payMtd. It returns the packet id, or an empty string on JSONException.
     */
    public static String sendPreOrderRingBitRequest(double rnbtQty, String remark, int paymentGatewayType, long agentId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3005);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            // JSONObject.put with a double throws JSONException for NaN or infinity. A quantity of
            // Double.NaN therefore ends in the catch, and the method returns an empty string
            // without sending.
            jobj.put("coin", rnbtQty);
            jobj.put("el", remark);
            jobj.put("payMtd", paymentGatewayType);
            // brdcstrId is added only for a positive agentId. For example, agentId 0 sends just
            // coin, el and payMtd beyond the common fields.
            if (agentId > 0) {
                jobj.put("brdcstrId", agentId);
            }
            SendData tpdto = new SendData(packetId, 3005, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 992 with remark under ApiKeys.remark and rnbtQty under ApiKeys.ringBitQuantity.
     * A NaN or infinite quantity makes put throw, so nothing is sent and the void return gives the
     * caller no sign of it.
     */
    public static void sendRingBitToCoinConversionRequest(String remark, double rnbtQty) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 992);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.remark, remark);
            jobj.put(ApiKeys.ringBitQuantity, rnbtQty);
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 992, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 3002 with quantity under coin, price under cash, isoCode under curnIso and
     * exchangeRate under exchRt. The numbers are sent as given, and no total is computed from
     * quantity and rate here. It returns the packet id, or an empty string if any put fails,
     * including on a NaN or infinite double.
     */
    public static String sendPurchaseRingBitRequest(double quantity, double price, double exchangeRate, String isoCode) {
        try {
            ShareHelper.errorLog(logTag, "action  == 3002");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3002);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("coin", quantity);
            jobj.put("cash", price);
            jobj.put("curnIso", isoCode);
            jobj.put("exchRt", exchangeRate);


            SendData tpdto = new SendData(packetId, 3002, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 3007 with currencyIso under curnIso. It returns the packet id, or an empty
     * string on JSONException.
     */
    public static String sendRingBitPaymentMethodListRequest(String currencyIso) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3007);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("curnIso", currencyIso);
            SendData tpDto = new SendData(packetId, 3007, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpDto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 488 with only the common fields. The id is made outside the try and returned
     * even when building failed.
     */
    public static String sendDeleteInvitationCardRequest() {
        String packetId = SettingsState.getRandromPacketId();

        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();
            pakToSend.put(ApiKeys.action, 488);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 488, 4, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;

    }

    /**
     * Sends action 486 with jsnObj_Data nested under data and editType under uType. A null
     * jsnObj_Data leaves data out of the packet. The id is created before the try and returned
     * whether or not the send happened.
     */
    public static String sendAddInvitationCardRequest(JSONObject jsnObj_Data, int editType) {
        String packetId = SettingsState.getRandromPacketId();

        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();
            pakToSend.put(ApiKeys.action, 486);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(ApiKeys.packageId, packetId);
            pakToSend.put("data", jsnObj_Data);
            pakToSend.put("uType", editType);

            SendData tpdto = new SendData(packetId, 486, 4, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packetId;
    }

    /**
     * Action 487 carries jsnObj_Data under data like sendAddInvitationCardRequest, but sends no
     * uType field.
     */
    public static String sendEditInvitationCardRequest(JSONObject jsnObj_Data) {
        String packetId = SettingsState.getRandromPacketId();

        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();
            pakToSend.put(ApiKeys.action, 487);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(ApiKeys.packageId, packetId);

            pakToSend.put("data", jsnObj_Data);

            SendData tpdto = new SendData(packetId, 487, 4, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Sends action 1091 with curnIso fixed to USD, so the caller cannot choose another currency.
     * Failures are reported through ShareHelper.printStackTrace.
     */
    public static void sendAdRewardSettingsRequest() {
        try {
            ShareHelper.errorLog(logTag, "action  == 1091");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1091);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("curnIso", "USD");
            SendData tpdto = new SendData(packetId, 1091, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }


    /**
     * Sends action 1038, putting adValue under ApiKeys.coinBundleType and bonusType under
     * ApiKeys.paymentMethodTypeId. When changing callers, go by these keys rather than the
     * parameter names.
     */
    public static void sendBundleListRequest(int adValue, int bonusType) {
        try {
            ShareHelper.errorLog(logTag, "action  == 1038");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1038);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);

            jobj.put(ApiKeys.coinBundleType, adValue);
            jobj.put(ApiKeys.paymentMethodTypeId, bonusType);


            SendData tpdto = new SendData(packetId, 1038, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends action 1067 with WalletUtils.sizeLimit under ApiKeys.promoValue, ApiKeys.device fixed
     * at 2 and bonusType under WalletUtils.bonusTypeKey. The id is made before the try and
     * returned even when building failed.
     */
    public static String sendGetPaymentMethodListRequest(int bonusType) {
        String packetId = SettingsState.getRandromPacketId();
        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();

            pakToSend.put(ApiKeys.action, 1067);
            pakToSend.put(ApiKeys.packageId, packetId);
            pakToSend.put(ApiKeys.promoValue, WalletUtils.sizeLimit);
            pakToSend.put(ApiKeys.device, 2);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(WalletUtils.bonusTypeKey, bonusType);

            SendData tpdto = new SendData(packetId, 1067, 5, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Counterpart of sendGetPaymentMethodListRequest with the same fields. It differs only in
     * action 533 and in putting adValue under WalletUtils.bundleTypeKey.
     */
    public static String sendAnyProductBundleRequest(int adValue) {
        String packetId = SettingsState.getRandromPacketId();

        JSONObject pakToSend;
        try {
            pakToSend = new JSONObject();

            pakToSend.put(ApiKeys.action, 533);
            pakToSend.put(ApiKeys.packageId, packetId);
            pakToSend.put(ApiKeys.promoValue, WalletUtils.sizeLimit);
            pakToSend.put(ApiKeys.device, 2);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            pakToSend.put(WalletUtils.bundleTypeKey, adValue);

            SendData tpdto = new SendData(packetId, 533, 5, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return packetId;
    }

    /**
     * Sends action 530 for the item generalId under ApiKeys.AnyProductId, with payment method,
     * remarks and payment interface, plus three optional fields. It returns the packet id, or an
     * empty string on JSONException.
     */
    public static String sendBuyAnyProducts(long generalId, int paymentMethodType, int paymentInterface, String remarks, String orderId, long entryId, long brokerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 530);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.AnyProductId, generalId);
            jobj.put(ApiKeys.paymentMethodTypeId, paymentMethodType);
            jobj.put(ApiKeys.remark, remarks);
            jobj.put("pmntIntrfc", paymentInterface);
            // ordrId is sent only when orderId is neither null nor empty, since TextUtils.isEmpty
            // covers both. entryId and brokerId are sent only when positive. For example, orderId
            // "", entryId 0 and brokerId 5 add only agentId.
            if (!TextUtils.isEmpty(orderId))
                jobj.put("ordrId", orderId);
            if (entryId > 0)
                jobj.put(ApiKeys.EntryId, entryId);
            if (brokerId > 0)
                jobj.put("agentId", brokerId);
            SendData tpdto = new SendData(packetId, 530, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 526 with the item under ApiKeys.AnyProductId, payment method, remarks and
     * interface. It carries no order, entry or agent ids, unlike sendBuyAnyProducts.
     */
    public static String sendBuyCommonProducts(long commonId, int paymentMethodType, double investmentUnit, int paymentInterface, String remarks) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 526);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.AnyProductId, commonId);
            jobj.put(ApiKeys.paymentMethodTypeId, paymentMethodType);
            jobj.put(ApiKeys.remark, remarks);
            jobj.put("pmntIntrfc", paymentInterface);
            // investmentUnit is sent only when positive. Zero, negatives and NaN all fail the
            // comparison and are omitted. Positive infinity passes it, makes put throw, and the
            // method returns an empty string.
            if (investmentUnit > 0)
                jobj.put(ApiKeys.investmentUnits, investmentUnit);

            SendData tpdto = new SendData(packetId, 526, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1043 built from the CoinBundle: coin id, bundle id, quantity under
     * ApiKeys.numberOfContacts, exchange rate, price and currency code, plus gatewayId. A null
     * model throws NullPointerException at the first getter, outside the JSONException catch.
     */
    public static void sendPurchaseCoinRequest(CoinBundle model, int gatewayId) {
        try {
            ShareHelper.errorLog(logTag, "action  == 1043");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1043);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.coinID, model.getCoinID());
            jobj.put(ApiKeys.coinRebateBundleId, model.getCoinBundleId());
            jobj.put(ApiKeys.numberOfContacts, model.getQuantity());
            jobj.put("exchRt", model.getExchangeRate());
            jobj.put(ApiKeys.cashAmountValue, model.getCoinBundlePrice());
            jobj.put("curnIso", model.getCurrencyISOCode());
            jobj.put(ApiKeys.paymentGatewayType, gatewayId);

            SendData tpdto = new SendData(packetId, 1043, 4, jobj);
            // The log line is written before the send, so it appears even if the provider call
            // that follows does not complete.
            ShareHelper.errorLog(logTag, "SendDataDTO  == " + tpdto.toString());
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 322 with bundleType under pt and numberType under ApiKeys.numberType. It writes
     * a debug log of the body without the session id before sending.
     */
    public static void sendPurchaseUsingCashWalletRequest(int bundleType, int numberType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 322);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("pt", bundleType);
            jobj.put(ApiKeys.numberType, numberType);
            // log a copy without the session id
            JSONObject logObj = new JSONObject(jobj.toString());
            logObj.remove(ApiKeys.sessionId);
            ShareHelper.debugLog(logTag, "sendPurchaseUsingCashWalletRequest == " + logObj);
            SendData tpdto = new SendData(packetId, 322, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 540 to validate the payment in paymentRequest. Validation id, API type,
     * environment and device are always included, and interface and donation page only when
     * positive. The id is made before the try and returned whether or not the send happened.
     */
    public static String sendSSLPaymentValidationRequest(PaymentRequest paymentRequest) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 540);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("valId", paymentRequest.getValidationID());
            jobj.put("pmntAPIType", paymentRequest.getPaymentAPIType().getValue());
            // getPaymentInterface() and getPaymentAPIType() are dereferenced directly, so a null
            // from either throws NullPointerException, which is not caught here.
            if (paymentRequest.getPaymentInterface().getValue() > 0)
                jobj.put("pmntIntrfc", paymentRequest.getPaymentInterface().getValue());
            if (paymentRequest.getDonationPageID() > 0)
                jobj.put("dnPgId", paymentRequest.getDonationPageID());
            // pmntEnv is 1 when isTest() is true and 2 otherwise.
            jobj.put("pmntEnv", paymentRequest.isTest() ? 1 : 2);
            jobj.put(ApiKeys.device, 2);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData tpdto = new SendData(packetId, 540, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Action 570 variant for ShurjoPayValidationModel, with the same fields, conditions and return
     * rule as sendSSLPaymentValidationRequest. It also writes a debug log of the payload without
     * the session id.
     */
    public static String sendShurjoPayPaymentValidationRequest(ShurjoPayValidationModel paymentRequest) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 570);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("valId", paymentRequest.getValidationID());
            jobj.put("pmntAPIType", paymentRequest.getPaymentAPIType().getValue());
            if (paymentRequest.getPaymentInterface().getValue() > 0)
                jobj.put("pmntIntrfc", paymentRequest.getPaymentInterface().getValue());
            if (paymentRequest.getDonationPageID() > 0)
                jobj.put("dnPgId", paymentRequest.getDonationPageID());
            jobj.put("pmntEnv", paymentRequest.isTest() ? 1 : 2);
            jobj.put(ApiKeys.device, 2);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            // log a copy without the session id
            JSONObject logObj = new JSONObject(jobj.toString());
            logObj.remove(ApiKeys.sessionId);
            // The logged text is the reparsed copy, so it never includes the session id that jobj
            // still carries.
            ShareHelper.debugLog(logTag, logObj.toString());
            SendData tpdto = new SendData(packetId, 570, 13, jobj);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Action 546 variant that takes the validation fields as plain values instead of a model, so
     * no getter can throw here. paymentInterface and donationPageID are sent only when positive.
     * isTest true maps to pmntEnv 1, and false to 2.
     */
    public static String sendShareItPayerMaxPaymentValidationRequest(String validationID, int paymentAPIType,
                                                                     int paymentInterface, long donationPageID,
                                                                     boolean isTest) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 546);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("valId", validationID);
            jobj.put("pmntAPIType", paymentAPIType);
            if (paymentInterface > 0)
                jobj.put("pmntIntrfc", paymentInterface);
            if (donationPageID > 0)
                jobj.put("dnPgId", donationPageID);
            jobj.put("pmntEnv", isTest ? 1 : 2);
            jobj.put(ApiKeys.device, 2);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            SendData tpdto = new SendData(packetId, 546, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }


    //donation bundle lists
    public static void sendRequestForDonationBundleList(long donationPageID) {
        // Sends action 1081 with donationPageID under dnPgId and WalletUtils.sizeLimit under
        // ApiKeys.promoValue. Any Exception is caught and logged through ShareHelper.errorLog, and
        // the void return gives the caller no result.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1081);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("dnPgId", donationPageID);
            jobj.put(ApiKeys.promoValue, WalletUtils.sizeLimit);

            SendData tpdto = new SendData(packetId, 1081, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);

        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
    }


    /**
     * Sends action 3100 with the minimal field set. It returns the packet id, or an empty string
     * on JSONException.
     */
    public static String sendCryptoCoinListRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3100);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData dto = new SendData(packetId, 3100, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 3101 with symbol under Symbol (capital S), mutualTyp under type and endTime
     * under lmt. In this request lmt holds endTime, whereas the other requests here use it for a
     * page size.
     */
    public static String sendCryptoCoinPriceDataHistoryRequest(String symbol, int mutualTyp, int endTime) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3101);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("Symbol", symbol);
            jobj.put("type", mutualTyp);
            jobj.put("lmt", endTime);
            SendData dto = new SendData(packetId, 3101, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dto);
            return packetId;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1082 for a donation page, with ApiKeys.eventType fixed at 5 and a bundleList
     * holding productId with quantity 1. One call therefore covers exactly one unit of one bundle.
     * Any Exception is logged and gives an empty string; otherwise the packet id is returned.
     */
    public static String sendOfflineDonation(long donationPageID, int productId) {
        try {

            String pakID = SettingsState.getRandromPacketId();

            JSONObject pakToSend = new JSONObject();

            pakToSend.put(ApiKeys.action, 1082);
            pakToSend.put(ApiKeys.packageId, pakID);
            pakToSend.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            pakToSend.put(ApiKeys.eventType, 5);
            pakToSend.put("dnPgId", donationPageID);
            // The array holds exactly one object. Sending several bundles would need more objects
            // appended before the array is put under bundleList.
            JSONArray donationSaleDetailArray = new JSONArray();
            JSONObject donationSaleDetailJSON = new JSONObject();
            donationSaleDetailJSON.put("bundleId", productId);
            donationSaleDetailJSON.put("quantity", 1);
            donationSaleDetailArray.put(donationSaleDetailJSON);
            pakToSend.put("bundleList", donationSaleDetailArray);

            SendData dtoSend = new SendData(pakID, 1082, 5, pakToSend);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dtoSend);
            return pakID;
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
        return "";
    }

    /**
     * Sends action 3001 with currencyIso under curnIso. Any Exception is logged through
     * ShareHelper.errorLog and gives an empty string; otherwise the packet id is returned.
     */
    public static String getBitWalletPreOrderBundleList(String currencyIso) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 3001);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("curnIso", currencyIso);
            SendData dataToSend = new SendData(packetId, 3001, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dataToSend);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
        return "";
    }

    /**
     * Sends action 602 with communityWalletType under comWoTyp, using 16 as the third SendData
     * argument. Any Exception returns an empty string without logging, so such failures leave no
     * log line.
     */
    public static String getCommunityWalletRequest(int communityWalletType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 602);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("comWoTyp", communityWalletType);
            SendData dataToSend = new SendData(packetId, 602, 16, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(dataToSend);
            return packetId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends action 999 with the minimal field set. The id is created before the try and returned
     * even if a JSONException prevented sending.
     */
    public static String getInviteFriendDetail() {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 999);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 999, 13, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Sends action 1088 with the page size under lmt and filterType always included. When
     * pivotUuid is null, scrollType and orderBy are ignored and left out. With a pivot, pvtUUID,
     * ApiKeys.scrollType and ApiKeys.state are added together. Any Exception is logged and gives
     * an empty string.
     */
    public static String getTransactionHistory(UUID pivotUuid, int filterType, int scrollType, int paginationLimit, int orderBy) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1088);
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put("lmt", paginationLimit);
            jobj.put(ApiKeys.filterType, filterType);
            if (pivotUuid != null) {
                jobj.put("pvtUUID", pivotUuid);
                jobj.put(ApiKeys.scrollType, scrollType);
                jobj.put(ApiKeys.state, orderBy);
            }
            SendData tpdto = new SendData(packetId, 1088, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(logTag, e.toString());
        }
        return "";
    }

    /**
     * Sends action 1036 with the referrer id, the APK source from WalletUtils.getApkSource() and
     * the app's package name. Optional referral-source details read from PrefsManager are added
     * when present. It returns the packet id, or an empty string on JSONException.
     */
    public static String sendAddReferralRequest(String referrerId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1036);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            // Concatenating with an empty string turns a null referrerId into the text "null"
            // instead of dropping the key.
            jobj.put(ApiKeys.referrerId, "" + referrerId);
            jobj.put("as", WalletUtils.getApkSource());
            jobj.put("pkg", App.getContext().getPackageName());
            // referral source details are optional
            try {
                // ApiKeys.referralWay is added only if prefRefWay exists, read with default 0. The
                // install referrer is added only when that value is 1 and prefInstalledReferrer
                // exists. For example, prefRefWay 2 sends referralWay 2 and no referrer string.
                // Any exception here is swallowed, so the request still goes out without these
                // fields.
                if (PrefsManager.hasPref("prefRefWay")) {
                    int referralWay = PrefsManager.getInt("prefRefWay", 0);
                    jobj.put(ApiKeys.referralWay, referralWay);
                    if (referralWay == 1 && PrefsManager.hasPref("prefInstalledReferrer")) {
                        jobj.put(ApiKeys.installReferrer, PrefsManager.getString("prefInstalledReferrer", ""));
                    }
                }
            } catch (Exception ignored) {
            }
            SendData tpdto = new SendData(packetId, 1036, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1078, a gift linked to donation page donationPageId, using the caller's
     * packetId instead of generating one. The gift is a single giftSaleDetail entry of productId
     * and quantity. streamId must be a valid UUID string. Otherwise UUID.fromString throws
     * IllegalArgumentException, or NullPointerException for null, outside the JSONException catch,
     * and nothing is sent.
     */
    public static void sendDonationGiftRequest(long toUserTableId, long donationPageId, int productId, int quantity,
                                               String packetId, String streamId, int coinType) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1078);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("toUtId", toUserTableId);
            jobj.put("dnPgId", donationPageId);
            jobj.put("streamId", UUID.fromString(streamId));
            jobj.put("rmk", "sendGiftRequest");
            jobj.put("cnTyp", coinType);
            JSONObject giftSaleDetailJSON = new JSONObject();
            giftSaleDetailJSON.put("productId", productId);
            giftSaleDetailJSON.put("quantity", quantity);
            JSONArray giftSaleDetailArray = new JSONArray();
            giftSaleDetailArray.put(giftSaleDetailJSON);
            jobj.put("giftSaleDetail", giftSaleDetailArray);
            SendData tpdto = new SendData(packetId, 1078, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1040 as a stream gift, using the caller's packetId, coinType, typeValue and
     * saleType. streamId follows the same UUID rule as in sendDonationGiftRequest.
     */
    public static void sendGiftRequest(long toUserTableId, int productId, int quantity, String packetId, String streamId,
                                       int typeValue, int saleType, long serviceUserTableId, int coinType) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1040);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("toUtId", toUserTableId);
            jobj.put("streamId", UUID.fromString(streamId));
            jobj.put("cnTyp", coinType);
            jobj.put(ApiKeys.typeValue, typeValue);
            jobj.put("sTyp", saleType);
            // svcutId is added only when saleType is 1 and serviceUserTableId is positive.
            // saleType 1 with id 0, or saleType 2 with any id, leaves it out.
            if (saleType == 1 && serviceUserTableId > 0) {
                jobj.put("svcutId", serviceUserTableId);
            }
            jobj.put("rmk", "sendGiftRequest");
            JSONObject giftSaleDetailJSON = new JSONObject();
            giftSaleDetailJSON.put("productId", productId);
            giftSaleDetailJSON.put("quantity", quantity);
            JSONArray giftSaleDetailArray = new JSONArray();
            giftSaleDetailArray.put(giftSaleDetailJSON);
            jobj.put("giftSaleDetail", giftSaleDetailArray);
            SendData tpdto = new SendData(packetId, 1040, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload without stream, coin type or service user. It generates its own packet id and
     * returns it, or an empty string on JSONException, while the stream overload is void and uses
     * the caller's id.
     */
    public static String sendGiftRequest(long toUserTableId, int productId, int quantity, int typeValue, int saleType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1040);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("toUtId", toUserTableId);
            jobj.put(ApiKeys.typeValue, typeValue);
            jobj.put("sTyp", saleType);
            jobj.put("rmk", "sendGiftRequest");
            JSONObject giftSaleDetailJSON = new JSONObject();
            giftSaleDetailJSON.put("productId", productId);
            giftSaleDetailJSON.put("quantity", quantity);
            JSONArray giftSaleDetailArray = new JSONArray();
            giftSaleDetailArray.put(giftSaleDetailJSON);
            jobj.put("giftSaleDetail", giftSaleDetailArray);
            SendData tpdto = new SendData(packetId, 1040, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1062 with the purchase token and ApiKeys.paymentMethodTypeId 2. It returns the
     * packet id, or an empty string on JSONException. sendGooglePurchaseLogRequest sends the same
     * fields under 1069.
     */
    public static String sendGooglePurchaseRequest(String purchaseToken) {
        try {
            ShareHelper.errorLog(logTag, "action  == 1062");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1062);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.purchaseToken, purchaseToken);
            jobj.put(ApiKeys.paymentMethodTypeId, 2);
            SendData tpdto = new SendData(packetId, 1062, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Action 1078 like sendDonationGiftRequest, with the caller's packetId, plus eventType under
     * ApiKeys.eventType and lotteryId under ltrId. streamId follows the same UUID rule and failure
     * path.
     */
    public static void sendLotteryGiftRequest(long toUserTableId, long donationPageId, int productId, int quantity,
                                              String packetId, String streamId, long lotteryId, int eventType,
                                              int coinType) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1078);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("toUtId", toUserTableId);
            jobj.put("dnPgId", donationPageId);
            jobj.put("streamId", UUID.fromString(streamId));
            jobj.put("rmk", "sendGiftRequest");
            jobj.put(ApiKeys.eventType, eventType);
            jobj.put("ltrId", lotteryId);
            jobj.put("cnTyp", coinType);
            JSONObject giftSaleDetailJSON = new JSONObject();
            giftSaleDetailJSON.put("productId", productId);
            giftSaleDetailJSON.put("quantity", quantity);
            JSONArray giftSaleDetailArray = new JSONArray();
            giftSaleDetailArray.put(giftSaleDetailJSON);
            jobj.put("giftSaleDetail", giftSaleDetailArray);
            SendData tpdto = new SendData(packetId, 1078, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 407 with orderBy under ApiKeys.state and the page size under lmt. It is void,
     * so the packet id is not returned.
     */
    public static void sendMyMinedListRequest(int orderBy, int paginationLimit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 407);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put(ApiKeys.state, orderBy);
            jobj.put("lmt", paginationLimit);
            SendData tpdto = new SendData(packetId, 407, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1042 with the page size, orderBy and filterType. It returns the packet id, or
     * an empty string on JSONException.
     */
    public static String sendMyReferralListRequest(int paginationLimit, int orderBy, int filterType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1042);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("lmt", paginationLimit);
            jobj.put(ApiKeys.state, orderBy);
            jobj.put(ApiKeys.filterType, filterType);
            SendData tpdto = new SendData(packetId, 1042, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends action 1041 with the minimal field set and returns nothing.
     */
    public static void sendMyReferralNetworkSummaryRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1041);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 1041, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 2110 to order bundle.getQuantity() coins of coinType from agentId. Only the
     * quantity is read from the bundle, so its price and id are not sent. A null bundle throws
     * NullPointerException outside the catch.
     */
    public static void sendOrderCoinFromAgentRequest(CoinBundle bundle, long agentId, int coinType) {
        try {
            ShareHelper.errorLog(logTag, "action  == 2110");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 2110);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            jobj.put("coinAmount", bundle.getQuantity());
            jobj.put("cnTyp", coinType);
            jobj.put("agentId", agentId);
            SendData tpdto = new SendData(packetId, 2110, 15, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1047 with the minimal field set, using 4 as the third SendData argument.
     */
    public static void sendSkipReferralRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1047);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 1047, 4, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 1026 with the minimal field set and returns nothing.
     */
    public static void sendWalletInfoRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 1026);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 1026, 5, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action 489 with the minimal field set. Its third SendData argument is 11, while the
     * other invitation-card requests here use 4.
     */
    public static void sendfetchInvitationCard() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jobj = new JSONObject();
            jobj.put(ApiKeys.action, 489);
            jobj.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jobj.put(ApiKeys.packageId, packetId);
            SendData tpdto = new SendData(packetId, 489, 11, jobj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(tpdto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
