package com.lantazo.ring.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.lantazo.ring.ShareHelper;

/**
 * Plays one video (a URL or a file path) on a TextureView with the platform MediaPlayer. The
 * controller set through setMediaController drives it; the PlaybackListener hears when it plays,
 * buffers, shows its first frame or fails.
 */
public class RingVideoView extends TextureView implements MediaPlayerControl, TextureView.SurfaceTextureListener {
    private static final String TAG = "RingVideoView";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String videoUrl;
    private int startPosition;
    private boolean prepared;
    private boolean completed;
    private boolean shouldStop;
    private int bufferPercentage;
    private MediaController2 mediaController;
    private PlaybackListener playbackListener;

    public RingVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public RingVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public RingVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setMediaController(MediaController2 controller) {
        mediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
        }
    }

    public void setOnPlayStateListener(PlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * Plays the video from startPosition (ms), replacing whatever played before. Playback begins
     * once the view's surface exists.
     */
    public void setVideo(String url, int startPosition) {
        this.videoUrl = url;
        this.startPosition = startPosition;
        this.shouldStop = false;
        openVideo();
    }

    /**
     * true stops and releases the player; the next setVideo starts again.
     */
    public void setShouldStopFlag(boolean shouldStop) {
        this.shouldStop = shouldStop;
        if (shouldStop) {
            release();
        }
    }

    private void openVideo() {
        if (videoUrl == null || surface == null || shouldStop) {
            return;
        }
        release();
        prepared = false;
        completed = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(videoUrl);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (startPosition > 0) {
                        mp.seekTo(startPosition);
                    }
                    mp.start();
                    if (playbackListener != null) {
                        playbackListener.onPlay();
                    }
                }
            });
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (playbackListener == null) {
                        return false;
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        playbackListener.onBuffer();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        playbackListener.onPlay();
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        playbackListener.onFirstVideoFrameRendered();
                    }
                    return false;
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercentage = percent;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    completed = true;
                    if (mediaController != null) {
                        mediaController.show();
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    prepared = false;
                    return playbackListener != null && playbackListener.onStopWithExternalError(what);
                }
            });
            mediaPlayer.prepareAsync();
            if (playbackListener != null) {
                playbackListener.onBuffer();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            if (playbackListener != null) {
                playbackListener.onStopWithExternalError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null && prepared) {
            startPosition = mediaPlayer.getCurrentPosition();
        }
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            completed = false;
            mediaPlayer.start();
            if (playbackListener != null) {
                playbackListener.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(pos);
        } else {
            startPosition = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public boolean isPlayBackComplete() {
        return completed;
    }
}
