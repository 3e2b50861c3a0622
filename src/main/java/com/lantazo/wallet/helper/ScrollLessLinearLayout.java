/*
 * A LinearLayoutManager whose vertical scrolling stays off until setScrollEnabled(true) is called,
 * because the flag starts false; horizontal scrolling is left to the base class.
 */
package com.lantazo.wallet.helper;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollLessLinearLayout extends LinearLayoutManager {

    private boolean scrollEnabled;

    public ScrollLessLinearLayout(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }
}
