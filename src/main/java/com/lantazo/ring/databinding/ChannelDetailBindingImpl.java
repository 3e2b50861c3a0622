/*
 * Turns a channel's data into the detail screen's view state and routes its button clicks to a
 * ChannelActionListener. Each setter records a dirty bit and asks for a rebind. executeBindings
 * later takes and clears those bits under the lock and updates only the views they affect. Channel
 * fields drive the visibility of the status text and share button, the favourite icon and the
 * profile image, while the view count drives one TextView. The five click listeners are built once
 * in the constructor and attached only on a full invalidation, and the action listener itself is
 * read at click time.
 */
package com.lantazo.ring.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.ring.common.listener.PositionClickListener;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;
import app.ui.common.ImageLoader;
import channel.listener.ChannelActionListener;

/**
 * Binds a ChannelDTO, a view count and an action listener into the channel detail layout. As
 * PositionClickListener.ItemClickCallback, all five click listeners route through _internalCallbackOnClick by
 * source id. Dirty bits: 0x1 listener, 0x2 viewCount, 0x4 channelDto, 0x8 full invalidation.
 */
public class ChannelDetailBindingImpl extends ChannelDetailBinding implements PositionClickListener.ItemClickCallback {

    /**
     * No included layouts, so mapBindings has nothing to resolve from include tags.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; the four views in slots 8 to 11 are never
     * touched by executeBindings.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.channel_profile_holder, 8);
        sViewsWithIds.put(R.id.more_channel_layout_holder, 9);
        sViewsWithIds.put(R.id.more_channel_recycle_view, 10);
        sViewsWithIds.put(R.id.channel_view_count_holder, 11);
    }

    /**
     * One final listener per button, created in the private constructor with source ids 1 to 5 and
     * never replaced, so the views keep the same listener objects across rebinds.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x8. All reads
     * and writes hold the lock on this, so a bit set by a setter is not lost when executeBindings
     * clears the word.
     */
    private long mDirtyFlags = -1L;

    /**
     * mapBindings walks the inflated root and fills a 12-slot array (indices 0 to 11), which the
     * private constructor then casts into views.
     */
    public ChannelDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, mapBindings(
                        bindingComponent,
                        root,
                        12,
                        sIncludes,
                        sViewsWithIds
                )
        );
    }

    /**
     * Replaces the flags rather than ORing them, using 0x8, the bit every block in executeBindings
     * tests, so the next pass rewrites all views and reattaches the click listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
        }

        requestRebind();
    }

    /**
     * True while any bit remains, which includes the moment right after construction.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Ids 1, 2 and 4 match the ids the setters pass to notifyPropertyChanged. Any other id returns
     * false without storing anything, and a value of the wrong type throws ClassCastException from
     * the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (1 == variableId) {
            setTopFragmentCallBack((ChannelActionListener) variable);
        } else if (2 == variableId) {
            setViewCount((String) variable);
        } else if (4 == variableId) {
            setChannelDto((ChannelDTO) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    /**
     * Bit 0x1 is not in any mask that executeBindings tests (0xc, 0x8, 0xa), so changing the
     * listener updates no view. Clicks still pick up the new listener because
     * _internalCallbackOnClick reads the field each time.
     */
    @Override
    public void setTopFragmentCallBack(@Nullable ChannelActionListener topFragmentCallBack) {
        this.topFragmentCallBack = topFragmentCallBack;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setViewCount(@Nullable String viewCount) {
        // The field is assigned before the synchronized block, so a binding pass that takes bit
        // 0x2 under the same lock reads the new string.
        this.viewCount = viewCount;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 0x4 falls inside the 0xc mask, so a new DTO refreshes status visibility, profile image,
     * share visibility and the favourite icon, but not the click listeners.
     */
    @Override
    public void setChannelDto(@Nullable ChannelDTO channelDto) {
        this.channelDto = channelDto;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }

        notifyPropertyChanged(4);
        super.requestRebind();
    }

    /**
     * No observable fields are registered (the local field count is 0), so nothing here can mark
     * bindings dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * The listener is copied into a local once, so a setter running at the same time cannot swap
     * it between the null check and the call. With no listener set, clicks do nothing.
     */
    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        ChannelActionListener topFragmentCallBack = this.topFragmentCallBack;

        if (topFragmentCallBack != null) {
            // Ids match the PositionClickListener objects built in the constructor: 1 fav, 2 profile
            // image, 3 rotate, 4 cancel, 5 share. Unknown ids are ignored.
            switch (sourceId) {
                case 1:
                    topFragmentCallBack.onClickFavIcon();
                    break;
                case 2:
                    topFragmentCallBack.onProfilePicClick();
                    break;
                case 3:
                    topFragmentCallBack.onRotateChannel();
                    break;
                case 4:
                    topFragmentCallBack.onCancelChannel();
                    break;
                case 5:
                    topFragmentCallBack.onShareChannel();
                    break;
            }
        }
    }

    /**
     * Copies and clears the flags under the lock, then works from the copy. A setter that runs
     * mid-pass sets a fresh bit that triggers a later pass instead of being wiped.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // Reading each value once into a local gives every view in this pass the same snapshot.
        String stringViewCount = this.viewCount;
        ChannelDTO dtoChannelDto = this.channelDto;
        String dtoChannelDtoProfileImageUrlWithPrefix = null;
        int dtoChannelDtoChannelTypeInt3ViewVISIBLEViewGone = View.VISIBLE;
        int dtoChannelDtoShareVisibilityGoneViewVISIBLE;
        Drawable favButtonDrawable;

        // Mask 0xc means channelDto changed (0x4) or a full invalidation (0x8).
        if ((dirtyFlags & 0xcL) != 0) {
            long dtoChannelDtoSubscriptionTime;
            int dtoChannelDtoChannelType;
            boolean dtoChannelDtoIsChannelShareable;
            // A null DTO behaves like an unsubscribed, unshareable channel of type 0 with a null
            // image URL.
            if (dtoChannelDto != null) {
                dtoChannelDtoProfileImageUrlWithPrefix = dtoChannelDto.getProfileImageUrlWithPrefix();
                dtoChannelDtoSubscriptionTime = dtoChannelDto.getSubscriptionTime();
                dtoChannelDtoChannelType = dtoChannelDto.getChannelType();
                dtoChannelDtoIsChannelShareable = dtoChannelDto.isChannelShareable();
            } else {
                dtoChannelDtoSubscriptionTime = 0L;
                dtoChannelDtoIsChannelShareable = false;
                dtoChannelDtoChannelType = 0;
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (dtoChannelDtoIsChannelShareable) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }

            // Example: a subscriptionTime of 0 gives false and the second drawable resource, while
            // any positive time gives the first.
            boolean dtoChannelDtoIsSubscriptionTimeLong0 = dtoChannelDtoSubscriptionTime > 0L;
            // Only channel type 3 shows subscriptionStatus: type 3 yields VISIBLE, while type 0
            // from a null DTO yields GONE.
            boolean dtoChannelDtoChannelTypeInt3 = dtoChannelDtoChannelType == 3;
            dtoChannelDtoShareVisibilityGoneViewVISIBLE = dtoChannelDtoIsChannelShareable ? View.VISIBLE : View.GONE;
            if ((dirtyFlags & 0xcL) != 0) {
                if (dtoChannelDtoIsSubscriptionTimeLong0) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
            if ((dirtyFlags & 0xcL) != 0) {
                if (dtoChannelDtoChannelTypeInt3) {
                    dirtyFlags |= 0x200L;
                } else {
                    dirtyFlags |= 0x100L;
                }
            }

            // the favourite icon depends on whether the channel has been subscribed
            favButtonDrawable = AppCompatResources.getDrawable(favButton.getContext(), dtoChannelDtoIsSubscriptionTimeLong0 ? 2131233545 : 2131233544);
            if (!dtoChannelDtoChannelTypeInt3) {
                dtoChannelDtoChannelTypeInt3ViewVISIBLEViewGone = View.GONE;
            }
        } else {
            // These values only satisfy definite assignment: without bit 0x4 or 0x8 the view
            // updates below are skipped, so they are never applied.
            favButtonDrawable = null;
            dtoChannelDtoShareVisibilityGoneViewVISIBLE = View.VISIBLE;
        }
        // Example: a DTO with type 3, subscriptionTime 5 and shareable true leaves
        // subscriptionStatus and shareButton VISIBLE and sets the first favourite drawable.
        if ((dirtyFlags & 0xcL) != 0) {
            subscriptionStatus.setVisibility(dtoChannelDtoChannelTypeInt3ViewVISIBLEViewGone);
            ImageLoader.loadRatioImage(channelProfileImage, dtoChannelDtoProfileImageUrlWithPrefix);
            shareButton.setVisibility(dtoChannelDtoShareVisibilityGoneViewVISIBLE);
            ImageViewBindingAdapter.setImageDrawable(favButton, favButtonDrawable);
        }
        // Only a full invalidation reattaches the listeners; since they never change, the pass
        // after construction is enough.
        if ((dirtyFlags & 0x8L) != 0) {
            channelProfileImage.setOnClickListener(this.mCallback2);
            shareButton.setOnClickListener(this.mCallback5);
            cancelButton.setOnClickListener(this.mCallback4);
            favButton.setOnClickListener(this.mCallback1);
            rotateButton.setOnClickListener(this.mCallback3);
        }
        // Mask 0xa means viewCount changed (0x2) or a full invalidation (0x8); a null string is
        // passed straight to the adapter.
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setText(viewCountText, stringViewCount);
        }
    }

    /**
     * Slots are cast by position: slot 0 is channelInfoLayout, slot 5 becomes subscriptionStatus
     * and slot 6 viewCountText. A layout whose slot order differed would fail these casts or bind
     * the wrong view.
     */
    private ChannelDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(
                bindingComponent, root, 0, (TextView) bindings[5], (CircleImageView) bindings[2],
                (RelativeLayout) bindings[8], (ImageView) bindings[7], (LinearLayout) bindings[0],
                (RelativeLayout) bindings[11], (TextView) bindings[6], (ImageView) bindings[4],
                (ImageView) bindings[1], (LinearLayout) bindings[9], (RecyclerView) bindings[10],
                (ImageView) bindings[3]
        );
        // Clears the tags of the eight views in slots 0 to 7, the ones not listed in
        // sViewsWithIds; setRootTag then links the root to this binding.
        subscriptionStatus.setTag(null);
        channelProfileImage.setTag(null);
        shareButton.setTag(null);
        channelInfoLayout.setTag(null);
        viewCountText.setTag(null);
        cancelButton.setTag(null);
        favButton.setTag(null);
        rotateButton.setTag(null);
        setRootTag(root);
        // The listeners must exist before the first binding pass attaches them, which is why
        // invalidateAll comes last.
        mCallback5 = new PositionClickListener(this, 5);
        mCallback3 = new PositionClickListener(this, 3);
        mCallback1 = new PositionClickListener(this, 1);
        mCallback4 = new PositionClickListener(this, 4);
        mCallback2 = new PositionClickListener(this, 2);
        invalidateAll();
    }
}
