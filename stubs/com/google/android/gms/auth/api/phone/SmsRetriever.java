// Stand-in for com.google.android.gms.auth.api.phone.SmsRetriever (play-services-auth-api-phone), which
// no registry serves: its client reaches no SMS Retriever service (see SmsRetrieverClient).
package com.google.android.gms.auth.api.phone;

import android.content.Context;

public final class SmsRetriever {
    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
