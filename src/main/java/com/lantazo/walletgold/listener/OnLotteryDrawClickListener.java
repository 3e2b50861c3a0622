/*
 * Callback a list calls with the tapped LotteryDraw and its row position.
 */
package com.lantazo.walletgold.listener;

import com.lantazo.walletgold.model.LotteryDraw;

public interface OnLotteryDrawClickListener {
    void onItemClick(LotteryDraw model, int position);
}
