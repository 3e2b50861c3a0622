/*
 * Runnable that NewProfileAboutActivity posts to the UI thread to confirm deleting a work,
 * education or skill entry. It shows a two-button dialog with the given message: confirming runs
 * DeleteActionClickListener, which sends the removal request, and cancelling does nothing.
 */
package com.lantazo.ring.profile.ui;

import android.view.View;

import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

class ProfileDeleteTask implements Runnable {

	final NewProfileAboutActivity activity;
	final int type;
	final String id;
	final String message;

	ProfileDeleteTask(NewProfileAboutActivity activity, int type, String id, String message) {
		this.activity = activity;
		this.type = type;
		this.id = id;
		this.message = message;
	}

	@Override
	public void run() {
		View.OnClickListener doActionTask = new DeleteActionClickListener(this);

		View.OnClickListener cancelTask = new View.OnClickListener() {
			@Override
			public void onClick(View v) { }
		};
		DialogUtils.showDialogWithDoubleBtn(
				activity.activity,
				activity.getString(R.string.settings_confirmation),
				message,
				activity.getString(R.string.yes),
				activity.getString(R.string.cancel),
				doActionTask,
				cancelTask,
				true
		);
	}
}
