/*
 * Keeps one process-wide mutable list of CountryCurrency entries in a static field, created empty.
 */
package com.lantazo.wallet.coinsell;

import com.lantazo.wallet.currency.CountryCurrency;

import java.util.ArrayList;
import java.util.List;

public class PendingCoinRequests {
    public static List<CountryCurrency> pendingCoinRequests = new ArrayList<>();
}
