/*
 * Handles the OK button of the congratulations dialog: it dismisses the activity's congratsDialog,
 * then opens LiveCongratulationActivity with the task's profile and the activity's channelFor.
 */
package com.lantazo.ring;

import android.content.DialogInterface;

class CongratsDialogOkListener implements DialogInterface.OnClickListener {

    final CongratsDialogTask task;

    CongratsDialogOkListener(CongratsDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The dialog is non-null here because CongratsDialogTask.run assigns it before showing it.
        task.activity.congratsDialog.dismiss();
        LiveCongratulationActivity.startActivity(task.activity, task.profile, task.activity.channelFor);
    }
}
