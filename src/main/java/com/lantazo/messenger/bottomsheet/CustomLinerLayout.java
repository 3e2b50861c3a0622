/*
 * A LinearLayout that limits its own height to 250dp, converted to pixels with the system display
 * density, by tightening the height spec it passes on.
 */
package com.lantazo.messenger.bottomsheet;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

public class CustomLinerLayout extends LinearLayout {
    public CustomLinerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return (int) (dp * displayMetrics.density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With density 2 the cap is 500px. If the parent offers 800px, the spec becomes AT_MOST
        // 500. If it offers 500 or less, the parent's spec, mode included, passes through
        // unchanged.
        int maxHeightInPx = dpToPx(250); // the maximum height of 250dp
        int customHeight = MeasureSpec.makeMeasureSpec(maxHeightInPx, MeasureSpec.AT_MOST);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (measuredHeight > maxHeightInPx) {
            heightMeasureSpec = customHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
