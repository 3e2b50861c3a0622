/*
 * Concrete binding for the fragment container layout, which has no variables or expressions.
 * mapBindings locates the pager and the two fragment holders, and the constructor hands them to
 * the superclass. The dirty flag exists only so hasPendingBindings reports a pass after
 * construction, and executeBindings just clears it.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.lantazo.ringagent.R;

public class FragmentContainerBindingImpl extends FragmentContainerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 3; slot 0 is cast to the root RelativeLayout in the constructor.
        sViewsWithIds.put(R.id.view_pager, 1);
        sViewsWithIds.put(R.id.mTopFragmentContainer, 2);
        sViewsWithIds.put(R.id.mBottomFragmentContainer, 3);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Starts with every bit set until the constructor's invalidateAll replaces it with the single
     * bit 0x1.
     */
    private long dirtyFlags = -1L;

    /**
     * mapBindings fills a 4-slot array: the three views mapped above plus slot 0.
     */
    public FragmentContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, mapBindings(
                        bindingComponent,
                        root,
                        4,
                        sIncludes,
                        sViewsWithIds
                )
        );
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

    /**
     * Nothing is stored; the result is true for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * Only local field id 0 is named, and every id returns false, so no field change ever triggers
     * a rebind.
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
     * There is nothing to write to views; the pass only clears the pending flag under the lock.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    private FragmentContainerBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Argument order is bottom, top, pager: slot 3 goes to bottomFragmentContainer and slot 2
        // to topFragmentContainer.
        super(
                bindingComponent, root, 0, (FrameLayout) bindings[3], (FrameLayout) bindings[2],
                (ViewPager2) bindings[1]
        );
        // The root is kept privately only to clear its tag before setRootTag links it to this
        // binding.
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
