/*
 * Captures 8 kHz mono 16-bit audio from the given source on its own thread and sends it to
 * VoiceChat under the live-streaming session id, 800 samples at a time. run() opens the
 * AudioRecord lazily, reads a block, and sends either that block or silence while live audio is
 * muted. It then waits up to 100 ms on this object's monitor. A periodic position notification
 * every 800 frames calls startReadingRecordedData, which can end that wait early. stopRecorder
 * clears recording and releases the recorder, which ends the loop.
 */
package live.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

import java.util.Arrays;

public class LiveAudioStreamRecorder extends Thread {
    /**
     * Set by either constructor so that run() enters its loop; stopRecorder clears it.
     */
    private boolean recording = false;
    private AudioRecord audioRecord = null;
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int bufferSize;
    private AudioRecord.OnRecordPositionUpdateListener positionListener;

    public LiveAudioStreamRecorder(int audioSource) {
        this.audioSource = audioSource;
        recording = true;
    }

    public LiveAudioStreamRecorder(int audioSource, boolean muted) {
        this.audioSource = audioSource;
        recording = true;
    }

    public void initializeAudioRecorderBufferSize() {
        try {
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Uses the same rounding as the player: a minimum of 1700 bytes becomes 1760, and 1600
            // or less, including a negative error code, becomes 1600.
            bufferSize = bufferSize > 1600 ? bufferSize + (160 - bufferSize % 160) : 1600;
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
        }
    }

    @Override
    public void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            initializeAudioRecorderBufferSize();

            // 800 samples is 100 ms of audio at 8000 Hz.
            short[] audioData = new short[800];
            short[] mutedAudioData = new short[800];
            Arrays.fill(mutedAudioData, (short) 0);
            while (recording) {
                try {
                    if (audioRecord == null) {
                        // Created on the first pass with the size from
                        // initializeAudioRecorderBufferSize.
                        audioRecord = new AudioRecord(this.audioSource, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                            // Breaking out leaves the recorder null, so the finally block has
                            // nothing to release and the thread ends.
                            audioRecord = null;
                            break;
                        }

                        positionListener = new AudioRecord.OnRecordPositionUpdateListener() {
                            public void onMarkerReached(AudioRecord recorder) {
                            }

                            public void onPeriodicNotification(AudioRecord recorder) {
                                LiveAudioStreamRecorder.this.startReadingRecordedData();
                            }
                        };

                        audioRecord.setRecordPositionUpdateListener(positionListener);
                        // A period of 800 frames at 8 kHz gives a callback every 100 ms.
                        audioRecord.setPositionNotificationPeriod(800);

                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.startRecording();
                        }
                    }
                    // read blocks for up to 800 samples. When it returns zero or a negative error
                    // code, nothing is sent and the loop does not wait.
                    if (audioRecord.read(audioData, 0, 800) > 0) {
                        // Send silence instead of the captured audio while live audio is muted
                        if (CallAudioManager.getInstance().isLiveAudioMute()) {
                            writeRecordBuffer(mutedAudioData);
                        } else {
                            writeRecordBuffer(audioData);
                        }

                        try {
                            synchronized (this) {
                                // Capped at 100 ms; notify from startReadingRecordedData can end
                                // the wait sooner.
                                wait(100);
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                    if (recording) {
                        // Restarts capture if the recorder has stopped recording while the thread
                        // should still run.
                        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                            audioRecord.startRecording();
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
        } finally {
            try {
                if (audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
            }
        }
    }

    public synchronized void startReadingRecordedData() {
        // Notifies only when the thread is parked. The method is synchronized because notify needs
        // this object's monitor.
        if ((getState() == Thread.State.TIMED_WAITING) || (getState() == Thread.State.WAITING)) {
            try {
                notify();
            } catch (Exception e) {
                ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
            }
        }
    }

    public void stopRecorder() {
        // Cleared first so that run()'s loop exits. Setting the recorder to null lets the null
        // check in run()'s finally skip a second release.
        recording = false;
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
        }
    }

    public synchronized void writeRecordBuffer(short[] audioData) {
        try {
            // Sends the whole array, so the sample count is its length, which is 800 when called
            // from run().
            VoiceChat.getInstance().sendAudioData(CallProperty.getInstance().getSessionIdForLiveStreaming(), audioData, audioData.length);
        } catch (Exception e) {
            ShareHelper.printStackTrace(LiveAudioStreamRecorder.class.getSimpleName(), e);
        }
    }
}
