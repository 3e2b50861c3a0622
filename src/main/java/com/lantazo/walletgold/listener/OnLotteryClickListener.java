/*
 * Callback a list calls with the tapped Lottery and its row position.
 */
package com.lantazo.walletgold.listener;

import com.lantazo.walletgold.model.Lottery;

public interface OnLotteryClickListener {
    void onItemClick(Lottery model, int position);
}
