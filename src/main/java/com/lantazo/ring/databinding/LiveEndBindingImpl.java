/*
 * Concrete binding for a live-end screen that has no variables or expressions. mapBindings
 * resolves fifteen id-bearing views plus slot 0 into a 16-slot array. The constructor casts each
 * slot, slot 0 as a ScrollView, into the superclass, which exposes the publisher image and name,
 * viewer and follower counts and the follow and back-to-home buttons as view references. Binding
 * passes change no view; the dirty flag only reports a pending pass until the first
 * executeBindings clears it.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

public class LiveEndBindingImpl extends LiveEndBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids take slots 1 to 15; slot 0 has no entry here and is cast to ScrollView in the
        // constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.live_end_screen, 1);
        sViewsWithIds.put(R.id.live_end_publisher_img_bg, 2);
        sViewsWithIds.put(R.id.live_end_text, 3);
        sViewsWithIds.put(R.id.live_end_publisher_img, 4);
        sViewsWithIds.put(R.id.live_end_publisher_name, 5);
        sViewsWithIds.put(R.id.total_viewer_holder, 6);
        sViewsWithIds.put(R.id.live_end_total_viewer, 7);
        sViewsWithIds.put(R.id.live_end_viewer_text, 8);
        sViewsWithIds.put(R.id.total_follower_holder, 9);
        sViewsWithIds.put(R.id.live_end_total_follower, 10);
        sViewsWithIds.put(R.id.live_end_follower_text, 11);
        sViewsWithIds.put(R.id.follow_publisher_ll, 12);
        sViewsWithIds.put(R.id.follow_publisher, 13);
        sViewsWithIds.put(R.id.back_to_home_ll, 14);
        sViewsWithIds.put(R.id.back_to_home, 15);
    }

    /**
     * Fully dirty at first; the constructor's invalidateAll narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    /**
     * 16 slots cover indices 0 to 15, the highest index listed in sViewsWithIds.
     */
    public LiveEndBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, mapBindings(
                        bindingComponent,
                        root,
                        16,
                        sIncludes,
                        sViewsWithIds
                )
        );
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }

        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Nothing to store; the result is true for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Only id 0 is named, and it, like every other id, yields false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }

        return false;
    }

    /**
     * There are no view writes, so clearing the flag is the whole pass, after which
     * hasPendingBindings returns false.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    private LiveEndBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Arguments start with slots 15 and 14, the back-to-home button and its holder, and then
        // jump around. Several slots share the TextView or LinearLayout type, so a reorder would
        // compile yet bind the wrong view.
        super(
                bindingComponent, root, 0, (Button) bindings[15], (LinearLayout) bindings[14], (Button) bindings[13], (LinearLayout) bindings[12],
                (TextView) bindings[11], (CircleImageView) bindings[4], (ImageView) bindings[2], (TextView) bindings[5], (FrameLayout) bindings[1],
                (ScrollView) bindings[0], (TextView) bindings[3], (TextView) bindings[10], (TextView) bindings[7], (TextView) bindings[8],
                (LinearLayout) bindings[9], (LinearLayout) bindings[6]
        );
        // rootView comes from the superclass; its tag is cleared before setRootTag links the root
        // to this binding.
        rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
