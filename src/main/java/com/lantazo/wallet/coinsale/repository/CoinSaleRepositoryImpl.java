/*
 * Requests the coin-sale list over the packet channel and turns the reply into CoinSale objects.
 * The constructor subscribes this object to action 1201 on the shared PacketQueueProcessor,
 * getCoinsForSale stores the caller's callback and sends a request built by buildCoinSalePacket,
 * and onReceivedMessage parses the matching reply and reports to that stored callback. Call
 * dispose when finished so the queue processor stops delivering to this instance.
 */
package com.lantazo.wallet.coinsale.repository;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.model.PaymentMethodType;
import com.lantazo.wallet.coinsale.usecase.CoinsForSaleUseCase;
import com.lantazo.wallet.currency.CurrencyPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.messages.SendData;

public class CoinSaleRepositoryImpl implements CoinSaleRepository, PacketListener {
    /**
     * Only the latest caller's callback is kept; a reply to an earlier request is reported to
     * whichever callback was set last.
     */
    private CoinSaleCallback callback;

    private final int[] actionIds = {1201};

    public CoinSaleRepositoryImpl() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    /**
     * The same random packetId goes into the JSON body and the SendData wrapper. Returns null when
     * any put throws JSONException.
     */
    private SendData buildCoinSalePacket(CoinsForSaleUseCase.CoinsForSaleParams params) {
        SendData sendData = null;
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject data = new JSONObject();
            data.put(ApiKeys.action, 1201);
            data.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            data.put(ApiKeys.packageId, packetId);
            // Sort order, direction, page size and pvtid come straight from the use case's params.
            data.put("orderBy", params.getCoinForSaleFilterType().getValue());
            data.put("isDesc", params.isDesc());
            data.put("lmt", params.getLimit());
            data.put("pvtid", params.getPvtid());
            sendData = new SendData(packetId, 1201, 11, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendData;
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void getCoinsForSale(CoinsForSaleUseCase.CoinsForSaleParams params, CoinSaleCallback coinSaleCallback) {
        // Stored before sending so the reply, which arrives on onReceivedMessage, can find it.
        this.callback = coinSaleCallback;
        SendData sendData = buildCoinSalePacket(params);
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject jsonObject = packet.getJsonObject();
            // Packets with other actions are ignored without calling back.
            if (packet.getAction() == 1201) {
                if (jsonObject.getBoolean(ApiKeys.success)) {
                    CoinSaleListData coinSaleListData = new CoinSaleListData();
                    // ttl is optional and defaults to 0; invoiceList is required, so a reply
                    // without it goes to the JSONException branch.
                    coinSaleListData.totalResult = jsonObject.optInt("ttl", 0);
                    List<CoinSale> coinSales = new ArrayList<>();
                    JSONArray invoices = jsonObject.getJSONArray("invoiceList");
                    for (int index = 0; index < invoices.length(); index++) {
                        JSONObject sellObj = invoices.getJSONObject(index);
                        CoinSale sale = new CoinSale();
                        // id is read as an int and widened into the long sellId.
                        sale.setSellId(sellObj.getInt("id"));

                        // type may be one code or a bit mask; see
                        // PaymentMethodType.getPaymentMethodTypes.
                        sale.setPaymentMethodTypes(PaymentMethodType.getPaymentMethodTypes(sellObj.getInt("type")));

                        sale.setCoinAmount(sellObj.getLong("coinAmount"));
                        String currencyISO = sellObj.getString("curnIso");

                        sale.setCurrencyType(CurrencyPicker.getCurrencyDTO(currencyISO));
                        sale.setCurrencyISO(currencyISO);
                        sale.setPrice(sellObj.getDouble("productPrice"));
                        // A missing cntrIso becomes "None" before being passed on.
                        sale.setCountryIOS(sellObj.optString("cntrIso", "None"));
                        sale.setRequestTimestamp(sellObj.getLong("ut"));
                        coinSales.add(sale);
                    }
                    coinSaleListData.coinSales = coinSales;
                    callback.onSuccess(coinSaleListData);
                } else {
                    WalletException exception = new WalletException(WalletException.WalletErrorType.SERVER);
                    // A failed reply becomes a SERVER error carrying the reply's rc and mg, which
                    // fall back to 0 and the empty string when absent.
                    exception.setServerReasonCode(jsonObject.optInt("rc"));
                    exception.setServerMessage(jsonObject.optString("mg"));
                    callback.onError(exception);
                }
            }
        } catch (JSONException e) {
            // Any missing or mistyped required field ends the whole parse, so no partial list is
            // delivered.
            WalletException exception = new WalletException(WalletException.WalletErrorType.JSON_PARSING, e.getMessage());
            callback.onError(exception);
        }
    }
}
