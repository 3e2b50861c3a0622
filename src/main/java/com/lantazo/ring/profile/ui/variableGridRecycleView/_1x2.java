/*
 * A LinearLayout measured to exactly one third of the offered width across and two thirds down. A
 * 900 px width spec makes it 300 by 600, with fractions truncated by the int casts.
 */
package com.lantazo.ring.profile.ui.variableGridRecycleView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class _1x2 extends LinearLayout {
    public _1x2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int x = MeasureSpec.getSize(widthMeasureSpec);
        double size = ((double) x) / 3;

        super.onMeasure(
                MeasureSpec.makeMeasureSpec((int) size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) (size * 2), MeasureSpec.EXACTLY));
    }
}
