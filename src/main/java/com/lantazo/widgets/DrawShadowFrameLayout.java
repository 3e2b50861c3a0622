/*
 * Draws a shadow drawable from the styled attributes over its children, after super.draw has drawn
 * them. The shadow spans the full width, from shadowTopOffset down to the bottom, and its bounds
 * are refreshed on each size or offset change. When the drawable is a nine-patch, its paint alpha
 * follows shadowAlpha, which the SHADOW_ALPHA property exposes for property animation.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.lantazo.ring.CropImageStyleable;

public class DrawShadowFrameLayout extends FrameLayout
{
	/**
	 * The setter stores the alpha and posts an invalidate for the next animation frame, so each
	 * animated value gets redrawn.
	 */
	private static final Property<DrawShadowFrameLayout, Float> SHADOW_ALPHA =
			new Property<DrawShadowFrameLayout, Float>(Float.class, "shadowAlpha") {
				@Override
				public Float get(DrawShadowFrameLayout object) {
					return object.shadowAlpha;
				}

				@Override
				public void set(DrawShadowFrameLayout object, Float value) {
					object.shadowAlpha = value;
					ViewCompat.postInvalidateOnAnimation(object);
				}
			};
	private Drawable shadowDrawable;
	private boolean drawShadow;
	private NinePatchDrawable shadowPatch;
	private float shadowAlpha = 1f;
	private int viewWidth;
	private int viewHeight;
	private int shadowTopOffset;

	public DrawShadowFrameLayout (Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public DrawShadowFrameLayout (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		TypedArray ta = context.obtainStyledAttributes(attrs, CropImageStyleable.DrawShadowFrameLayout, 0, 0);
		shadowDrawable = ta.getDrawable(0);

		if (shadowDrawable != null)
		{
			// The callback lets the drawable invalidate this view when it changes.
			shadowDrawable.setCallback(this);

			if (shadowDrawable instanceof NinePatchDrawable)
			{
				shadowPatch = ((NinePatchDrawable)shadowDrawable);
			}
		}

		drawShadow = ta.getBoolean(1, true);
		// With no drawable or with drawing disabled, the layout is marked as not drawing itself,
		// so the framework can skip its draw pass.
		setWillNotDraw(!drawShadow || shadowDrawable == null);
		ta.recycle();
	}

	private void applyShadowBounds()
	{
		if (shadowDrawable != null)
		{
			shadowDrawable.setBounds(0, shadowTopOffset, viewWidth, viewHeight);
		}
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);

		if (shadowDrawable != null && drawShadow)
		{
			if (shadowPatch != null)
			{
				// Maps 0..1 to a paint alpha: 0.5 gives (int)127.5 = 127. Drawables that are not
				// nine-patches keep their own alpha.
				shadowPatch.getPaint().setAlpha((int)(255f * shadowAlpha));
			}

			shadowDrawable.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		applyShadowBounds();
	}

	public void setShadowTopOffset(int topOffset)
	{
		shadowTopOffset = topOffset;
		applyShadowBounds();
		ViewCompat.postInvalidateOnAnimation(this);
	}
}
