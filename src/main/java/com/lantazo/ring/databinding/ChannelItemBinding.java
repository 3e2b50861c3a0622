/*
 * Shows one channel card and reports taps on it. The setters for position, callback and channel
 * each store the value, set a dirty bit and request a rebind, but only the channel bit makes
 * executeBindings rewrite views. Position and callback are read when the card is tapped. The
 * card's click listener is attached once, on the first pass, and forwards through
 * _internalCallbackOnClick to the callback with the current channel and position.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ring.common.listener.PositionClickListener;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;
import channel.listener.ChannelItemClickListener;

/**
 * Binding of layout channel_item_layout: the card shows the channel's title and profile image, and
 * a tap on it passes the channel and its position to the callback.
 */
public class ChannelItemBinding extends ChannelCardBinding implements PositionClickListener.ItemClickCallback {

    /**
     * Maps each view id to a slot; slot 0 is the root, so five views take slots 1 to 5 and the
     * array has 6 slots. The overlay and selection icon in slots 4 and 5 go to the superclass but
     * are not written here.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.channel_card, 1);
        sViewsWithIds.put(R.id.profile_image, 2);
        sViewsWithIds.put(R.id.channel_name, 3);
        sViewsWithIds.put(R.id.card_overlay, 4);
        sViewsWithIds.put(R.id.selection_icon, 5);
    }

    private final View.OnClickListener cardClickListener;
    /**
     * 0x1 position, 0x2 callback, 0x4 channelDto, 0x8 first pass.
     */
    private long dirtyFlags = -1L;

    public ChannelItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private ChannelItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (CardView) bindings[1], (ImageView) bindings[2], (TextView) bindings[3],
                (ImageView) bindings[4], (ImageView) bindings[5]);
        root.setTag(null);
        setRootTag(root);
        // Created once with source id 1 and this binding as its ItemClickCallback; the same
        // listener object is set on the card, so no new listener is made per bind.
        cardClickListener = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the first-pass bit is set; it selects both the image and title write and the
            // listener attachment in the next pass.
            dirtyFlags = 0x8L;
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
        if (6 == variableId) {
            // Unboxes the value, so a null or non-Integer variable for this id throws instead of
            // returning false.
            setPosition((Integer) variable);
        } else if (3 == variableId) {
            setCallback((ChannelItemClickListener) variable);
        } else if (4 == variableId) {
            setChannelDto((ChannelDTO) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setChannelDto(@Nullable ChannelDTO channelDto) {
        this.channelDto = channelDto;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setCallback(@Nullable ChannelItemClickListener callback) {
        this.callback = callback;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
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
        ChannelDTO dto = this.channelDto;
        // Mask 0xc is channelDto or the first pass. A null channel still reaches ImageLoader and
        // setText, with null for both the image URL and the title.
        if ((flags & 0xcL) != 0) {
            String imageUrl = dto != null ? dto.getProfileImageUrlWithPrefix() : null;
            String title = dto != null ? dto.getChannelTitle() : null;
            ImageLoader.setImageWithAnim(this.profileImage, imageUrl);
            this.channelName.setText(title);
        }
        // The listener is set only on the first pass because it reads callback and position at tap
        // time, so later changes to either need no rebind.
        if ((flags & 0x8L) != 0) {
            this.channelCard.setOnClickListener(cardClickListener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Copied to a local so the null check and the call use the same reference. For example,
        // after setPosition(3) a tap calls onItemClick with the current channel and 3; with no
        // callback set, a tap does nothing.
        ChannelItemClickListener callback = this.callback;
        if (callback != null) {
            callback.onItemClick(this.channelDto, this.position);
        }
    }
}
