// Stand-in for com.google.android.exoplayer2.ExoPlayerFactory (ExoPlayer 2.9-2.11), which the served
// ExoPlayer (2.14.2) no longer has and no registry serves at an older version: builds the player with
// SimpleExoPlayer.Builder, as ExoPlayerFactory did.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();
    }
}
