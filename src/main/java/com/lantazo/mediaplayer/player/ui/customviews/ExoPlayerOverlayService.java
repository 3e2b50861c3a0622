/*
 * Shows the player view held by ExoPlayerManager in a floating window drawn over other apps,
 * anchored at the top right of the screen. onCreate moves that view out of any current parent into
 * the overlay's container and adds the container to the WindowManager. onTouch drags the window on
 * move events and treats a short press as a tap that shows or hides the open and stop buttons. The
 * stop button removes the window, releases the player and stops the service, while the open button
 * hands the player to ExoPlayerContainerActivity before removing the window. isRunning is true
 * from onStartCommand until onDestroy.
 */
package com.lantazo.mediaplayer.player.ui.customviews;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lantazo.mediaplayer.player.ui.activity.ExoPlayerContainerActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.databinding.ExoContainerBaseBinding;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

public class ExoPlayerOverlayService extends Service implements View.OnTouchListener {

    /**
     * Raw screen coordinates of the finger at ACTION_DOWN; together with initialX and initialY
     * they are the baseline that each move event's offset is measured from.
     */
    private float touchDownX;
    private float touchDownY;
    private int initialX;
    private int initialY;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;
    private ExoContainerBaseBinding binding;
    /**
     * downTime and clickDuration measure how long a press lasts; tapDetected becomes true only
     * when a press is shorter than 150 ms.
     */
    private long downTime = 0;
    private long clickDuration = 0;
    private boolean tapDetected = false;
    final String TAG = ExoPlayerOverlayService.class.getSimpleName();

    Handler handler = new Handler();

    /**
     * Runs 3 s after the controls are shown unless a tap hides them first. It returns the container
     * to the overlay width set by resetLayout.
     */
    Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            resetLayout();
            binding.openActivityButton.setVisibility(View.GONE);
            binding.stopExoOverlay.setVisibility(View.GONE);
        }
    };

    private PlayerView getPlayerView() {
        return ExoPlayerManager.getInstance().getPlayerView();
    }

    /**
     * Does nothing unless the last press counted as a tap. Hiding the buttons also cancels the
     * pending auto-hide, so it cannot fire later and reset the layout a second time.
     */
    private void toggleControls() {
        if (tapDetected) {
            if (binding.openActivityButton.getVisibility() == View.VISIBLE) {
                binding.openActivityButton.setVisibility(View.GONE);
                binding.stopExoOverlay.setVisibility(View.GONE);
                handler.removeCallbacks(hideControlsRunnable);
                resetLayout();
            } else {
                updateLayoutWidth(AppUtils.dpToPx(40));
                binding.openActivityButton.setVisibility(View.VISIBLE);
                binding.stopExoOverlay.setVisibility(View.VISIBLE);
                handler.postDelayed(hideControlsRunnable, 3000); // Hide controls after 3 seconds
            }
        }
    }

    private void resetLayout() {
        updateLayoutWidth(0);
    }

    /**
     * Sets the container's width to the manager's overlay video width plus the correction. For
     * example, a 300 px video with an 80 px correction makes the container 380 px wide. The stop
     * view gets the same width and the player view's current height.
     */
    private void updateLayoutWidth(int widthCorrrection) {
        FrameLayout.LayoutParams layoutParamsOnClick = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsOnClick.width = ExoPlayerManager.getInstance().getOverlayVideoWidth() + widthCorrrection;
        binding.exoPlayerContainer.setLayoutParams(layoutParamsOnClick);
        binding.exoPlayerContainer.requestLayout();

        FrameLayout.LayoutParams backViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backViewParams.width = layoutParamsOnClick.width;
        backViewParams.height = getPlayerView().getHeight();
        binding.stopExoOverlay.setLayoutParams(backViewParams);
        binding.stopExoOverlay.requestLayout();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A static flag, so other code can read it without binding; onBind returns null, so binding is
     * not available anyway.
     */
    public static boolean isRunning = false;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();
        try {
            binding = (ExoContainerBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(App.getContext()), R.layout.exo_player_overlay_layout, null, false);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            // TYPE_PHONE covers releases before Android O, where TYPE_APPLICATION_OVERLAY does not
            // exist. FLAG_NOT_FOCUSABLE leaves key input with the windows underneath.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            // With RIGHT gravity, x is the distance from the right edge of the screen, so 10 puts
            // the window 10 px in from that edge.
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

            layoutParams.x = 10;

            // Places the window 56 dp, plus the spacing dimension, plus 8 px below the top of the
            // screen.
            layoutParams.y = AppUtils.dpToPx(56) + (int) App.getContext().getResources().getDimension(R.dimen.spacing_space_8) + 8;

            getPlayerView().setKeepScreenOn(true);
            getPlayerView().setLayoutParams(layoutParams);

            binding.exoPlayerContainer.removeAllViews();

            // A view can have only one parent, so addView below would throw if the player view
            // were still attached to a previous container.
            if (getPlayerView().getParent() != null) {
                ((ViewGroup) getPlayerView().getParent()).removeView(getPlayerView());
            }

            // Sizes the container to the plain video width before the window is first added.
            resetLayout();
            getPlayerView().setOnTouchListener(this);

            binding.exoPlayerContainer.addView(getPlayerView());
            windowManager.addView(binding.getRoot(), layoutParams);
            binding.stopExoOverlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the listener that keeps the controller hidden before the player view
                    // leaves the overlay.
                    getPlayerView().setControllerVisibilityListener(null);
                    windowManager.removeViewImmediate(binding.getRoot());
                    ExoPlayerManager.getInstance().releasePlayer();
                    stopSelf();
                }
            });
            binding.openActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerView().setControllerVisibilityListener(null);
                    // The player is not released on this path, so the activity can take over the
                    // same player instance.
                    ExoPlayerContainerActivity.startExoPlayerContainerActivity(App.getContext(), true);
                    windowManager.removeViewImmediate(binding.getRoot());
                    stopSelf();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "onCreate: overlay setup failed", e);
            stopSelf();
        }
        // This line and the listener below run even when setup failed and stopSelf was called.
        getPlayerView().hideController();
        // Keep the player controls hidden while shown as an overlay.
        getPlayerView().setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    getPlayerView().hideController();
                }
            }
        });

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        isRunning = true;
        // START_NOT_STICKY means the system will not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // The player view is held by the manager and outlives this service, so the listener is
        // detached here to stop it from keeping a reference to the service.
        getPlayerView().setControllerVisibilityListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    tapDetected = false;

                    //remember the initial position.
                    initialX = layoutParams.x;
                    initialY = layoutParams.y;

                    //get the touch location
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();

                    return false;

                case MotionEvent.ACTION_UP:
                    clickDuration = System.currentTimeMillis() - downTime;
                    // Only press duration is checked, not distance. A 120 ms press toggles the
                    // controls even if the finger moved, while a 200 ms press does not.
                    if (clickDuration < 150) {
                        tapDetected = true;
                        toggleControls();
                    }
                    return false;

                case MotionEvent.ACTION_MOVE:
                    //Calculate the X and Y coordinates of the view.
                    layoutParams.x = initialX - (int) (event.getRawX() - touchDownX);
                    layoutParams.y = initialY + (int) (event.getRawY() - touchDownY);

                    //Update the layout with new X & Y coordinates
                    windowManager.updateViewLayout(binding.getRoot(), layoutParams);
                    return false;
            }
        } catch (Exception e) {

        }
        // Reached for other actions, such as ACTION_CANCEL, and after an exception in any branch.
        return false;
    }
}
