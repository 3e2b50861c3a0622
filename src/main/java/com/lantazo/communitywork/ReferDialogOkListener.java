/*
 * Handles OK on the referral result dialog: on success it does what the Later button does,
 * otherwise it does nothing.
 */
package com.lantazo.communitywork;

import android.view.View;

class ReferDialogOkListener implements View.OnClickListener {

    final ReferMessageTask task;

    ReferDialogOkListener(ReferMessageTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        if (task.isSuccess) {
            if (task.activity.fromRegistration && task.activity.referType == 0) {
                CommunityPaymentResultActivity.start(task.activity, task.activity.jobType);
            }
            task.activity.finish();
        }
    }
}
