// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API), which no
// registry serves: the player interface and its listener types. The stand-in never hands out a player.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    void release();

    void loadVideo(String videoId);

    void setFullscreen(boolean fullscreen);

    void setFullscreenControlFlags(int flags);

    void setOnFullscreenListener(OnFullscreenListener listener);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
