/*
 * Wraps a SimpleExoPlayer behind the PlayerEngine calls. prepare sets a preparing flag, reports it
 * and asks the RendererBuilder for media; the builder answers through onMediaSource, directly or
 * through onRenderers or onAudioRenderer, or through onRenderersError. getPlaybackState maps
 * ExoPlayer's state onto this class's constants, with the preparing flag taking precedence. Each
 * state-related event funnels into maybeReportPlayerState, which notifies listeners only when the
 * play-when-ready flag or the mapped state differs from the last pair it reported.
 */
package com.lantazo.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;
import com.lantazo.mediaplayer.drm.PlayerEngine;
import com.lantazo.mediaplayer.exo.core.TrackRenderer;
import com.lantazo.mediaplayer.exo.core.data.DefaultBandwidthMeter;
import com.lantazo.ring.App;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player behind RingExoPlayerService: an ExoPlayer whose media comes from a RendererBuilder,
 * reporting playback states as 1 idle, 2 preparing (until the builder has handed over the media),
 * 3 buffering, 4 ready and 5 ended, and durations as -1 while unknown. It must be used on the
 * thread that created it.
 */
public class ExoMediaPlayer implements PlayerEngine {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /**
     * Builds the media for a prepare call and hands it to onMediaSource, or reports a failure
     * through onRenderersError. Media type 1 is audio only, 2 is video.
     */
    public interface RendererBuilder {
        void buildRenderers(ExoMediaPlayer player, int mediaType);

        void cancel();
    }

    public interface PlayerStateListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final SimpleExoPlayer player;
    private final Handler mainHandler;
    /**
     * Iteration works on a snapshot, so a listener that removes itself inside a callback does not
     * break the loop.
     */
    private final CopyOnWriteArrayList<PlayerStateListener> listeners = new CopyOnWriteArrayList<>();
    private final PlayerEngineAdapter playerControl;
    private RendererBuilder rendererBuilder;
    private boolean preparing;
    private Surface surface;
    /**
     * Starts at false and idle, so the first report happens as soon as either value differs, for
     * example when prepare moves the state from 1 to 2.
     */
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = STATE_IDLE;

    public ExoMediaPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        // Bound to the main looper whatever thread constructs this object; handed out through
        // getMainHandler.
        mainHandler = new Handler(Looper.getMainLooper());
        player = new SimpleExoPlayer.Builder(App.getContext()).build();
        playerControl = new PlayerEngineAdapter(this);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                // This callback and the one below both go through the de-duplicating report, so
                // listeners see one call per distinct change.
                maybeReportPlayerState();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                maybeReportPlayerState();
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // ExoPlayer errors are passed on as they are; any state change that comes with
                // them arrives through onPlaybackStateChanged.
                for (PlayerStateListener listener : listeners) {
                    listener.onError(error);
                }
            }
        });
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                for (PlayerStateListener listener : listeners) {
                    listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
                }
            }
        });
    }

    public PlayerEngineAdapter getPlayerControl() {
        return playerControl;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void addListener(PlayerStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    public void setRendererBuilder(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    /**
     * Asks the builder for the media; the player reports "preparing" until it arrives.
     */
    public void prepare(int mediaType) {
        // Set before reporting so listeners receive state 2 while the builder works.
        preparing = true;
        maybeReportPlayerState();
        // The builder may call back at once or later; rendererBuilder must be non-null here.
        rendererBuilder.buildRenderers(this, mediaType);
    }

    /**
     * Called by the RendererBuilder with the media to play.
     */
    public void onMediaSource(MediaSource mediaSource) {
        // Cleared before prepare so getPlaybackState returns ExoPlayer's own state from here on;
        // setMediaSources replaces any earlier media.
        preparing = false;
        player.setMediaSources(Collections.singletonList(mediaSource));
        player.prepare();
        // Reported here because clearing the flag alone changes getPlaybackState, even before
        // ExoPlayer sends a callback.
        maybeReportPlayerState();
    }

    /**
     * Called by the RendererBuilder with the renderers of a video; they all read the same source.
     */
    public void onRenderers(TrackRenderer[] renderers, DefaultBandwidthMeter bandwidthMeter) {
        // Only the first renderer is read, so the array needs at least one element.
        onMediaSource(renderers[0].getSampleSource().createMediaSource());
    }

    /**
     * Called by the RendererBuilder with the one renderer of audio-only media.
     */
    public void onAudioRenderer(TrackRenderer renderer) {
        onMediaSource(renderer.getSampleSource().createMediaSource());
    }

    /**
     * Called by the RendererBuilder when it could not build the media.
     */
    public void onRenderersError(Exception e) {
        // Clearing the flag lets the state fall back to what ExoPlayer reports after listeners
        // hear of the error.
        preparing = false;
        for (PlayerStateListener listener : listeners) {
            listener.onError(e);
        }
        maybeReportPlayerState();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setVideoSurface(surface);
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Detaches the surface; ExoPlayer waits for the video renderer to let it go.
     */
    public void blockingClearSurface() {
        surface = null;
        player.clearVideoSurface();
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void stop() {
        player.stop();
    }

    /**
     * The builder is cancelled first so work for an earlier prepare is stopped before the player
     * is released; the player cannot be used after release.
     */
    public void release() {
        if (rendererBuilder != null) {
            rendererBuilder.cancel();
        }
        preparing = false;
        surface = null;
        player.release();
    }

    @Override
    public int getPlaybackState() {
        // During a build ExoPlayer may still be idle, but 2 is reported until the media arrives or
        // the build fails.
        if (preparing) {
            return STATE_PREPARING;
        }
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return STATE_BUFFERING;
            case Player.STATE_READY:
                return STATE_READY;
            case Player.STATE_ENDED:
                return STATE_ENDED;
            // Covers Player.STATE_IDLE, which becomes 1.
            default:
                return STATE_IDLE;
        }
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        long duration = player.getDuration();
        // ExoPlayer gives C.TIME_UNSET while the duration is unknown; callers get -1 instead.
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    @Override
    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        // For example, pausing while the state stays at 4 changes only playWhenReady and produces
        // one callback with false and 4.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (PlayerStateListener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }
}
