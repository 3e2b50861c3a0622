/*
 * Contract for sending a purchase request for a SaleDetails and receiving the server's reply
 * message or WalletException through Callback; dispose releases the source.
 */
package com.lantazo.wallet.core.payment.usecase;

import androidx.annotation.NonNull;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;

public interface PurchaseDataSource {

    interface Callback {
        void onSuccess(String message);

        void onError(WalletException error);
    }

    void dispose();

    void getPurchaseResponse(@NonNull SaleDetails saleDetails, @NonNull PurchaseDataSource.Callback callback);
}
