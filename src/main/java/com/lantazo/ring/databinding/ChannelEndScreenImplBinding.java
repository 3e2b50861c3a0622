/*
 * Fills the title and now-playing views from the two variables. Each setter stores its value, sets
 * a dirty bit under the object lock and requests a rebind. executeBindings later takes and clears
 * the bits in one locked step and writes only the views whose inputs changed, so several setter
 * calls can share one pass.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ringagent.R;

/**
 * Binding of layout channel_view_bottom_layout. The channel title follows channelDto and the
 * now-playing line follows nowPlayingText (the channel's own now-playing title until one is set).
 */
public class ChannelEndScreenImplBinding extends ChannelEndScreenBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root, so
     * the three views take slots 1 to 3 and the array has 4 slots.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.channel_title_text, 1);
        sViewsWithIds.put(R.id.now_playing_text, 2);
        sViewsWithIds.put(R.id.popular_recycler_view, 3);
    }

    /**
     * 0x1 channelDto, 0x2 nowPlayingText, 0x4 first pass.
     */
    private long dirtyFlags = -1L;

    public ChannelEndScreenImplBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private ChannelEndScreenImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (TextView) bindings[1], (TextView) bindings[2], (RecyclerView) bindings[3]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces all bits with the first-pass bit alone; both masks in executeBindings
            // include it, so the next pass writes both views.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The ids match those given to notifyPropertyChanged in the setters; any other id returns
        // false. A value of the wrong type throws ClassCastException.
        if (4 == variableId) {
            setChannelDto((ChannelDTO) variable);
        } else if (5 == variableId) {
            setNowPlayingText((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setChannelDto(@Nullable ChannelDTO channelDto) {
        this.mChannelDto = channelDto;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setNowPlayingText(@Nullable String nowPlayingText) {
        this.mNowPlayingText = nowPlayingText;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        ChannelDTO channelDto = this.mChannelDto;
        String nowPlaying = this.mNowPlayingText;
        // Mask 0x5 is channelDto or the first pass; a change to nowPlayingText alone leaves the
        // title as it is.
        if ((flags & 0x5L) != 0) {
            channelTitleText.setText(channelDto != null ? channelDto.getChannelTitle() : null);
        }
        // Mask 0x7 includes the channelDto bit because the fallback reads the channel. With
        // nowPlayingText null and a channel whose now-playing title is X, this writes X. After
        // setNowPlayingText(Y) only bit 0x2 is set, and the view shows Y.
        if ((flags & 0x7L) != 0) {
            if (nowPlaying == null && channelDto != null) {
                nowPlaying = channelDto.getNowPlayingMediaTitle();
            }
            nowPlayingText.setText(nowPlaying);
        }
    }
}
