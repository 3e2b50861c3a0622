/*
 * Concrete binding for the player-fragment layout. The public constructor has mapBindings look up
 * three views by id into a four-slot array, and the private one casts those slots to the
 * container, button and progress bar for the base class. With no variables and no observed fields,
 * invalidateAll only marks a bind as pending, and executeBindings only clears that mark.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lantazo.ringagent.R;

/**
 * Binding of layout exo_player_container_fragment; it has no variables.
 */
public class VideoPlayerBinding extends VideoPlayerBaseBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The slot numbers here decide the casts in the private constructor: 1 is the player
        // container, 2 the full-screen button, 3 the progress bar.
        sViewsWithIds.put(R.id.player_view, 1);
        sViewsWithIds.put(R.id.full_screen_button, 2);
        sViewsWithIds.put(R.id.progress_bar, 3);
    }

    /**
     * This starts at -1, so every bit is pending until invalidateAll sets it to 1.
     */
    private long dirtyFlags = -1L;

    public VideoPlayerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 slots cover indices 0 to 3, so the highest mapped slot, 3, is in range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    private VideoPlayerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes the button, container and bar in that order, which is not
        // slot order, so each argument reads its own slot.
        super(bindingComponent, root, 0, (ImageView) bindings[2], (ViewGroup) bindings[1], (ProgressBar) bindings[3]);
        root.setTag(null);
        // setRootTag lets the binding be looked up from its root view, after the plain tag is
        // cleared.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Returns true for any id even though the binding holds no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing to 0 is the whole bind; it is what makes hasPendingBindings report false.
            dirtyFlags = 0L;
        }
    }
}
