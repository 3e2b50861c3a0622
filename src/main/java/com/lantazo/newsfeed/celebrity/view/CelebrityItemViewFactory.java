package com.lantazo.newsfeed.celebrity.view;

import android.content.Context;

import com.lantazo.newsfeed.celebrity.model.LiveState;

/**
 * Picks the card for a live-state code (LiveState.code): will be live, live now or was live.
 */
public class CelebrityItemViewFactory {

    public static CelebrityItemView getProperView(Context context, int viewType) {
        if (viewType == LiveState.WILL_BE_LIVE.code) {
            return new WillBeLiveView(context);
        } else if (viewType == LiveState.WAS_LIVE.code) {
            return new WasLiveView(context);
        }
        return new LiveUserView(context);
    }
}
