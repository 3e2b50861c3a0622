// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Authentication), which no registry serves.
// There is no Firebase backend here, and it signs nobody in by itself: a phone credential signs in only
// if its number was given an SMS code through FirebaseAuthSettings.setAutoRetrievedSmsCodeForPhoneNumber
// (the Firebase API for test numbers, which only a test calls) and it carries that code; any other
// credential fails with FirebaseAuthInvalidCredentialsException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final FirebaseAuthSettings settings = new FirebaseAuthSettings();
    /** verificationId -> phone number, for the numbers PhoneAuthProvider sent a code to. */
    private final Map<String, String> verifications = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseAuthSettings getFirebaseAuthSettings() {
        return settings;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone;
        synchronized (verifications) {
            phone = verifications.get(credential.getVerificationId());
        }
        String code = phone == null ? null : settings.codeFor(phone);
        if (code == null || !code.equals(credential.getSmsCode())) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        String uid = UUID.nameUUIDFromBytes(phone.getBytes()).toString().replace("-", "");
        return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
    }

    /** Starts a verification of the number, if a code can reach it; returns its id, else null. */
    String startVerification(String phoneNumber) {
        if (settings.codeFor(phoneNumber) == null) {
            return null;
        }
        String verificationId = UUID.randomUUID().toString();
        synchronized (verifications) {
            verifications.put(verificationId, phoneNumber);
        }
        return verificationId;
    }
}
