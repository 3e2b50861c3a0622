/*
 * Abstract holder for the channel stream screen's views and for the bindings of its three included
 * layouts. The channel-end and no-stream includes get small ViewBinding wrappers, defined here,
 * that only keep the include root and the views inside it. The subscription include has its own
 * data binding. Each overlay has both an outer container field and a binding for the include
 * inside it.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBinding;

import com.lantazo.common.custom_views.LiveUpThrowAnimationView;

/**
 * Views of the channel stream screen (layout channel_stream_container): the video container with
 * its cover image and loading animation, and the channel-end, no-stream and subscription overlays
 * with their included layouts.
 */
public abstract class LiveVideoBinding extends ViewDataBinding {

    /**
     * The included channel-end layout; endViewContainer holds the live-end views.
     */
    public static class EndLayoutBinding implements ViewBinding {
        @NonNull
        private final View root;
        /**
         * The view inside the include that holds the live-end content; root is the include itself,
         * returned by getRoot().
         */
        @NonNull
        public final View endViewContainer;

        public EndLayoutBinding(@NonNull View root, @NonNull View endViewContainer) {
            this.root = root;
            this.endViewContainer = endViewContainer;
        }

        @NonNull
        @Override
        public View getRoot() {
            return root;
        }
    }

    /**
     * The included no-stream prompt with its wait and exit buttons.
     */
    public static class NoStreamLayoutBinding implements ViewBinding {
        @NonNull
        private final View root;
        @NonNull
        public final View exitButton;
        @NonNull
        public final View waitButton;

        /**
         * Only stores the three views; finding them and wiring the two buttons is left to the
         * caller.
         */
        public NoStreamLayoutBinding(@NonNull View root, @NonNull View exitButton, @NonNull View waitButton) {
            this.root = root;
            this.exitButton = exitButton;
            this.waitButton = waitButton;
        }

        @NonNull
        @Override
        public View getRoot() {
            return root;
        }
    }

    /**
     * Container around the channel-end include, a different view from channelEndLayout.getRoot(),
     * which is the include's own root.
     */
    @NonNull
    public final View channelEndContainer;
    @NonNull
    public final EndLayoutBinding channelEndLayout;
    @NonNull
    public final ImageView coverImage;
    @NonNull
    public final LiveUpThrowAnimationView loadingView;
    @NonNull
    public final View noStreamContainer;
    @NonNull
    public final NoStreamLayoutBinding noStreamLayout;
    @NonNull
    public final View rootLayout;
    @NonNull
    public final View subscriptionContainer;
    /**
     * A full data binding, unlike the two ViewBinding wrappers, so the subclass forwards
     * invalidation and pending-binding checks to it.
     */
    @NonNull
    public final ChannelSubscriptionBinding subscriptionLayout;
    @NonNull
    public final ViewGroup videoContainer;

    /**
     * Stores each argument in the field of the same name; each container and its include binding
     * come as separate arguments, so a subclass must pass both for each overlay.
     */
    protected LiveVideoBinding(Object _bindingComponent, View _root, int _localFieldCount, View channelEndContainer,
            EndLayoutBinding channelEndLayout, ImageView coverImage, LiveUpThrowAnimationView loadingView,
            View noStreamContainer, NoStreamLayoutBinding noStreamLayout, View rootLayout, View subscriptionContainer,
            ChannelSubscriptionBinding subscriptionLayout, ViewGroup videoContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.channelEndContainer = channelEndContainer;
        this.channelEndLayout = channelEndLayout;
        this.coverImage = coverImage;
        this.loadingView = loadingView;
        this.noStreamContainer = noStreamContainer;
        this.noStreamLayout = noStreamLayout;
        this.rootLayout = rootLayout;
        this.subscriptionContainer = subscriptionContainer;
        this.subscriptionLayout = subscriptionLayout;
        this.videoContainer = videoContainer;
    }
}
