/*
 * Callback for a friend selection change, flagged as added or not, together with the profile.
 */
package com.lantazo.newsfeed.helper;

import com.lantazo.baseclasses.Profile;

public interface FriendSelectionListener {
    public boolean onFriendSelection(boolean itemAdded, Profile addedItem);
}
