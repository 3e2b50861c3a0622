/*
 * An ImageView forced to be square, using its measured width for both sides, that shows a
 * translucent tint while pressed.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class StickerSquareImageView extends ImageView {

	public StickerSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();

		// The layout width alone decides the size, because the height is set equal to it.
		setMeasuredDimension(width, width); // Snap to width
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// SRC_ATOP draws the tint only over the image's own pixels; any other action clears
			// the filter.
			setColorFilter(Color.argb(105, 228, 109, 37), PorterDuff.Mode.SRC_ATOP);
			
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			setColorFilter(null);
		default:
			setColorFilter(null);
		}
		return super.onTouchEvent(event);
	}
}
