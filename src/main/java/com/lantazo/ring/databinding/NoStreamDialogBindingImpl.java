/*
 * Resolves the views of a dialog with a message, a two-button row and a single-button row, and
 * hands them to NoStreamDialogBaseBinding with no data bound. The flag cycle only marks the
 * binding pending until the first executeBindings clears it.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lantazo.ringagent.R;

public class NoStreamDialogBindingImpl extends NoStreamDialogBaseBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven children are found by id at indexes 1 to 7 and the root LinearLayout takes 0, so
        // mapBindings is asked for eight slots; adding a view means adding an id here and raising
        // that count.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.no_stream_tv_message, 1);
        sViewsWithIds.put(R.id.rl_double_btn, 2);
        sViewsWithIds.put(R.id.no_stream_tv_continue, 3);
        sViewsWithIds.put(R.id.divider_button, 4);
        sViewsWithIds.put(R.id.no_stream_tv_close, 5);
        sViewsWithIds.put(R.id.rl_single_btn, 6);
        sViewsWithIds.put(R.id.tv_single, 7);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public NoStreamDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private NoStreamDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts are ordered to match the superclass constructor parameters, not the indexes:
        // index 4 (the divider) comes first and index 1 (the message) fourth. Swapping two
        // TextView slots would still compile and run but hand over the wrong views.
        super(bindingComponent, root, 0
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[3]
            , (TextView) bindings[1]
            , (RelativeLayout) bindings[2]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so the rebind only clears the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
