/*
 * Sends the server request that removes one work, education or skill entry after the user
 * confirms. It reads the entry's kind, its id and the viewer's user table id from the
 * ProfileDeleteTask it was built with.
 */
package com.lantazo.ring.profile.ui;

import android.view.View;

import app.friends.RequestSender;

class DeleteActionClickListener implements View.OnClickListener {

	final ProfileDeleteTask task;

	DeleteActionClickListener(ProfileDeleteTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View v) {
		// 1 = education, 2 = work, 3 = skill
		if (task.type == 2) {
			RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.counter, task.id, task.activity.viewerProfile.getUserTableId());
		} else if (task.type == 1) {
			RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.typeOne, task.id, task.activity.viewerProfile.getUserTableId());
		} else if (task.type == 3) {
			RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.typeTwo, task.id, task.activity.viewerProfile.getUserTableId());
		}
	}
}
