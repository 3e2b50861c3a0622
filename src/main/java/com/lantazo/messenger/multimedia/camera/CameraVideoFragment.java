/*
 * Shows a live camera preview in which the user either takes a photo or records a video, and hands
 * the saved file to the ActivityResultListener given through setBundleData. onCreateView finds the
 * views, registers for accelerometer events and calls startPreview, which adds a CameraView to the
 * layout. onSensorChanged keeps the orientation field current, and that value is passed into each
 * photo capture and each new VideoRecorder. A photo arrives in onCapturedChange and is written to
 * a file on a worker thread by saveImage, which then reports it with type 111. A finished video
 * arrives through onVideoPreviewStart, which reports it with type 222 and its length in seconds.
 */
package com.lantazo.messenger.multimedia.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.voicesdk.CallProperty;

import app.chat.ChatUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Its fields are shared by UI callbacks and the photo-saving thread. onClick keeps photoMode and
 * videoMode opposite to each other, while recording and paused track the state of a video capture.
 */
public class CameraVideoFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SensorEventListener, CaptureListener, VideoPreviewListener, ActivityResultListener {
    private CameraView cameraPreview;
    /**
     * The value 2 makes onCapturedChange replace secretTime with -1 before a photo is saved.
     */
    int callingFrom;
    ImageButton flashButton;
    SeekBar zoomSeekBar;
    /**
     * Null until the first accelerometer event arrives. It is then passed unchanged to
     * captureImage and to the VideoRecorder constructor.
     */
    public Orientation orientation;
    /**
     * Set when a VideoRecorder is created and cleared by onVideoPreviewStart or
     * resumeMediaRecorder. While it is true, a capture tap never starts a second recorder.
     */
    boolean recording;
    boolean captureInProgress;
    private Sensor orientationSensor;
    private SensorManager sensorManager;
    private boolean photoMode;
    /**
     * Flipped on every capture tap in video mode, so it alternates with each tap, whatever the
     * recorder does.
     */
    private boolean paused;
    private boolean videoMode;
    /**
     * Starts as the value from setBundleData. It is overwritten with -1 for callingFrom 2 and with
     * the video length in seconds, and is reported as the timeOut argument.
     */
    int secretTime;
    ProgressBar progressBar;
    ActivityResultListener resultCallback;
    Button photoSelectButton;
    ImageButton switchCameraButton;
    FrameLayout surfaceView;
    ImageView capturedButton;
    TextView recordingTimeText;
    SelectAnimator selectAnimator;
    RelativeLayout topBar;
    Button videoSelectButton;
    /**
     * Created on the first video capture tap and set to null when photo mode is chosen. A null
     * here makes resumeMediaRecorder skip restoring the video controls.
     */
    VideoRecorder recorder;
    RelativeLayout seekbarLayout;
    public enum Orientation {
        PotraitUp,
        LandsacapeUp,
        Flat,
        PotraitDown,
        LandsacapeDown;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }




    /**
     * The fragment starts in photo mode with no recording or capture under way.
     */
    public CameraVideoFragment() {
        this.recording = false;
        this.captureInProgress = false;
        this.photoMode = true;
        this.videoMode = false;
        this.paused = false;
    }

    /**
     * Locks camera switching, flash and photo selection while a video records. enableButtons
     * reverses this when the preview starts or the recorder resumes.
     */
    private void disableButtons() {
        this.switchCameraButton.setClickable(false);
        this.flashButton.setClickable(false);
        this.photoSelectButton.setClickable(false);
    }

    private void enableButtons() {
        this.switchCameraButton.setClickable(true);
        this.flashButton.setClickable(true);
        this.photoSelectButton.setClickable(true);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onActivityResultCallBack(String imgUri, int timeOut, int type, int recordTime) {
    }

    /**
     * Every progress change, whether from the user or set in code, is passed on as a zoom level
     * together with the seek bar itself.
     */
    private SeekBar.OnSeekBarChangeListener zoomListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
            cameraPreview.zoom(progress, zoomSeekBar);
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

   /**
    * ctx must be an Activity because of the cast. The size of its default display is returned as a
    * Point, and saveImage uses only its x.
    */
   public static Point displayWidth(Context ctx) {
        Display display = ((Activity) ctx).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    /**
     * Flash is hidden for the front camera and shown for the back one. switch_camera calls this
     * after the side has been flipped.
     */
    private void updateFlashVisibility() {
        if (this.cameraPreview.isFrontCamera()) {
            this.flashButton.setVisibility(View.GONE);
        } else {
            this.flashButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a worker thread started by saveCapturedPhoto, so only the Runnable touches views. If
     * decoding or writing throws, no callback is made; the progress bar is hidden, the top bar is
     * shown and another capture is allowed.
     */
    private void saveImage(File file, byte[] mImage) {
        // The display width in pixels goes to the decoder as the target size, along with the
        // preview's current angle.
        int outWidth = displayWidth(getActivity()).x;
        try {
            byte[] data = ChatUtils.decodeImageWithMinDimenFromData(mImage, outWidth, this.cameraPreview.getAngle(), false);
            // The finally block closes the stream even when write throws. That exception then
            // reaches the catches below, which reset the UI.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                fos.close();
            }
            // The fragment can be detached while this thread runs. Without an activity the view
            // reset is skipped, but the result is still reported.
            if (getActivity() != null) {
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                            topBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            // Runs on the worker thread, so resultCallback is invoked off the UI thread.
            // captureInProgress stays set on this path.
            onActivityResultCallBack(file.getAbsolutePath(), secretTime);
        } catch (OutOfMemoryError outOfMemoryError) {
            onSaveImageFailed();
        } catch (IllegalAccessError illegalAccessError) {
            onSaveImageFailed();
        } catch (Exception e) {
            onSaveImageFailed();
        }
    }

    /**
     * Posts the reset to the UI thread because it is called from the saving thread. If the
     * fragment is already detached, nothing is reset.
     */
    private void onSaveImageFailed() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                captureInProgress = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    topBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Assigned on the UI thread just before the saving thread starts, and read by that thread's
     * Runnable.
     */
    private File outputFile = null;

    private void saveCapturedPhoto(final byte[] mImage) {
        progressBar.setVisibility(View.VISIBLE);
        // The name is made from the ChatUtils save directory for "/ChatApp_images" plus a
        // timestamp from getTakePhotoDateTime, with a .jpg extension.
        outputFile = new File(ChatUtils.chatFileSaveDirectory("/ChatApp_images") + "/Image" + ChatUtils.getTakePhotoDateTime() + ".jpg");
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveImage(outputFile, mImage);
            }
        }).start();
    }
    /**
     * Any mode other than On, Off or Auto leaves the current icon in place.
     */
    private void updateFlashIcon(CameraView.FlashMode mode) {
        if (mode == CameraView.FlashMode.On) {
            this.flashButton.setImageResource(R.drawable.ic_cam_flash_on);
        } else if (mode == CameraView.FlashMode.Off) {
            this.flashButton.setImageResource(R.drawable.ic_cam_flash_off);
        } else if (mode == CameraView.FlashMode.Auto) {
            this.flashButton.setImageResource(R.drawable.ic_cam_flash_auto);
        }
    }

    /**
     * Photo mode reports type 111 and video mode reports 222. duration holds the last video length
     * in seconds, or 0 before any video, so a photo taken after a 12-second video still carries
     * 12. resultCallback must already be set.
     */
    public void onActivityResultCallBack(String imgUri, int timeOut) {
        if (photoMode)
            resultCallback.onActivityResultCallBack(imgUri, timeOut, 111, duration);
        else
            resultCallback.onActivityResultCallBack(imgUri, timeOut, 222, duration);
    }

    @Override
    public void onCapturedChange(byte[] mImage) {
        // Callers with callingFrom 2 always get -1 as the timeOut for photos, whatever
        // setBundleData supplied.
        if (this.callingFrom == 2) {
            this.secretTime = -1;
        }
        saveCapturedPhoto(mImage);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flash_btn:
                try {
                    // toggleFlash returns the new mode for the icon. If it throws, a toast is
                    // shown and the icon keeps its old state.
                    CameraView.FlashMode mode = this.cameraPreview.toggleFlash();
                    updateFlashIcon(mode);
                    return;
                } catch (Exception e) {
                    Toast.makeText(App.getContext(),"Unable to start flash",Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.photo_select_btn:
                this.selectAnimator.PhotoSelected(this.photoSelectButton, this.videoSelectButton);
                this.capturedButton.setImageResource(R.drawable.ic_chat_camera_photo_capture);
                this.recordingTimeText.setVisibility(View.GONE);
                // Dropping the recorder here stops resumeMediaRecorder from switching the controls
                // back to video.
                this.recorder = null;
                this.photoMode = true;
                this.videoMode = false;
                return;
            case R.id.video_select_btn:
                // Video mode is refused while CallProperty reports a connected call, so both mode
                // flags keep their values.
                if(CallProperty.getInstance().isConnected()) {
                    Toast.makeText(App.getContext(), R.string.another_media, Toast.LENGTH_LONG).show();
                    return;
                }
                this.photoMode = false;
                this.videoMode = true;
                this.selectAnimator.VideoSelected(this.videoSelectButton, this.photoSelectButton);
                this.capturedButton.setImageResource(R.drawable.ic_chat_camera_vedio_capture);
                this.recordingTimeText.setVisibility(View.VISIBLE);
                return;
            case R.id.captured_btn:
                try {
                    if (this.photoMode) {
                        // captureInProgress blocks repeated taps. It is cleared in
                        // resumeMediaRecorder, so further photos wait until the fragment is
                        // resumed, or when saving the photo fails.
                        if (!this.captureInProgress) {
                            this.captureInProgress = true;
                            this.topBar.setVisibility(View.INVISIBLE);
                            this.cameraPreview.captureImage(this.cameraPreview.isFrontCamera(), this.orientation);
                        }
                    } else if (this.videoMode) {
                        // Trace from idle: the first tap has paused false and recording false, so
                        // it creates a recorder, starts it and sets paused to true. The second tap
                        // calls updateRecording on that recorder and sets paused to false. A third
                        // tap before onVideoPreviewStart only flips paused, because recording is
                        // still true.
                        this.zoomSeekBar.setVisibility(View.GONE);
                        if (this.paused) {
                            this.recorder.updateRecording(this.capturedButton, this.recordingTimeText);
                        } else if (!this.recording) {
                            this.recording = true;
                            disableButtons();
                            this.recorder = new VideoRecorder(getActivity(), this.orientation, this.cameraPreview.getCamera(), this.cameraPreview, this);
                            this.recorder.updateRecording(this.capturedButton, this.recordingTimeText);
                        }
                        this.paused = !this.paused;
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Toast.makeText(App.getContext(), getActivity().getResources().getString(R.string.another_media), Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.switch_camera:
                // The flag is flipped first so that updateFlashVisibility and restartCamera both
                // see the new side.
                this.cameraPreview.setFrontCamera(!this.cameraPreview.isFrontCamera());
                updateFlashVisibility();
                this.cameraPreview.restartCamera(this.cameraPreview.isFrontCamera());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.camera_video_fragment, container, false);
        // Sensor type 1 is Sensor.TYPE_ACCELEROMETER, the only type onSensorChanged acts on. The
        // listener is removed in onDestroyView, so it lives as long as this view.
        this.sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        this.orientationSensor = this.sensorManager.getDefaultSensor(1);
        this.sensorManager.registerListener(this, this.orientationSensor, 3);
        this.surfaceView = (FrameLayout) rootView.findViewById(R.id.surface_view);
        this.selectAnimator = new SelectAnimator();
        this.switchCameraButton = (ImageButton) rootView.findViewById(R.id.switch_camera);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        this.flashButton = (ImageButton) rootView.findViewById(R.id.flash_btn);
        this.photoSelectButton = (Button) rootView.findViewById(R.id.photo_select_btn);
        this.videoSelectButton = (Button) rootView.findViewById(R.id.video_select_btn);
        this.capturedButton = (ImageView) rootView.findViewById(R.id.captured_btn);
        this.recordingTimeText = (TextView) rootView.findViewById(R.id.video_recording_time);
        this.seekbarLayout = (RelativeLayout) rootView.findViewById(R.id.seekbar_layout);
        this.zoomSeekBar = (SeekBar) rootView.findViewById(R.id.verticalSeekbar);
        this.topBar = (RelativeLayout) rootView.findViewById(R.id.transParentTopBar);
        // startPreview uses surfaceView and zoomSeekBar, so it has to run after both have been
        // found.
        startPreview();
        this.switchCameraButton.setOnClickListener(this);
        this.flashButton.setOnClickListener(this);
        this.photoSelectButton.setOnClickListener(this);
        this.videoSelectButton.setOnClickListener(this);
        this.capturedButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Releases the recorder along with the fragment. The camera itself is released only through
     * releaseMediaRecorderAndCamera.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.recorder != null) {
            this.recorder.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    /**
     * Shows an alert whose positive button dismisses it and finishes the host activity.
     */
    @Override
    public void onErrorCameraOpen() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.camera_error_title))
                .setMessage(getString(R.string.camera_error_text))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // If neither x nor y reaches 3.0 in size, gravity lies mostly on z and the device
            // counts as Flat. For example, (0.5, 9.6) gives PotraitUp, (-9.5, 1.0) gives
            // LandsacapeDown and (0.2, 0.4) gives Flat.
            if (event.values[0] >= 3.0f || event.values[0] <= -3.0f || event.values[1] >= 3.0f || event.values[1] <= -3.0f) {
                // The axis with the larger acceleration decides between portrait and landscape
                if (Math.abs(event.values[1]) > Math.abs(event.values[0])) {
                    if (event.values[1] < 0.0f) {
                        this.orientation = Orientation.PotraitDown;
                    } else {
                        this.orientation = Orientation.PotraitUp;
                    }
                } else if (event.values[0] < 0.0f) {
                    this.orientation = Orientation.LandsacapeDown;
                } else {
                    this.orientation = Orientation.LandsacapeUp;
                }
            } else {
                this.orientation = Orientation.Flat;
            }
        }
    }

    int duration = 0;
    @Override
    public void onVideoPreviewStart(File file, long mediaDuration) {
        this.recording = false;
        // The cast binds before the division, so the long becomes an int and is then divided as an
        // integer. This truncates, so 12850 gives 12.
        this.duration = (int) mediaDuration / 1000;
        // For video the reported timeOut becomes the clip length, replacing whatever setBundleData
        // supplied.
        this.secretTime = this.duration;
        this.resultCallback.onActivityResultCallBack(file.getAbsolutePath(), this.secretTime, 222, this.duration);
        enableButtons();
    }

    /**
     * The recorder is released before the preview's camera. cameraPreview must already exist,
     * which means startPreview must have run.
     */
    public void releaseMediaRecorderAndCamera() {
        if (this.recorder != null) {
            this.recorder.releaseMediarecorderAndCamera();
        }
        this.cameraPreview.releaseCamera();
    }

    /**
     * Clears every capture flag, which allows a new photo. The video controls and the "00:00"
     * timer come back only when a recorder still exists.
     */
    public void resumeMediaRecorder() {
        this.paused = false;
        this.captureInProgress = false;
        this.recording = false;
        if (this.recorder != null) {
            enableButtons();
            this.selectAnimator.VideoSelected(this.videoSelectButton, this.photoSelectButton);
            this.capturedButton.setImageResource(R.drawable.ic_chat_camera_vedio_capture);
            this.recordingTimeText.setVisibility(View.VISIBLE);
            this.recordingTimeText.setText("00:00");
        }
    }
    /**
     * Must be called before any capture finishes, since resultCallback is used without a null
     * check.
     */
    public void setBundleData(int callingFrom, int secretTime, ActivityResultListener resultListener) {
        this.callingFrom = callingFrom;
        this.secretTime = secretTime;
        this.resultCallback = resultListener;
    }
    /**
     * Each call creates a new CameraView with this fragment as its listener and adds it to
     * surfaceView. surfaceView and zoomSeekBar must already be found.
     */
    public void startPreview() {
        this.cameraPreview = new CameraView(this);
        this.zoomSeekBar.setOnSeekBarChangeListener(this.zoomListener);
        this.surfaceView.addView(this.cameraPreview);
        this.cameraPreview.getAngle();
        this.zoomSeekBar.setVisibility(View.VISIBLE);
    }
}
