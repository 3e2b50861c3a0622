/*
 * Adds spacing around RecyclerView grid cells for a fixed three-column layout with a spacing value
 * of 10, splitting each gap between neighbouring cells.
 */
package com.lantazo.live.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 3;
    private int spacing = 10;
    private boolean includeEdge = false;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            if (column == 0){
                if ((parent.getChildAdapterPosition(view) == state.getItemCount()-1) || (parent.getChildAdapterPosition(view) == state.getItemCount()-2))
                    outRect.bottom = spacing;
            }
            else {
                if((parent.getChildAdapterPosition(view) == state.getItemCount()-1))
                    outRect.bottom = spacing;
            }

            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;

        } else {
            // Integer maths splits the gaps: columns 0, 1 and 2 get left 10, 7, 4 and right 3, 6,
            // 10. Neighbouring cells add up to 10, and both outer edges get 10.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // First-row cells also get top spacing, and every cell gets bottom spacing below.
            if (position < spanCount) { // top edge
                outRect.top = spacing;
                outRect.bottom = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }
    }
}
