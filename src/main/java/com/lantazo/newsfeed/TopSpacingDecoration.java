/*
 * Adds a 20-pixel top offset above the adapter's first item only, leaving every other item's
 * offsets unchanged.
 */
package com.lantazo.newsfeed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopSpacingDecoration extends RecyclerView.ItemDecoration {
    private int topMargin=20;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(parent.getChildAdapterPosition(view) == 0) {
            outRect.top = topMargin;
        }
    }

}
