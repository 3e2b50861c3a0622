package com.lantazo.ring.videoplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The controls layer laid over RingVideoView (its child views come from the layout). It shows
 * itself on request and hides again after a timeout while the video plays; a tap pauses or
 * resumes. The ControlsVisibilityListener hears each change of visibility.
 */
public class RingPlayerController extends FrameLayout implements MediaController2, PlaybackListener {
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    private MediaPlayerControl player;
    private ControlsVisibilityListener visibilityListener;
    private boolean showing = true;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public RingPlayerController(Context context) {
        super(context);
    }

    public RingPlayerController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RingPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibilityListener(ControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT_MS);
    }

    /**
     * Shows the controls; while the video plays they hide again after timeout ms (0 keeps them).
     */
    @Override
    public void show(int timeout) {
        removeCallbacks(hideRunnable);
        setControlsVisible(true);
        if (timeout > 0 && player != null && player.isPlaying()) {
            postDelayed(hideRunnable, timeout);
        }
    }

    @Override
    public void hide() {
        removeCallbacks(hideRunnable);
        setControlsVisible(false);
    }

    public void showHideControllers() {
        if (showing) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Lays the controls out again for the new orientation and shows them.
     */
    public void updateControlsLayer(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            requestLayout();
        }
        show();
    }

    private void setControlsVisible(boolean visible) {
        boolean changed = showing != visible;
        showing = visible;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
        }
        if (changed && visibilityListener != null) {
            visibilityListener.onControlsVisibilityChange(visible);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && player != null) {
            if (player.isPlaying()) {
                player.pause();
                show(0);
            } else {
                player.start();
                show();
            }
        }
        return true;
    }

    @Override
    public void onPlay() {
        show();
    }

    @Override
    public void onBuffer() {
        show(0);
    }

    @Override
    public boolean onStopWithExternalError(int code) {
        show(0);
        return false;
    }

    @Override
    public void onFirstVideoFrameRendered() {
        show();
    }
}
