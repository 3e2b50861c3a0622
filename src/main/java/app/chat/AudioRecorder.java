/*
 * Records microphone audio into a new file in a chat audio folder and drives a seconds label and a
 * progress bar while it runs. initMediaForComments configures a MediaRecorder and calls
 * startRecording, which starts the recorder and a timer runnable on the handler. The timer updates
 * the views and stops everything by itself once 31 seconds have passed. stopRecording and that
 * automatic stop both end in finishRecording, which either hands the file path and duration to the
 * listener or deletes a clip that is too short. The recording flag and elapsedTime are shared by
 * the timer, the stop paths and finishRecording.
 */
package app.chat;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.chat.listener.AudioChangeListener;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    /**
     * Created lazily in initMediaForComments and set back to null whenever it is released, so
     * every release path checks it first.
     */
    private MediaRecorder recorder;
    /**
     * Replaced on each initMediaForComments call; finishRecording and abortRecording act on
     * whichever file was set last.
     */
    File outputFile;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object, and the timer touches the views on that thread.
     */
    private Handler handler = new Handler();
    private long startTime = 0L;
    /**
     * Milliseconds since startTime, written by the timer and read by finishRecording to choose
     * between reporting the clip and deleting it.
     */
    private long elapsedTime = 0L;
    private AudioChangeListener listener;
    private boolean recording = false;
    private TextView timeText;
    private ProgressBar progressBar;
    private Activity activity;
    private String filePrefix = "ring_";
    private boolean useM4a = false;
    private Runnable timerRunnable
            = new Runnable() {
        public void run() {
            // Example: 7450 ms elapsed gives seconds 7 and the label "00:07", while 12000 ms gives
            // "00:12"; the progress bar receives the raw milliseconds.
            elapsedTime = SystemClock.uptimeMillis() - startTime;
            int seconds = (int) (elapsedTime / 1000);
            progressBar.setProgress((int) (elapsedTime));
            if (seconds < 10) {
                timeText.setText("00:0" + seconds);
                // Reposting with no delay makes the timer run again on every pass through the
                // looper rather than once per second.
                handler.postDelayed(this, 0);
            } else {
                timeText.setText("00:" + seconds);
                handler.postDelayed(this, 0);
            }
            // Once 31 whole seconds have passed, the duration passed on is clamped to 30000 ms.
            // removeCallbacks comes after the repost above, so it cancels that pending run; in the
            // other order the timer would keep going.
            if (seconds >= 31) {
                elapsedTime = 30 * 1000;
                recording = false;
                handler.removeCallbacks(timerRunnable);
                resetView();
                finishRecording();
            }
        }


    };

    private void resetView() {
        timeText.setText("00:00");
        progressBar.setProgress(0);
    }

    public AudioRecorder(Activity acty, TextView txt, ProgressBar progressBar,
                         AudioChangeListener listener, boolean useM4a
    ) {
        this.activity = acty;
        this.listener = listener;
        this.timeText = txt;
        this.progressBar = progressBar;
        this.useM4a = useM4a;
    }

    /**
     * Releases the recorder before deciding, then posts the outcome to the UI thread. Over 2000
     * ms, the listener gets the absolute path and elapsedTime; otherwise a too-short toast is
     * shown and the file is deleted, so a stop at exactly 2000 ms counts as too short.
     */
    private void finishRecording() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (elapsedTime > 2 * 1000) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onChangeAudio(outputFile.getAbsolutePath(),elapsedTime);
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), activity.getResources().getString(R.string.record_time_short),
                            Toast.LENGTH_SHORT).show();
                    if (outputFile != null) {
                        outputFile.delete();
                    }
                }
            });
        }

    }

    public void initMediaForComments() {

        // An existing recorder is reused, and the reset below returns it to the idle state before
        // it is configured again.
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        String format = ".mp3";
        if (useM4a) {
            format = ".m4a";
        }
        String outputFileName = filePrefix + System.currentTimeMillis() + format;

        outputFile = new File(ChatUtils.chatFileSaveDirectory("/ringID_audio") + "/" + outputFileName);

        recorder.reset();
        // MediaRecorder needs this order: audio source, then output format, then encoder and
        // output file, all before prepare in startRecording. The extension picked above leaves
        // these settings the same.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(outputFile.getAbsolutePath());
        startRecording();
    }


    /**
     * Stops the timer and frees the recorder without deleting the file, resetting the views or
     * notifying the listener.
     */
    public void onDestroyAudioRelease() {
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        recording = false;
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Runs when prepare or start fails: it clears the timer, the views, the recorder and the
     * partly written file, and the listener is not called.
     */
    private void abortRecording() {
        handler.removeCallbacks(timerRunnable);
        recording = false;
        resetView();
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (outputFile != null) {
            outputFile.delete();
        }
    }


    /**
     * The timer starts before prepare(). If prepare() or start() throws, the error is logged, the
     * timer is stopped and the recorder and file are discarded.
     */
    public void startRecording() {
        // The flag and startTime are set before prepare, so the timer counts from this call.
        recording = true;
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(timerRunnable, 0);
        try {
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abortRecording();
        } catch (IOException e) {
            e.printStackTrace();
            abortRecording();
        }
    }

    /**
     * Does nothing unless recording is true, so a second call, or a call after the automatic
     * 31-second stop, has no effect.
     */
    public void stopRecording() {
        if (recording) {
            handler.removeCallbacks(timerRunnable);
            resetView();
            recording = false;
            finishRecording();
        }
    }
}
