/*
 * Handles the OK button of the dialog built by AlertDialogRunnable. It dismisses the activity's
 * stored alertDialog and then, only when finishOnOk is set, ends the activity as verified with an
 * empty hash code or as failed.
 */
package com.lantazo.ringme;

import android.content.DialogInterface;

class AlertOkClickListener implements DialogInterface.OnClickListener {

	final AlertDialogRunnable alertDialogRunnable;

	AlertOkClickListener(AlertDialogRunnable alertDialogRunnable) {
		this.alertDialogRunnable = alertDialogRunnable;
	}

	@Override
	public void onClick(DialogInterface paramDialogInterface, int paramInt) {
		alertDialogRunnable.activity.alertDialog.dismiss();
		if(alertDialogRunnable.finishOnOk) {
			if(alertDialogRunnable.verified)
				alertDialogRunnable.activity.finishWithVerified("", alertDialogRunnable.additionalEmail);
			else
				alertDialogRunnable.activity.finishWithFailure();
		}
	}
}
