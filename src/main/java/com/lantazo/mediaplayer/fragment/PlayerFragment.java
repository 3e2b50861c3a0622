/*
 * Hosts the shared ExoPlayer view for one media item and keeps the window's system bars in step
 * with screen orientation. The item comes from the fragment arguments, or else from the copy last
 * saved in preferences, and later from the activity-scoped SharedPlayerViewModel. Each new item is
 * saved and its stream URL handed to ExoPlayerManager. ExoPlayerManager owns the player and its
 * view, so onResume moves that view into this fragment's container and attaches a state listener
 * that drives the progress bar; onPause detaches that listener.
 */
package com.lantazo.mediaplayer.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.lantazo.mediaplayer.player.ui.customviews.ExoPlayerManager;
import com.lantazo.mediaplayer.viewmodel.SharedPlayerViewModel;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.VideoPlayerBaseBinding;
import com.lantazo.ringagent.R;

import app.friends.PreferenceStore;

import java.util.ArrayList;

public class PlayerFragment extends Fragment {

	private String TAG = PlayerFragment.class.getSimpleName();
	private VideoPlayerBaseBinding binding;
	private SharedPlayerViewModel viewModel;
	/**
	 * Index into the argument list; stays 0 when no position argument is given.
	 */
	private int position = 0;
	private MediaDTO mediaDto;
	private PlayerStateListener playerStateListener;

	@Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater, R.layout.exo_player_container_fragment, container, false);
		// Scoping to the activity lets other fragments of the same activity share this view model
		// and its selected media.
		viewModel = ViewModelProviders.of(requireActivity()).get(SharedPlayerViewModel.class);

		ShareHelper.debugLog(TAG, "onCreateView: ");

		return binding.getRoot();
	}

	private void hideSystemUI() {
		ShareHelper.debugLog(TAG, "hideSystemUI performed");

		View decorView = getActivity().getWindow().getDecorView();
		// Flags are ORed onto the current visibility, so flags already set elsewhere are kept.
		int uiOptions = decorView.getSystemUiVisibility();
		uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
		uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void showSystemUI() {
		ShareHelper.debugLog(TAG, "showSystemUI performed");
		View decorView = getActivity().getWindow().getDecorView();
		int uiOptions = decorView.getSystemUiVisibility();
		// Clears exactly the five flags hideSystemUI sets and leaves the rest.
		uiOptions &= ~View.SYSTEM_UI_FLAG_LOW_PROFILE;
		uiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
		uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		decorView.setSystemUiVisibility(uiOptions);
	}

	private void saveMediaToPrefs() {
		if (mediaDto == null) return;
		// Stored as JSON under pref_playing_media_key so loadMediaFromArguments can restore the
		// item when no arguments are given.
		String json = new Gson().toJson(mediaDto);
		PreferenceStore.getInstance(App.getContext()).setString("pref_playing_media_key", json);
	}

	private Player getPlayer2() {
		return ExoPlayerManager.getInstance().getPlayer();
	}

	private PlayerView getPlayerView2() {
		return ExoPlayerManager.getInstance().getPlayerView();
	}

	@Override public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
		} else {
			showSystemUI();
		}
	}

	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ShareHelper.debugLog(TAG, "onActivityCreated: ");

		// Media must be loaded first, because initializePlayer returns without doing anything
		// while mediaDto is null.
		loadMediaFromArguments();
		initializePlayer();
	}

	@Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ShareHelper.debugLog(TAG, "onViewCreated: ");

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideSystemUI();
		}

		// Each selection replaces the current item, saves it and restarts playback with its stream
		// URL. The observer is tied to the view lifecycle, so it stops when the view is destroyed.
		viewModel.getMediaDtoSelected().observe(getViewLifecycleOwner(), media -> {
			mediaDto = media;
			saveMediaToPrefs();
			initializePlayer();
		});

		// Toggles between portrait and landscape and swaps the button icon
		binding.fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				try {
					// The icon and the requested orientation are set to the opposite of the
					// current orientation. Any exception, such as a detached activity, is ignored.
					switch (getResources().getConfiguration().orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						binding.fullScreenButton.setImageResource(2131231834);
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						break;
					case Configuration.ORIENTATION_PORTRAIT:
						binding.fullScreenButton.setImageResource(2131231833);
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						break;
					default:
						break;
					}
				} catch (Exception ex) {
				}
			}
		});
	}

	private void loadMediaFromArguments() {
		if (getArguments() != null) {

			if (getArguments().containsKey("extra_is_from_service")) {
				getArguments().getBoolean("extra_is_from_service");
			}

			if (getArguments().containsKey("extra_position")) {
				position = getArguments().getInt("extra_position");
			}

			if (getArguments().containsKey("extra_video_list")) {
				ArrayList<MediaDTO> mediaList = (ArrayList<MediaDTO>) getArguments().getSerializable("extra_video_list");
				// position must lie within the list: position 2 of a three-item list picks the
				// third item.
				mediaDto = mediaList.get(position);
			}
		}

		// Falls back to the last media saved in preferences
		if (mediaDto == null) {
			String mediaStr = PreferenceStore.getInstance(App.getContext()).getString("pref_playing_media_key", "");
			// If nothing usable was saved, mediaDto can stay null, and initializePlayer then plays
			// nothing.
			mediaDto = new Gson().fromJson(mediaStr, MediaDTO.class);
		} else {
			// An item taken from the arguments is saved so it can be restored later.
			saveMediaToPrefs();
		}
	}

	public void initializePlayer() {
		if (mediaDto == null) return;
		ShareHelper.debugLog(TAG, "initializePlayer");

		String streamUrl = mediaDto.getStreamUrlWithPrefix();
		String currentStreamingUrl = ExoPlayerManager.getInstance().getCurrentStreamingUrl();
		// The progress bar is shown only when switching to a different URL, so reopening the
		// stream already playing does not flash it. The state listener hides it again.
		if (!currentStreamingUrl.equals(streamUrl)) {
			binding.progressBar.setVisibility(View.VISIBLE);
		}

		ExoPlayerManager.getInstance().initExoPlayer(streamUrl);
	}

	@Override public void onResume() {
		ShareHelper.debugLog(TAG, "onResume: ");

		try {
			// A view can have only one parent, so the shared PlayerView is detached from its
			// previous host before being added below.
			if (getPlayerView2().getParent() != null) {
				((ViewGroup) getPlayerView2().getParent()).removeView(getPlayerView2());
			}
		} catch (Exception ex) {
		}

		try {
			binding.playerView.removeAllViews();
			// Touch and click handlers left by a previous host are cleared so they do not fire
			// here.
			getPlayerView2().setOnTouchListener(null);
			getPlayerView2().setOnClickListener(null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			binding.playerView.setLayoutParams(params);
			binding.playerView.addView(getPlayerView2());

			// A new listener is made on each resume, and onPause removes that same instance,
			// keeping one attached to the shared player while resumed.
			playerStateListener = new PlayerStateListener();
			if (getPlayer2() != null) {
				getPlayer2().addListener(playerStateListener);
			}
		} catch (Exception ex) {
		}

		super.onResume();
	}

	@Override public void onPause() {
		ShareHelper.debugLog(TAG, "onPause: ");
		super.onPause();
		try {
			if (getPlayer2() != null) {
				getPlayer2().removeListener(playerStateListener);
			}
		} catch (Exception ex) {
		}
	}

	private class PlayerStateListener implements Player.EventListener {
		@Override public void onLoadingChanged(boolean isLoading) {
		}

		@Override public void onPositionDiscontinuity(int reason) {
		}

		@Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
		}

		@Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			String stateString;
			// The progress bar is visible only while buffering; idle, ready and ended all hide it.
			switch (playbackState) {
			case Player.STATE_IDLE:
				binding.progressBar.setVisibility(View.GONE);
				stateString = "ExoPlayer.STATE_IDLE      -";
				break;
			case Player.STATE_BUFFERING:
				binding.progressBar.setVisibility(View.VISIBLE);
				stateString = "ExoPlayer.STATE_BUFFERING -";
				break;
			case Player.STATE_READY:
				binding.progressBar.setVisibility(View.GONE);
				stateString = "ExoPlayer.STATE_READY     -";
				break;
			case Player.STATE_ENDED:
				binding.progressBar.setVisibility(View.GONE);
				stateString = "ExoPlayer.STATE_ENDED     -";
				break;
			default:
				stateString = "UNKNOWN_STATE             -";
				break;
			}
			ShareHelper.debugLog(TAG, " " + stateString);
		}

		@Override public void onSeekProcessed() {
		}

		@Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		@Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		}

		@Override public void onRepeatModeChanged(int repeatMode) {
		}

		@Override public void onPlayerError(ExoPlaybackException error) {
		}

		@Override public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
		}
	}

	@Override public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance across configuration changes such as rotation, so mediaDto and
		// position survive without reloading.
		setRetainInstance(true);
	}
}
