/*
 * Concrete binding for the related-video layout. The public constructor has mapBindings find the
 * views by id, and the private one casts slot 1 to the list and hands it to the base class before
 * scheduling a first bind. The binding has no variables and observes no fields, so a bind only
 * clears dirtyFlags.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

/**
 * Binding of layout exo_player_footer_layout; it has no variables.
 */
public class RelatedVideoListBinding extends RelatedVideoListBaseBinding {

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // This puts the list's view id at slot 1 of the array that mapBindings fills; asking for 2
        // slots makes index 1 valid.
        sViewsWithIds.put(R.id.related_video_list, 1);
    }

    /**
     * A nonzero value means a bind is pending. The initial -1 sets every bit until invalidateAll
     * narrows it to 1.
     */
    private long dirtyFlags = -1L;

    public RelatedVideoListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }

    private RelatedVideoListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1]);
        // This clears the root's own tag, and setRootTag then stores this binding on the root
        // view.
        root.setTag(null);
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
        // Any variable id is accepted and reported as set, though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound here; clearing the flag is the only effect, and it turns
            // hasPendingBindings false.
            dirtyFlags = 0L;
        }
    }
}
