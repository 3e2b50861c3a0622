/*
 * Runs the camera screen's controls around a CameraPreview that it creates and places in
 * video_capture_layout. Buttons flip the camera, toggle the flash, show or hide the effect strip
 * and capture a photo. A touch on the preview draws a focus marker, and the zoom seek bar forwards
 * its progress to the preview. An accelerometer listener keeps the latest Orientation, which is
 * passed along with each capture. The camera starts in onResume and stops in onPause, with the
 * sensor listener registered and removed alongside it, while front-camera and flash state live on
 * the host CameraActivity.
 */
package com.lantazo.ring.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.lantazo.ring.camera.filter.CameraErrorListener;
import com.lantazo.ringagent.R;

@SuppressLint("ResourceAsColor")
public class CameraFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, SensorEventListener, CameraErrorListener {

    public CameraPreview preview;
    public ImageButton captureButton;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ImageButton flipButton,effectButton;
    private ImageButton flashButton;
    private RelativeLayout mainLayout, utilityLayout;
    private ImageView focusImage;
    public PreviewImageView cameraHelper;
    public Orientation orientation;
    /**
     * True between onPause and the next onResume.
     */
    public Boolean paused = false;
    public RelativeLayout topLayout,  lowerLayout;
    private int statusBarOffset ;
    private HorizontalScrollView effectScrollView;
    private Context hostActivity;
    private RelativeLayout seekBarLayout;
    /**
     * Static, so it outlives any one fragment; onDestroyView clears it only while it still belongs
     * to this fragment's view.
     */
    public static SeekBar zoomSeekBar;

    /**
     * True means the effect strip is hidden and the next effect tap will show it.
     */
    public Boolean effectsVisible=true;

    /**
     * Cleared when a capture starts, so later touches no longer draw the focus marker.
     */
    public Boolean focusEnabled=true;

    @Override
    @Deprecated
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored so that onCameraError can build its dialog on the host activity.
        hostActivity = activity;
    }

    @Override
    public void onCameraError(){


        // Accepting the dialog finishes the host activity, which ends the camera screen.
        new AlertDialog.Builder(hostActivity)
                .setTitle(getString(R.string.camera_error_title))
                .setMessage(getString(R.string.camera_error_text))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.camera_flip_button:
                // Flipping shows and enables the capture button, then toggles the shared
                // isFrontCamera flag, so updateFlashVisibility and restartCamera both see the new
                // side.
                captureButton.setEnabled(true);
                captureButton.setVisibility(View.VISIBLE);
                ((CameraActivity)getActivity()).isFrontCamera = !((CameraActivity)getActivity()).isFrontCamera;
                updateFlashVisibility();
                preview.restartCamera(((CameraActivity)getActivity()).isFrontCamera);
                break;
            case R.id.capture_button:
                // Focus is turned off and the controls are hidden before captureImage, so taps
                // cannot move the marker or reach the hidden buttons while the picture is taken.
                focusEnabled=false;
                hideAllButons();
                preview.captureImage(((CameraActivity)getActivity()).isFrontCamera,orientation);
                break;
            case R.id.flash_button:
               // toggleFlash returns the new FlashMode, and that mode picks the icon.
               updateFlashIcon(preview.toggleFlash());
                break;
            case R.id.effect_button:
                if(effectsVisible){
                    effectScrollView.setVisibility(View.VISIBLE);
                    effectsVisible = false;
                }else{
                    effectScrollView.setVisibility(View.INVISIBLE);
                    effectsVisible = true;
                }
                break;
            default:
                break;
        }

    }

    private void updateFlashVisibility(){
        // The front camera gets no flash button, and GONE also frees the button's layout space.
        if(((CameraActivity)getActivity()).isFrontCamera){
            flashButton.setVisibility(View.GONE);
        }
        else{
            flashButton.setVisibility(View.VISIBLE);
        }
    }



     void applyNavigationBarInset() {
        // Posting to the decor view runs the measurement after the pending layout pass, when
        // getHeight reflects the laid-out window.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                Point windowSize = BitmapUtils.displayWidth(getActivity());
                // The gap between the y of BitmapUtils.displayWidth and the decor view height
                // becomes a bottom margin on lowerLayout; for example, 1920 and 1794 give 126 px,
                // and Math.abs makes the order of the two irrelevant.
                bottomInset = Math.abs(windowSize.y - getActivity().getWindow()
                        .getDecorView().getHeight());
                // When the two heights match, no margin is set and the layout keeps its own
                // margins.
                if (bottomInset > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lowerLayout
                            .getLayoutParams();
                    params.setMargins(0, 0, 0, bottomInset);
                    lowerLayout.setLayoutParams(params);
                }
            }
        });
    }
    int bottomInset;

    void showFocusPoint(float x, float y) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at the baseline density gives the marker bitmap's size without scaling for the
        // screen density.
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.studio_focus_point,
                options);
        // Centres the marker on the touch, shifted left by the seek bar width: a touch at x 500
        // with a 60 px marker and a 40 px seek bar gives a left margin of 430, and the top margin
        // is the touch y minus half the marker height and statusBarOffset.
        float xOffset = x - bmp.getWidth() / 2.0f - zoomSeekBar.getWidth();
        float yOffset = y - bmp.getHeight() / 2.0f - statusBarOffset;

        focusImage.getLayoutParams();
        focusImage.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginParams.setMargins((int) xOffset, (int) yOffset, 0, 0);
        // A fresh RelativeLayout.LayoutParams built from these margins replaces the marker's
        // earlier params on every touch.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
        focusImage.setLayoutParams(layoutParams);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v =
                inflater.inflate(R.layout.camera_fragment, container, false);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener starts receiving readings as soon as the view is built.
        sensorManager.registerListener((SensorEventListener) this, accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        FrameLayout previewContainer = (FrameLayout) v.findViewById(R.id.video_capture_layout);
        effectButton = (ImageButton)v.findViewById(R.id.effect_button);
        effectScrollView = (HorizontalScrollView)v.findViewById(R.id.effect_scrollview);
        utilityLayout = (RelativeLayout)v.findViewById(R.id.camera_utility_layout);
        mainLayout = (RelativeLayout)v.findViewById(R.id.mainlayout);
        lowerLayout = (RelativeLayout)v.findViewById(R.id.lowerlayout);
        captureButton = (ImageButton)v.findViewById(R.id.capture_button);

        zoomSeekBar = (SeekBar)v.findViewById(R.id.verticalSeekbar);
        zoomSeekBar.setOnSeekBarChangeListener(zoomListener);

        flipButton = (ImageButton)v.findViewById(R.id.camera_flip_button);


        // The preview reports failures back through onCameraError, which is registered just below.
        preview = new CameraPreview(getActivity(),this);

        flashButton = (ImageButton)v.findViewById(R.id.flash_button);

        previewContainer.addView(preview);


        focusImage = (ImageView)v.findViewById(R.id.focus_imageview);
        seekBarLayout = (RelativeLayout)v.findViewById(R.id.seekbar_layout);

        captureButton.setOnClickListener(this);
        effectButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);

        preview.setCameraErrorListener(this);
        // Touches on the container, not on the preview itself, drive the focus marker.
        previewContainer.setOnTouchListener(this);

        return v;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because zoomSeekBar is static, a newer fragment may already hold its own bar; comparing
        // it against this view's bar keeps that newer bar from being cleared.
        if (getView() != null && getView().findViewById(R.id.verticalSeekbar) == zoomSeekBar) {
            zoomSeekBar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // The camera and the sensor listener are released while the screen is hidden, and onResume
        // restarts both.
        preview.stopCamera();
        sensorManager.unregisterListener((SensorEventListener) this);

    }

    @Override
    public void onResume() {
        super.onResume();
        showAllButons();
        applyNavigationBarInset();
        // If startCamera throws, the host activity is finished instead of showing an empty
        // preview.
        try{
            preview.startCamera(false);
        }
        catch (Exception ex){
            getActivity().finish();
        }
        // Shows the icon for the flash mode stored on the host activity.
        updateFlashIcon(((CameraActivity)getActivity()).flashMode);
        paused  = false;

        sensorManager.registerListener((SensorEventListener) this, accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer readings change orientation; values[0] and values[1] are the x and y
        // axes, and both lying inside ±3, such as (0.5, -1.2), count as Flat.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            // Classifies the device tilt from the accelerometer axes
            if (event.values[0] < 3 && event.values[0] > -3
                    && event.values[1] < 3 && event.values[1] > -3)
                orientation = Orientation.Flat;
            else {

                // Outside the flat zone the axis with the larger magnitude decides: (1.0, 9.5)
                // gives PotraitUp and (-8.0, 2.0) gives LandsacapeDown.
                if (Math.abs(event.values[1]) > Math.abs(event.values[0])) {
                    if (event.values[1] < 0)
                        orientation = Orientation.PotraitDown;
                    else
                        orientation = Orientation.PotraitUp;
                } else {
                    if (event.values[0] < 0)
                        orientation = Orientation.LandsacapeDown;
                    else
                        orientation = Orientation.LandsacapeUp;
                }

            }

        }

    }

    void updateFlashIcon(CameraActivity.FlashMode mode){

        // A null mode matches no branch and leaves the icon unchanged.
        if(mode == CameraActivity.FlashMode.On){
            flashButton.setImageResource(R.drawable.studio_flash_on);
        }
        else if(mode == CameraActivity.FlashMode.Off){
            flashButton.setImageResource(R.drawable.studio_flash_off);
        }
        else if(mode == CameraActivity.FlashMode.Auto){
            flashButton.setImageResource(R.drawable.studio_flash_auto);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the lift of the finger acts; returning true below for every event, including
        // ACTION_DOWN, is what lets the view receive that ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if(focusEnabled) {

                float x = event.getX();
                float y = event.getY();
                float touchMajor = event.getTouchMajor();
                float touchMinor = event.getTouchMinor();

                float width = preview.getWidth();
                float height = preview.getHeight();

                float ratio = height / width;

                // Maps the touch point into the rotated preview's coordinates
                x *= ratio;
                y = Math.abs(width / height * y);
                x = Math.abs(x - height);
                float offset_x = touchMajor / 2;
                float offset_y = touchMinor / 2;
                Rect touchedRect = new Rect((int) (y - offset_x), (int) (x - offset_y),
                        (int) (y + offset_x), (int) (x + offset_y));
                // The marker is placed from the raw touch coordinates, not from the remapped x and
                // y.
                showFocusPoint(event.getX(), event.getY());

            }
        }
        return true;
    }
    public void showAllButons(){
        // Flash visibility goes through updateFlashVisibility, so the front camera still gets no
        // flash button.
        updateFlashVisibility();

        flipButton.setVisibility(View.VISIBLE);
        captureButton.setVisibility(View.VISIBLE);
        seekBarLayout.setVisibility(View.VISIBLE);

    }

    public void hideAllButons(){
        flashButton.setVisibility(View.GONE);
        flipButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
        seekBarLayout.setVisibility(View.GONE);

    }
    private SeekBar.OnSeekBarChangeListener zoomListener =  new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, whether made by the user or set in code, is forwarded as the
            // zoom level.
            preview.zoom(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Written by onSensorChanged, and null until the first accelerometer reading arrives.
     */
    public enum Orientation
    {
        PotraitUp,
        LandsacapeUp,
        Flat,
        PotraitDown,
        LandsacapeDown
    }

}
