/*
 * Item decoration that adds empty space below the last adapter item and zeroes the top and bottom
 * offsets of the first.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(Context context) {
        // Converted to pixels once, at construction; for example, 100 dp at display density 2.0 is
        // 200 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = 0;
            outRect.bottom = 0;
        }

        // This check runs after the first-item case, so in a one-item list that item still gets
        // the bottom space.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            ShareHelper.errorLog("SpacesItemDecoration", "Aise: " + spacing);
            outRect.bottom = spacing;
            outRect.top = 0;
        }
    }
}
