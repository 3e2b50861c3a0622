/*
 * Runs on the UI thread through CreateChannelActivity.showDialog. It builds a cancelable alert
 * with the given title and message, and stores it in activity.errorDialog for
 * ErrorDialogOkListener.
 */
package com.lantazo.ring;

import android.app.AlertDialog;

import com.lantazo.ringagent.R;

class ErrorDialogTask implements Runnable {

    final CreateChannelActivity activity;
    final String message;
    final String title;
    final boolean finishOnOk;

    ErrorDialogTask(CreateChannelActivity activity, String title, String message, boolean finishOnOk) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.finishOnOk = finishOnOk;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Cancelable, so back or an outside tap closes the dialog without calling the OK listener;
        // finishOnOk then has no effect.
        builder.setMessage(message).setCancelable(true)
                .setPositiveButton(activity.getString(R.string.ok), new ErrorDialogOkListener(this));
        activity.errorDialog = builder.create();
        activity.errorDialog.show();
    }
}
