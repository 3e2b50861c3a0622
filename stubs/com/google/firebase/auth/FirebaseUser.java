// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Authentication), which no registry serves:
// a signed-in user; each getIdToken call issues a new random token.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(UUID.randomUUID().toString()));
    }
}
