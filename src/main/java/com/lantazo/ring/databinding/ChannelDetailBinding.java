/*
 * Abstract data-binding class for a channel detail layout. It holds final references to twelve
 * views, among them the favourite, share, rotate and cancel buttons and a RecyclerView of more
 * channels. It declares three bindable variables: a ChannelDTO, a view-count string and a
 * ChannelActionListener. Subclasses implement the three setters and decide how each value reaches
 * the views.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.widgets.CircleImageView;

import channel.listener.ChannelActionListener;

public abstract class ChannelDetailBinding extends ViewDataBinding {

    @NonNull
    public final CircleImageView channelProfileImage;
    @NonNull
    public final RelativeLayout channelProfileHolder;
    @NonNull
    public final ImageView shareButton;
    @NonNull
    public final LinearLayout channelInfoLayout;
    @NonNull
    public final RelativeLayout viewCountHolder;
    @NonNull
    public final ImageView cancelButton;
    @NonNull
    public final ImageView favButton;
    @NonNull
    public final LinearLayout moreChannelLayoutHolder;
    @NonNull
    public final RecyclerView moreChannelRecycler;
    @NonNull
    public final ImageView rotateButton;
    /**
     * Filled from the constructor's categoryText argument.
     */
    @NonNull
    public final TextView subscriptionStatus;
    /**
     * Filled from the constructor's followText argument.
     */
    @NonNull
    public final TextView viewCountText;

    @Bindable
    protected ChannelDTO channelDto;

    @Bindable
    protected String viewCount;

    /**
     * Nullable, so whoever handles clicks has to check it before use.
     */
    @Bindable
    protected ChannelActionListener topFragmentCallBack;

    /**
     * Parameter order differs from field order, and two parameters are renamed on assignment, so
     * callers must match positions exactly. Swapping two arguments of the same view type would
     * still compile and bind the wrong view.
     */
    protected ChannelDetailBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView categoryText, CircleImageView channelProfileImage, RelativeLayout channelProfileHolder, ImageView shareButton, LinearLayout channelInfoLayout, RelativeLayout viewCountHolder, TextView followText, ImageView cancelButton, ImageView favButton, LinearLayout moreChannelLayoutHolder, RecyclerView moreChannelRecycler, ImageView rotateButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.subscriptionStatus = categoryText;
        this.channelProfileImage = channelProfileImage;
        this.channelProfileHolder = channelProfileHolder;
        this.shareButton = shareButton;
        this.channelInfoLayout = channelInfoLayout;
        this.viewCountHolder = viewCountHolder;
        this.viewCountText = followText;
        this.cancelButton = cancelButton;
        this.favButton = favButton;
        this.moreChannelLayoutHolder = moreChannelLayoutHolder;
        this.moreChannelRecycler = moreChannelRecycler;
        this.rotateButton = rotateButton;
    }

    public abstract void setChannelDto(@Nullable ChannelDTO channelDto);

    public abstract void setViewCount(@Nullable String viewCount);

    public abstract void setTopFragmentCallBack(@Nullable ChannelActionListener topFragmentCallBack);

}
