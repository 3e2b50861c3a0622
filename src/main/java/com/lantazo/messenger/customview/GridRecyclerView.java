/*
 * Forces a square-style measure: the width spec is passed for both dimensions, so an exact width
 * gives an equal exact height.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GridRecyclerView extends RelativeLayout {

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
