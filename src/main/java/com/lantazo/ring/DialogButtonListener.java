/*
 * Closes the sign-up error dialog, clears the activity's dialog reference so SignUpDialogTask can
 * show another, and finishes the activity when the task requests it.
 */
package com.lantazo.ring;

import android.view.View;

class DialogButtonListener implements View.OnClickListener {
    final SignUpDialogTask task;

    DialogButtonListener(SignUpDialogTask t) {
        this.task = t;
    }

    @Override
    public void onClick(View v) {
        if (task.activity.dialog != null && task.activity.dialog.isShowing()) {
            task.activity.dialog.dismiss();
        }
        task.activity.dialog = null;
        if (task.finishOnClose) {
            task.activity.finish();
        }
    }
}
