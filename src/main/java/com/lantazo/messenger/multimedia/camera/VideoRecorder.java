/*
 * Records a video clip of up to ten seconds from a camera that a CameraView already opened, using
 * MediaRecorder and writing an MP4 file. updateRecording attaches the status widgets and toggles
 * between starting and stopping. Starting runs prepareRecorder, which unlocks the camera, then
 * starts the recorder and a timer on the handler. Stopping releases the recorder and relocks the
 * camera. Whenever finishRecordingPreview runs (on a manual stop, on the ten-second limit or when
 * the file reaches its size limit), it hides the preview and passes the file and elapsed
 * milliseconds to the VideoPreviewListener.
 */
package com.lantazo.messenger.multimedia.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.chat.ChatUtils;
import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoRecorder {

    protected static int videoBitRate = 1000000;
    protected static int audioBitRate = 128000;
    /**
     * The 640x480 frame size replaces the profile's size only when the display width is 720 or its
     * height is 480.
     */
    protected static int videoWidth = 640;
    protected static int videoHeight = 480;
    protected static int frameRate = 30;

    private MediaRecorder recorder;
    CameraView previewView;
    CameraVideoFragment.Orientation orientation;
    private Camera camera = null;
    ImageView statusIcon;

    TextView timerText;
    File outputFile = null;
    private long recordStartTime = 0;
    private Handler handler = new Handler();
    long elapsedTime = 0;
    private boolean recording = false;
    /**
     * True while a clip started by updateRecordingState is running, so that the next action stops
     * it instead of starting a new one.
     */
    private boolean justStarted = false;
    VideoPreviewListener resultListener;
    Activity activity;

    public VideoRecorder(Activity activity, CameraVideoFragment.Orientation _orientation, Camera _camera, CameraView _previewView, VideoPreviewListener videoPreviewListener) {
        this.camera = _camera;
        this.previewView = _previewView;
        resultListener = videoPreviewListener;
        orientation = _orientation;
        this.activity = activity;
    }

    /**
     * Formats the time from a two-digit year down to seconds, followed by the zone offset, so
     * clips started within the same second share a name.
     */
    private String createFileTimestamp() {
        return new SimpleDateFormat("yyMMddHHmmssZ", Locale.getDefault()).format(new Date());
    }

    /**
     * Returns 90 for the back camera and the sensor orientation reported for cameraID when the
     * front camera is used.
     */
    private int computeOrientationHint(CameraVideoFragment.Orientation o, int cameraID, Camera camera, boolean frontCamera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraID, info);
        int orientation = 90;
        if (frontCamera) {
            orientation = info.orientation;
        }
        return orientation;
    }

    /**
     * Stops the preview, hides the CameraView and hands the file and elapsed time to the listener.
     */
    private void finishRecordingPreview() {
        if (camera != null)
            camera.stopPreview();
        previewView.setVisibility(View.GONE);

        resultListener.onVideoPreviewStart(outputFile, elapsedTime);
    }

    private boolean prepareRecorder() {
        recorder = new MediaRecorder();
        // MediaRecorder can use the camera only after it has been unlocked. releaseRecorder locks
        // it again.
        camera.unlock();
        recorder.setCamera(camera);
        // Audio source 5 is the camcorder microphone and video source 1 is the camera.
        recorder.setAudioSource(5);
        recorder.setVideoSource(1);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int displayHeight = metrics.heightPixels;
        int displaywidth = metrics.widthPixels;
        CamcorderProfile previewSize;
        // Starts from the 480p profile when the device has one and from the high-quality profile
        // otherwise. Its format, codecs, bit rates and frame rate are then overridden with this
        // class's values.
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            previewSize = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else {
            previewSize = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        if (displaywidth == 720 || displayHeight == 480) {
            previewSize.videoFrameHeight = videoHeight;
            previewSize.videoFrameWidth = videoWidth;
        }
        previewSize.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        previewSize.videoCodec = MediaRecorder.VideoEncoder.H264;
        previewSize.audioCodec = MediaRecorder.AudioEncoder.AAC;
        previewSize.videoBitRate = videoBitRate;
        previewSize.audioBitRate = audioBitRate;
        previewSize.videoFrameRate = frameRate;
        recorder.setProfile(previewSize);
        File f = new File(ChatUtils.chatFileSaveDirectory("/Example_video") + "/Record" + createFileTimestamp() + ".mp4");
        outputFile = f;
        String path = f.getAbsolutePath();
        recorder.setOutputFile(path);
        // When the 5,000,000-byte limit is reached, the clip is closed the same way as a manual
        // stop, with a toast shown first.
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {
                if(i == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
                    Toast.makeText(activity,activity.getString(R.string.video_record_limit),Toast.LENGTH_SHORT).show();
                    recording = false;
                    justStarted = false;
                    releaseRecorder();
                    finishRecordingPreview();

                }
            }
        });
        recorder.setMaxFileSize(5000000);
        recorder.setOrientationHint(computeOrientationHint(orientation, previewView.getCamId(), camera, previewView.isFrontCamera()));
        try {
            // If prepare fails, the recorder is released and the camera relocked before false is
            // returned.
            recorder.prepare();
        } catch (IllegalStateException illegalStateException) {
            releaseRecorder();
            return false;
        } catch (IOException ioException) {
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Stops the timer. If a recorder exists, it is reset, released and cleared, and the camera is
     * relocked. A second call does nothing to the recorder.
     */
    private void releaseRecorder() {
        if (handler != null)
            handler.removeCallbacks(timerRunnable);
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    private Runnable timerRunnable = new Runnable() {
        public void run() {
            // The elapsed time is measured from recordStartTime; for example, 65,400 ms gives 65
            // seconds and the text "1:05".
            elapsedTime = SystemClock.uptimeMillis() - recordStartTime;
            int totalSeconds = (int) (elapsedTime / 1000);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            timerText.setText(minutes + ":" + (String.format("%02d", seconds)));

            // Reposting with no delay runs the update on every pass of the handler until the
            // callbacks are removed.
            handler.postDelayed(this, 0);

            // recording stops automatically after ten seconds
            if (totalSeconds == 10) {
                justStarted = false;
                updateRecordingState();

                handler.removeCallbacks(timerRunnable);

                finishRecordingPreview();
            }
        }

    };

    /**
     * Stops only the timer; the recorder and camera are left as they are.
     */
    public void onDestroy() {
        if (handler != null)
            handler.removeCallbacks(this.timerRunnable);
    }

    /**
     * Stops an active recording and always releases the recorder and deletes the output file, so
     * the clip is discarded. Nothing happens when no recording is active.
     */
    public void releaseMediarecorderAndCamera() {
        if (recorder != null && recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), outputFile.getAbsolutePath());
                releaseRecorder();
            } finally {
                handler.removeCallbacks(timerRunnable);
                releaseRecorder();

                MessageViewFactory.deleteFileFromSDCardAndGalley(App.getContext(), outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * When a clip is running, it is stopped, finished and the timer cleared. If it ran less than
     * 3000 ms, the calling thread sleeps for one second before stopping; for example, at 1,200 ms
     * the recorder stops after about 2,200 ms. Otherwise, a new recording starts.
     */
    public void startRecordingBasedOnAction() {
        if (justStarted) {
            justStarted = false;
            timerText.setText("00:00");

            if (elapsedTime < 3000) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateRecordingState();
            } else {
                updateRecordingState();
            }
            finishRecordingPreview();
            handler.removeCallbacks(timerRunnable);
        } else {
            updateRecordingState();
        }
    }

    /**
     * This method has to supply timerText before the timer runs, because timerRunnable writes to
     * it.
     */
    public void updateRecording(ImageView _statusIcon, TextView _statusText) {
        statusIcon = _statusIcon;
        timerText = _statusText;
        startRecordingBasedOnAction();
    }

    /**
     * Stopping releases the recorder whether or not stop throws, and the second release does
     * nothing. If starting fails, a toast is shown and the method returns with recording and
     * justStarted unchanged. On success, both flags are set, the start time is taken and the timer
     * begins.
     */
    public void updateRecordingState() {

        if (recording) {
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                releaseRecorder();
            } finally {
                releaseRecorder();
            }
        } else {
            try {
                if (prepareRecorder()) {
                    recorder.start();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.failed_video_record), Toast.LENGTH_LONG).show();
                    return;
                }
            } catch (IllegalStateException illegalStateException) {
                Toast.makeText(App.getContext(), activity.getResources().getString(R.string.another_media), Toast.LENGTH_LONG).show();
                releaseRecorder();
                return;

            } catch (Exception e) {
                releaseRecorder();
                Toast.makeText(activity, activity.getString(R.string.failed_video_record), Toast.LENGTH_LONG).show();
                return;
            }
            recording = true;
            justStarted = true;
            recordStartTime = SystemClock.uptimeMillis();
            handler.postDelayed(timerRunnable, 0);
            Toast.makeText(App.getContext(), activity.getResources().getString(R.string.v_rec_started), Toast.LENGTH_SHORT).show();
        }
    }
}
