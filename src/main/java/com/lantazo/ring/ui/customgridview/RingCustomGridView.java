/*
 * GridView that sizes itself to its full content height when its layout height is wrap_content.
 * Any other layout height is measured normally.
 */
package com.lantazo.ring.ui.customgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class RingCustomGridView extends GridView {
    public RingCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Wrap-content grids measure at full height so that every row is shown
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // A MeasureSpec keeps its mode in the top two bits, so shifting MAX_VALUE right by two
            // gives the largest size that fits in the size bits without corrupting the mode.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
