/*
 * Runnable that CashBalanceHomeActivity.onError posts to the UI thread. It closes the progress
 * dialog and notifies any open method dialog. With a positive timer it hands off to
 * ErrorDialogTask; otherwise it shows any server message and closes the method dialog.
 */
package com.lantazo.ringagent.activities;

import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.error.WalletException;

class PaymentErrorTask implements Runnable {
    PaymentErrorTask(CashBalanceHomeActivity outer, WalletException ex) {
        this.activity = outer;
        error = ex;
    }
    final CashBalanceHomeActivity activity;
    final WalletException error;

    @Override
    public void run() {
        activity.dismissProgress();
        if (activity.paymentDialog != null) {
            activity.paymentDialog.onPaymentSuccess();
        }

        // A timer of 30 shows the timer dialog and leaves the method dialog open. A null error
        // skips both dialogs but still calls onPaymentSuccess.
        if (error != null && error.getTimer() > 0) {
            activity.runOnUiThread(new ErrorDialogTask(this));
        } else {
            if (error != null && !TextUtils.isEmpty(error.getServerMessage())) {

                DialogUtils.showDialogWithSingleBtnNoTitle(activity, error.getServerMessage(),
                        App.getContext().getResources().getString(R.string.ok), null, false);
            }
            activity.onPaymentSuccess();
        }
    }
}
