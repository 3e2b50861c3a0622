/*
 * Runs on the UI thread through CreateChannelActivity.showCongratsDialog. It builds a
 * non-cancelable alert with an empty title and the server's message, and stores it in
 * activity.congratsDialog so that CongratsDialogOkListener can dismiss it.
 */
package com.lantazo.ring;

import android.app.AlertDialog;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;

class CongratsDialogTask implements Runnable {

    final CreateChannelActivity activity;
    final String message;
    final Profile profile;

    CongratsDialogTask(CreateChannelActivity activity, String message, Profile profile) {
        this.activity = activity;
        this.message = message;
        this.profile = profile;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String title = "";
        builder.setTitle(title);
        // Because the dialog is non-cancelable, back or an outside tap cannot close it; only OK
        // closes it, and OK always moves on to LiveCongratulationActivity.
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ok), new CongratsDialogOkListener(this));
        activity.congratsDialog = builder.create();
        activity.congratsDialog.show();
    }
}
