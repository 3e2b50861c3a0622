/*
 * Callbacks the buy-history presenter uses to drive its screen, plus cancelBuying, the entry point
 * for cancelling a purchase by id.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public interface ExchangeHistoryView {
    void setProgressIndicator(boolean active);
    void showEmptyList();
    void notifyList(int key, long id);
    void error(WalletException walletException);
    void showHistory(ArrayList<ExchangeHistory> byInvoices);

    void cancelBuying(long id);

}
