package com.lantazo.ring.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar bound to the music volume: it shows the current volume, sets it while dragged and
 * steps it with increaseVolumn/decreaseVolumn. The listener hears when a drag starts and ends.
 */
public class VolumeSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface VolumeListener {
        void onVolumeStartedDragging();

        void onVolumeFinishedDragging();
    }

    private AudioManager audioManager;
    private VolumeListener volumeListener;

    public VolumeSeekBar(Context context) {
        super(context);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initialise(VolumeListener listener) {
        volumeListener = listener;
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        setOnSeekBarChangeListener(this);
    }

    public void increaseVolumn() {
        setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
    }

    public void decreaseVolumn() {
        setVolume(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
    }

    private void setVolume(int volume) {
        if (audioManager == null) {
            return;
        }
        volume = Math.max(0, Math.min(volume, getMax()));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        setProgress(volume);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (volumeListener != null) {
            volumeListener.onVolumeStartedDragging();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (volumeListener != null) {
            volumeListener.onVolumeFinishedDragging();
        }
    }
}
