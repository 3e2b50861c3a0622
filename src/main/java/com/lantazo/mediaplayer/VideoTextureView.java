package com.lantazo.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.TextureView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.AppUtils;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class VideoTextureView extends TextureView {

	/** The width to height ratio of the video */
	private float aspectRatio;
	/** The rotation in degrees applied to the video frames */
	private int rotation;
	private Context context;

	public VideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Applies the rotation transformation for this texture view.
	 */
	private void applyTransform() {
		// After a 90 or 270 degree rotation, the content's axes are swapped, and the scale
		// stretches it back to the view. For a 1080x1920 view the factor is 1920/1080 ≈ 1.78, so x
		// scales by 0.5625 (1920→1080) and y by 1.78 (1080→1920).
		int width = getWidth();
		int height = getHeight();

		float w2 = width / 2f;
		float h2 = height / 2f;

		// Compute the scale and rotation to apply.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation, w2, h2);
		if (rotation == 90 || rotation == 270) {
			float factor = (float) height / (float) width;
			matrix.postScale(1.0f / factor, factor, w2, h2);
		}

		// Apply the resulting transformation to the view.
		this.setTransform(matrix);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		try {
			// In landscape, the measured size is replaced by ScreenInfo's real size with height
			// and width swapped. Any exception, such as a context that is not an Activity, keeps
			// the measured size.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = AppUtils.ScreenInfo.getInstance((Activity) context).realHeight;
				height = AppUtils.ScreenInfo.getInstance((Activity) context).realWidth;
			}
		} catch (Exception e) {
			ShareHelper.errorLog("", e.toString());
		}
		int widthPre = width;
		int heightPre = height;

		if (aspectRatio != 0) {
			// Relative mismatch between the wanted ratio and the view's ratio. With a ratio of
			// 1.78 and a 1080x1080 view: 1.78/1 − 1 = 0.78, so height becomes 1080/1.78 ≈ 607. A
			// mismatch within ±1% keeps the size unchanged.
			float aspectDeformation = aspectRatio / ((float) widthPre / (float) heightPre) - 1;

			if (aspectDeformation > 0.01f) {
				height = (int) (widthPre / aspectRatio);
			} else if (aspectDeformation < -0.01f) {
				width = (int) (heightPre * aspectRatio);
			}
		}

		ShareHelper.errorLog("pixelWidthHeightRatio", " width " + width + " getMeasuredWidth() " + getMeasuredWidth() + " height " + height);
		setMeasuredDimension(width, height);
	}

	/**
	 * Applies the rotation transform again, for example after an orientation change.
	 */
	public void orientationChanged() {
		applyTransform();
	}

	/**
	 * Set the aspect ratio that this {@link VideoTextureView} should satisfy.
	 * @param widthHeightRatio
	 *            The width to height ratio.
	 * @param shouldDelay
	 *            Whether to relayout and apply the rotation after a short delay.
	 * @param _rotation
	 *            The rotation in degrees.
	 */
	public void setVideoWidthHeightRatio(float widthHeightRatio, boolean shouldDelay, int _rotation) {
		this.aspectRatio = widthHeightRatio;
		this.rotation = _rotation;
		// applyTransform reads getWidth/getHeight, so it runs 300 ms later, once the requested
		// layout has given the new size. The non-delayed path only relayouts and applies no new
		// transform.
		if (shouldDelay) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestLayout();
					applyTransform();
				}
			}, 300);
		} else {
			requestLayout();
		}
	}
}
