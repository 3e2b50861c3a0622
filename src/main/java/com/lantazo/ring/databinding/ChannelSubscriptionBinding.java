/*
 * Finds the subscription offer's seven views once and exposes them as fields; it binds no data.
 * Its dirty flag only tracks whether a first pass is owed, and executeBindings just clears it, so
 * the views show whatever the layout and outside code put in them.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lantazo.ringagent.R;

/**
 * Binding of layout channel_subscription_layout, the channel subscription offer: channel image and
 * title, the chosen period and its fee, subscribe and cancel buttons and a progress bar. It has
 * no variables; the channel viewer fills the views.
 */
public class ChannelSubscriptionBinding extends ViewDataBinding {

    /**
     * Maps each view id to a slot; slot 0 is the root, so seven views take slots 1 to 7 and
     * mapBindings fills 8 slots.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.channel_title_text, 1);
        sViewsWithIds.put(R.id.chnl_cancel_subs_btn, 2);
        sViewsWithIds.put(R.id.chnl_subs_btn, 3);
        sViewsWithIds.put(R.id.chnl_subs_image, 4);
        sViewsWithIds.put(R.id.chnl_subs_period, 5);
        sViewsWithIds.put(R.id.subs_fee_text, 6);
        sViewsWithIds.put(R.id.subs_progress, 7);
    }

    @NonNull
    public final TextView channelTitleText;
    @NonNull
    public final View chnlCancelSubsBtn;
    @NonNull
    public final View chnlSubsBtn;
    @NonNull
    public final ImageView chnlSubsImage;
    @NonNull
    public final TextView chnlSubsPeriod;
    @NonNull
    public final TextView subsFeeText;
    @NonNull
    public final ProgressBar subsProgress;

    private long dirtyFlags = -1L;

    public ChannelSubscriptionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }

    private ChannelSubscriptionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.channelTitleText = (TextView) bindings[1];
        // The two buttons are kept as plain View, so callers can attach listeners but need a cast
        // for anything button-specific.
        this.chnlCancelSubsBtn = (View) bindings[2];
        this.chnlSubsBtn = (View) bindings[3];
        this.chnlSubsImage = (ImageView) bindings[4];
        this.chnlSubsPeriod = (TextView) bindings[5];
        this.subsFeeText = (TextView) bindings[6];
        this.subsProgress = (ProgressBar) bindings[7];
        // Clears the layout's tag and stores this binding on the root, so the root view leads back
        // to this binding.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Binds an included copy of the layout (its root view).
     */
    @NonNull
    public static ChannelSubscriptionBinding bind(@NonNull View root) {
        // Always makes a new binding with no component, walking the given root again to find the
        // seven views.
        return new ChannelSubscriptionBinding(null, root);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 only marks that a pass is owed; hasPendingBindings reads true until
            // executeBindings clears it.
            dirtyFlags = 0x1L;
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
        // Reports every id as handled and stores nothing, since the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
