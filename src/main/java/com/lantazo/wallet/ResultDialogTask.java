/*
 * Runnable that shows the single-button order-result dialog. The activity posts it to the UI
 * thread, and it hands its outcome to the OK listener.
 */
package com.lantazo.wallet;

import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

class ResultDialogTask implements Runnable {

    final WalletPurchaseThroughAgentActivity activity;

    final boolean isSuccess;
    final String message;


    ResultDialogTask(WalletPurchaseThroughAgentActivity activity, boolean isSuccess, String message) {
        this.activity = activity;
        this.isSuccess = isSuccess;
        this.message = message;
    }

    @Override
    public void run() {

        DialogOkClickListener listener =  new DialogOkClickListener(this);

        DialogUtils.showDialogWithSingleBtn(activity, "", message, activity.getString(R.string.ok), listener,true);
    }
}
