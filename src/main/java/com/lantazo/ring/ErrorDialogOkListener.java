/*
 * Handles OK on the error dialog: it dismisses the activity's errorDialog and finishes the
 * activity when the task asked for that.
 */
package com.lantazo.ring;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {

    final ErrorDialogTask task;

    ErrorDialogOkListener(ErrorDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        task.activity.errorDialog.dismiss();
        // CreateChannelActivity's showErrorDialog passes false, so OK on its errors only closes
        // the dialog.
        if (task.finishOnOk) {
            task.activity.finish();
        }
    }
}
