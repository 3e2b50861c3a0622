/*
 * Runnable, posted to the UI thread by showErrorDialog, that shows a single-button dialog whose Ok
 * click is handled by DialogButtonListener.
 */
package com.lantazo.ring;

import com.lantazo.utils.DialogUtils;

class SignUpDialogTask implements Runnable {
    final PasswordlessSignUpConfirmationActivity activity;
    final boolean finishOnClose;
    final String message;
    final String title;

    SignUpDialogTask(PasswordlessSignUpConfirmationActivity activity, boolean finishOnClose, String title,
                     String message) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
        this.title = title;
        this.message = message;
    }

    public void run() {
        DialogButtonListener listener = new DialogButtonListener(this);
        // While a dialog reference is held, new messages are dropped; the listener clears it on
        // close.
        if (this.activity.dialog == null) {
            this.activity.dialog = DialogUtils.showDialogWithSingleBtn(this.activity, this.title, this.message, "Ok", listener, false);
        }
    }
}
