/*
 * Manages a video surface held in a window container: it applies the player service's rotation and
 * aspect ratio to the texture view, reveals the container with the close button following 1.5 s
 * later, and removes the container from the WindowManager on teardown, which also clears the
 * window-manager reference looked up in the constructor.
 */
package com.lantazo.mediaplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lantazo.ring.ShareHelper;

@SuppressLint("ViewConstructor")
public class VideoHeader extends View {

    public FrameLayout container;

    private RingExoPlayerService playerService;

    private VideoTextureView videoView;

    private WindowManager windowManager;

    private View closeButton;

    VideoHeader(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void applyAspectRatio(int rotationDegree, float videoAspectRatio) {
        // Any positive rotation sets the flag to true; the rotation value itself is passed in both
        // branches.
        if (rotationDegree > 0) {
            videoView.setVideoWidthHeightRatio(videoAspectRatio, true, rotationDegree);
        } else {
            videoView.setVideoWidthHeightRatio(videoAspectRatio, false, rotationDegree);
        }
    }

    public void adjustVideo() {
        applyAspectRatio(playerService.getRotation(), playerService.getAspectRatio());
    }

    public void destroy() {
        try {
            // Children are removed before the container leaves the window; the references are then
            // nulled, so a second call throws NullPointerException here, which is caught and
            // logged.
            container.removeAllViews();
            windowManager.removeView(container);
            container = null;
            windowManager = null;
        } catch (Exception e) {
            ShareHelper.errorLog("VideoHeader", "Error occurred due to excessive opening and closing video");
        }
    }

    public TextureView getSurfaceView() {
        container.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                VideoHeader.this.showCloseBtn();
            }
        }, 1500);
        return videoView;
    }

    public void showCloseBtn() {
        closeButton.setVisibility(View.VISIBLE);
    }
}
