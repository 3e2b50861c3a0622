/*
 * Callbacks for taps on agent screens. Benefit and status taps pass their model object, the three
 * order-detail taps pass a list position, and the balance, coin and QR-code taps take no
 * arguments.
 */
package com.lantazo.ringagent.listeners;

import com.lantazo.ringagent.model.AgentBenefitsDTO;
import com.lantazo.ringagent.model.AgentStatus;

public interface AgentClickListener {
    
    void onBenefitsClick(AgentBenefitsDTO agentBenefitsDTO);
    
    void onStatusClick(AgentStatus agentStatus);
    
    void onOrderDetailsClick(int position);
    
    void onServiceOrderDetailsClick(int position);
    
    void onCashoutOrderDetailsClick(int position);
    
    void onCashBalanceClick();
    
    void onGoldCoinClick();
    
    void onCoinClick();
    
    void onQRCodeBtnClick();
}
