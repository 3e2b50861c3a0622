/*
 * Builds and shows a one-button alert for RingOTPActivity; showAlert posts it to the UI thread.
 * The created dialog is stored in the activity's alertDialog field so AlertButtonListener can
 * dismiss it. The finish flag, verified flag, dial code and mobile are kept for the OK button to
 * decide the result.
 */
package com.lantazo.ringme;

import android.app.AlertDialog;

import com.lantazo.ringagent.R;

class ShowAlertRunnable implements Runnable {
    final RingOTPActivity activity;
    final String title;
    final String message;
    final boolean finishActivity;
    final boolean verified;
    final String dialCode;
    final String mobile;

    ShowAlertRunnable(RingOTPActivity activity, String title, String message, boolean finishActivity, boolean verified, String dialCode, String mobile) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.finishActivity = finishActivity;
        this.verified = verified;
        this.dialCode = dialCode;
        this.mobile = mobile;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(activity.getString(R.string.ok), new AlertButtonListener(this));
        activity.alertDialog = builder.create();
        activity.alertDialog.show();
    }
}
