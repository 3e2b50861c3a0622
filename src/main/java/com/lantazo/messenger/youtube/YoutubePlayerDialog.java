/*
 * Shows one video in a full-screen dialog that embeds a YouTubePlayerSupportFragment; the video
 * arrives as a serialized VideoItem under "yt_video_dto". onCreateView reads the argument, shows
 * the thumbnail and back button, then initializes the player fragment with the API key and adds it
 * to the youtube_fragment container. The init listener loads the video id and only then stores the
 * player in youTubePlayer, which the back key, visibility changes and onDestroy act on. A
 * recoverable init failure shows the library's error dialog with request code 10, and
 * onActivityResult retries initialization for that same code.
 */
package com.lantazo.messenger.youtube;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.util.ApiKeyProvider;
import app.ui.common.ImageLoader;
import com.lantazo.widgets.CircleImageView;

public class YoutubePlayerDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Read once when the class loads and shared by every initialize call.
     */
    public static final String API_KEY = ApiKeyProvider.getApiKey();
    private Bundle arguments;
    private View rootView;
    private VideoItem videoDto;

    private YouTubePlayer youTubePlayer;
    private YouTubePlayerSupportFragment playerFragment;
    private YouTubePlayer.OnInitializedListener initListener;

    private ImageView backButton;
    private RelativeLayout actionBar;

    /**
     * Mirrors the player's full-screen state through the OnFullscreenListener. The back key
     * handler reads it.
     */
    private boolean fullscreen = false;

    public YoutubePlayerDialog() {
        // Keeps this instance, with its player and listener fields, across activity recreation.
        setRetainInstance(true);
    }

    /**
     * Any failure, such as a missing bundle or a value of the wrong type, is swallowed and leaves
     * videoDto unchanged.
     */
    private void loadArguments() {
        try {
            videoDto = (VideoItem) arguments.getSerializable("yt_video_dto");
        } catch (Exception ignored) {
        }
    }

    private void initPlayer() {
        // Each call makes a fresh player fragment. releasePlayer(false) first frees any player
        // left from an earlier initialization.
        playerFragment = YouTubePlayerSupportFragment.newInstance();
        releasePlayer(false);
        initListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                if (errorReason.isUserRecoverableError()) {
                    // The request code 10 must stay equal to the one checked in onActivityResult,
                    // or the retry never happens.
                    errorReason.getErrorDialog(YoutubePlayerDialog.this.getActivity(), 10).show();
                }
            }

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // On a restored init the player keeps its own state, so none of this setup runs
                // and youTubePlayer is not reassigned.
                if (!wasRestored) {
                    fullscreen = false;
                    player.setFullscreen(false);
                    player.setFullscreenControlFlags(9);
                    player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            fullscreen = isFullscreen;
                            // Hides the dialog's own action bar while the player is full screen
                            // and shows it again afterwards.
                            if (isFullscreen) {
                                actionBar.setVisibility(View.GONE);
                            } else {
                                actionBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    try {
                        // The field is set only after loadVideo returns, so a non-null
                        // youTubePlayer means a video was loaded.
                        if (videoDto != null && videoDto.getVideoID() != null) {
                            player.loadVideo(videoDto.getVideoID());
                            youTubePlayer = player;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        // Initialization runs here only while the visible hint is true. Otherwise
        // setUserVisibleHint(true) performs it later.
        if (getUserVisibleHint()) {
            try {
                playerFragment.initialize(API_KEY, initListener);
                getChildFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * With isPause true this does nothing. Only false releases the player and clears the field, so
     * onPause leaves playback resources alive.
     */
    private void releasePlayer(boolean isPause) {
        try {
            if (youTubePlayer != null) {
                if (!isPause) {
                    youTubePlayer.release();
                    youTubePlayer = null;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void initUI() {
        actionBar = rootView.findViewById(com.facebook.R.id.action_bar);
        backButton = rootView.findViewById(R.id.actionBar_backBtn);
        backButton.setOnClickListener(this);
        CircleImageView imageView = rootView.findViewById(R.id.thumb_image_view);

        // videoDto must be non-null here. That depends on loadArguments running just before initUI
        // in onCreateView.
        ImageLoader.loadRatioImage(videoDto.getImgThumbnailHigh(), imageView);
    }

    /**
     * Only the video goes into the arguments bundle, under the key loadArguments reads.
     */
    public static YoutubePlayerDialog newInstance(Activity activity, VideoItem videoDto, boolean isFromVeiralProfile) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("yt_video_dto", videoDto);
        YoutubePlayerDialog fragment = new YoutubePlayerDialog();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reloads the same argument after onCreateView already did, giving the same videoDto.
        arguments = getArguments();
        loadArguments();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code passed to the error dialog. It retries with the same player
        // fragment and listener.
        if (requestCode == 10) {
            try {
                playerFragment.initialize(API_KEY, initListener);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.actionBar_backBtn) {
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.youtube_player_layout, container, false);
        // Called in onCreateView because a window feature must be requested before the dialog's
        // content view is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setGravity(Gravity.CENTER);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one press acts once. In full screen it
                // leaves full screen and consumes the key. Otherwise it dismisses the dialog and
                // still returns false.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (youTubePlayer != null && fullscreen) {
                        youTubePlayer.setFullscreen(false);
                        return true;
                    }
                    YoutubePlayerDialog.this.dismiss();
                }
                return false;
            }
        });
        arguments = getArguments();
        loadArguments();
        initUI();
        initPlayer();
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            releasePlayer(false);
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            releasePlayer(true);
        } catch (Exception ignored) {
        }

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // Stretches the dialog window to fill the screen in both directions once the window
        // exists.
        if (dialog != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When hidden, the player is released and its fragment removed. When visible again, the
        // same fragment is re-initialized and put back with replace.
        if (!isVisibleToUser && youTubePlayer != null) { // fragment became hidden, so release the player
                releasePlayer(false);
                getChildFragmentManager().beginTransaction().remove(playerFragment).commit();
        }
        if (isVisibleToUser) {
            // playerFragment is null until onCreateView runs, so an earlier visibility change does
            // nothing.
            if (playerFragment != null) {
                try {
                    playerFragment.initialize(API_KEY, initListener);
                    getChildFragmentManager().beginTransaction().replace(com.lantazo.ringagent.R.id.youtube_fragment, playerFragment).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
