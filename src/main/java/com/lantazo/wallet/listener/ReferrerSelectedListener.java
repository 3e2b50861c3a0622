/*
 * Callback that receives the Profile chosen as referrer.
 */
package com.lantazo.wallet.listener;

import com.lantazo.baseclasses.Profile;

public interface ReferrerSelectedListener {
    void onReferrerSelected(Profile referrerProfile);
}
