/*
 * Handles a tap on the add-friend area of a row that ContactListBinder drew with the
 * cancel_request label. It logs the area's current label and does nothing more when it has no
 * profile. When online it opens a Yes/No dialog whose Yes button is an IgnoreRequestListener built
 * from this instance and whose No button does nothing. Offline it shows the network toast.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;

class CancelRequestListener implements View.OnClickListener {
    final ContactListBinder binder;
    final ContactListBinder.ContactViewHolder holder;
    final Profile profile;
    /**
     * Hosts the dialog; resources and the connectivity context come from binder.activity instead.
     */
    final Activity activity;

    CancelRequestListener(ContactListBinder binder, ContactListBinder.ContactViewHolder holder, Profile shortProfileDTO, Activity activity) {
        this.binder = binder;
        this.holder = holder;
        this.profile = shortProfileDTO;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ShareHelper.errorLog("CommonContactListUI", "addFriendTV " + holder.pendingAddFriendText.getText().toString());
        if (profile != null) {
            if (NetworkUtils.isConnectedToInternet(binder.activity.getApplicationContext())) {
                Resources resources = binder.activity.getResources();
                String title = resources.getString(R.string.cancel_request);
                String message = String.format(resources.getString(R.string.cancel_request_text));
                // The Yes listener holds this instance so it can read the profile and both
                // activities when the dialog button is pressed.
                IgnoreRequestListener ignoreRequestListener = new IgnoreRequestListener(this);
                View.OnClickListener noClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                };
                DialogUtils.showDialogWithDoubleBtn(activity, title, message, "Yes", "No", ignoreRequestListener, noClickListener, false);

            } else {
                AppUtils.checkNetworkToast(binder.activity.getApplicationContext());
            }
        }

    }
}
