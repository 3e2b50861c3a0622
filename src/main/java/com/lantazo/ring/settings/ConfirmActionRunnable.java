/*
 * Runnable that ProfileSettingsFragment.confirmDelete posts to the UI thread to show a YES/Cancel
 * confirmation dialog on the fragment's activity. It keeps the entry kind code and id, and passes
 * itself to ConfirmClickListener, which reads them when YES is tapped.
 */
package com.lantazo.ring.settings;

import android.view.View;

import com.lantazo.utils.DialogUtils;

class ConfirmActionRunnable implements Runnable {
    final ProfileSettingsFragment fragment;
    /**
     * Kind code of the entry to remove; ConfirmClickListener sends nothing for a code it has no
     * branch for.
     */
    final int actionType;
    final String targetId;
    final String message;

    ConfirmActionRunnable(ProfileSettingsFragment fragment, int type, String id, String message) {
        this.fragment = fragment;
        this.actionType = type;
        this.targetId = id;
        this.message = message;
    }

    @Override
    public void run() {
        View.OnClickListener positiveClickListener = new ConfirmClickListener(this);
        View.OnClickListener negativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };

        DialogUtils.showDialogWithDoubleBtn(fragment.activity, "Confirmation", message, "YES", "Cancel", positiveClickListener, negativeClickListener, true);
    }
}
