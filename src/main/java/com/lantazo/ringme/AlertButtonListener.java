/*
 * Handles the OK button on alerts built by ShowAlertRunnable. It dismisses the activity's current
 * alert and, when the alert was set to finish the activity, returns a verified or cancelled result
 * with the stored dial code and mobile.
 */
package com.lantazo.ringme;

import android.content.DialogInterface;

class AlertButtonListener implements DialogInterface.OnClickListener {
    final ShowAlertRunnable runnable;

    AlertButtonListener(ShowAlertRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        runnable.activity.alertDialog.dismiss();
        if (runnable.finishActivity) {
            if (runnable.verified) {
                runnable.activity.returnVerified(runnable.dialCode, runnable.mobile);
            } else {
                runnable.activity.returnCancelled();
            }
        }

    }
}
