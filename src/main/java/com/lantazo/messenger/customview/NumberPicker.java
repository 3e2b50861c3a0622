/*
 * Narrows the platform number picker's value-change callback so listeners receive this subclass
 * rather than the base widget type; everything else is inherited unchanged.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker whose change listener is handed this view's own type.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Overloads rather than overrides the platform setter, since the parameter type differs. It
     * wraps the given listener in a platform listener that forwards oldVal and newVal with this
     * view in place of the base picker, and passing null clears the callback.
     */
    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        if (listener == null) {
            super.setOnValueChangedListener(null);
            return;
        }
        super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
