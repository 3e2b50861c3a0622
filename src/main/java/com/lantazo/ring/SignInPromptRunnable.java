package com.lantazo.ring;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

/**
 * Runs on the UI thread after a sign-in reply that carries the update flag: a mandatory update
 * shows the update dialog with the server's message, otherwise the sign-in completes.
 */
class SignInPromptRunnable implements Runnable {
    private final SignInPasswordActivity activity;
    private final String message;
    private final Profile myProfile;
    private final ArrayList<Profile> pageProfileList;
    private final Profile myEventProfile;

    SignInPromptRunnable(SignInPasswordActivity activity, String message, Profile myProfile,
                         ArrayList<Profile> pageProfileList, Profile myEventProfile) {
        this.activity = activity;
        this.message = message;
        this.myProfile = myProfile;
        this.pageProfileList = pageProfileList;
        this.myEventProfile = myEventProfile;
    }

    @Override
    public void run() {
        if (activity.mandatoryUpdate) {
            activity.showVersionUpdateDialog(activity.getResources().getString(R.string.versionUpdateTitle), message);
        } else {
            activity.completeSignIn(myProfile, pageProfileList, myEventProfile, "SignInPasswordActivity");
        }
    }
}
