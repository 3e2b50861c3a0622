/*
 * A RelativeLayout measured to an exact square two thirds of the offered width on each side. A
 * 1000 px width spec gives 666 by 666, since the int cast truncates 666.67.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class _2x2 extends RelativeLayout {

    public _2x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);
        double size = (((double) x) / 3) * 2 ;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY));
    }
}
