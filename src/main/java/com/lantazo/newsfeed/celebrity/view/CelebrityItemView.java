/*
 * Contract for a card that exposes its root view and fills it from one streaming user.
 */
package com.lantazo.newsfeed.celebrity.view;

import android.view.View;

import com.lantazo.live.services.model.LiveStreamingUserDTO;

public interface CelebrityItemView {
    View getView();
    void updateUI(int type, int pos, LiveStreamingUserDTO liveStreamingUserDTO, int numberOfUsersLiving);
}
