/*
 * Binds one channel list item: the channel data fills the round image and the title, and a click
 * on the root layout reports the channel and its position to the callback. Each setter stores its
 * value, sets a bit in mDirtyFlags and requests a rebind; executeBindings later takes and clears
 * the bits under the same lock and updates only views whose inputs changed. Position and callback
 * never reach a view; they are read at click time, so changing them needs no view update.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import channel.listener.ChannelItemClickListener;
import app.ui.common.ImageLoader;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ring.common.listener.PositionClickListener;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.DrawShadowFrameLayout;

public class ChannelItemBindingImpl extends ChannelItemBaseBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the container is found by id, at index 3; the root (0), image (1) and title (2)
        // come from their binding tags, giving the four slots passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.DrawShadowFrameLayout, 3);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1;

    public ChannelItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ChannelItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrawShadowFrameLayout) bindings[3]
            , (CircleImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.channelImage.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.channelTitle.setTag(null);
        // After the root is tagged, the root click listener is created with source id 1 and this
        // binding as its ItemClickCallback; it is attached only later, in executeBindings.
        setRootTag(root);
        // listeners
        mCallback1 = new PositionClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs: only bit 0x8 is left, which executeBindings treats
                // as a full rebind because 0x8 passes both the 0xc test and the 0x8 test.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable ids: 6 position, 3 callback, 4 channelDto
        if (6 == variableId) {
            // The value is unboxed, so id 6 needs a non-null Integer.
            setPosition((Integer) variable);
        }
        else if (3 == variableId) {
            setCallback((ChannelItemClickListener) variable);
        }
        else if (4 == variableId) {
            setChannelDto((ChannelDTO) variable);
        }
        else {
            // Unknown ids report false so the caller knows the variable does not belong to this
            // layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPosition(int Position) {
        this.position = Position;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setCallback(@Nullable ChannelItemClickListener Callback) {
        this.callback = Callback;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setChannelDto(@Nullable ChannelDTO ChannelDto) {
        this.channelDto = ChannelDto;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String channelDtoGetProfileImageUrlWithPrefix = null;
        ChannelDTO channelDto = this.channelDto;
        String channelDtoGetChannelTitle = null;

        // 0xc is channelDto (0x4) plus the full-invalidation bit (0x8). Example: after only
        // setPosition the flags are 0x1, 0x1 & 0xc is 0, so no getter or view is touched. A null
        // channelDto leaves both strings null, and they are still pushed to the views.
        if ((dirtyFlags & 0xcL) != 0) {
                if (channelDto != null) {
                    // read channelDto.getProfileImageUrlWithPrefix()
                    channelDtoGetProfileImageUrlWithPrefix = channelDto.getProfileImageUrlWithPrefix();
                    // read channelDto.getChannelTitle()
                    channelDtoGetChannelTitle = channelDto.getChannelTitle();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {
            ImageLoader.setImageWithAnim(this.channelImage, channelDtoGetProfileImageUrlWithPrefix);
            TextViewBindingAdapter.setText(this.channelTitle, channelDtoGetChannelTitle);
        }
        // The click listener never changes, so it is attached only on full invalidation, which the
        // constructor triggers.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        ChannelItemClickListener callback = this.callback;
        // callback != null
        boolean callbackJavaLangObjectNull = false;
        ChannelDTO channelDto = this.channelDto;
        int position = this.position;

        // The fields were read into locals once so the null check and the call see the same
        // callback; sourceId is not consulted because the root is the only click source, and the
        // channel passed on may be null.
        callbackJavaLangObjectNull = (callback) != (null);
        if (callbackJavaLangObjectNull) {
            callback.onItemClick(channelDto, position);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): position
        flag 1 (0x2L): callback
        flag 2 (0x4L): channelDto
        flag 3 (0x8L): null
    flag mapping end*/
}
