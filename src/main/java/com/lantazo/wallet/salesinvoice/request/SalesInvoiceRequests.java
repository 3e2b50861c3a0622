/*
 * Builds and sends the sales-invoice requests and the country-list request. Each method creates a
 * random packet id and puts an action code, that id and the request fields into a JSON object, and
 * adds the service id through RequestSender. It then wraps the JSON in SendData with the same
 * action code and sends it through the shared CommunicationProvider. The packet id is returned so
 * the caller can match the reply; a JSONException returns "" and nothing is sent.
 */
package com.lantazo.wallet.salesinvoice.request;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.BaseHistoryFragment;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.exchange.sale.SaleInfo;

import actions.CommunicationProvider;
import app.messages.SendData;
import app.friends.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesInvoiceRequests {


    /**
     * Asks for the country and currency list with action 77. It carries no session id and goes
     * through the session-less send path, so it works without a login session.
     */
    public static String sendCountryListRequest() {
        String packetId;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 77);
            meta.put(ApiKeys.packageId, packetId);

            // Runs after all fields are set and before wrapping, so the service id is part of the
            // sent JSON.
            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            // The action code is passed again here and matches the one in meta.
            SendData data = new SendData(packetId, 77, 10, meta);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return packetId;
    }

    /**
     * Requests a page of invoice history with action 1209, passing pvtid, scale, limit and
     * consumer as given; this is the only request here that passes 11 to SendData.
     */
    public static String sendSalesInvoiceHistoryRequest(int pvtid, int scl, int lmt, int consumer) {
        String packetId;

        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1209);
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put("pvtid", pvtid);
            meta.put(ApiKeys.scale, scl);
            meta.put("lmt", lmt);
            meta.put("consumer", consumer);


            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1209, 11, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return packetId;
    }


    /**
     * Creates a sale invoice with action 1206 from the coin amount, product price and the currency
     * and country ISO codes in saleInfo.
     */
    public static String sendCreateSaleInvoiceRequest(SaleInfo saleInfo) {
        String packetId;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1206);
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put("coinAmount", saleInfo.getCoinAmount());
            meta.put("productPrice", saleInfo.getProductPrice());
            meta.put("curnIso", saleInfo.getCurrencyIso());
            meta.put("cntrIso", saleInfo.getCountryIso());

            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1206, 4, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return packetId;
    }

    /**
     * Action 1207 sends the same fields as create, plus the sale id as entry id and the invoice
     * type, so the server can tell which invoice to update.
     */
    public static String sendUpdateSalesInvoiceRequest(SaleInfo saleInfo) {
        String packetId;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1207);
            meta.put(ApiKeys.entryId, saleInfo.getSaleId());
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put("coinAmount", saleInfo.getCoinAmount());
            meta.put("productPrice", saleInfo.getProductPrice());
            meta.put("curnIso", saleInfo.getCurrencyIso());
            meta.put("cntrIso", saleInfo.getCountryIso());
            meta.put("type", saleInfo.getType());

            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1207, 4, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return packetId;
    }

    /**
     * Deletes the invoice with the given type and entry id using action 1208.
     */
    public static String sendDeleteSalesInvoiceRequest(int type, long entryId) {
        String packetId;

        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1208);
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put("type", type);
            meta.put(ApiKeys.entryId, entryId);

            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1208, 4, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }


        return packetId;
    }

    /**
     * Cancels a purchase with action 1212; the consumer is always the buyer value from
     * BaseHistoryFragment.
     */
    public static String sendCancelBuyingRequest(long entryId) {
        String packetId;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1212);
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put(ApiKeys.entryId, entryId);
            meta.put("consumer", BaseHistoryFragment.buyerConsumer);

            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1212, 4, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return packetId;
    }

    /**
     * Action 1210 always sends the seller consumer value and the payment-received status, so it
     * can only mark an invoice as paid.
     */
    public static String sendUpdateInvoiceStatusRequest(long entryId) {
        String packetId;
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject meta = new JSONObject();
            meta.put(ApiKeys.action, 1210);
            meta.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            meta.put(ApiKeys.packageId, packetId);
            meta.put(ApiKeys.entryId, entryId);
            meta.put("consumer", BaseHistoryFragment.sellerConsumer);
            meta.put(ApiKeys.status, ExchangeHistory.paymentReceivedCode);

            RequestSender.addServiceUtidWithLiveAppCheck(meta);

            SendData data = new SendData(packetId, 1210, 4, meta);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return packetId;
    }
}
