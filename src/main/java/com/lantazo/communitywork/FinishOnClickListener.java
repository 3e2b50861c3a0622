/*
 * Button listener for the message dialog that finishes the activity only when the runnable's
 * finishOnClose flag is true.
 */
package com.lantazo.communitywork;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final ShowMessageRunnable runnable;

    FinishOnClickListener(ShowMessageRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        if(runnable.finishOnClose) {
            runnable.activity.finish();
        }
    }
}
