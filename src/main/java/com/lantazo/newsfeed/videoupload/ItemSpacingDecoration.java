/*
 * Gives every grid item the same inset on all four sides, read once in pixels from a dimension
 * resource, so neighbouring items end up twice that value apart.
 */
package com.lantazo.newsfeed.videoupload;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public ItemSpacingDecoration(Context context) {
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.video_item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
