/*
 * Abstract holder for the bottom part of the channel viewer: the subclass constructor looks up the
 * title, now-playing and popular-list views once and passes them in, and this class keeps them
 * with the two bindable variables. The subclass implements the setters, which store a value and
 * ask for a rebind. The getters only return the stored fields, so they give null until a setter
 * has run.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;

/**
 * Views and variables of the channel viewer's bottom part (layout channel_view_bottom_layout): the
 * playing channel's title, the name of the media now playing and the list of popular channels.
 */
public abstract class ChannelEndScreenBinding extends ViewDataBinding {
    @NonNull
    public final TextView channelTitleText;
    @NonNull
    public final TextView nowPlayingText;
    @NonNull
    public final RecyclerView popularRecyclerView;

    /**
     * Read by the subclass's executeBindings for the title and as the fallback now-playing text;
     * null empties the title.
     */
    @Bindable
    protected ChannelDTO mChannelDto;

    @Bindable
    protected String mNowPlayingText;

    protected ChannelEndScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView channelTitleText, TextView nowPlayingText, RecyclerView popularRecyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.channelTitleText = channelTitleText;
        this.nowPlayingText = nowPlayingText;
        this.popularRecyclerView = popularRecyclerView;
    }

    public abstract void setChannelDto(@Nullable ChannelDTO channelDto);

    public abstract void setNowPlayingText(@Nullable String nowPlayingText);

    @Nullable
    public ChannelDTO getChannelDto() {
        return mChannelDto;
    }

    @Nullable
    public String getNowPlayingText() {
        return mNowPlayingText;
    }
}
