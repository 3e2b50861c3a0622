package com.lantazo.ring.ui;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The app's GridLayoutManager for RecyclerViews: new CustomGridLayoutManager(context, spanCount)
 * or new CustomGridLayoutManager(context, spanCount, orientation, reverseLayout).
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
