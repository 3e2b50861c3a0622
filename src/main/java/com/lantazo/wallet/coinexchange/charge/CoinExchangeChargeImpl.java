/*
 * Fetches the coin-sell configuration from the server over the packet channel and hands it back
 * asynchronously. The constructor registers this object for action 1213, and coinExchangeCharge
 * stores the callback, then builds and sends a JSON request. onReceivedMessage turns the reply
 * into a CoinSellConfig or a WalletException. Only one callback field exists, so a second call
 * before the reply arrives replaces the first caller. Replies are handled by action alone, without
 * comparing their packet id to the one sent.
 */
package com.lantazo.wallet.coinexchange.charge;

import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import app.messages.Packet;
import app.messages.SendData;
import actions.PacketQueueProcessor;
import actions.PacketListener;
import actions.CommunicationProvider;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsell.CoinSellConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers for action 1213 as soon as it is built. Call dispose to unregister, or the listener
 * stays with PacketQueueProcessor.
 */
public class CoinExchangeChargeImpl implements CoinExchangeCharge, PacketListener {

    /**
     * Kept in a field so dispose removes exactly the ids that the constructor registered.
     */
    private final int[] actionIds = { 1213 };
    CoinExchangeCharge.ChargeCallback callback;

    public CoinExchangeChargeImpl() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionIds, this);
    }

    private SendData buildChargePacket() {
        try {
            String uId = SettingsState.getRandromPacketId();
            JSONObject jObj = new JSONObject();
            jObj.put(ApiKeys.ACTION, 1213);
            jObj.put(ApiKeys.SESSION_ID, ServerUrls.getSessionId());
            jObj.put(ApiKeys.PACKET_ID, uId);
            // The same random id goes into the SendData and into the JSON body under PACKET_ID.
            return new SendData(uId, 1213, 11, jObj);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Reached only when a JSON put throws; the caller then sends the null result.
        return null;
    }

    @Override
    public void coinExchangeCharge(ChargeCallback callback) {
        // Stored before sending, so a reply that arrives quickly still finds the callback.
        this.callback = callback;
        SendData packet = buildChargePacket();
        CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(packet);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 1213: {
                    // getBoolean throws if the success key is missing or not a boolean, and that
                    // ends in the JSON_PARSING error below.
                    boolean isSuccess = object.getBoolean(ApiKeys.SUCCESS);
                    CoinSellConfig coinSellConfig = new CoinSellConfig();
                    if (isSuccess) {
                        // Every field uses a get method that throws on a missing or non-numeric
                        // key. A partial config is therefore never passed to onSuccess, and the
                        // catch reports a parsing error instead.
                        JSONObject myObject = object.getJSONObject("coinExchangeCharge");
                        coinSellConfig.setMinCoinAmountForSale(myObject.getInt("minCoinAmountForSale"));
                        coinSellConfig.setMaxSellsRequestLimit(myObject.getInt("maxSellsRequestLimit"));
                        coinSellConfig.setCoinSellConversionInPercentage(myObject.getDouble("coinSellConversionInPercentage"));
                        coinSellConfig.setBuyerLockedCoinAmountInPercentage(myObject.getDouble("buyerLockedCoinAmountInPercentage"));
                        coinSellConfig.setSellCoinCanceledInPercentage(myObject.getDouble("sellCoinCanceledInPercentage"));
                        coinSellConfig.setPenaltyForCoinLockingInPercentage(myObject.getDouble("penaltyForCoinLockingInPercentage"));
                        this.callback.onSuccess(coinSellConfig);
                    } else {
                        // optInt gives 0 and optString gives an empty string when rc or mg is
                        // absent, so a failure is still reported without them.
                        int reasonCode = object.optInt("rc");
                        String message = object.optString("mg");
                        WalletException walletException = new WalletException(WalletException.WalletErrorType.SERVER);
                        walletException.setServerReasonCode(reasonCode);
                        walletException.setServerMessage(message);
                        this.callback.onError(walletException);
                    }
                }
                break;
            }
        } catch (JSONException ex) {
            // The callback gets the JSON library's message, tagged as a parsing error rather than
            // a server error.
            WalletException walletException = new WalletException(WalletException.WalletErrorType.JSON_PARSING, ex.getMessage());
            this.callback.onError(walletException);
        }
    }

    /**
     * Locally posted data needs no handling here.
     */
    @Override
    public void onLocalDataReceived(int action, Object data) {
    }
}
