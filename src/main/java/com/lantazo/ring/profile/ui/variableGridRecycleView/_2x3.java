/*
 * A RelativeLayout exactly two thirds of the offered width across, with the unchanged width spec
 * reused for its height. A 900 px spec gives 600 wide against a 900 px height spec.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class _2x3 extends RelativeLayout {
    public _2x3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);
        double size = (((double) x) / 3) * 2;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY),
                widthMeasureSpec);
    }
}
