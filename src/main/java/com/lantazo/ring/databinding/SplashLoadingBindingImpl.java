/*
 * Concrete binding for the splash layout, which has no variables. mapBindings resolves three
 * id-bearing views plus slot 0 into a 4-slot array, and the constructor casts them into the
 * superclass. The dirty flag starts fully set, is narrowed to 0x1 by the constructor's
 * invalidateAll and is cleared by the first binding pass, which writes nothing to the views.
 */
package com.lantazo.ring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lantazo.customview.splashloading.HorizontalDottedProgress;
import com.lantazo.ringagent.R;

public class SplashLoadingBindingImpl extends SplashLoadingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Slot 1 holds the splash text image, 2 the center view and 3 the loading view; slot 0 has
        // no entry here.
        sViewsWithIds.put(R.id.rngSplashTextImage, 1);
        sViewsWithIds.put(R.id.center_view, 2);
        sViewsWithIds.put(R.id.rngSplashLoading, 3);
    }

    /**
     * Every bit is set until construction finishes and invalidateAll replaces the value.
     */
    private long mDirtyFlags = -1L;

    public SplashLoadingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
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
     * Accepts any id and stores nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * No observable fields are tracked; every id, 0 included, returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 : {
                return false;
            }
        }

        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    private SplashLoadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Slot 0 is cast to RelativeLayout and becomes rootView; slot 1 goes last as the splash
        // text image.
        super(
                bindingComponent, root, 0, (ImageView) bindings[2], (HorizontalDottedProgress) bindings[3],
                (RelativeLayout) bindings[0], (ImageView) bindings[1]
        );
        // Clears the root layout's tag and links the root to this binding; invalidateAll comes
        // after, so the pass runs only once the views are assigned.
        rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
