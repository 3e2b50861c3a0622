/*
 * A RelativeLayout that ignores the height spec it is given and reuses the parent's width spec,
 * mode and size alike, for both axes.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class _1x1 extends RelativeLayout {
    public _1x1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cell: height follows the width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
