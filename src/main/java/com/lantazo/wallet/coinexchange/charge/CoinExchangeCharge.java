/*
 * Contract for asking the server for coin-sell settings and getting them back, or an error,
 * through a callback.
 */
package com.lantazo.wallet.coinexchange.charge;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsell.CoinSellConfig;

public interface CoinExchangeCharge {

    void coinExchangeCharge(ChargeCallback callback);
    void dispose();

    interface ChargeCallback {

        void onSuccess(CoinSellConfig config);
        void onError(WalletException exception);

    }

}
