/*
 * Callback that receives a Profile once its details have been obtained.
 */
package com.lantazo.ring.profile.ui.listener;

import com.lantazo.baseclasses.Profile;

public interface ProfileDetailsListener {

    public void onProfileDetailsReceived(Profile profile);
}
