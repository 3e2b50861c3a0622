/*
 * Abstract data-binding class for a channel card layout. It keeps references to the card's five
 * views and declares three bindable variables: a ChannelDTO, a ChannelItemClickListener and an int
 * position. A concrete subclass supplies the setters for those variables.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lantazo.channel.services.model.ChannelDTO;

import channel.listener.ChannelItemClickListener;

public abstract class ChannelCardBinding extends ViewDataBinding {

    @NonNull
    public final ImageView cardOverlay;
    @NonNull
    public final CardView channelCard;
    @NonNull
    public final TextView channelName;
    @NonNull
    public final ImageView profileImage;
    @NonNull
    public final ImageView selectionIcon;

    @Bindable
    protected ChannelDTO channelDto;

    @Bindable
    protected ChannelItemClickListener callback;

    /**
     * Position is a primitive, so until a setter runs it reads 0 rather than null.
     */
    @Bindable
    protected int position;

    /**
     * Views arrive already resolved and are only stored here, so a subclass must pass them in
     * exactly this parameter order.
     */
    protected ChannelCardBinding(Object _bindingComponent, View _root, int _localFieldCount, CardView channelCard, ImageView profileImage, TextView channelName, ImageView cardOverlay, ImageView selectionIcon) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cardOverlay = cardOverlay;
        this.channelCard = channelCard;
        this.channelName = channelName;
        this.profileImage = profileImage;
        this.selectionIcon = selectionIcon;
    }

    public abstract void setChannelDto(@Nullable ChannelDTO channelDto);

    public abstract void setCallback(@Nullable ChannelItemClickListener callback);

    public abstract void setPosition(int position);

}
