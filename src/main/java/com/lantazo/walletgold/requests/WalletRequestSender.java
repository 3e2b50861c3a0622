/*
 * Builds JSON request packets for the wallet, coin bundles and purchases, lottery lists,
 * investments, history pages, cash-outs and coin transfers, and sends them. Each sending method
 * draws a fresh packet id from SettingsState and puts it under ApiKeys.packageId, next to the
 * action code and the session id from ServerUrls. It then adds its own fields, wraps the object in
 * a SendData with the same id and action code, and hands it to the shared CommunicationProvider.
 * Nothing is kept between calls except the TAG log tag. Most methods return the packet id; the
 * void ones only log failures.
 */
package com.lantazo.walletgold.requests;

import android.text.TextUtils;

import app.messages.SendData;
import actions.CommunicationProvider;
import app.friends.UserHelper;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.CoinBundle;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRequestSender {
    /**
     * Log tag used by every ShareHelper logging call in this class. It is a plain static field, so
     * reassigning it changes the tag for all later calls.
     */
    public static String TAG = "MakeInvestmentWalletServerRequest";

    /**
     * Both ints are sent exactly as given, with no range check. The method returns nothing, so a
     * JSONException is only printed and the caller is never told that no packet went out.
     */
    public static void sendBundleListRequest(int coinBundleType, int paymentMethodId) {
        try {
            ShareHelper.errorLog(TAG, "action  == 3051");
            // The same id is placed in the payload under ApiKeys.packageId and passed to SendData,
            // so the JSON and its envelope carry one identifier; drawing a second id would split
            // them.
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3051);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.coinBundleType, coinBundleType);
            jsonObject.put(ApiKeys.paymentMethodTypeId, paymentMethodId);

            // SendData takes the packet id, the action code repeated from the JSON, a third
            // constant and the payload. The constant is 13 for these wallet actions, 14 for the
            // lottery requests and 16 or 5 elsewhere. Change the action code in both places
            // together.
            SendData sendData = new SendData(packetId, 3051, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only JSONException is caught here, so a null coinBundle throws a NullPointerException out to
     * the caller at the first getter, after the packet id has already been drawn.
     */
    public static void sendPurchaseCoinRequest(CoinBundle coinBundle , int paymentGatewayType) {
        try {
            ShareHelper.errorLog(TAG, "action  == 3053");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3053);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            // The bundle's coin id goes under ApiKeys.connectionId and its quantity under
            // ApiKeys.numberOfContacts. Renaming or swapping these constants changes the keys that
            // actually go on the wire.
            jsonObject.put(ApiKeys.connectionId, coinBundle.getCoinID());
            jsonObject.put(ApiKeys.coinRebateBundleId, coinBundle.getCoinBundleId());
            jsonObject.put(ApiKeys.numberOfContacts, coinBundle.getQuantity());

            // Exchange rate, price and currency code are copied from the bundle as they are;
            // nothing is recomputed or validated here.
            jsonObject.put("exchRt", coinBundle.getExchangeRate());
            jsonObject.put(ApiKeys.cashAmountValue, coinBundle.getCoinBundlePrice());
            jsonObject.put("curnIso", coinBundle.getCurrencyISOCode());

            jsonObject.put(ApiKeys.paymentGatewayType, paymentGatewayType);

            SendData sendData = new SendData(packetId, 3053, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like sendInvestmentBundleRequest, this request also sends WalletUtils.sizeLimit under
     * ApiKeys.promoValue and a fixed ApiKeys.device of 2. The bonus type is keyed by a constant
     * from WalletUtils rather than ApiKeys. Unlike its neighbours, it writes no log line.
     */
    public static void sendGetPaymentMethodListRequest(int bonusType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3052);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.promoValue, WalletUtils.sizeLimit);
            jsonObject.put(ApiKeys.device, 2);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put(WalletUtils.bonusTypeKey, bonusType);

            SendData sendData = new SendData(packetId, 3052, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries no parameters beyond the action code, the session id and the packet id.
     */
    public static void sendWalletInfoRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3050);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, 3050, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the packet id that was sent on success. On JSONException it returns the empty string
     * held in packetId, which is a different variable from the packetID placed in the payload.
     */
    public static String sendDrawListRequest(long pId, long privateTime, int limit) {
        String packetId = "";
        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3208);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            jsonObject.put("pId", pId);
            // pvtTm is sent only for a positive privateTime, so passing 0 leaves the key out
            // entirely.
            if (privateTime > 0) {
                jsonObject.put("pvtTm", privateTime);
            }
            // A non-positive limit falls back to 10. For example, limit 25 sends lmt 25, while
            // limit 0 or -3 sends lmt 10.
            if (limit > 0) {
                jsonObject.put("lmt", limit);
            } else {
                jsonObject.put("lmt", 10);
            }

            // The lottery requests pass 14 as the third SendData argument, where the wallet
            // requests pass 13.
            SendData sendData = new SendData(packetID, 3208, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * categoryId is sent as pId only when it is non-zero, so 0 adds no pId key. A negative id is
     * still sent, unlike the > 0 checks in the other lottery requests.
     */
    public static String sendLotteryListRequest(String typeValue, long categoryId) {
        String packetId = "";
        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3201);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            if (categoryId != 0) {
                jsonObject.put("pId", categoryId);
            }
            SendData sendData = new SendData(packetID, 3201, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * The id is assigned inside the try to the outer packetId, so if building fails after that
     * point the drawn id is still returned. Any Exception, not only JSONException, is caught and
     * logged through errorLog.
     */
    public static String purchaseLotteryRequest(long dnPgId, long ltrId, int productId, int quantity, int buyType) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 1082);
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());


            jsonObject.put("dnPgId", dnPgId);
            jsonObject.put(ApiKeys.eventType, buyType);
            jsonObject.put("ltrId", ltrId);

            // The array holds exactly one object with the product id and quantity, placed under
            // ApiKeys.giftSaleDetail. The bare braces below only group statements; both objects
            // are declared before them, so the block scopes nothing.
            JSONArray jArray = new JSONArray();
            JSONObject apiParams = new JSONObject();
            {
                apiParams.put(ApiKeys.productId, productId);
                apiParams.put("quantity", quantity);
                jArray.put(apiParams);
            }
            jsonObject.put(ApiKeys.giftSaleDetail, jArray);

            // This purchase passes 5 as the third SendData argument, unlike the 13, 14 and 16 used
            // elsewhere in the class.
            SendData sendData = new SendData(packetId, 1082, 5, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }
        return packetId;
    }

    /**
     * Each id is sent only when it is positive. For example, pId 0 with productId 7 yields a
     * payload with ltrId 7 and no pId. Returns the packet id, or an empty string on JSONException.
     */
    public static String sendLotteryDetailsRequest(long pId, long productId) {
        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3202);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            if (pId > 0) {
                jsonObject.put("pId", pId);
            }
            if (productId > 0) {
                jsonObject.put("ltrId", productId);
            }
            SendData sendData = new SendData(packetID, 3202, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * pvtTm and a fixed lmt of 10 are added together, only when privateTime is positive. With
     * privateTime 0 neither key is sent, and the caller cannot choose the limit in either case.
     */
    public static String sendMyLotteryListRequest(long productId, long privateTime) {

        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3203);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            if (privateTime > 0) {
                jsonObject.put("pvtTm", privateTime);
                jsonObject.put("lmt", 10);
            }
            if (productId > 0) {
                jsonObject.put("ltrId", productId);
            }
            SendData sendData = new SendData(packetID, 3203, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The draw_Id argument is sent under the ltrId key, and only when it is positive.
     */
    public static String sendMyLotteryWinnerList(long draw_Id) {
        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(ApiKeys.action, 3209);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            if (draw_Id > 0) {
                jsonObject.put("ltrId", draw_Id);
            }

            SendData sendData = new SendData(packetID, 3209, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Follows the same pvtTm and lmt 10 rule as sendMyLotteryListRequest, but ltrId is always
     * sent, even when productId is 0 or negative.
     */
    public static String sendMyLotteryTicketListDetailsRequest(long productId, long privateTime) {

        try {
            String packetID = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3211);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetID);
            if (privateTime > 0) {
                jsonObject.put("pvtTm", privateTime);
                jsonObject.put("lmt", 10);
            }
            jsonObject.put("ltrId", productId);

            SendData sendData = new SendData(packetID, 3211, 14, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetID;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Passes the receipt string through unchanged, with ApiKeys.paymentMethodTypeId fixed at 2.
     * The returned id is empty only when building the JSON threw.
     */
    public static String sendGooglePurchaseRequest(String receipt) {
        try {
            ShareHelper.errorLog(TAG, "action  == 3054");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3054);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            jsonObject.put(ApiKeys.receipt, receipt);
            jsonObject.put(ApiKeys.paymentMethodTypeId, 2);

            SendData sendData = new SendData(packetId, 3054, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same payload as sendGooglePurchaseRequest, but under action 3055 instead of 3054.
     * It returns nothing and reports failures through ShareHelper.printStackTrace.
     */
    public static void sendGooglePurchaseLogRequest(String receipt) {
        try {
            ShareHelper.errorLog(TAG, "action  == 3055");
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3055);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            jsonObject.put(ApiKeys.receipt, receipt);
            jsonObject.put(ApiKeys.paymentMethodTypeId, 2);

            SendData sendData = new SendData(packetId, 3055, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Action 538 is shared with sendTransferInvestment and investmentCashout. This variant always
     * carries a payment method id next to the product id. Units and type are sent only when
     * positive, so investmentUnits 0 leaves that key out.
     */
    public static String sendExchangeInvestment(int productId, int paymentMethodId, int investmentUnits, int investmentType) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 538);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.productId, productId);
            jsonObject.put(ApiKeys.paymentMethodTypeId, paymentMethodId);

            if (investmentUnits > 0) {
                jsonObject.put(ApiKeys.investmentUnits, investmentUnits);
            }
            if (investmentType > 0) {
                jsonObject.put("type", investmentType);
            }
            SendData sendData = new SendData(packetId, 538, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The packet id is drawn before the try, so it is returned whether or not the JSON build
     * succeeded. An empty result never signals failure here.
     */
    public static String sendInvestmentBundleRequest(int bundleType, int investmentType) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 611);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.promoValue, WalletUtils.sizeLimit);
            jsonObject.put(ApiKeys.device, 2);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            // The bundle type is keyed by WalletUtils.bundleTypeKey, and the third SendData
            // argument is 16, as in the other 6xx investment requests.
            jsonObject.put(WalletUtils.bundleTypeKey, bundleType);
            jsonObject.put(ApiKeys.typeValue, investmentType);

            SendData sendData = new SendData(packetId, 611, 16, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * Uses the same action 538 as sendExchangeInvestment, but sends transferUtid under toUtId in
     * place of a payment method id. Units and type follow the same positive-only rule.
     */
    public static String sendTransferInvestment(int productId, long transferUtid, int investmentUnits, int investmentType) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 538);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            jsonObject.put(ApiKeys.productId, productId);
            jsonObject.put("toUtId", transferUtid);

            if (investmentUnits > 0) {
                jsonObject.put(ApiKeys.investmentUnits, investmentUnits);
            }
            if (investmentType > 0) {
                jsonObject.put("type", investmentType);
            }
            SendData sendData = new SendData(packetId, 538, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * productId is sent as invstmntId with no range check, so 0 or a negative id goes out as it
     * is.
     */
    public static String getInvestmentBonusList(int typeValue, long productId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 615);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.typeValue, typeValue);

            jsonObject.put("invstmntId", productId);

            SendData sendData = new SendData(packetId, 615, 16, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only the investment type is added to the base fields, under ApiKeys.typeValue, as in the
     * other 6xx requests.
     */
    public static String getInvestmentInfoRequest(int investmentType) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 613);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.typeValue, investmentType);

            SendData sendData = new SendData(packetId, 613, 16, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Unlike sendDrawListRequest, limit is sent as given with no fallback to 10, and type goes
     * under the literal key "type".
     */
    public static String sendInvestmentHistoData(int type, int limit) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 537);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put("type", type);
            jsonObject.put("lmt", limit);

            SendData sendData = new SendData(packetId, 537, 13, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * pvtUUID is added only for a non-null utKey, while scale and state are always sent. Because
     * Exception is caught, any failure while building is logged and the method returns an empty
     * string.
     */
    public static String getWithdrawalHistory(
            UUID utKey, int scale, int limit, int state) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 539);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put("lmt", limit);
            if (utKey != null) {
                jsonObject.put("pvtUUID", utKey);
            }
            jsonObject.put(ApiKeys.scale, scale);
            jsonObject.put(ApiKeys.state, state);

            SendData sendData = new SendData(packetId, 539, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }

        return "";
    }

    /**
     * Differs from getWithdrawalHistory: scale and state are sent only together with pvtUUID. With
     * a null utKey the extra fields are just lmt and categoryId, the latter under
     * ApiKeys.deviceState.
     */
    public static String getTransactionHistory(
            UUID utKey, int categoryId, int scale, int limit, int state) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3064);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put("lmt", limit);
            jsonObject.put(ApiKeys.deviceState, categoryId);
            if (utKey != null) {
                jsonObject.put("pvtUUID", utKey);
                jsonObject.put(ApiKeys.scale, scale);
                jsonObject.put(ApiKeys.state, state);
            }

            SendData sendData = new SendData(packetId, 3064, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }

        return "";
    }

    /**
     * Same shape as getWithdrawalHistory under action 536: pvtUUID is optional, while scale and
     * state are always present.
     */
    public static String getInvestmentHistory(UUID utKey, int scale, int limit, int state) {
        try {
            String packetId = SettingsState.getRandromPacketId();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 536);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put("lmt", limit);

            if (utKey != null) {
                jsonObject.put("pvtUUID", utKey);
            }
            jsonObject.put(ApiKeys.scale, scale);

            jsonObject.put(ApiKeys.state, state);

            SendData sendData = new SendData(packetId, 536, 13, jsonObject);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }
        return "";
    }

    /**
     * Each entry of the method's field list becomes an object with fieldId and value inside the
     * fields array, after which svcutId may be added. Any Exception, including a null method or
     * field list, is caught and logged. In that case nothing is sent and the caller is not told.
     */
    public static void forCashOutRequest(CashoutMethod method) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3060);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put("paymentMethodId", method.getId());
            JSONArray cashoutFieldJSONArray = new JSONArray();

            for (int i = 0; i < method.getFieldList().size(); i++) {
                CashoutMethod.InputField inputField = method.getFieldList().get(i);
                JSONObject cashoutField = new JSONObject();
                cashoutField.put("fieldId", inputField.getId());

                // the value sent for each field depends on its input type
                switch (inputField.getType()) {
                    case NUMBER:
                        // The empty-string concatenation turns the amount into its string form.
                        // For example, an int amount 50 is sent as the string "50", not as a JSON
                        // number.
                        cashoutField.put("value", "" + method.getAmount());
                        break;
                    // Every STRING field receives the same getExtraField value, so a method with
                    // two STRING fields sends that value twice.
                    case STRING:
                        cashoutField.put("value", method.getExtraField());
                        break;
                    case MAIL:
                        cashoutField.put("value", method.getEmail());
                        break;
                    case MOBILE:
                        cashoutField.put("value", method.getMobileNumber());
                        break;
                    // A field of any other type is still appended below, carrying only its fieldId
                    // and no value key.
                    default:
                        break;
                }

                cashoutFieldJSONArray.put(cashoutField);
            }

            jsonObject.put("fields", cashoutFieldJSONArray);

            // Runs after the fields array is in place. Any JSONException it throws is caught by
            // the surrounding handler.
            addServiceUtidWithLiveAppCheck(jsonObject);

            SendData sendData = new SendData(packetId, 3060, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Adds svcutId, the user table id from UserHelper, only when AppUtils reports the live app
     * type; otherwise the object is left unchanged. JSONException is thrown rather than caught, so
     * the caller handles it.
     */
    public static void addServiceUtidWithLiveAppCheck(JSONObject jsonObject) throws JSONException {
        if (AppUtils.isAppTypeRingIdLive()) {
            jsonObject.put("svcutId", UserHelper.getInstance(App.getContext()).getUserTableId());
        }
    }

    /**
     * Third request on action 538: units, type and payment method are always sent, and the contact
     * details are optional. TextUtils.isEmpty skips only null and zero-length strings, so a blank
     * "  " number passes the check and is sent as "" after trim().
     */
    public static String investmentCashout(int investmentUnits, int investmentType, int paymentMethodTypeId, String mobileDeviceCode, String mobileNumber, String email) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 538);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put(ApiKeys.investmentUnits, investmentUnits);
            jsonObject.put("type", investmentType);
            jsonObject.put(ApiKeys.paymentMethodTypeId, paymentMethodTypeId);

            // The device code is sent untrimmed, while the number and the email are trimmed. For
            // example, " 0123 " is sent as "0123".
            if (!TextUtils.isEmpty(mobileDeviceCode)) {
                jsonObject.put(ApiKeys.mobileDeviceCode, mobileDeviceCode);
            }
            if (!TextUtils.isEmpty(mobileNumber)) {
                jsonObject.put(ApiKeys.mobileNumber, mobileNumber.trim());
            }
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("el", email.trim());
            }

            SendData sendData = new SendData(packetId, 538, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.errorLog(TAG, e.toString());
        }
        return "";
    }

    /**
     * Takes no parameters, like sendWalletInfoRequest, but uses action 535.
     */
    public static String getInvestmentDetailsRequest() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 535);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            SendData sendData = new SendData(packetId, 535, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * state and limit are sent as given; no default is applied when limit is zero.
     */
    public static String getPendingInvestmentDetails(int investmentType, int state, int limit) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 619);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.typeValue, investmentType);
            jsonObject.put(ApiKeys.state, state);
            jsonObject.put("lmt", limit);
            SendData sendData = new SendData(packetId, 619, 16, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * As in sendInvestmentBundleRequest, the packet id exists before the try and is returned even
     * when building fails. This one sends device 2 but no promo value.
     */
    public static String sendAllInvestmentRequest(int state, int limit, int investmentType) {
        String packetId = SettingsState.getRandromPacketId();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 612);

            jsonObject.put(ApiKeys.packageId, packetId);
            jsonObject.put(ApiKeys.device, 2);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());

            jsonObject.put(ApiKeys.typeValue, investmentType);
            jsonObject.put(ApiKeys.state, state);
            jsonObject.put("lmt", limit);

            SendData sendData = new SendData(packetId, 612, 16, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return packetId;
    }

    /**
     * coinAmount is sent unchecked, with transferType fixed at 1, sndMd at 2 and a fixed rmk
     * string. toUtId is sent only for a positive utId and rid only for a non-empty rId, so both,
     * one or neither key may appear. With utId 0 and a null rId, neither key appears.
     */
    public static String sendGoldCoinTransferRequest(int coinAmount, String rId, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            // Logged at debug level, unlike the errorLog lines that sendBundleListRequest and the
            // purchase senders use to note their action.
            ShareHelper.debugLog(TAG, "Sending ACTION_SEND_GIFT==3065");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ApiKeys.action, 3065);

            jsonObject.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            jsonObject.put(ApiKeys.packageId, packetId);

            if (utId > 0) {
                jsonObject.put("toUtId", utId);
            }

            if (!TextUtils.isEmpty(rId)) {
                jsonObject.put("rid", rId);
            }
            jsonObject.put("coinAmount", coinAmount);
            jsonObject.put(ApiKeys.transferType, 1);
            jsonObject.put("sndMd", 2);
            jsonObject.put("rmk", "sendGoldCoinTransferRequest");

            SendData sendData = new SendData(packetId, 3065, 13, jsonObject);

            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
