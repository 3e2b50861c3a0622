/*
 * A RelativeLayout that keeps the offered width spec and takes exactly one third of that width as
 * its height, using integer division. A 1000 px width gives a height of 333.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class _3x1 extends RelativeLayout {
    public _3x1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(x / 3, MeasureSpec.EXACTLY));
    }
}
