/*
 * Single-method callback that hands a Profile to its implementer.
 */
package com.lantazo.ring.ui;

import com.lantazo.baseclasses.Profile;

public interface ProfileSelectListener {

    void onUserSelect(Profile userProfile);
}
