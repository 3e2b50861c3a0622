/*
 * Plays a live stream's 16-bit PCM on its own thread: writePlayBuffer appends incoming samples to
 * a shared buffer, and run() drains that buffer in chunks into a streaming AudioTrack. Both buffer
 * methods synchronize on this object. run() also waits on this object while the buffer is empty,
 * and writePlayBuffer and stopPlayer notify it. The caller constructs the player and starts the
 * thread, which sizes and opens the track itself, may then pause or resume it, and ends it with
 * stopPlayer, which clears playing and wakes the loop. Output goes to the speakerphone unless a
 * headset is reported, and receiver-hub callbacks switch it on or off.
 */
package live.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import app.gift.AudioBufferWriter;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicecall.receiver.CallReceiverHub;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

public class LiveAudioStreamPlayer extends Thread implements AudioBufferWriter, CallReceiverHub.ReceiverListener {
    private boolean playing = false;
    private int bufferedSamples = 0;
    /**
     * The most samples kept at once, equal to sampleRate; writePlayBuffer drops the oldest samples
     * beyond it.
     */
    private int bufferCapacity;
    /**
     * Allocated at twice bufferCapacity, but writes never push bufferedSamples above
     * bufferCapacity, so only the first bufferCapacity entries hold data.
     */
    private short[] sampleBuffer;
    /**
     * Set by pausePlayer; while true, writePlayBuffer discards incoming data and returns 0.
     */
    private boolean paused = false;
    private AudioTrack audioTrack = null;
    private int streamType;
    private int sampleRate;
    private int channelConfig;
    private int audioFormat;
    private int playBufferSize;
    AudioManager audioManager = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);

    private void setSpeakerphone(boolean state) {
        audioManager.setSpeakerphoneOn(state);
    }

    public LiveAudioStreamPlayer(int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInSeconds) {
        // Modes 1 and 2 force 8 kHz mono, mode 3 forces 44.1 kHz stereo; other values keep the given format
        if (bufferSizeInSeconds == 1 || bufferSizeInSeconds == 2) {
            sampleRate = 8000;
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        } else if (bufferSizeInSeconds == 3) {
            sampleRate = 44100;
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        }

        this.streamType = AudioManager.STREAM_MUSIC;
        this.sampleRate = sampleRate;
        this.sampleBuffer = new short[sampleRate * 2];
        this.bufferCapacity = sampleRate;
        this.channelConfig = channelConfig;
        this.audioFormat = audioFormat;
        // Set before the thread starts so run() enters its loop; initPlayer clears it if the track
        // fails to initialize.
        playing = true;
        // Registers for receiverCallBack; stopPlayer removes this listener again.
        CallReceiverHub.getInstance().addReceiverListener(this);
    }

    public void initPlayBufferUnit() {
        try {
            playBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
            // Rounds the byte size up to a multiple of 160 with a floor of 1600: 1700 gives 1700 +
            // (160 - 100) = 1760, 1920 gains a full 160 to 2080, and 1600 or a negative error code
            // gives 1600.
            playBufferSize = playBufferSize > 1600 ? playBufferSize + (160 - playBufferSize % 160) : 1600;
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
    }

    public void initPlayer() {
        try {
            // The track's buffer is playBufferSize bytes, so initPlayBufferUnit must run first;
            // run() calls them in that order.
            audioTrack = new AudioTrack(streamType,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    playBufferSize,
                    AudioTrack.MODE_STREAM);

            if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
                // With playing cleared, run() skips its loop and goes straight to releasing the
                // track.
                playing = false;
            } else {
                audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
                audioTrack.setPlaybackRate(sampleRate);

                // Switches to the speakerphone only when neither a wired nor a Bluetooth headset
                // is reported.
                if(!CallAudioManager.getInstance().isHeadsetPluggedIn() && !CallAudioManager.getInstance().isBluetoothHeadsetOn()){
                    setSpeakerphone(true);
                }

                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
                    audioTrack.play();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
    }

    public void pausePlayer() {
        try {
            // A stopped track is left alone, so in that case paused stays false and writes keep
            // being accepted.
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                audioTrack.pause();
                paused = true;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
    }

    /**
     * Hands out the oldest samples and shifts the rest to the front. Example: with 1000 buffered
     * and 800 requested, it copies 800, moves the last 200 to index 0, leaves 200 buffered and
     * returns 800. An empty buffer returns 0.
     */
    public synchronized int readPlayBuffer(short[] data, int requestedSamples) {
        if (bufferedSamples <= 0) {
            return 0;
        }
        int samplesPlayed = bufferedSamples > requestedSamples ? requestedSamples : bufferedSamples;
        System.arraycopy(sampleBuffer, 0, data, 0, samplesPlayed);

        if (bufferedSamples > samplesPlayed) {
            System.arraycopy(sampleBuffer, samplesPlayed,
                    sampleBuffer, 0, bufferedSamples - samplesPlayed);
        }
        bufferedSamples -= samplesPlayed;
        return samplesPlayed;
    }

    @Override
    public void receiverCallBack(int state) {
        // State 0 turns the speakerphone on and state 1 turns it off; any other state changes
        // nothing.
        if (state == 0) {
            setSpeakerphone(true);
        } else if (state == 1) {
            setSpeakerphone(false);
        }
    }


    public void resumePlayer() {
        try {
            // Clears paused so that writePlayBuffer accepts data again.
            if (audioTrack != null && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                paused = false;
                audioTrack.play();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            initPlayBufferUnit();
            initPlayer();

            // playBufferSize is in bytes and each 16-bit sample takes 2, so 1600 bytes give 800
            // samples, 100 ms of 8 kHz mono.
            int length = playBufferSize / 2;
            short[] sampleBuffer = new short[length];
            while (playing) {
                try {
                    int size;
                    if ((size = readPlayBuffer(sampleBuffer, length)) > 0) {
                        // In stream mode, write blocks until the samples fit in the track, which
                        // paces the loop to playback speed.
                        audioTrack.write(sampleBuffer, 0, size);

                        // Passes the same chunk that was just played to VoiceChat's
                        // CancelAudioData with the live-streaming session id.
                        VoiceChat.getInstance().CancelAudioData(CallProperty.getInstance().getSessionIdForLiveStreaming(), sampleBuffer, size);
                    } else {
                        // Sleep until writePlayBuffer delivers new samples
                        try {
                            // There is no timeout, so only notify() in writePlayBuffer or
                            // stopPlayer, or an interrupt wakes this. An interrupt is ignored and
                            // the loop rechecks playing. Samples written since the read are not
                            // waited for.
                            synchronized (this) {
                                if (playing && bufferedSamples <= 0)
                                    wait();
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), ex);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        } finally {
            // Runs after both a normal loop exit and a failure. The null check covers a track that
            // stopPlayer has already released.
            try {
                if (audioTrack != null) {
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                        audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
            }
        }
    }

    public void stopPlayer() {
        // Cleared first so that the loop stops at its next check.
        playing = false;
        try {
            CallReceiverHub.getInstance().removeReceiverListener(this);
            setSpeakerphone(false);
            if (audioTrack != null) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                    audioTrack.stop();
                audioTrack.release();

                paused = false;
                audioTrack = null;
            }

            // Detaches the audio receive callback from VoiceCallEventHandler by passing null.
            VoiceCallEventHandler.getInstance().setAudioDataReceiveCallback(null);
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
        sampleBuffer = null;
        // Wakes run() if it waits for samples, so it sees playing cleared and ends.
        synchronized (this) {
            notify();
        }
    }

    @Override
    public synchronized int writePlayBuffer(short[] data, int dataSize) {
        int size = dataSize;
        try {
            if (paused) {
                return 0;
            }
            // Example with capacity 8000: with 7500 buffered and 800 new samples, 300 are removed,
            // the newest 7200 move to the front, and the 800 are appended, giving 8000. The
            // returned size is the clamped count.
            size = dataSize > bufferCapacity ? bufferCapacity : dataSize;
            // Drop the oldest samples when the new data would overflow the buffer
            if (bufferedSamples + size > bufferCapacity) {
                int itemsToRemove = bufferedSamples + size - bufferCapacity;
                if (itemsToRemove < bufferedSamples) {
                    System.arraycopy(sampleBuffer, itemsToRemove,
                            sampleBuffer, 0, bufferedSamples - itemsToRemove);
                }
                bufferedSamples -= itemsToRemove;
            }
            System.arraycopy(data, 0, sampleBuffer, bufferedSamples, size);
            bufferedSamples += size;
            // The player thread is notified only while it is parked in wait(), and the track is
            // restarted first in case it was paused.
            if (getState() == Thread.State.WAITING) {
                if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack.play();
                }
                notify();
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamPlayer.class.getSimpleName(), e);
        }
        return size;
    }
}
