/*
 * Fetches wallet coin balances through WalletRequests and parses the reply for action 1026. The
 * constructor subscribes this instance to the PacketQueueProcessor, getUserWalletInfo stores the
 * callback before sending, and onReceivedMessage reports to it; dispose unsubscribes.
 */
package com.lantazo.wallet.coinsale.repository;

import androidx.annotation.NonNull;

import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.request.WalletRequests;

import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

public class WalletInfoRepositoryImpl implements WalletInfoRepository, PacketListener {

    private final int[] actionIds = {1026};

    private WalletInfoCallback callback;

    public WalletInfoRepositoryImpl() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void getUserWalletInfo(@NonNull long userId, @NonNull WalletInfoCallback callback) {
        // Kept so the later reply can reach it; a second call replaces it.
        this.callback = callback;
        WalletRequests.sendWalletInfoRequest();
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {

        try {
            JSONObject object = packet.getJsonObject();
            if (packet.getAction() == 1026) {
                if (object.getBoolean(ApiKeys.success)) {
                    JSONObject infoObj = object.getJSONObject(ApiKeys.information);
                    // myCoin is required, while giftCoin defaults to 0.
                    int myCoin = infoObj.getInt(ApiKeys.myCoin);
                    int giftCoin = infoObj.optInt(ApiKeys.giftCoin, 0);
                    // conversionMinValue is read from the top level of the reply, not from the
                    // information object, and defaults to 0.
                    long minConVal = object.optLong(ApiKeys.conversionMinValue);
                    // Passed as giftCoin, myCoin, minConVal in that order.
                    UserWalletInfo walletInfo = new UserWalletInfo(giftCoin, myCoin, minConVal);
                    callback.onSuccess(walletInfo);
                } else {
                    // Missing rc and mg fall back to 0 and the empty string.
                    int reasonCode = object.optInt("rc", 0);
                    String message = object.optString("mg", "");

                    WalletException exception = new WalletException(WalletException.WalletErrorType.SERVER);
                    exception.setServerReasonCode(reasonCode);
                    exception.setServerMessage(message);
                    callback.onError(exception);
                }
            }
        } catch (Exception e) {
            // Catches every exception, including one thrown by callback.onSuccess inside the try,
            // and reports it as JSON_PARSING.
            WalletException exception = new WalletException(WalletException.WalletErrorType.JSON_PARSING, e.getMessage());
            callback.onError(exception);
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
