/*
 * Builds each video page in code as a full-size thumbnail view, kept hidden, beneath a child
 * YouTube player fragment. onCreateView reads the video from the arguments and starts player
 * initialization with the manifest API key. The player reports back through
 * onInitializationSuccess, which loads the video, or through onInitializationFailure, which
 * reveals the thumbnail and makes a tap on it open the watch link. The player handle is held only
 * from a successful initialization until onDestroyView, where it is released.
 */
package com.lantazo.ringidvideos.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringidvideos.callback.PlayEndListener;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.util.ApiKeyProvider;

import app.ui.common.ImageLoader;

/**
 * One page of the video viewer: the YouTube player for the video. Where no YouTube player can be
 * had, the page shows the thumbnail, and a tap opens the video with the YouTube app or browser.
 */
public class VideoViewerFragment extends Fragment implements YouTubePlayer.OnInitializedListener {
    private static final String TAG = "VideoViewerFragment";
    private static final String ARG_VIDEO = "arg_video";
    private static final String ARG_IS_SINGLE = "arg_is_single";

    private VideoItem video;
    /**
     * Meant to hear the end of the video; the YouTube player at hand reports no playback states.
     */
    private PlayEndListener playEndListener;
    /**
     * Set only on successful initialization, and cleared in onDestroyView after release.
     */
    private YouTubePlayer player;
    /**
     * Created hidden in onCreateView and shown only when the player fails to initialize.
     */
    private ImageView thumbnailView;

    public static VideoViewerFragment newInstance(VideoItem video, boolean isSingle, PlayEndListener listener) {
        VideoViewerFragment fragment = new VideoViewerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_VIDEO, video);
        args.putBoolean(ARG_IS_SINGLE, isSingle);
        fragment.setArguments(args);
        // The listener is kept on the instance, not in the arguments, so a fragment the system
        // recreates from its arguments has none.
        fragment.playEndListener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read again each time the view is built; null when no arguments were set.
        video = getArguments() != null ? (VideoItem) getArguments().getSerializable(ARG_VIDEO) : null;
        FrameLayout root = new FrameLayout(inflater.getContext());
        thumbnailView = new ImageView(inflater.getContext());
        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        thumbnailView.setVisibility(View.GONE);
        root.addView(thumbnailView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout playerContainer = new FrameLayout(inflater.getContext());
        // The container needs an id because the child transaction places the player fragment by
        // it.
        playerContainer.setId(View.generateViewId());
        root.addView(playerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(playerContainer.getId(), playerFragment).commit();
        // The result comes back to this fragment's two initialization callbacks; the key is ""
        // when the manifest has none.
        playerFragment.initialize(ApiKeyProvider.getApiKey(), this);
        return root;
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        // A restored player keeps its own video, so a video is loaded only on a fresh start and
        // only when there is an id.
        if (!wasRestored && video != null && video.getVideoID() != null) {
            player.loadVideo(video.getVideoID());
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
        ShareHelper.errorLog(TAG, "YouTube player unavailable: " + error);
        // There is nothing to show when the video is missing or the view is gone.
        if (video == null || thumbnailView == null) {
            return;
        }
        thumbnailView.setVisibility(View.VISIBLE);
        ImageLoader.loadRatioImage(video.getImgThumbnailHigh(), thumbnailView);
        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opened with ACTION_VIEW; on a device with nothing to handle the link the
                    // start call throws, and the error is logged instead of ending the page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getFormattedLinkURL())));
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The player is released together with the view, so the next onCreateView starts a new
        // one.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
