/*
 * A LinearLayout given exactly one third of the offered width, while its height receives the
 * unchanged width spec. A 900 px spec yields 300 wide, measured against a 900 px height spec.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class _1x3 extends LinearLayout {
    public _1x3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);
        double size = ((double) x) / 3;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY),
                widthMeasureSpec);
    }
}
