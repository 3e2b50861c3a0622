/*
 * Plays the first video of a media list full screen in a VideoView, with a loading dialog and a
 * bar holding a close button. onCreate reads the list from the launching intent's "media_list"
 * extra, then initViews wires the views, loads the first item's stream URL and shows the dialog
 * until the player is prepared. Touching the video shows or hides the close bar. The saved
 * instance state carries the playback position across recreation, so the prepared listener can
 * seek back to it. The static launcher passes the first list item on to
 * RingExoPlayerActivity.startPlayer.
 */
package com.lantazo.mediaplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.ArrayList;

public class FullScreenVideoCommentPlayActivity extends LocalizedActivity {

	/** ImageButton used to close the screen. */
	private ImageButton closeButton;
	/** Bar holding the close button, toggled on touch. */
	private LinearLayout crossButtonBar;
	/** MediaController used to pause/play the media. */
	private MediaController mediaController;
	/** Intent extras holding the media list. */
	private Bundle extras;
	/** Media list received from the intent. */
	private ArrayList<MediaDTO> mediaList;
	/** VideoView to play the video. */
	private VideoView videoView;
	/** ProgressDialog shown while the video loads. */
	private ProgressDialog progressDialog;
	/** Playback position restored from the saved state. */
	private int position = 0;

	/**
	 * Must run before initViews, which reads the first element of mediaList to build the video
	 * URI; if the extra is absent, mediaList keeps its previous value.
	 */
	private void loadMediaList() {
		extras = getIntent().getExtras();
		if ( extras.containsKey("media_list")) {
			mediaList = (ArrayList<MediaDTO>) extras.getSerializable("media_list");
		} 
		ShareHelper.debugLog("FullScreenVideoCommentPlayActivity", mediaList.get(0).getStreamUrlWithPrefix()+"");
	}

	private void initViews() {
		crossButtonBar = (LinearLayout) findViewById(R.id.linear_cross_btn_bar);
		// Reuses the controller if one was already created for this instance.
		if (mediaController == null) {
			mediaController = new MediaController(this);
		}
		closeButton = (ImageButton) findViewById(R.id.imgBtnCloseScreen);
		videoView = (VideoView) findViewById(R.id.video_view);
		progressDialog = new ProgressDialog(FullScreenVideoCommentPlayActivity.this);
		progressDialog.setMessage("Loading...");
		// Cancelable so the user can dismiss it with back while the stream buffers; otherwise
		// onPrepared or onDestroy dismisses it.
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
		progressDialog.show();
		// Errors from setting the controller or parsing the URI are only logged, and the rest of
		// the setup still runs.
		try {
			videoView.setMediaController(mediaController);
			videoView.setVideoURI(Uri.parse(mediaList.get(0).getStreamUrlWithPrefix()));
		} catch (Exception e) {
			ShareHelper.debugLog("Error", e.getMessage());
			e.printStackTrace();
		}
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				progressDialog.dismiss();
				videoView.seekTo(position);
				// A non-zero position means the activity was recreated from saved state, so the
				// video resumes at that point but stays paused until the user presses play; a
				// fresh start at 0 plays at once.
				if (position == 0) {
					videoView.start();
				} else {
					videoView.pause();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				toggleControls();
				// Returning false leaves the touch unconsumed, so the VideoView still handles it,
				// for example to show its MediaController.
				return false;
			}
		});
	}

	private void toggleControls() {
		if (crossButtonBar.getVisibility() == View.VISIBLE) {
			crossButtonBar.setVisibility(View.GONE);
		} else {
			crossButtonBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the first list item drives the call, and nothing is started when that item is null.
	 */
	public static void startFullScreenVideoCommentPlayer(Activity activity, ArrayList<MediaDTO> mediaList) {
		final Intent intent = new Intent(activity, FullScreenVideoCommentPlayActivity.class);
		intent.putExtra("media_list", mediaList);
		final MediaDTO media = mediaList.get(0);
		ShareHelper.errorLog("FullScreenVideoCommentPlayActivity", "startFullScreenVideoCommentPlayer" + media);
		if (media != null) {
			RingExoPlayerActivity.startPlayer(2, activity, media.getUtid(), "", mediaList, 0, 1, media.getMediaType(), 0, 0, media.getMediaPrivacy());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_video_comment_play);
		loadMediaList();
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving its window when the screen closes
		// before the video is prepared.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so videoView already exists; the value is also stored in position
        // so onPrepared seeks to it again once the player is ready.
        int _pos = savedInstanceState.getInt("Position");
        position = _pos;
        videoView.seekTo(_pos);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current position in milliseconds under the same "Position" key that
        // onRestoreInstanceState reads, then pauses so playback stops while the screen is being
        // torn down.
        outState.putInt("Position", videoView.getCurrentPosition());
        videoView.pause();
    }

}
