/*
 * Callback contract for a community-work screen: one no-argument method per tappable area, plus
 * two that hand the implementer the chosen membership plan or the pending agent work order.
 */
package com.lantazo.communitywork.callback;

import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ringagent.model.AgentWorkOrder;

public interface CommunityWorkListener {

    void onFaqBtnClick();

    void onSummeryClick();

    void onMembershipStatusClick();

    void onIncomeStatementClick();

    void onPaymentsClick();

    void onWorkListClick();

    void onComShopBtnClick();

    void onMembershipPurchaseClick(MembershipPlan membershipPlan);

    void onGoldContainerClick();

    void onCashContainerClick();

    void onPendingOrderClick(AgentWorkOrder agentWorkOrder);
}
