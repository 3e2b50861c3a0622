/*
 * Draws a soft black shadow beneath each visible child of a RelativeLayout. One blurred
 * rounded-rectangle bitmap is rendered once at construction and then stretched to each child's
 * size in onDraw, which runs before the children are drawn. setShadowDepth sets the offset and
 * opacity of every shadow.
 */
package com.lantazo.ring.profile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ShadowLayout extends RelativeLayout {

	/**
	 * The 200x200 shape is shifted by 6 and blurred with radius 6 inside a 212x212 bitmap, so the
	 * blur has 6 pixels of margin on each side.
	 */
	static final RectF shadowBounds = new RectF(0f, 0f, 200f, 200f);
	static final Rect bitmapBounds = new Rect(0, 0, 212, 212);
	Bitmap shadowBitmap;
	Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Static and shared by every instance; onDraw overwrites only right and bottom, so left and
	 * top stay 0.
	 */
	static RectF shadowDest = new RectF(0f, 0f, 0f, 0f);
	float shadowDepth;

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initShadow();
	}

	private void initShadow() {
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setStyle(Paint.Style.FILL);

		// ViewGroups skip onDraw by default, and this call lets the shadow pass run.
		setWillNotDraw(false);

		shadowBitmap = Bitmap.createBitmap(bitmapBounds.width(),
				bitmapBounds.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shadowBitmap);
		shadowPaint.setMaskFilter(new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL));
		canvas.translate(6, 6);
		// Corner radius is 200 / 40 = 5 pixels in bitmap space, and it is scaled along with the
		// bitmap.
		canvas.drawRoundRect(shadowBounds, shadowBounds.width() / 40, shadowBounds.height() / 40, shadowPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.VISIBLE || child.getAlpha() == 0)
				continue;

			// The shadow is shifted down and right by 80 times the depth, for example 40 pixels at
			// depth 0.5.
			int adjustment = (int) (80 * shadowDepth);
			canvas.save();
			canvas.translate(child.getLeft() + adjustment,
					child.getTop() + adjustment);
			// Applying the child's own matrix makes the shadow follow its rotation and scaling.
			canvas.concat(child.getMatrix());
			shadowDest.right = child.getWidth();
			shadowDest.bottom = child.getHeight();
			canvas.drawBitmap(shadowBitmap, bitmapBounds, shadowDest,
					shadowPaint);
			canvas.restore();
		}
	}

	public void setShadowDepth(float sd) {
		if (sd != shadowDepth) {
			shadowDepth = sd;
			// Opacity falls as depth grows: 250 at depth 0, 175 at 0.5, 100 at 1. Until a value
			// other than 0 is set, the paint keeps the full alpha of Color.BLACK.
			shadowPaint.setAlpha((int) (100 + (1 - sd) * 150));
			invalidate();
		}
	}

}
