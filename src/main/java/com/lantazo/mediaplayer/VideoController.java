/*
 * Overlay of playback controls (play/pause, seek bar, time labels, next/previous, download, full
 * screen) that drives a MediaPlayerControl. setAnchorView must be called first: it inflates the
 * layout and binds the child views, and show does nothing until an anchor exists. show attaches
 * the controller to the anchor the first time and slides it in on later calls, then posts message
 * 2 to refresh progress and a delayed message 1 to hide it. MessageHandler handles both,
 * rescheduling the progress refresh about once per second while the controls are visible and
 * playing, and hide slides the view off and stops those refreshes.
 */
package com.lantazo.mediaplayer;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VideoController extends FrameLayout {

    private MediaPlayerControl player;
    /**
     * showing tracks whether the controls count as visible; dragging is true between the start and
     * end of a seek-bar touch and pauses progress refreshes; attached becomes true once the first
     * show adds this view to the anchor and is never reset, so later shows animate instead of
     * re-adding.
     */
    private boolean showing, dragging, attached = false;
    private ImageButton pauseButton, forwardButton, rewindButton, fullScreenButton;
    public ImageButton downloadButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private SeekBar progressBar;
    private TextView currentTimeLabel, totalTimeLabel;
    /**
     * These fields are static, so every instance shares the most recently supplied visibility
     * listener.
     */
    private static int orientation;
    private static VisibilityListener visibilityListener;

	/**
	 * Scratch buffer and formatter reused by formatTime; both are created in initControllerViews,
	 * so formatTime needs the controller view to be bound first.
	 */
	StringBuilder formatBuilder;
	Formatter formatter;

    private Context appContext;
    private ViewGroup anchor;
    private View controllerView;
    private View.OnClickListener nextListener, prevListener, downloadListener, fullScreenListener;
    /**
     * When true, setListeners leaves the visibility of the next and previous buttons unchanged.
     */
    private boolean skipHidden;

    /**
     * Interface to control the media
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlayerReady();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int i);

        boolean isPlaying();

        int getBufferPercentage();

        boolean canPause();

        boolean canSeekBackward();

        boolean canSeekForward();
    }

	/**
	 * Receives controller visibility events
	 */
	public interface VisibilityListener {
		void onVisibityChanged(boolean visible);
	}

	/**
	 * The boolean argument is not read; the context stored here is what makeControllerView later
	 * uses to get the layout inflater.
	 */
	public VideoController(Context context, boolean attrs) {
        super(context);
        this.appContext = context;
    }

    public VideoController(Context context, VisibilityListener visibilityListener) {
        this(context, true);
        // MessageHandler calls this listener with false when the auto-hide message hides the
        // controller.
        VideoController.visibilityListener = visibilityListener;
    }

    /**
     * Disable pause or seek buttons if the stream cannot be paused or seeked.
     */
    private void disableUnsupported() {
        // Buttons are only ever disabled here, never re-enabled, which is why setEnabled sets them
        // first and calls this afterwards.
        if (player == null) {
            return;
        }

        try {
            if (pauseButton != null && !player.canPause()) {
                pauseButton.setEnabled(false);
            }
            if (rewindButton != null && !player.canSeekBackward()) {
                rewindButton.setEnabled(false);
            }
            if (forwardButton != null && !player.canSeekForward()) {
                forwardButton.setEnabled(false);
            }
        } catch (IncompatibleClassChangeError ex) {
            // We were given an old version of the interface, that doesn't have
            // the canPause/canSeekXYZ methods. This is OK, it just means we
            // assume the media can be paused and seeked, and so we don't disable
            // the buttons.
        }
    }

	/**
	 * Holds the controller through a WeakReference, so queued messages do not keep it reachable;
	 * once it has been collected, or while no player is set, messages are dropped. what 2
	 * refreshes progress and what 1 is the auto-hide.
	 */
	private static class MessageHandler extends Handler {
        private final WeakReference<VideoController> playerRef;
        private MediaPlayerControl player;

        MessageHandler(VideoController vew) {
            playerRef = new WeakReference<>(vew);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoController videoController = playerRef.get();
            if (videoController == null || videoController.player == null) {
                return;
            }

            player = videoController.player;

            ShareHelper.errorLog("VideoControllerView", " HandleMSg isPlayerReady " + player.isPlayerReady());

            int pos;
            switch (msg.what) {
                case 2:
                    pos = videoController.updateProgress();
                    if (!videoController.dragging && videoController.showing && videoController.player.isPlaying()) {
                        msg = obtainMessage(2);
                        // Reschedules at the next whole second of playback: at position 2300 ms
                        // the delay is 1000 - 300 = 700 ms. The chain stops once the user drags,
                        // the controls hide or playback stops; show and onStopTrackingTouch
                        // restart it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;

                case 1:
                    // If the player is not ready the hide is dropped rather than retried, so the
                    // controls stay up until a later show arms a new timer.
                    if (videoController.showing && player.isPlayerReady()) {
                        videoController.hide();
                        visibilityListener.onVisibityChanged(false);
                    }
                    break;
            }
        }
    }

	private final Handler messageHandler = new MessageHandler(this);

    /**
     * Only rebinds when makeControllerView has already inflated the layout; the superclass method
     * is not called, which the MissingSuperCall suppression permits.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onFinishInflate() {
        if (controllerView != null) {
            initControllerViews(controllerView);
        }
    }

    private void doPauseResume() {
        if (player == null) {
            return;
        }

        ShareHelper.errorLog("VideoControllerView", " mPlayer.isPlaying() " + player.isPlaying());

        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        // Refreshes the icon after toggling so it matches the new isPlaying state.
        updatePausePlay();
    }

    /**
     * In landscape the view also moves up by the status bar
     * height so it clears the screen fully. Elsewhere it moves up by its own height.
     */
    private static void animateHide(final View view) {
        // The view's context must be a RingExoPlayerActivity, because it is cast here to read the
        // status-bar height; any other context throws ClassCastException.
        final RingExoPlayerActivity activity = (RingExoPlayerActivity) view.getContext();
        ShareHelper.debugLog("VideoControllerView", "Configuration hide "+activity.getResources().getConfiguration().orientation +" orientation "+orientation);

        // Example: a 150 px tall view with a 60 px status bar slides to -210 in landscape, or to
        // -150 otherwise, over 500 ms.
        if (activity.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE){
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(view, "translationY",
                    new float[] { 0, - (activity.getStatusBarHeight()+view.getHeight())});
            hideAnimator.setDuration(500);
            hideAnimator.start();
        }else {
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(view, "translationY",
                    new float[] { 0, - view.getHeight()});

            hideAnimator.setDuration(500);
            hideAnimator.start();
        }
    }

    /**
     * Binds the controller's child views
     */
    private void initControllerViews(View v) {
		downloadButton = v.findViewById(R.id.download_btn);
		pauseButton = v.findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
        }
        fullScreenButton = v.findViewById(R.id.full_screen_btn);
        if (fullScreenButton != null) {
            fullScreenButton.requestFocus();
        }
        topController = v.findViewById(R.id.vdo_top_controller_LL);

        nextButton = v.findViewById(R.id.next);
        prevButton = v.findViewById(R.id.prev);

        progressBar = v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                SeekBar seeker = progressBar;
                seeker.setPadding(0,0,0,0);
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // The bar works on a fixed 0..1000 scale; updateProgress and onProgressChanged convert
            // between that scale and milliseconds.
            progressBar.setMax(1000);
        }

        totalTimeLabel = v.findViewById(com.facebook.R.id.time);
		currentTimeLabel = v.findViewById(R.id.time_current);
		formatBuilder = new StringBuilder();
		// formatTime clears formatBuilder before each use because this Formatter appends into it.
		formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Next and previous listeners stored by an earlier setListeners are attached here, but
        // download and full-screen listeners are not, so those two take effect only if
        // setListeners runs after the view exists.
        bindNavButtons();
	}

    private void bindDownloadButton() {
		if (downloadButton != null) {
			downloadButton.setOnClickListener(downloadListener);
		}
	}

    private void bindFullScreenButton() {
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(fullScreenListener);
        }
    }

    private void bindNavButtons() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            // A button with no listener stays disabled; setEnabled keeps the same rule.
            nextButton.setEnabled(nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }
    }

    /* Click Listeners */

    private final OnClickListener pauseClickListener = new OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
            // Re-arms the auto-hide so the controls stay up 8 s after the tap.
            show(8000);
        }
    };

    private int updateProgress() {
        // Returns 0 with no player or while dragging, which leaves the bar at the user's thumb
        // position.
        if (player == null || dragging) {
            return 0;
        }

        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage on the same scale: 40% gives 400.
            progressBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeLabel != null)
            totalTimeLabel.setText(formatTime(duration));
        if (currentTimeLabel != null)
            currentTimeLabel.setText(formatTime(position));

        // MessageHandler uses this position to compute the delay to the next whole second.
        return position;
    }

	/**
	 * Example: 3725000 ms is 3725 s, so 1 h, 2 min, 5 s and "1:02:05"; 65000 ms has no hours and
	 * gives "01:05". Sub-second remainders are truncated.
	 */
	private String formatTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		formatBuilder.setLength(0);
		if (hours > 0) {
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return formatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // A one-hour timeout keeps the controls up during the drag; onStopTrackingTouch goes
            // back to the normal 8 s timeout.
            show(3600000);

            dragging = true;

            // By removing these pending progress messages we make sure
            // that a) we won't update the progress while the user adjusts
            // the seekbar and b) once the user is done dragging the thumb
            // we will post one of these messages to the queue again and
            // this ensures that there will be exactly one message queued up.
            messageHandler.removeMessages(2);
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (player == null || !fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // Scales back from 0..1000 to milliseconds with long arithmetic: progress 500 of a
            // 120000 ms duration seeks to 60000. Every user move seeks at once.
            long newPosition = ((long) player.getDuration() * progress) / 1000L;
            player.seekTo((int) newPosition);
            if (currentTimeLabel != null)
                currentTimeLabel.setText(formatTime((int) newPosition));
        }

        public void onStopTrackingTouch(SeekBar bar) {
            // dragging must be cleared first because updateProgress returns early while it is set.
            dragging = false;
            updateProgress();
            updatePausePlay();
            show(8000);

            // Ensure that progress is properly updated in the future,
            // the call to show() does not guarantee this because it is a
            // no-op if we are already showing.
            messageHandler.sendEmptyMessage(2);
        }
    };

    /* Set Visibilities*/
	public void hide() {
		// Without an anchor the controls were never shown, and showing is left unchanged.
		if (anchor == null) {
			return;
		}

		try {
            // The view stays attached to the anchor and only its translation changes, so the next
            // show slides it back instead of adding it again.
            animateHide(this);
            messageHandler.removeMessages(2);

		} catch (IllegalArgumentException ex) {
            ShareHelper.errorLog("LiveMediaController", "already removed");
		}
		showing = false;
	}

    public void show() {
        show(8000);
    }

    public void shouldShowAlways(boolean yes) {
        // Setting showing before show runs makes show skip its attach-and-slide branch, so it only
        // refreshes the buttons, restarts progress refreshes and arms an 8 s hide. Passing false
        // only clears the flag and does not move the view.
        showing = yes;
        ShareHelper.errorLog("VideoControllerView", " HandleMSg mShowing " + showing);
        if (showing) {
            show(8000);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /* Buttons show states check workings*/
	@Override
	public void setEnabled(boolean enabled) {
        if (pauseButton != null) {
            pauseButton.setEnabled(enabled);
        }
        if (forwardButton != null) {
            forwardButton.setEnabled(enabled);
        }
        if (rewindButton != null) {
            rewindButton.setEnabled(enabled);
        }
        if (nextButton != null) {
            // Next and previous stay disabled without a listener even when enabling.
            nextButton.setEnabled(enabled && nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setEnabled(enabled && prevListener != null);
        }
        if (progressBar != null) {
            progressBar.setEnabled(enabled);
        }
        // Runs after the blanket update so buttons the player cannot support end up disabled
        // again.
        disableUnsupported();

        super.setEnabled(enabled);
    }

    protected View makeControllerView()
    {
        LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so setAnchorView supplies the layout params when it adds the
        // view.
        controllerView = inflater.inflate(R.layout.media_controller, null);
        initControllerViews(controllerView);

        return controllerView;
    }

    /**
     * Set the view that acts as the anchor for the control view.
     * This can for example be a VideoView, or your Activity's main view.
     *
     * @param view The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Each call discards the previous controller view and binds fresh child views.
        removeAllViews();
        View v = makeControllerView();
        addView(v, frameParams);
    }

    public void setListeners(OnClickListener next, OnClickListener prev,
                             OnClickListener download, OnClickListener fullscreen) {
        nextListener = next;
        prevListener = prev;
		downloadListener = download;
        fullScreenListener = fullscreen;

        // Without a controller view the listeners are only stored.
        if (controllerView != null) {
            bindNavButtons();
			bindDownloadButton();
            bindFullScreenButton();
			if (nextButton != null && !skipHidden) {
                nextButton.setVisibility(View.VISIBLE);
            }
            if (prevButton != null && !skipHidden) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
        updateFullScreen();
    }

    /**
     * Show the controller on screen. It will go away automatically
     * after timeout milliseconds of inactivity, unless timeout is 0.
     */
    public void show(int timeout) {
        // A show while already visible skips this block and only refreshes the buttons and timers
        // below.
        if (!showing && anchor != null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            disableUnsupported();

            showing = true;
            if (!attached) {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT,
                        Gravity.TOP);
                // The first show adds this controller to the anchor, full width at the top.
                anchor.addView(this, params);
                attached = true;
            }else {
                // Later shows slide it from one view-height above back to 0 over 500 ms.
                ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(this, "translationY",
                        new float[] { - getHeight(), 0 });

                hideAnimator.setDuration(500);
                hideAnimator.start();
            }

        }
        updatePausePlay();
        updateFullScreen();

        // cause the progress bar to be updated even if showing
        // was already true.  This happens, for example, if we're
        // paused with the progress bar showing the user hits play.
        messageHandler.sendEmptyMessage(2);

        Message msg = messageHandler.obtainMessage(1);

        // A timeout of 0 posts no hide, so the controls stay until hide is called; otherwise any
        // earlier hide message is removed so only the newest timeout counts.
        if (timeout != 0) {
            messageHandler.removeMessages(1);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void updatePausePlay() {
        // Does nothing until the view is bound and a player is set; setMediaPlayer and show call
        // it again later.
        if (controllerView == null || pauseButton == null || player == null) {
            return;
        }

        if (player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_media_play);
        }
    }

    public void updateFullScreen() {
        if (controllerView == null || fullScreenButton == null || player == null) {
            return;
        }
    }

    /*
   * Top Controller Layout
   * */
    public LinearLayout topController;

    /*
   * Touch Events
   * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch on the controller re-arms the 8 s hide and is consumed.
        show(8000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Trackball events re-arm the hide but are reported as not handled.
        show(8000);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a player every key is swallowed, including back.
        if (player == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN of a press acts; repeats and ACTION_UP of the media keys are
        // consumed with no effect.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPauseResume();
                show(8000);
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !player.isPlaying()) {
                player.start();
                updatePausePlay();
                show(8000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && player.isPlaying()) {
                player.pause();
                updatePausePlay();
                show(8000);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // don't show the controls for volume adjustment
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            // Back and menu hide the controls on the first press and return false, reporting the
            // key as not handled here.
            if (uniqueDown) {
                hide();
            }
            return false;
        }

        // Any other key re-arms the hide timer before normal dispatch.
        show(8000);
        return super.dispatchKeyEvent(event);
    }

}
