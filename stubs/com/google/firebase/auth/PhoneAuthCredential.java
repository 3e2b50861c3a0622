// Stand-in for com.google.firebase.auth.PhoneAuthCredential (Firebase Authentication), which no registry
// serves: a verification id with the SMS code typed or retrieved for it.
package com.google.firebase.auth;

public class PhoneAuthCredential {
    private final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    String getVerificationId() {
        return verificationId;
    }

    String getSmsCode() {
        return smsCode;
    }
}
