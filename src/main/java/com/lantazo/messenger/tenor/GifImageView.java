/*
 * Image view that keeps the width its parent measured and sets the height equal to it, so every
 * cell is square.
 */
package com.lantazo.messenger.tenor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class GifImageView extends AppCompatImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int originalWidth = getMeasuredWidth();
        setMeasuredDimension(originalWidth, originalWidth);
    }
}
