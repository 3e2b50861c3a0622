/*
 * Contract for fetching wallet balances asynchronously; a UserWalletInfo or a WalletException
 * arrives later on WalletInfoCallback.
 */
package com.lantazo.wallet.coinsale.repository;

import androidx.annotation.NonNull;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;

public interface WalletInfoRepository {

    void getUserWalletInfo(@NonNull long userId, @NonNull WalletInfoCallback callback);

    void dispose();

    interface WalletInfoCallback {
        void onSuccess(UserWalletInfo walletInfo);

        void onError(WalletException exception);
    }
}
