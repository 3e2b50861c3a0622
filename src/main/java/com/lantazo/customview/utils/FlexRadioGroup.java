package com.lantazo.customview.utils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;

import com.google.android.flexbox.FlexboxLayout;

/**
 * A FlexboxLayout that, like RadioGroup, keeps at most one RadioButton child checked and reports
 * the checked id.
 */
public class FlexRadioGroup extends FlexboxLayout {
    private int checkedId = View.NO_ID;
    /**
     * Set while the group changes a button itself, so CheckedChangeHandler ignores the events that
     * change causes.
     */
    private boolean suppressCheckEvents = false;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private HierarchyChangeForwarder hierarchyForwarder;
    private OnRadioCheckedListener checkedChangeCallback;

    public FlexRadioGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initListeners();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FlexboxLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new FlexboxLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof FlexboxLayout.LayoutParams;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Lets accessibility services present this view as a RadioGroup.
        return RadioGroup.class.getName();
    }

    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate button if a pre-existing one is set by the user or through xml
        if (checkedId != View.NO_ID) {
            // The button's own event is suppressed. setCheckedId then notifies the callback, even
            // if addView already did.
            suppressCheckEvents = true;
            setButtonChecked(checkedId, true);
            suppressCheckEvents = false;
            setCheckedId(checkedId);
        }
    }

    public void setOnCheckedChangeListener(OnRadioCheckedListener listener) {
        checkedChangeCallback = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;

            // ensure that if a pre-existing button is marked as checked, this group will sync
            if (button.isChecked()) {
                // The id is needed now to record the checked button, before the forwarder runs.
                if (button.getId() == View.NO_ID
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    button.setId(View.generateViewId());
                }
                suppressCheckEvents = true;
                // Unchecks the previously recorded button, so the last checked child added becomes
                // the checked one.
                if (checkedId != View.NO_ID) setButtonChecked(checkedId, false);
                suppressCheckEvents = false;
                setCheckedId(button.getId());
            }
        }
        // The forwarder attaches the check listener during this call, after the sync above has
        // run.
        super.addView(child, index, params);
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // An outer listener is chained behind the internal forwarder instead of replacing it, so
        // children are still wired.
        hierarchyForwarder.delegate = listener;
    }

    private void setButtonChecked(int id, boolean checked) {
        View button = findViewById(id);
        // An id that is missing or belongs to a non-RadioButton view is ignored.
        if (button != null && button instanceof RadioButton) {
            ((RadioButton) button).setChecked(checked);
        }
    }

    private void setCheckedId(@IdRes int id) {
        checkedId = id;
        if (checkedChangeCallback != null) checkedChangeCallback.onCheckedChanged(this, id);
    }

    private void initListeners() {
        checkedChangeListener = new CheckedChangeHandler();
        hierarchyForwarder = new HierarchyChangeForwarder();
        super.setOnHierarchyChangeListener(hierarchyForwarder);
    }

    /**
     * A handler for the {@link RadioButton} children to transfer the event's details to
     * {@link FlexRadioGroup}.
     */
    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (suppressCheckEvents) return;

            suppressCheckEvents = true;
            // Unchecking the old button fires its listener, which the flag above silences.
            if (checkedId != View.NO_ID) setButtonChecked(checkedId, false);
            suppressCheckEvents = false;

            final int id = button.getId();
            setCheckedId(id);
        }
    }

    /**
     * Used in order to provide the desired behavior to child view. This listener ensures that all
     * added children of type {@link RadioButton} will trigger {@link CheckedChangeHandler} and
     * be associated with a unique id for context.
     */
    private class HierarchyChangeForwarder implements OnHierarchyChangeListener {
        private OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioButton children are wired, but the delegate hears of every child.
            if (parent == FlexRadioGroup.this && child instanceof RadioButton) {
                int id = child.getId();

                // if there's no id, make one where the platform supports it
                if (id == View.NO_ID) {
                    // Below API 17 no id is generated, so the button keeps NO_ID.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        id = View.generateViewId();
                    }
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(checkedChangeListener);
            }

            if (delegate != null) delegate.onChildViewAdded(parent, child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == FlexRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (delegate != null) delegate.onChildViewRemoved(parent, child);
        }
    }

    /**
     * <p>This interface represents an {@link FlexRadioGroup} specific response for handling
     * instances of when the checked state has changed.</p>
     *
     * <p>When a RadioButton is clicked, the id that was checked is carried back through this
     * interface for user defined reactions.</p>
     */
    public interface OnRadioCheckedListener {
        /**
         * Called when the checked radio button has changed.
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        void onCheckedChanged(FlexRadioGroup group, @IdRes int checkedId);
    }
}
