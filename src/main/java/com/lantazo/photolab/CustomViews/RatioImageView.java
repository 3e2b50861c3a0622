/*
 * An ImageView whose measured height becomes its measured width times a ratio once setRatio has
 * been called; for example, width 300 with ratio 0.5 measures 300x150. Until then it measures like
 * a plain ImageView.
 */
package com.lantazo.photolab.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView {

	float ratio = 0.0f;
	boolean hasRatio = false;
	int width = 0;

	public RatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		ratio = 0.0f;
		hasRatio = false;
		width = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setcWidth(getMeasuredWidth());
		setSize();
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		hasRatio = true;
		setSize();
		requestLayout();
	}

	public void setSize() {
		if (hasRatio && width > 0) {
			setMeasuredDimension(width, (int) (width * ratio));
		}
	}

	public void setcWidth(int width) {
		this.width = width;
	}

}
