/*
 * Sends sales-invoice requests through SalesInvoiceRequests and routes the asynchronous replies
 * from the packet queue back to the caller's callbacks. Each request method stores its callback
 * and the client packet id returned by the send call. onReceivedMessage switches on the packet
 * action and acts only when the reply's client packet id equals the stored id for that action and
 * the matching callback is set. Create and update use the InvoiceCallback field, while delete,
 * status, cancel and history share one ExchangeActionCallback field, so a newer request replaces
 * the callback of one still pending. History replies become ExchangeHistory objects that are also
 * cached by invoice id.
 */
package com.lantazo.wallet.exchange.invoice;

import androidx.annotation.NonNull;

import com.lantazo.utils.ApiKeys;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;
import com.lantazo.wallet.salesinvoice.request.SalesInvoiceRequests;
import com.lantazo.wallet.exchange.sale.SaleInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeInvoiceApiImpl implements ExchangeInvoiceApi, PacketListener {

    /**
     * Kept so dispose unregisters exactly the actions the constructor registered.
     */
    private int[] actionIds;
    private InvoiceCallback callback;
    private ExchangeActionCallback historyCallback;
    /**
     * Holds the latest copy of each invoice delivered by any history reply. Nothing here clears
     * it.
     */
    private HashMap<Long, ExchangeHistory> invoiceCache;
    /**
     * Each holds the client packet id from the latest request of its kind, and onReceivedMessage
     * handles only a reply carrying that id.
     */
    private String historyPacketId = "";
    private String createPacketId = "";
    private String updatePacketId = "";
    private String deletePacketId = "";
    private String statusPacketId = "";
    private String cancelPacketId = "";

    /**
     * Registration happens here, before any request, so replies to later requests reach
     * onReceivedMessage.
     */
    public ExchangeInvoiceApiImpl(int[] actionIds) {
        this.actionIds = actionIds;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        invoiceCache = new HashMap<Long, ExchangeHistory>();
    }

    // The id may arrive as a string, a long or an int.
    private long parseInvoiceId(JSONObject object){
        // Stays 0 when the key is missing or a string fails to parse, since the exception is
        // swallowed. For example, "42" gives 42 and "abc" gives 0. A Long keeps its full range,
        // and other values go through optInt.
        long invoiceId = 0;
        try {
            if(object.has(ApiKeys.ID) && object.get(ApiKeys.ID) instanceof String){
                invoiceId = Long.parseLong(object.optString(ApiKeys.ID, "0"));
            } else if(object.has(ApiKeys.ID) && object.get(ApiKeys.ID) instanceof Long) {
                invoiceId = object.optLong(ApiKeys.ID, 0);
            } else invoiceId = object.optInt(ApiKeys.ID, 0);
        } catch (Exception ex){}

        return invoiceId;
    }

    @Override
    public void cancelBuying(long id, @NonNull ExchangeActionCallback callback) {
        // The reply comes back as action 1212 and is matched against cancelPacketId.
        this.historyCallback = callback;
        cancelPacketId = SalesInvoiceRequests.sendCancelBuyingRequest(id);
    }

    @Override
    public void deleteExchangeInvoice(int type, long id, @NonNull ExchangeActionCallback callback) {
        // The reply comes back as action 1208 and is matched against deletePacketId.
        this.historyCallback = callback;
        this.deletePacketId = SalesInvoiceRequests.sendDeleteSalesInvoiceRequest(type, id);
    }

    @Override
    public void dispose() {
        // Replies stop arriving after this, but the stored callbacks and cache are kept.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionIds, this);
    }

    @Override
    public void getExchangeHistory(int type, int offset, int limit, int statusInfo, ExchangeActionCallback callback) {
        // The reply comes back as action 1209. Offset, limit and statusInfo are passed through
        // unchanged.
        this.historyCallback = callback;
        historyPacketId = SalesInvoiceRequests.sendSalesInvoiceHistoryRequest(type, offset, limit, statusInfo);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject object = packet.getJsonObject();
        int action = packet.getAction();
        switch (action) {
            // Create reply: a missing success flag counts as failure. The server text "mg" goes to
            // onCreateInvoice on success or into a SERVER WalletException otherwise.
            case 1206:
                if (createPacketId.equals(packet.getClientPacketID()) && callback != null) {
                    boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                    String msg = object.optString("mg", "");
                    if (isSuccess)
                        callback.onCreateInvoice(msg);
                    else
                        callback.onError(new WalletException(WalletException.WalletErrorType.SERVER, msg));
                }
                break;
            case 1207:
                if (updatePacketId.equals(packet.getClientPacketID()) && callback != null) {
                    boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                    // Success passes null to onUpdateInvoice, because the reply's message is read
                    // only on failure.
                    if (isSuccess)
                        callback.onUpdateInvoice(null);
                    else {
                        String msg = object.optString("mg", "");
                        callback.onError(new WalletException(WalletException.WalletErrorType.SERVER, msg));
                    }
                }
                break;
            case 1208:
                if (deletePacketId.equals(packet.getClientPacketID()) && historyCallback != null) {
                    boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                    if (!isSuccess) {
                        String msg = object.optString("mg", "");
                        historyCallback.onError(new WalletException(WalletException.WalletErrorType.SERVER, msg));
                    } else {
                        // The deleted id is read from the reply, so it is 0 if the server omits
                        // it.
                        long invoiceId = parseInvoiceId(object);
                        historyCallback.onDeleteInvoice(true, invoiceId);
                    }
                }
                break;
            case 1210:
                if (statusPacketId.equals(packet.getClientPacketID()) && historyCallback != null) {
                    boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                    if (!isSuccess) {
                        String msg = object.optString("mg", "");
                        historyCallback.onError(new WalletException(WalletException.WalletErrorType.SERVER, msg));
                    } else{
                        // The id is read from the reply, not from the id passed to
                        // updateInvoiceStatus.
                        long invoiceId = parseInvoiceId(object);
                        historyCallback.onUpdateInvoice(true, invoiceId);
                    }
                }
                break;
            case 1212:
                if (cancelPacketId.equals(packet.getClientPacketID()) && historyCallback != null) {
                    boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                    if (isSuccess) {
                        long invoiceId = parseInvoiceId(object);
                        // isSuccess is always true on this branch.
                        historyCallback.onCancelBuying(isSuccess, invoiceId);
                    } else {
                        String msg = object.optString("mg", "");
                        historyCallback.onError(new WalletException(WalletException.WalletErrorType.SERVER, msg));
                    }
                }
                break;
            case 1209:
                try {
                    if (historyPacketId.equals(packet.getClientPacketID()) && historyCallback != null) {
                        boolean isSuccess = object.optBoolean(ApiKeys.SUCCESS, false);
                        if (!isSuccess) {
                            // History failures carry the reason code "rc", 0 if absent, with no
                            // message.
                            int reasonCode = object.optInt("rc", 0);
                            historyCallback.onError(new WalletException(WalletException.WalletErrorType.SERVER, null, reasonCode));
                        } else {
                            ArrayList<ExchangeHistory> responseList = new ArrayList<ExchangeHistory>();
                            JSONArray invoiceList = object.optJSONArray("invoiceList");
                            // An absent invoiceList means onReceivedHistory is not called at all,
                            // while an empty array delivers an empty list.
                            if (invoiceList != null) {
                                for (int i = 0; i < invoiceList.length(); i++) {
                                    JSONObject curObj = invoiceList.getJSONObject(i);
                                    ExchangeHistory invoiceData = new ExchangeHistory();
                                    // Missing fields default to 0 or an empty string rather than
                                    // failing the whole reply.
                                    invoiceData.setId(curObj.optLong(ApiKeys.ID, 0));
                                    invoiceData.setStatus(curObj.optInt(ApiKeys.STATUS, 0));
                                    invoiceData.setCountryIso(curObj.optString("cntrIso", ""));
                                    invoiceData.setCoinAmount(curObj.optLong("coinAmount", 0));
                                    invoiceData.setCurrencyIso(curObj.optString("curnIso", ""));
                                    invoiceData.setUpdateTime(curObj.optLong("ut", 0));
                                    invoiceData.setType(curObj.optInt("type", 0));
                                    invoiceData.setProductPrice(curObj.optDouble("productPrice", 0));
                                    invoiceData.setBuyerUtId(curObj.optLong("buyer", 0));
                                    invoiceData.setSellerUtId(curObj.optLong("seller", 0));
                                    // Every invoice in the reply is passed on, and the cache keeps
                                    // its latest copy.
                                    if (invoiceCache != null) {
                                        // A newer copy replaces the entry with the same id.
                                        // Invoices without an id all share key 0.
                                        invoiceCache.put(invoiceData.getId(), invoiceData);
                                        responseList.add(invoiceData);
                                    }
                                }
                                // The list follows the reply's order, and each call builds a new
                                // list.
                                historyCallback.onReceivedHistory(responseList);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
                break;
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object data) {
    }

    @Override
    public void saveSaleInfo(@NonNull SaleInfo saleInfo, @NonNull InvoiceCallback callback) {
        // The reply comes back as action 1206. A second call before it arrives replaces both the
        // callback and the awaited id.
        this.callback = callback;
        createPacketId = SalesInvoiceRequests.sendCreateSaleInvoiceRequest(saleInfo);
    }

    @Override
    public void updateInvoiceStatus(long id, @NonNull ExchangeActionCallback callback) {
        // The reply comes back as action 1210 and is matched against statusPacketId.
        this.historyCallback = callback;
        statusPacketId = SalesInvoiceRequests.sendUpdateInvoiceStatusRequest(id);
    }

    @Override
    public void updateSalesInvoice(@NonNull SaleInfo saleInfo, @NonNull InvoiceCallback callback) {
        // The reply comes back as action 1207 and is reported through the same InvoiceCallback
        // field that saveSaleInfo sets.
        this.callback = callback;
        updatePacketId = SalesInvoiceRequests.sendUpdateSalesInvoiceRequest(saleInfo);
    }

}
