/*
 * Builds and shows a cancelable alert on the owning activity when run, and showAlertFull posts it
 * through runOnUiThread. The created dialog is stored in the activity's alertDialog field so that
 * AlertOkClickListener can dismiss it. The finishOnOk, verified and additionalEmail fields decide
 * what that listener does after OK.
 */
package com.lantazo.ringme;

import android.app.AlertDialog;

import com.lantazo.ringagent.R;

class AlertDialogRunnable implements Runnable {
    final RingEmailOTPActivity activity;
    final String title;
    final String message;
    /**
     * Read only by AlertOkClickListener. False leaves the activity open after OK.
     */
    final boolean finishOnOk;
    final boolean verified;
    final String  additionalEmail;

    AlertDialogRunnable(RingEmailOTPActivity activity, String title, String message, boolean finishOnOk, boolean verified, String additionalEmail) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.finishOnOk = finishOnOk;
        this.verified = verified;
        this.additionalEmail = additionalEmail;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message).setCancelable(true).setPositiveButton(activity.getString(R.string.ok), new AlertOkClickListener(this));
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
    }

}
