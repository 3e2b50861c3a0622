// Stand-in for com.google.firebase.auth.FirebaseAuthInvalidCredentialsException (Firebase
// Authentication), which no registry serves: a sign-in with a wrong or unknown credential.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
