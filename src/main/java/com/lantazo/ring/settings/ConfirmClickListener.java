/*
 * Handles YES on the delete confirmation. It reads the kind code, entry id and fragment from its
 * ConfirmActionRunnable, picks the matching ProfileMenuHelper constant and sends a single removal
 * request for that entry under the fragment's profileUserId. A code without a branch sends no
 * request.
 */
package com.lantazo.ring.settings;

import android.view.View;

import app.friends.RequestSender;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;

class ConfirmClickListener implements View.OnClickListener {
    final ConfirmActionRunnable runnable;

    ConfirmClickListener(ConfirmActionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View p_v) {
        // 2 = work, 1 = education, 3 = skill
        if (runnable.actionType == 2) {
            RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.counter, runnable.targetId, runnable.fragment.profileUserId);
        } else if (runnable.actionType == 1) {
            RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.typeOne, runnable.targetId, runnable.fragment.profileUserId);
        } else if (runnable.actionType == 3) {
            RequestSender.sendRemoveWorkEducationSkillRequest(ProfileMenuHelper.typeTwo, runnable.targetId, runnable.fragment.profileUserId);
        }
    }
}
