/*
 * Contract a sell exchange history screen implements so its presenter can push lists, empty and
 * progress states and errors, and relay per-item delete, update and refresh requests.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell;

import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import java.util.ArrayList;

public interface ExchangeHistoryView {
    void showHistory(ArrayList<ExchangeHistory> history);
    void error(WalletException exception);
    void showEmptyList();
    void setProgressIndicator(boolean visibility);
    void updateInvoiceStatus(long id);
    void deleteSingleHistory(int action, long id);
    void notifyList(int action, long id);
}
