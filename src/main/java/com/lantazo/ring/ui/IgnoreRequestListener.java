/*
 * Handles the Yes button of the cancel dialog. When online it sends an ignore-friend update for
 * the CancelRequestListener's profile through RequestSender; offline it shows a short
 * connect_internet toast.
 */
package com.lantazo.ring.ui;

import android.view.View;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;

import app.friends.RequestSender;

class IgnoreRequestListener implements View.OnClickListener {
    final CancelRequestListener cancelRequestListener;

    IgnoreRequestListener(CancelRequestListener cancelRequestListener) {
        this.cancelRequestListener = cancelRequestListener;
    }

    @Override
    public void onClick(View view) {
        if (NetworkUtils.isConnectedToInternet(cancelRequestListener.activity)) {
            // No null check is needed here: CancelRequestListener builds this listener only after
            // it has checked that its profile is non-null.
            RequestSender.sendIgnoreFriendUpdate("CommonContactListUI", cancelRequestListener.profile.getUserTableId());
        } else {
            ShareHelper.toastShort(cancelRequestListener.activity, cancelRequestListener.binder.activity.getString(R.string.connect_internet));
        }
    }
}
