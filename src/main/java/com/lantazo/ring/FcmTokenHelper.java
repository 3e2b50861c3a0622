package com.lantazo.ring;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;

import app.friends.RequestSender;

/**
 * The device's push (FCM) token. getFCMToken returns the token known so far and asks Firebase for
 * the current one; when it arrives it is stored and, for a signed-in session whose token the
 * server has not yet confirmed (pref "pref_dvc_tkn_snt_stts", set by the reply to action 205),
 * sent to the server.
 */
public class FcmTokenHelper {

    private static final String TAG = "FcmTokenHelper";
    private static final String PREF_FCM_TOKEN = "pref_fcm_token";

    public static String getFCMToken() {
        String token = PrefsManager.getString(PREF_FCM_TOKEN, "");
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    String newToken = instanceIdResult.getToken();
                    if (TextUtils.isEmpty(newToken)) {
                        return;
                    }
                    PrefsManager.putString(PREF_FCM_TOKEN, newToken);
                    if (!TextUtils.isEmpty(ServerUrls.getSessionId()) && !PrefsManager.getBoolean("pref_dvc_tkn_snt_stts", false)) {
                        RequestSender.sendRegistrationToServer(newToken);
                    }
                }
            });
        } catch (Exception e) {
            // Firebase is not set up (no google-services configuration): only the stored token is known.
            ShareHelper.printStackTrace(TAG, e);
        }
        return token;
    }
}
