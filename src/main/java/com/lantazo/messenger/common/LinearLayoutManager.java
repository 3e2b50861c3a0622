/*
 * Wraps the support LinearLayoutManager so that, when the width or height spec is not EXACTLY, it
 * measures children one by one and adds up their sizes along the scroll axis. It stops as soon as
 * the running total reaches the available size. cachedSizes doubles as the result buffer for each
 * child measurement and as the size reused for items that are not measured. setOrientation clears
 * it so the first sizes are recaptured for the new axis.
 */
package com.lantazo.messenger.common;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that measures its children itself, so that the
 * RecyclerView can wrap its content when a dimension is not given exactly.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {
    /**
     * Index 0 holds a width and index 1 a height. measureChild overwrites both for each child, so
     * after the loop they describe the last child measured.
     */
    private final int[] cachedSizes = new int[2];
    private int defaultSize = 100;
    private boolean skipChildMeasure;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Runs only while both slots are zero. For a vertical list 1080 pixels wide it stores {1080,
     * 100}, which is then used for any item that is not measured.
     */
    private void cacheFirstSizes(int width, int height, boolean isVertical) {
        if (cachedSizes[0] != 0 || cachedSizes[1] != 0) {
            return;
        }
        if (isVertical) {
            cachedSizes[0] = width;
            cachedSizes[1] = defaultSize;
        } else {
            cachedSizes[0] = defaultSize;
            cachedSizes[1] = height;
        }
    }

    /**
     * Each child spec is derived from the parent spec minus padding, margins and item decorations.
     * The reported size adds the margins back. The view is recycled at once because it is only
     * needed for measuring.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] result) {
        View child = recycler.getViewForPosition(position);
        ViewGroup.MarginLayoutParams childLayoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

        final int hPadding = getPaddingLeft() + getPaddingRight();
        final int vPadding = getPaddingTop() + getPaddingBottom();

        final int hMargin = childLayoutParams.leftMargin + childLayoutParams.rightMargin;
        final int vMargin = childLayoutParams.topMargin + childLayoutParams.bottomMargin;

        final int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        final int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);

        int childWidthSpec = getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, childLayoutParams.width, canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, childLayoutParams.height, canScrollVertically());

        child.measure(childWidthSpec, childHeightSpec);
        result[0] = getDecoratedMeasuredWidth(child) + childLayoutParams.leftMargin + childLayoutParams.rightMargin;
        result[1] = getDecoratedMeasuredHeight(child) + childLayoutParams.bottomMargin + childLayoutParams.topMargin;

        recycler.recycleView(child);
    }

    /**
     * UNSPECIFIED with size 0 lets a child take its natural size along the scroll axis.
     */
    public static int makeUnspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // When both dimensions are EXACTLY, the superclass measures normally and no child is
        // measured here.
        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);
        final boolean hasWidthSpec = widthMode == View.MeasureSpec.EXACTLY;
        final boolean hasHeightSpec = heightMode == View.MeasureSpec.EXACTLY;
        final int unspecifiedSpec = makeUnspecifiedSpec();
        if (hasWidthSpec && hasHeightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        final boolean isVertical = (getOrientation() == VERTICAL);
        cacheFirstSizes(widthSize, heightSize, isVertical);
        // Clears the recycler so each view used for measuring is bound fresh for its position.
        recycler.clear();
        final int stateCount = state.getItemCount();
        final int adapterCount = getItemCount();
        int width = 0;
        int height = 0;
        // For example, in a vertical list with heightSize 500 and rows of 120, the totals run 120,
        // 240, 360, 480, 600, and the loop breaks at index 4. With only three rows the total stays
        // at 360. A spec size of 0 is reached after the first item.
        for (int i = 0; i < adapterCount; i++) {
            if (isVertical) {
                if (!skipChildMeasure) {
                    if (i < stateCount) {
                        // a new view item.
                        measureChild(recycler, i, widthSpec, unspecifiedSpec, cachedSizes);
                    } else {
                        // no more views data.
                        skipItem(i);
                    }
                }
                height += cachedSizes[1];
                if (i == 0) {
                    // The cross-axis size comes from the first item only.
                    width = cachedSizes[0];
                }
                if (height >= heightSize) {
                    break;
                }
            } else {
                if (!skipChildMeasure) {
                    if (i < stateCount) {
                        measureChild(recycler, i, unspecifiedSpec, heightSpec, cachedSizes);
                    } else {
                        skipItem(i);
                    }
                }
                width += cachedSizes[0];
                if (i == 0) {
                    height = cachedSizes[1];
                }
                if (width >= widthSize) {
                    break;
                }
            }
        }
        // Sets the summed size plus padding only when the content fell short of the available
        // size, as with 360 in the example above. Otherwise the superclass measures, for instance
        // with 600.
        if (isVertical && height < heightSize
                || !isVertical && width < widthSize) {
            setMeasuredDimension(hasWidthSpec ? widthSize : width + (getPaddingLeft() + getPaddingRight()),
                    hasHeightSpec ? heightSize : height + (getPaddingTop() + getPaddingBottom()));
        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void skipItem(int position) {
        // called for adapter positions beyond the state's item count; nothing is measured.
    }

    @Override
    public void setOrientation(int orientation) {
        // Field initializers run after the superclass constructor, and that constructor can call
        // this override, so cachedSizes may still be null here.
        if (cachedSizes != null && getOrientation() != orientation) { // orientation changed.
            cachedSizes[0] = 0;
            cachedSizes[1] = 0;
        }
        super.setOrientation(orientation);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
