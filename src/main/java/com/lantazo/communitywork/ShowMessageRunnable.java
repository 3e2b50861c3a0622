/*
 * Shows a message in a single-button dialog on the given activity; the button's
 * FinishOnClickListener reads finishOnClose, which the 621 reply sets from the server's success
 * flag, to decide whether to close the activity.
 */
package com.lantazo.communitywork;

import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

class ShowMessageRunnable implements Runnable {
    final ActivatedComMemDetailActivity activity;
    final String message;
    final boolean finishOnClose;

    ShowMessageRunnable(ActivatedComMemDetailActivity activity, String message, boolean finishOnClose) {
        this.activity = activity;
        this.message = message;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public void run() {
        DialogUtils.showDialogWithSingleBtnNoTitle(activity, message, activity.getString(R.string.ok), new FinishOnClickListener(this), false);
    }
}
