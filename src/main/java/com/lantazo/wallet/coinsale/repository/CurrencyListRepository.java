/*
 * Contract for fetching the available currency codes asynchronously; only success is reported,
 * through CurrencyListCallback.
 */
package com.lantazo.wallet.coinsale.repository;

import androidx.annotation.NonNull;

import com.lantazo.wallet.currency.CountryCurrency;

import java.util.List;

public interface CurrencyListRepository {
    void getCurrencyList(@NonNull CurrencyListCallback currencyListCallback);

    void dispose();

    interface CurrencyListCallback {
        void onSuccess(List<CountryCurrency> currencyList);
    }
}
