/*
 * Lifecycle contract for feed headers: owners forward resume, pause and destroy, and can ask for a
 * profile.
 */
package com.lantazo.ring.profile.ui.header;

import com.lantazo.baseclasses.Profile;

public abstract class ProfileHeaderBase {
    public abstract Profile getProfile();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestroy();
}
