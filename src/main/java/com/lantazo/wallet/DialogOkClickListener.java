/*
 * Reacts to OK on the order-result dialog: after a successful order it opens the purchase history,
 * then clears the agent field and selection so Next is disabled again.
 */
package com.lantazo.wallet;

import android.view.View;

class DialogOkClickListener implements View.OnClickListener {

    final ResultDialogTask resultDialogTask;

    DialogOkClickListener(ResultDialogTask resultDialogTask) {
        this.resultDialogTask = resultDialogTask;
    }

    @Override
    public void onClick(View v) {
        if (resultDialogTask.isSuccess) {
            // Gold coins map to type 2 and regular coins to type 1.
            int coinTye = resultDialogTask.activity.isGoldCoin ? 2 : 1;
            AgentCoinPurchaseHistoryActivity.start(resultDialogTask.activity, resultDialogTask.activity.isGoldCoin, resultDialogTask.activity.coinBalance, coinTye);
            resultDialogTask.activity.agentSearchEdit.setText("");
            resultDialogTask.activity.selectedAgent = null;
            resultDialogTask.activity.updateNextButton();
        }
    }
}
