/*
 * Fetches the list of currency ISO codes over the packet channel. The constructor subscribes to
 * action 1204, getCurrencyList stores the callback and sends the request, and onReceivedMessage
 * turns a successful reply into CountryCurrency objects; dispose unsubscribes.
 */
package com.lantazo.wallet.coinsale.repository;

import androidx.annotation.NonNull;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.currency.CountryCurrency;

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

public class CurrencyListRepositoryImpl implements CurrencyListRepository, PacketListener {

    /**
     * Replaced on each getCurrencyList call; a reply goes to the one set last.
     */
    CurrencyListCallback callback;

    private final int[] actionIds = {1204};

    public CurrencyListRepositoryImpl() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    /**
     * Builds and sends in one step; any exception is swallowed, so a failed send reaches no
     * callback and the caller never hears back.
     */
    private void sendCurrencyListRequest() {
        SendData sendData = null;
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject data = new JSONObject();
            data.put(ApiKeys.action, 1204);
            data.put(ApiKeys.packageId, packetId);
            data.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            sendData = new SendData(packetId, 1204, 11, data);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void getCurrencyList(@NonNull CurrencyListCallback currencyListCallback) {
        this.callback = currencyListCallback;
        sendCurrencyListRequest();
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject object = packet.getJsonObject();
            // Failed replies and other actions produce no callback, and neither does a
            // JSONException, which is only printed.
            if (action == 1204 && object.getBoolean(ApiKeys.success)) {
                JSONArray countryList = object.getJSONArray("curnIsoLst");
                if (countryList != null) {
                    List<CountryCurrency> countryCurrencyList = new ArrayList<>();
                    for (int i = 0; i < countryList.length(); i++) {
                        // Each entry only gets its ISO code set; other CountryCurrency fields stay
                        // at their defaults.
                        CountryCurrency currency = new CountryCurrency();
                        currency.setCurrencyIso(countryList.getString(i));
                        countryCurrencyList.add(currency);
                    }
                    // Delivered even when the array is empty.
                    callback.onSuccess(countryCurrencyList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
