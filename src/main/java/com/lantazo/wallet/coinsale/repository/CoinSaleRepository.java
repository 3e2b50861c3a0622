/*
 * Contract for fetching coin sales asynchronously; the list or a WalletException arrives later on
 * the CoinSaleCallback passed to getCoinsForSale.
 */
package com.lantazo.wallet.coinsale.repository;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.coinsale.model.CoinSale;
import com.lantazo.wallet.coinsale.usecase.CoinsForSaleUseCase;

import java.util.List;

public interface  CoinSaleRepository {

    void getCoinsForSale(CoinsForSaleUseCase.CoinsForSaleParams parms, CoinSaleCallback callback);

    void dispose();

    class CoinSaleListData {
        public List<CoinSale> coinSales;
        /**
         * Server-reported total from ttl, kept apart from the list itself.
         */
        public int totalResult;
    }

    interface CoinSaleCallback {

        void onSuccess(CoinSaleListData coinSaleList);

        void onError(WalletException exception);
    }
}
