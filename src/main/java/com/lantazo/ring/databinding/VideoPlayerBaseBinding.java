package com.lantazo.ring.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the player fragment (layout exo_player_container_fragment): the container that takes
 * the player view, the full-screen button and the buffering progress bar.
 */
public abstract class VideoPlayerBaseBinding extends ViewDataBinding {
    @NonNull
    public final ImageView fullScreenButton;
    @NonNull
    public final ViewGroup playerView;
    @NonNull
    public final ProgressBar progressBar;

    protected VideoPlayerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView fullScreenButton, ViewGroup playerView, ProgressBar progressBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fullScreenButton = fullScreenButton;
        this.playerView = playerView;
        this.progressBar = progressBar;
    }
}
