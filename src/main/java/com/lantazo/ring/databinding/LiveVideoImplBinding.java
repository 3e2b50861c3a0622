/*
 * Looks up the stream screen's views once, wraps the included layouts and keeps the subscription
 * layout's own binding in step with this one. Invalidation, the pending check and each binding
 * pass are forwarded to that child, so a pass on this binding also settles the child. This binding
 * has no variables of its own.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lantazo.common.custom_views.LiveUpThrowAnimationView;
import com.lantazo.ringagent.R;

/**
 * Binding of layout channel_stream_container. Slot 0 is the root, which is also rootLayout; the
 * included layouts are bound from their root views (the include ids).
 */
public class LiveVideoImplBinding extends LiveVideoBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to a slot: the twelve ids take slots 1 to 12 and slot 0 is the root,
        // so mapBindings fills 13 slots and bindings[0] becomes rootLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.video_container, 1);
        sViewsWithIds.put(R.id.cover_image, 2);
        sViewsWithIds.put(R.id.loading_view, 3);
        sViewsWithIds.put(R.id.channel_end_container, 4);
        sViewsWithIds.put(R.id.channel_end_layout, 5);
        sViewsWithIds.put(R.id.end_view_container, 6);
        sViewsWithIds.put(R.id.no_stream_container, 7);
        sViewsWithIds.put(R.id.no_stream_layout, 8);
        sViewsWithIds.put(R.id.exit_button, 9);
        sViewsWithIds.put(R.id.wait_button, 10);
        sViewsWithIds.put(R.id.subscription_container, 11);
        sViewsWithIds.put(R.id.subscription_layout, 12);
    }

    private long dirtyFlags = -1L;

    public LiveVideoImplBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, sViewsWithIds));
    }

    private LiveVideoImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The wrapper bindings are built from slots 5–6 and 8–10. The subscription include's root
        // in slot 12 goes through ChannelSubscriptionBinding.bind, which walks that subtree again
        // for its seven views.
        super(bindingComponent, root, 0, (View) bindings[4],
                new EndLayoutBinding((View) bindings[5], (View) bindings[6]),
                (ImageView) bindings[2], (LiveUpThrowAnimationView) bindings[3], (View) bindings[7],
                new NoStreamLayoutBinding((View) bindings[8], (View) bindings[9], (View) bindings[10]),
                (View) bindings[0], (View) bindings[11], ChannelSubscriptionBinding.bind((View) bindings[12]),
                (ViewGroup) bindings[1]);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        // Passes the invalidation on, so the child also owes a pass.
        subscriptionLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // True if either this binding or the child has work; with this binding's flags at 0 and
        // the child's still at 0x1, the result is true.
        return subscriptionLayout.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
        // Runs the child's pending bindings in this same pass, after this binding's own bit has
        // been cleared.
        executeBindingsOn(subscriptionLayout);
    }
}
