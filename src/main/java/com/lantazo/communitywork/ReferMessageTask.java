/*
 * Runnable run on the UI thread that shows the server's referral message in an untitled
 * single-button dialog, whose OK handler receives this task to read the screen and the success
 * flag.
 */
package com.lantazo.communitywork;

import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

class ReferMessageTask implements Runnable {

    final CommunityReferActivity activity;
    final String message;
    /**
     * Read by ReferDialogOkListener to decide whether OK closes the refer screen.
     */
    final boolean isSuccess;

    ReferMessageTask(CommunityReferActivity activity, String message, boolean isSuccess) {
        this.activity = activity;
        this.message = message;
        this.isSuccess = isSuccess;
    }

    @Override
    public void run() {
        DialogUtils.showDialogWithSingleBtnNoTitle(
                activity,
                message,
                activity.getString(R.string.ok),
                new ReferDialogOkListener(this),
                true);
    }
}
