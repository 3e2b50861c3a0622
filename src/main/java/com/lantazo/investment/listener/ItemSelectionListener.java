package com.lantazo.investment.listener;

import com.lantazo.wallet.model.CashoutMethod;

/**
 * Callback for a chosen payment method. It receives the whole CashoutMethod, not an id.
 */
public interface ItemSelectionListener {
    void onItemSelected(CashoutMethod selectedFeedId);
}
