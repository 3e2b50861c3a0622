/*
 * Image view that always sets its height to 9/16 of its measured width, ignoring the height the
 * parent offers.
 */
package com.lantazo.messenger.youtube;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class YtImageView extends AppCompatImageView {

    public YtImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // keep a 16:9 aspect ratio
        int height = (int) (width * 0.5625f);
        // Example: a width of 1280 gives 1280 × 0.5625 = 720. The cast truncates, so a width of
        // 100 gives 56.25, stored as 56.
        setMeasuredDimension(width, height);
    }

}
