// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player
// API), which no registry serves: why a player could not be had.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** No YouTube service can be installed from here, so nothing the user does will help. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
