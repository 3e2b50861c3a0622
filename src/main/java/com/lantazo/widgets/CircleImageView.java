/*
 * Draws its image cropped to a circle, with an optional stroked ring around it. Every image setter
 * reduces its input to a Bitmap and calls updateShader. updateShader builds a clamped
 * BitmapShader, works out both radii from the view size and border width, and sets a centre-crop
 * matrix so the bitmap fills the inner circle. onDraw then paints one filled circle with that
 * shader and, when the width is non-zero, one border circle.
 */
package com.lantazo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.lantazo.ring.CropImageStyleable;

public class CircleImageView extends AppCompatImageView
{
	private static final ScaleType fixedScaleType = ScaleType.FIT_XY;
	private static final android.graphics.Bitmap.Config bitmapConfig = android.graphics.Bitmap.Config.ARGB_8888;

	private int borderColor;
	private int borderWidth;
	private float circleRadius;
	private float borderRadius;
	private final RectF borderRect;
	private final RectF imageRect;
	private final Matrix shaderMatrix;
	private final Paint imagePaint;
	private final Paint borderPaint;
	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapHeight;
	private int bitmapWidth;
	
	/**
	 * ImageView's constructor can call setImageDrawable for a src attribute before this class's
	 * final fields exist. updateShader therefore only records pendingSetup until this flag is
	 * true, and the constructor then runs the deferred update.
	 */
	private boolean setupDone;
	private boolean pendingSetup;

	public CircleImageView (Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public CircleImageView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		imageRect = new RectF();
		borderRect = new RectF();
		shaderMatrix = new Matrix();
		imagePaint = new Paint();
		borderPaint = new Paint();
		borderColor = -16777216;
		borderWidth = 0;
		super.setScaleType(fixedScaleType);

		final TypedArray attributes = context.obtainStyledAttributes(attrs, CropImageStyleable.CircleImageView, defStyle, 0);

		borderWidth = attributes.getDimensionPixelSize(1, 0);
		borderColor = attributes.getColor(0, -16777216);

		attributes.recycle();
		setupDone = true;

		if (pendingSetup)
		{
			updateShader();
			pendingSetup = false;
		}
	}

	// Private

	private Bitmap toBitmap(Drawable drawable)
	{
		if (drawable == null)
		{
			return null;
		}

		try
		{
			Bitmap bitmap;

			if (drawable instanceof BitmapDrawable)
			{
				return ((BitmapDrawable)drawable).getBitmap();
			}
			else if (drawable instanceof ColorDrawable)
			{
				bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
			}
			else
			{
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		}
		catch(Exception e) {
			return null;
		}
	}

	private void updateShader()
	{
		if (!setupDone)
		{
			pendingSetup = true;
			return;
		}

		if (bitmap == null)
		{
			return;
		}

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		imagePaint.setAntiAlias(true);
		imagePaint.setShader(shader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		borderRect.set(0, 0, getWidth(), getHeight());
		// The stroke is centred on borderRadius, so subtracting the width keeps it inside the
		// view. For example, in a 100x80 view with border 4, borderRadius = min(38, 48) = 38, and
		// the stroke spans 36 to 40. imageRect is then 92x72, so circleRadius = 36 meets the
		// stroke's inner edge.
		borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0f, (borderRect.width() - borderWidth) / 2.0f);
		imageRect.set(borderWidth, borderWidth, borderRect.width() - borderWidth, borderRect.height() - borderWidth);
		circleRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

		updateShaderMatrix();
		invalidate();
	}

	private void updateShaderMatrix()
	{
		shaderMatrix.set(null);

		float dx;
		float dy;
		float scale;

		// Compares aspect ratios by cross-multiplying. With a 200x100 bitmap in a 92x72 rect,
		// 14400 > 9200, so the bitmap is wider: it is scaled by 72/100 = 0.72 to 144 wide and
		// shifted by dx = (92 - 144) / 2 = -26 to centre it.
		if ((bitmapWidth * imageRect.height()) > imageRect.width() * bitmapHeight)
		{
			scale = imageRect.height() / (float)bitmapHeight;
			dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
			dy = 0.0f;
		}
		else
		{
			scale = imageRect.width() / (float)bitmapWidth;
			dx = 0.0f;
			dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// The +0.5 then int cast truncates toward zero: dx -26 gives (int)(-25.5) = -25, and the
		// border inset of 4 makes the final shift -21.
		shaderMatrix.postTranslate((int)(dx + 0.5f) + borderWidth, (int)(dy + 0.5f) + borderWidth);
		shader.setLocalMatrix(shaderMatrix);
	}

	// Public

	public int getBorderColor()
	{
		return borderColor;
	}

	public int getBorderWidth()
	{
		return borderWidth;
	}

	@Override
	public ScaleType getScaleType()
	{
		return fixedScaleType;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (getDrawable() == null)
		{
			return;
		}

		// Both circles share the view centre, computed with integer division.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);

		if (borderWidth != 0)
		{
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}

	public void setBorderColor(int borderColor)
	{
		if (borderColor == this.borderColor)
		{
			return;
		}

		this.borderColor = borderColor;
		// Colour does not affect the geometry, so updating the paint and redrawing is enough.
		borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public void setBorderWidth(int borderWidth)
	{
		if (borderWidth == this.borderWidth)
		{
			return;
		}

		this.borderWidth = borderWidth;
		// Width changes both radii and the image inset, so the whole shader set-up is redone.
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		// The argument is ignored; the scale type stays FIT_XY.
		super.setScaleType(fixedScaleType);
	}
}
