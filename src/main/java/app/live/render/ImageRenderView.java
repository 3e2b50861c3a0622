/*
 * Displays decoded video frames on an OpenGL ES 2.0 surface. Frames arrive through writeImageData
 * and are handed to an ImageRenderer, then a render is requested; in render-when-dirty mode the
 * surface redraws only on these requests. When the frame size changes and the view is not a live
 * stream, the view records the new size and, on the UI thread, resizes its layout params to follow
 * the video's aspect ratio. The Activity constructor also stores the display cutout's top inset in
 * LiveUtils.extraStatusBarHeight.
 */
package app.live.render;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;

import app.gift.VideoFrameWriter;

public class ImageRenderView extends GLSurfaceView implements VideoFrameWriter {

	private String logTag = "ImageRenderView";
	private final ImageRenderer renderer;
	private int videoHeight = 0;
	private int videoWidth = 0;
	private Activity activity;
	private boolean liveStream = false;
	private boolean fillWidth = false;
	
	/**
	 * Only this constructor sets activity, so only views built with it can resize their layout or
	 * read the cutout.
	 */
	public ImageRenderView(Activity activity, boolean liveStream, boolean fillWidth) {
		super(activity);
		this.activity = activity;
		this.fillWidth = fillWidth;
		this.liveStream = liveStream;
		setEGLContextClientVersion(2);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //get screen cutout
            DisplayCutout cutout = getDisplayCutout();
            if (cutout != null) {
                LiveUtils.extraStatusBarHeight = cutout.getSafeInsetTop();
            }
        }

		renderer = new ImageRenderer(this.activity);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);

	}

	/**
	 * Takes height before width. In landscape the view fills the parent's height and the width is
	 * scaled by screen height over video height: a 640x480 frame on a 1080 px tall screen gives
	 * round(640 × 1080 / 480) = 1440. In portrait with fillWidth, or for a frame wider than tall,
	 * the width fills the parent and the height is scaled by screen width: 640x480 on a 1080 px
	 * wide screen gives 810. A portrait frame without fillWidth fills the parent both ways.
	 */
	private void adjustLayoutSize(int height, int width) {
		float aspectRatio = ((float)width)/height;
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
			ViewGroup.LayoutParams params = this.getLayoutParams();
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;

			params.width = Math.round(width * (screenHeight / (float)height));
			this.setLayoutParams(params);

		} else if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			if(fillWidth) {
				int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = Math.round(height * (screenWidth / (float)width));
				this.setLayoutParams(params);
			} else {
				ShareHelper.debugLog(logTag, " aspectRatio : " + aspectRatio);
				if(aspectRatio > 1) {
					int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = Math.round(height * (screenWidth / (float)width));
				} else {
					params.height = ViewGroup.LayoutParams.MATCH_PARENT;
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
				this.setLayoutParams(params);
			}
		}
	}

	/**
	 * Returns null below Android P, without an activity, or while the decor view reports no root
	 * insets.
	 */
	private DisplayCutout getDisplayCutout() {
	    if(this.activity != null) {
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final WindowInsets rootWindowInsets = this.activity.getWindow().getDecorView().getRootWindowInsets();
                if (rootWindowInsets != null) {
                    return rootWindowInsets.getDisplayCutout();
                }
            }
        }
        return null;
    }
	
	/**
	 * Both sizes stay 0 for live-stream views, since writeImageData never records their size.
	 */
	public int getmVideoHeight() {
		return videoHeight;
	}

	public int getmVideoWidth() {
		return videoWidth;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	/**
	 * Leaves activity null, so writeImageData never resizes this view and no cutout is read.
	 */
	public ImageRenderView(Context context, boolean liveStream) {
		super(context);
		this.liveStream = liveStream;
		setEGLContextClientVersion(2);

		renderer = new ImageRenderer(context);
		setRenderer(renderer);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}

	@Override
	public void writeImageData(final byte[] buffer, final int dataLength, final int height, final int width, int orientation) {

		// Resizing runs only when the dimensions differ from the last recorded ones, so repeated
		// frames of one size cost only the upload. Layout params are changed on the UI thread,
		// hence the posted Runnable.
		if((videoWidth != width || videoHeight != height) && !liveStream) {
			videoHeight = height;
			videoWidth = width;

			ShareHelper.debugLog(logTag, "renderar data == height == " + height + " width == " + width + " dataLength == " + dataLength + " orientation == " + orientation + " isLiveStream==" + liveStream);
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adjustLayoutSize(height, width);
					}
				});
			}
		}
		// Every frame, resized or not, goes to the renderer; requestRender then schedules one
		// onDrawFrame on the GL thread.
		renderer.setImageBuffer(buffer, height, width, orientation);
		requestRender();
	}
}
