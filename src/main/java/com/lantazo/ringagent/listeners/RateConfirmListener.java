/*
 * Callback that is handed the SellItemDTO when a rate confirmation is clicked.
 */
package com.lantazo.ringagent.listeners;

import com.lantazo.ringagent.model.SellItemDTO;

public interface RateConfirmListener {
    void onConfirmRateClick(SellItemDTO sellItemDTO);
}
