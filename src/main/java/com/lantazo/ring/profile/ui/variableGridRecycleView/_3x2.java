/*
 * A RelativeLayout that keeps the offered width spec and sets an exact height of two thirds of
 * that width. A 1000 px width gives 666, because the int cast truncates 666.67.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class _3x2 extends RelativeLayout {

    public _3x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);
        double size = (((double) x) / 3) * 2;

        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY));
    }

}
