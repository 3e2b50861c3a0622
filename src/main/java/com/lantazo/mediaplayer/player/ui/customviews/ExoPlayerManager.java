/*
 * Keeps one shared ExoPlayer and its PlayerView, both built lazily on first use, and loads them
 * with a media source made from a stream URL. The source type (DASH, HLS or progressive) is
 * inferred from the URI. initExoPlayer prepares a new source only when the URL differs from the
 * last one loaded; for the same URL it only restarts playback once it has ended. A video listener
 * records the video size and picks landscape or portrait overlay dimensions, which the overlay
 * service reads through getOverlayVideoWidth. releasePlayer drops the player, the view and the
 * remembered URL, so the next getter, play, pause or initExoPlayer call builds a fresh pair.
 */
package com.lantazo.mediaplayer.player.ui.customviews;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

public class ExoPlayerManager {
    private SimpleExoPlayer player = null;
    private PlayerView playerView = null;
    /**
     * Empty at start and after release; initExoPlayer ignores empty URLs, so the first non-empty
     * URL after either point is always treated as new.
     */
    private String currentStreamingUrl = "";
    private static final String TAG = ExoPlayerManager.class.getSimpleName();

    private static ExoPlayerManager instance;

    private ExoPlayerManager() {
        initPlayer();
    }

    public static ExoPlayerManager getInstance() {
        if (instance == null) {
            // Constructing the instance also builds the player and view through initPlayer.
            instance = new ExoPlayerManager();
        }
        return instance;
    }

    private MediaSource buildMediaSource(Uri uri) {
        // The type comes from the URI path, e.g. a path ending in .m3u8 gives TYPE_HLS and one
        // ending in .mpd gives TYPE_DASH.
        int type = Util.inferContentType(uri);
        ShareHelper.debugLog(TAG, "buildMediaSource == " + type);

        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDataSourceFactory(App.getContext(), App.getContext().getString(R.string.app_name))).createMediaSource(uri);
            case C.TYPE_HLS:
                // Only the HLS branch passes the full user agent from Util.getUserAgent; the other
                // branches pass the bare app name.
                return new HlsMediaSource.Factory(new DefaultDataSourceFactory(App.getContext(), Util.getUserAgent(App.getContext(),
                        App.getContext().getString(R.string.app_name)))).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(App.getContext(), App.getContext().getString(R.string.app_name))).createMediaSource(uri);
            default:
                // Types with no case here, such as smooth streaming, end up at this exception.
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void initPlayer() {

        playerView = new PlayerView(App.getContext());

        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // The adaptive selection factory lets the player switch between video tracks of different
        // quality as bandwidth changes.
        player = ExoPlayerFactory.newSimpleInstance(App.getContext(), trackSelector);

        playerView.setPlayer(player);

        player.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
                ShareHelper.debugLog(TAG, "onRenderedFirstFrame");
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                ShareHelper.debugLog(TAG, "onSurfaceSizeChanged: width " + width + "  height :" + height);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                videoWidth = width;
                videoHeight = height;

                // Example: a 1280x720 video takes the landscape branch, giving 250x180 dp; a
                // square 720x720 video is not strictly wider, so it gets 180x250 dp.
                if (videoWidth > videoHeight) {
                    overlayWidth = ShareHelper.dpToPx(App.getContext(), 250);
                    overlayHeight = ShareHelper.dpToPx(App.getContext(), 180);
                } else {
                    overlayWidth = ShareHelper.dpToPx(App.getContext(), 180);
                    overlayHeight = ShareHelper.dpToPx(App.getContext(), 250);
                }

                ShareHelper.debugLog(TAG, "onVideoSizeChanged: videoWidth " + videoWidth + "  videoHeight :" + videoHeight + " " + pixelWidthHeightRatio + " " + unappliedRotationDegrees);
            }
        });
    }

    public String getCurrentStreamingUrl() {
        return currentStreamingUrl;
    }


    /**
     * All four stay 0 until the first onVideoSizeChanged callback, so the overlay width reads 0
     * before any video size is known.
     */
    private int overlayWidth;
    private int overlayHeight;
    private int videoWidth;
    private int videoHeight;

    public int getOverlayVideoWidth() {
        return overlayWidth;
    }

    public SimpleExoPlayer getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    public PlayerView getPlayerView() {
        if (playerView == null) {
            initPlayer();
        }
        return playerView;
    }

    public void initExoPlayer(String streamUrl) {
        // Null or empty URLs do nothing at all, not even a restart.
        if (streamUrl != null && streamUrl.length() > 0) {
            if (player == null) {
                initPlayer();
            }


            ShareHelper.debugLog(TAG, " currentStreamingUrl " + currentStreamingUrl + " \n streamUrl: " + streamUrl);
            if (currentStreamingUrl != null && !currentStreamingUrl.equals(streamUrl)) {
                currentStreamingUrl = streamUrl;

                MediaSource mediaSource = buildMediaSource(Uri.parse(streamUrl));

                // Setting playWhenReady before prepare makes playback start as soon as the source
                // is ready; passing false for resetPosition keeps the seek to 0.
                player.setPlayWhenReady(true);
                player.seekTo(0);
                player.prepare(mediaSource, false, false);

            } else {
                // With the same URL, a source that is still playing or paused is left as it is.
                if (player.getPlaybackState() == SimpleExoPlayer.STATE_ENDED) {
                    player.setPlayWhenReady(true);
                    player.seekTo(0);
                }
            }
        }
    }

    public void pause() {
        if (player == null) {
            initPlayer();
        }
        player.setPlayWhenReady(false);
    }

    public void play() {
        if (player == null) {
            initPlayer();
        }
        player.setPlayWhenReady(true);
    }

    public void releasePlayer() {

        ShareHelper.debugLog(TAG, "releasePlayer");

        if (player != null) {
            player.getCurrentPosition();
            player.getCurrentWindowIndex();
            player.getPlayWhenReady();
            player.release();
            // Nulling these is what makes the lazy getters rebuild the player and view on their
            // next call.
            player = null;
            playerView = null;
            currentStreamingUrl = "";
        }
    }
}
