/*
 * Binds the player settings panel: two click listeners, with source ids 1 and 2, are attached to
 * the plain and round image buttons on the first rebind, and each click is forwarded with the
 * clicked view to the current callback. Setting the callback only marks a flag; the listeners read
 * the field when clicked, so no view needs updating. The rotate button and settings image are
 * resolved but get no listener here.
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

import com.lantazo.mediaplayer.callback.ViewClickListener;
import com.lantazo.ring.common.listener.PositionClickListener;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

public class PlayerSettingsBindingImpl extends PlayerSettingsBaseBinding implements PositionClickListener.ItemClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only indexes 3 and 4 are found by id; the root (0) and the two buttons (1, 2) come from
        // their binding tags, giving the five slots passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rotateBtn, 3);
        sViewsWithIds.put(R.id.settings_img_view, 4);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback5;

    public PlayerSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private PlayerSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (CircleImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            );
        this.imageButton.setTag(null);
        this.circleImageButton.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback4 = new PositionClickListener(this, 1);
        // Source id 1 (mCallback4) belongs to imageButton and 2 (mCallback5) to circleImageButton,
        // matching the cases in _internalCallbackOnClick.
        mCallback5 = new PositionClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-invalidation bit that executeBindings checks before
                // attaching the listeners.
                mDirtyFlags = 0x2L;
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
        // 3 is the id of the callback variable
        if (3 == variableId) {
            setCallback((ViewClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallback(@Nullable ViewClickListener Callback) {
        this.callback = Callback;
        synchronized(this) {
            // Only bit 0x1 is set, which executeBindings ignores: the listeners stay as attached
            // and pick up the new callback on the next click.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x2, so both listeners are attached; a later
        // setCallback leaves 0x1, and 0x1 & 0x2 is 0, so nothing is reattached.
        if ((dirtyFlags & 0x2L) != 0) {
            this.imageButton.setOnClickListener(mCallback4);
            this.circleImageButton.setOnClickListener(mCallback5);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // localize variables for thread safety
        ViewClickListener callback = this.callback;
        ViewClickListener callback_1 = this.callback;
        // callback != null
        boolean callbackJavaLangObjectNull = false;

        // Both branches call the same callback, so only the view passed in tells the two buttons
        // apart. Any sourceId other than 1 or 2 does nothing, and a null callback swallows the
        // click.
        switch(sourceId) {
            case 1: {
                callbackJavaLangObjectNull = (callback_1) != (null);
                if (callbackJavaLangObjectNull) {
                    callback_1.onClick(callbackArg_0);
                }
                break;
            }
            case 2: {
                callbackJavaLangObjectNull = (callback) != (null);
                if (callbackJavaLangObjectNull) {
                    callback.onClick(callbackArg_0);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): callback
        flag 1 (0x2L): null
    flag mapping end*/
}
