/*
 * Dialog button listener whose click handler does nothing for any button.
 */
package com.lantazo.ring.settings;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
