// Stand-in for com.google.firebase.auth.PhoneAuthProvider (Firebase Authentication), which no registry
// serves. No SMS can be sent from here: for a test number (see FirebaseAuthSettings) the callbacks hear
// onCodeSent and then onVerificationCompleted with that number's code, for any other number
// onVerificationFailed. Callbacks come on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static PhoneAuthProvider instance;

    private PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and activity arguments are ignored in this stub and no network or
     * reCAPTCHA check runs, whereas Firebase waits up to the timeout for SMS auto-retrieval before
     * calling onCodeAutoRetrievalTimeOut.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        final String verificationId = auth.startVerification(phoneNumber);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (verificationId == null) {
                    callbacks.onVerificationFailed(new FirebaseException("No SMS can be sent to " + phoneNumber));
                    return;
                }
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
                callbacks.onVerificationCompleted(getCredential(verificationId,
                        auth.getFirebaseAuthSettings().codeFor(phoneNumber)));
            }
        });
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
