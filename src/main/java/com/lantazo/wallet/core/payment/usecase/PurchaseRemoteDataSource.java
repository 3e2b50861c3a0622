/*
 * Sends a purchase request for one sale with action 1210 and reports the server's answer to a
 * PurchaseDataSource.Callback. The constructor calls attach to register with PacketQueueProcessor.
 * getPurchaseResponse stores the callback and sends a packet tagged with a fresh client packet id,
 * and onReceivedMessage passes the matching reply to handleResponse. dispose unregisters the
 * listener; attach can register it again.
 */
package com.lantazo.wallet.core.payment.usecase;

import androidx.annotation.NonNull;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;

import app.messages.Packet;
import app.messages.SendData;
import actions.PacketListener;
import actions.CommunicationProvider;
import actions.PacketQueueProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRemoteDataSource implements PurchaseDataSource, PacketListener {

    private PurchaseDataSource.Callback callback;
    private int[] actionIds = {1210};
    /**
     * Replaced on every request, so a reply to an earlier request is ignored once a newer one is
     * sent.
     */
    private String clientPacketId = "";

    public PurchaseRemoteDataSource() {
        attach();
    }

    private SendData buildRequestPacket(SaleDetails saleDetails) {
        try {
            clientPacketId = SettingsState.getRandromPacketId();
            JSONObject packetJson = new JSONObject();
            packetJson.put(ApiKeys.action, 1210);
            packetJson.put(ApiKeys.sessionId, ServerUrls.getSessionId());
            packetJson.put(ApiKeys.packageId, clientPacketId);
            // The packet carries the sale id, the static consumer id from SaleDetails (2), and the
            // numeric code of the sale's status, which is NONE's code if no status was set.
            packetJson.put("id", saleDetails.getSellId());
            packetJson.put("consumer", saleDetails.getConsumerId());
            packetJson.put("sts", saleDetails.getStatus().code);
            return new SendData(clientPacketId, 1210, 4, packetJson);
        } catch (JSONException ex) {
        }
        return null;
    }

    private void notifyError(WalletException error) {
        callback.onError(error);
    }

    private void notifySuccess(String message) {
        callback.onSuccess(message);
    }

    private void handleResponse(JSONObject rootObject) {
        try {
            if (rootObject.getBoolean(ApiKeys.success)) {
                // The success message comes from mg and is an empty string if the server omits it.
                notifySuccess(rootObject.optString("mg"));
            } else {
                // Missing rc or mg fall back to 0 and an empty string in the WalletException.
                int reasonCode = rootObject.optInt("rc");
                String message = rootObject.optString("mg");
                WalletException error = new WalletException();
                error.setServerReasonCode(reasonCode);
                error.setServerMessage(message);
                notifyError(error);
            }
        } catch (JSONException e) {
        }
    }

    private void sendRequest(SaleDetails saleDetails) {
        SendData sendData = buildRequestPacket(saleDetails);
        if (sendData != null) {
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        }
    }

    public void attach() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void getPurchaseResponse(@NonNull SaleDetails saleDetails, @NonNull Callback callback) {
        // Set before sending because both notify methods call it when the reply arrives.
        this.callback = callback;
        sendRequest(saleDetails);
    }

    // Only handles the reply to the request this instance last sent
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            if (packet.getAction() == 1210 && packet.getClientPacketID().equals(clientPacketId)) {
                JSONObject rootObject = packet.getJsonObject();
                if (rootObject.getBoolean(ApiKeys.success)) {
                    handleResponse(rootObject);
                } else {
                    handleResponse(rootObject);
                }
            }
        } catch (JSONException ex) {
            ShareHelper.errorLog("", ex.toString());
        }

    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
