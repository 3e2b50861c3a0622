/*
 * Concrete binding for a language selection layout that has no variables. mapBindings resolves six
 * id-bearing views plus slot 0 into a 7-slot array, and the constructor casts them into the
 * superclass in a fixed order. Binding passes do no view work: the dirty flag only drives
 * hasPendingBindings until the first executeBindings clears it. The variable lookup and
 * field-change hook store nothing.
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

public class LanguageSelectionBindingImpl extends LanguageSelectionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Values index the array mapBindings fills, from 1 for vw_cont to 6 for privacy_txt; slot
        // 0 is the root RelativeLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.vw_cont, 1);
        sViewsWithIds.put(R.id.linear_language_slection_container, 2);
        sViewsWithIds.put(R.id.txt_view_language_english, 3);
        sViewsWithIds.put(R.id.txt_view_language_bengali, 4);
        sViewsWithIds.put(R.id.img_cont, 5);
        sViewsWithIds.put(R.id.privacy_txt, 6);
    }

    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Starts fully dirty; invalidateAll narrows it to 0x1 during construction.
     */
    private long dirtyFlags = -1L;

    public LanguageSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(
                bindingComponent, root, mapBindings(
                        bindingComponent,
                        root,
                        7,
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
     * Accepts every id without storing anything.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    /**
     * No observable fields are tracked, so the result is false for any id.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }

        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    private LanguageSelectionBindingImpl(
            DataBindingComponent bindingComponent, View root, Object[] bindings) {

        // Slots go in as 5, 2, 6, 4, 3, 1, not in numeric order, so reordering here would hand the
        // TextViews to the wrong superclass fields. Slot 1 is cast to a plain View.
        super(
                bindingComponent, root, 0, (TextView) bindings[5], (LinearLayout) bindings[2],
                (TextView) bindings[6], (TextView) bindings[4], (TextView) bindings[3], (View) bindings[1]
        );
        // The root is kept only so its tag can be cleared before setRootTag records this binding
        // on it.
        rootLayout = (RelativeLayout) bindings[0];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
