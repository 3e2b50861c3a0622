// Stand-in for com.google.firebase.auth.FirebaseAuthSettings (Firebase Authentication), which no registry
// serves: the test-number setting, the only way anyone gets signed in through the stand-in FirebaseAuth.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuthSettings {
    private final Map<String, String> codes = new HashMap<>();

    FirebaseAuthSettings() {
    }

    public synchronized void setAutoRetrievedSmsCodeForPhoneNumber(String phoneNumber, String smsCode) {
        codes.put(phoneNumber, smsCode);
    }

    synchronized String codeFor(String phoneNumber) {
        return codes.get(phoneNumber);
    }
}
