/*
 * Displays video frames on an OpenGL ES 2 surface: writeImageData hands each frame's bytes and
 * size to ImageRenderer and asks for one redraw, since the surface draws only when marked dirty.
 * Sizing runs separately: resetViewSizeAccordingToCameraPreviewSize posts main-thread work that
 * picks either a screen-filling fit (resizeSelf) or a fixed thumbnail (resizeViewToSmall). That
 * choice depends on whether the view was built as local video and on static call settings in
 * CallUtils. Both resize methods edit the view's existing layout params, so the view must already
 * have a parent before they run.
 */
package com.lantazo.voicecall.render;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lantazo.ring.ShareHelper;

import app.live.render.ImageRenderer;
import com.lantazo.utils.AppUtils;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.utils.CallUtils;

/**
 * GL surface that draws video frames through ImageRenderer. A type of 2 marks the view as
 * local video, which changes how it is sized.
 */
public class ImageRendererView extends GLSurfaceView implements VideoFrameView {

    /**
     * Receives frame buffers from writeImageData and draws them on the GL thread.
     */
    private final ImageRenderer renderer;
    /**
     * Bound to the main looper so layout changes run on the UI thread; it queues only resize
     * tasks, so clearing it with a null token drops them all.
     */
    private final android.os.Handler handler;

    private int cameraType;
    /**
     * Overwritten on each resizeSelf call from CallUtils constants, not from incoming frame sizes.
     */
    private int sourceWidth = 0, sourceHeight = 0;

    /**
     * Size of the most recent frame passed to writeImageData, zero until the first frame arrives.
     */
    private int imageWidth = 0, imageHeight = 0;
    private boolean isLocalVideo = false;
    private Context context;

    public int getCameraType() {
        return cameraType;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public ImageRendererView(Context context, int type) {
        super(context);
        this.context = context;
        this.cameraType = type;
        // Must come before setRenderer, because GLSurfaceView fixes the context version when the
        // renderer is set.
        setEGLContextClientVersion(2);
        if (type == 2) {
            isLocalVideo = true;
        }

        renderer = new ImageRenderer(context);
        setRenderer(renderer);
        // Called after setRenderer, as GLSurfaceView requires; frames are drawn only when
        // requestRender is called.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        handler = new android.os.Handler(Looper.getMainLooper());
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void removeLooperAndRunnableCallBack() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void resetViewSizeAccordingToCameraPreviewSize() {
        // Cancels any resize still queued so that only the latest request runs; when the call is
        // paused, the queue is left empty and no resize happens.
        handler.removeCallbacksAndMessages(null);
        if (CallState.getInstace().isOnPause()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Local video always fills the screen; remote video shrinks to a thumbnail while
                // video calling is enabled and fills the screen otherwise.
                if (isLocalVideo) {
                    resizeSelf(100);
                } else {
                    if (CallUtils.isVideoCallEnabled) {
                        resizeViewToSmall(100);
                    } else {
                        resizeSelf(100);
                    }
                }
            }
        });
    }

    public void resizeSelf(int revertTime) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (isLocalVideo) {
            // Width takes the CallUtils height constant and height takes the width constant, so
            // scaleToMultiply below equals the width constant divided by the height constant.
            sourceWidth = CallUtils.fallbackHeight;
            sourceHeight = CallUtils.fallbackWidth;
        } else {
            sourceWidth = CallUtils.defaultHeight;
            sourceHeight = CallUtils.defaultWidth;
        }
        float scaleToMultiply;
        try {
            // For example, sourceWidth 480 and sourceHeight 640 give 1.333; a 1080-pixel-wide
            // portrait screen then gets height 1440 in a multiplying branch and 810 in a dividing
            // one.
            scaleToMultiply = (float) sourceHeight / sourceWidth;
        } catch (Exception ex) {
            ShareHelper.printStackTrace("VideoCallImageRendererView", ex);
            // fallback aspect ratio
            scaleToMultiply = 1.22f;
        }

        // Whole-display size in pixels; each branch below pins one side to a screen dimension and
        // derives the other side from scaleToMultiply.
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        int widthPixels = Resources.getSystem().getDisplayMetrics().widthPixels;

        if (isLocalVideo) {
            // For local video, orientation, whether maxVideoBitrate is zero and the speakerphone
            // flag together choose which side is pinned; the zero-bitrate branches use the inverse
            // ratio of the non-zero ones.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (CallUtils.maxVideoBitrate == 0) {
                    if (!CallUtils.isSpeakerphoneOn) {
                        layoutParams.width = widthPixels;
                        layoutParams.height = (int) (widthPixels / scaleToMultiply);
                    } else {
                        layoutParams.height = heightPixels;
                        layoutParams.width = (int) (heightPixels * scaleToMultiply);
                    }
                } else {
                    if (!CallUtils.isSpeakerphoneOn) {
                        layoutParams.width = widthPixels;
                        layoutParams.height = (int) (widthPixels * scaleToMultiply);
                    } else {
                        layoutParams.height = heightPixels;
                        layoutParams.width = (int) (heightPixels / scaleToMultiply);
                    }
                }
            } else {
                if (CallUtils.maxVideoBitrate == 0) {
                    if (!CallUtils.isSpeakerphoneOn) {
                        layoutParams.height = heightPixels;
                        layoutParams.width = (int) (heightPixels * scaleToMultiply);
                    } else {
                        layoutParams.width = widthPixels;
                        layoutParams.height = (int) (widthPixels / scaleToMultiply);
                    }
                } else {
                    if (!CallUtils.isSpeakerphoneOn) {
                        layoutParams.height = heightPixels;
                        layoutParams.width = (int) (heightPixels / scaleToMultiply);
                    } else {
                        layoutParams.width = widthPixels;
                        layoutParams.height = (int) (widthPixels * scaleToMultiply);
                    }
                }
            }
        } else {
            // Remote video matches the local non-zero-bitrate pattern in portrait and the local
            // zero-bitrate pattern in landscape.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (!CallUtils.isSpeakerphoneOn) {
                    layoutParams.width = widthPixels;
                    layoutParams.height = (int) (widthPixels * scaleToMultiply);
                } else {
                    layoutParams.height = heightPixels;
                    layoutParams.width = (int) (heightPixels / scaleToMultiply);
                }
            } else {
                if (!CallUtils.isSpeakerphoneOn) {
                    layoutParams.height = heightPixels;
                    layoutParams.width = (int) (heightPixels * scaleToMultiply);
                } else {
                    layoutParams.width = widthPixels;
                    layoutParams.height = (int) (widthPixels / scaleToMultiply);
                }
            }
        }

        // The size is applied first; if the params are not MarginLayoutParams, the cast throws,
        // the error is logged and the new size stays with its margins unchanged.
        try {
            setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (CallUtils.isSpeakerphoneOn) {
                // With speakerphone on, a view smaller than the screen on either side stays at
                // zero margins and is not shifted.
                if (layoutParams.width < widthPixels || layoutParams.height < heightPixels) {
                    marginParams.setMargins(0, 0, 0, 0);
                    setLayoutParams(marginParams);
                    return;
                }
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // A negative margin of half the overflow centres the oversized view; for
                    // example, width 1440 on a 1080 screen gives a left margin of -180, with
                    // integer division dropping any odd pixel.
                    marginParams.setMargins(-((layoutParams.width - widthPixels) / 2), 0, 0, 0);
                } else {
                    // Landscape applies the same centring on the vertical axis through a negative
                    // top margin.
                    marginParams.setMargins(0, (layoutParams.height - heightPixels) / 2 * (-1), 0, 0);
                }
            } else {
                marginParams.setMargins(0, 0, 0, 0);
            }
            setLayoutParams(marginParams);
        } catch (Exception ex) {
            ShareHelper.printStackTrace("VideoCallImageRendererView", ex);
        }
    }

    public void resizeViewToSmall(int revertTime) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (isLocalVideo) {
            int localImageWidth = CallUtils.fallbackWidth;
            int localImageHeight = CallUtils.fallbackHeight;
            // The thumbnail is 100 by 122 dp, taller than wide, except in landscape, where remote
            // video and local video with non-zero bitrate swap to 122 by 100.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (CallUtils.maxVideoBitrate == 0) {
                    layoutParams.height = AppUtils.dpToPx(122);
                    layoutParams.width = AppUtils.dpToPx(100);
                } else {
                    layoutParams.height = AppUtils.dpToPx(100);
                    layoutParams.width = AppUtils.dpToPx(122);
                }
            } else {
                layoutParams.width = AppUtils.dpToPx(100);
                layoutParams.height = AppUtils.dpToPx(122);
            }
        } else {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.height = AppUtils.dpToPx(100);
                layoutParams.width = AppUtils.dpToPx(122);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = AppUtils.dpToPx(122);
                layoutParams.width = AppUtils.dpToPx(100);
            }
        }

        try {
            setLayoutParams(layoutParams);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            // Margins are cleared so that an offset left by the centring in resizeSelf does not
            // carry over to the thumbnail.
            marginParams.setMargins(0, 0, 0, 0);
            setLayoutParams(marginParams);
        } catch (Exception ex) {
            ShareHelper.printStackTrace("VideoCallImageRendererView", ex);
        }
    }

    @Override
    public void writeImageData(byte[] imageBytesArray, int pointer, int imageHeight, int imageWidth, int orientation) {
        // The dimensions are stored for the getters before the buffer is passed on; requestRender
        // then schedules one draw on the GL thread.
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        renderer.setImageBuffer(imageBytesArray, imageHeight, imageWidth, orientation);
        requestRender();
    }

}
