/*
 * Wraps a layout root without looking up any views or binding any data; it only tracks whether a
 * first pass is owed.
 */
package com.lantazo.ring.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout exo_player_container_layout. Nothing in the code reads its views, so it only
 * holds the root and has no variables.
 */
public class ExoPlayerControlsBinding extends ViewDataBinding {

    private long dirtyFlags = -1L;

    public ExoPlayerControlsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 0 observable fields, as nothing here is observed; the root's layout tag is then
        // replaced by this binding.
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 keeps hasPendingBindings true until executeBindings runs, and that method
            // only clears the bit.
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
        // Returns true for any id and stores nothing.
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
