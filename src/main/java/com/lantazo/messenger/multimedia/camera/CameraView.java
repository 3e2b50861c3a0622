/*
 * Shows a live camera preview on a SurfaceView and takes still pictures through the old
 * android.hardware.Camera API. Surface callbacks drive startCamera, which opens the front or back
 * camera, picks preview and picture sizes, applies parameters and starts the preview. The fields
 * camera, parameters, cameraInfo, previewSize and pictureSize are filled by that sequence, and
 * later calls such as toggleFlash, zoom and captureImage rely on them being set. Captured JPEG
 * bytes, open failures and configuration failures are reported through the CaptureListener.
 */
package com.lantazo.messenger.multimedia.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.lantazo.ring.App;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi"})
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback {

    public enum FlashMode {On, Off, Auto}

    private Camera camera = null;
    // Defaults to 1 but is overwritten in startCamera with 0 for the back camera or 1 for the
    // front one.
    private int camId = 1;
    // Cached by setupCameraParameters and reused by toggleFlash and zoom, so those calls need a
    // camera that has already been configured.
    private Camera.Parameters parameters;
    private CameraVideoFragment.Orientation orientation;
    protected List<Camera.Size> previewSizes;
    protected List<Camera.Size> pictureSizes;
    protected Camera.Size previewSize;
    protected Camera.Size pictureSize;
    // Filled in startCamera for the opened camera id and read by computeDisplayOrientation.
    Camera.CameraInfo cameraInfo;
    // Rotation in degrees for the last captured picture, set in onPictureTaken and exposed through
    // getAngle.
    private int angle = 0;
    private FlashMode flashMode = FlashMode.Auto;
    private Boolean frontCamera = Boolean.valueOf(false);
    CaptureListener listener;
    // preferred 16:9 aspect ratio for preview and picture sizes
    private double aspectRatio = 1.7777777777777777;

    // Registers itself as the holder callback, so the camera opens only once the surface reports a
    // size in surfaceChanged.
    CameraView(CaptureListener _listener) {
        super(App.getContext());
        this.listener = _listener;
        getHolder().addCallback(this);
    }

    // Keeps the given width and sets the height from the size's width-to-height ratio; for
    // example, a width of 1080 and a 1920x1080 size gives a height of 1080 × 1920 / 1080 = 1920.
    // The _height argument is not used.
    private void resizeView(Camera.Size size, int _width, int _height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.height = (int) (((float) _width) * (((float) size.width) / ((float) size.height)));
        lp.width = _width;
        setLayoutParams(lp);
    }

    private void layoutPreview(int _width, int _height) {
        Point screen = new Point();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        resizeView(this.previewSize, _width, _height);
        requestLayout();
    }

    // Maps the display rotation index 0 to 3 to 0, 90, 180 or 270 degrees and combines it with the
    // sensor orientation. For example, a back sensor at 90 with rotation 0 gives (90 − 0 + 360) %
    // 360 = 90.
    private int computeDisplayOrientation(Camera.CameraInfo info) {
        int result;
        switch (((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 90;
                break;
            case 2:
                result = 180;
                break;
            case 3:
                result = 270;
                break;
            default:
                result = 0;
                break;
        }
        // Facing 1 is the front camera; its preview is mirrored, so the angle is subtracted from
        // 360. For example, sensor 270 with rotation 90 gives (360 − (360 % 360)) % 360 = 0.
        if (info.facing == 1) {
            return (360 - ((info.orientation + result) % 360)) % 360;
        }
        return ((info.orientation - result) + 360) % 360;
    }

    // startCamera already configures a newly opened camera; the parameters are applied once more
    // only if a camera is open, and then the view is redrawn.
    void restartCamera(Boolean frontCamera) {
        startCamera(frontCamera);
        if (camera != null) {
            setupCameraParameters();
        }
        invalidate();
        refreshDrawableState();
    }

    // Stores the orientation and front-camera flag that onPictureTaken reads, plays the click, and
    // registers this object as the JPEG callback. It needs an open camera.
    public void captureImage(Boolean useFrontCam, CameraVideoFragment.Orientation orientation) {
        this.orientation = orientation;
        this.frontCamera = useFrontCam;
        shootSound();
        camera.takePicture(null, null, this);
    }

    // Reopens the camera on every surface change, then chooses sizes and applies parameters again.
    // The layout is resized only when a preview size was found.
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        synchronized (this) {
            startCamera(this.frontCamera);
            chooseOptimalSizes();
            setupCameraParameters();
            if (this.previewSize != null) {
                layoutPreview(w, h);
            }
        }
    }

    // Both size lists are sorted by height, largest first. The first exact 16:9 match is chosen.
    // If there is none, the preview uses the tallest size, while the picture falls back to the
    // last entry, which is the shortest size. The ratio test is exact double equality, so
    // 1920x1080 matches but sizes whose ratio only rounds to 16:9 do not.
    void chooseOptimalSizes() {
        try {
            Camera.Parameters parameterss = camera.getParameters();
            previewSizes = parameterss.getSupportedPreviewSizes();
            pictureSizes = parameterss.getSupportedPictureSizes();
            Boolean isFound = false;
            Collections.sort(previewSizes, new Comparator<Camera.Size>() {
                public int compare(Camera.Size s1, Camera.Size s2) {
                    return Integer.valueOf(s2.height).compareTo(Integer.valueOf(s1.height));
                }
            });
            for (Camera.Size size : previewSizes) {
                if (this.aspectRatio == ((double) size.width) / ((double) size.height)) {
                    previewSize = size;
                    isFound = true;
                    break;
                }
            }
            if (!isFound.booleanValue()) {
                previewSize = (Camera.Size) previewSizes.get(0);
            }
            Collections.sort(pictureSizes, new Comparator<Camera.Size>() {
                public int compare(Camera.Size s1, Camera.Size s2) {
                    return Integer.valueOf(s2.height).compareTo(Integer.valueOf(s1.height));
                }
            });
            isFound = false;
            for (Camera.Size size2 : pictureSizes) {
                if (this.aspectRatio == ((double) size2.width) / ((double) size2.height)) {
                    pictureSize = size2;
                    isFound = true;
                    break;
                }
            }
            if (!isFound.booleanValue()) {
                pictureSize = (Camera.Size) pictureSizes.get(pictureSizes.size() - 1);
            }
        } catch (Exception e) {
            // Any failure here, such as a missing camera or an empty size list, is reported as an
            // open error, and the earlier size fields are left as they were.
            listener.onErrorCameraOpen();
        }
    }

    // Unlike stopCamera, this locks the camera before releasing it, which takes it back from a
    // MediaRecorder that had it unlocked.
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.lock();
            camera.release();
            camera = null;
        }
    }

    // Cycles On → Off → Auto → On and pushes the new mode to the camera right away, returning the
    // mode now in effect.
    FlashMode toggleFlash() {
        if (this.flashMode == FlashMode.On) {
            this.flashMode = FlashMode.Off;
            this.parameters.setFlashMode("off");
            this.camera.setParameters(this.parameters);
        } else if (this.flashMode == FlashMode.Off) {
            this.flashMode = FlashMode.Auto;
            this.parameters.setFlashMode("auto");
            this.camera.setParameters(this.parameters);
        } else if (this.flashMode == FlashMode.Auto) {
            this.flashMode = FlashMode.On;
            this.parameters.setFlashMode("on");
            this.camera.setParameters(this.parameters);
        }
        return this.flashMode;
    }

    public int getAngle() {
        return this.angle;
    }

    public int getCamId() {
        return this.camId;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public CameraVideoFragment.Orientation getOrientation() {
        return this.orientation;
    }

    public boolean isFrontCamera() {
        return this.frontCamera.booleanValue();
    }

    // Sets angle from the stored orientation: PotraitUp gives 90, PotraitDown gives 270, and
    // either portrait with the front camera gives 270. LandsacapeDown gives 180, and anything else
    // gives 0. The bytes are then passed to the listener. A null image is ignored.
    public void onPictureTaken(byte[] imageData, Camera camera) {
        if (imageData != null) {
            this.angle = 0;
            if (this.orientation == CameraVideoFragment.Orientation.PotraitUp) {
                this.angle = 90;
            } else if (this.orientation == CameraVideoFragment.Orientation.PotraitDown) {
                this.angle = 270;
            }
            if ((this.orientation == CameraVideoFragment.Orientation.PotraitUp || this.orientation == CameraVideoFragment.Orientation.PotraitDown) && this.frontCamera.booleanValue()) {
                this.angle = 270;
            }
            if (this.orientation == CameraVideoFragment.Orientation.LandsacapeDown) {
                this.angle = 180;
            }
            this.listener.onCapturedChange(imageData);
        }
    }

    public void onPreviewFrame(byte[] buffer, Camera camera) {
        // Hands the frame buffer back to the camera's queue so that it can be filled again.
        camera.addCallbackBuffer(buffer);
    }

    public void setFrontCamera(boolean flag) {
        this.frontCamera = Boolean.valueOf(flag);
    }

    // Rebuilds parameters from the camera's current values. Flash and auto focus are set only for
    // the back camera, and the chosen sizes are applied only after chooseOptimalSizes has run. The
    // order matters: setParameters must come before setDisplayOrientation, because the latter uses
    // cameraInfo from startCamera.
    public void setupCameraParameters() {
        try {
            this.parameters = this.camera.getParameters();
            List<Camera.Size> list = this.parameters.getSupportedPreviewSizes();
            if (!this.frontCamera.booleanValue()) {
                if (this.flashMode == FlashMode.Auto) {
                    this.parameters.setFlashMode("auto");
                } else if (this.flashMode == FlashMode.On) {
                    this.parameters.setFlashMode("on");
                } else if (this.flashMode == FlashMode.Off) {
                    this.parameters.setFlashMode("off");
                }
            }
            if (this.previewSize != null) {
                this.parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
                this.parameters.setPictureSize(this.pictureSize.width, this.pictureSize.height);
            }
            if (!(this.frontCamera.booleanValue() || this.parameters == null)) {
                List<String> FocusModes = this.parameters.getSupportedFocusModes();
                if (FocusModes.size() > 0) {
                    Iterator it = FocusModes.iterator();
                    while (it.hasNext()) {
                        if (Camera.Parameters.FOCUS_MODE_AUTO.equals((String) it.next())) {
                            this.parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            break;
                        }
                    }
                }
            }
            this.parameters.setPreviewFormat(ImageFormat.NV21);
            this.parameters.setJpegQuality(100);
            this.camera.setParameters(this.parameters);
            this.camera.setDisplayOrientation(computeDisplayOrientation(this.cameraInfo));
        } catch (Exception e) {
            this.listener.onErrorCameraOpen();
        }
    }

    public void shootSound() {
        AudioManager meng = (AudioManager) App.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Stream 5 is the notification stream. The click plays only when its volume is above zero.
        if (meng.getStreamVolume(5) != 0) {
            MediaPlayer player = MediaPlayer.create(App.getContext(), Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
            if (player != null) {
                // The player releases itself when playback completes, so no reference needs to be
                // kept.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.start();
            }
        }
    }

    // A front-camera request on a device with one camera returns without touching the current
    // camera or flag. Otherwise, any open camera is stopped first. Then the id is chosen (1 for
    // front, 0 for back), its info is read, and the camera is opened, sized, configured, attached
    // to this surface and started. Each failure is reported as an open error.
    public void startCamera(Boolean flag) {
        try {
            int cameraCount = Camera.getNumberOfCameras();
            // a front camera request is ignored on single-camera devices
            if (flag.booleanValue() && cameraCount == 1) {
                return;
            }
            Boolean useFrontCam = flag;
            this.frontCamera = useFrontCam;
            if (this.camera != null) {
                stopCamera();
            }
            int i;
            if (useFrontCam.booleanValue()) {
                i = 1;
            } else {
                i = 0;
            }
            this.camId = i;
            this.cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(this.camId, this.cameraInfo);
            this.camera = Camera.open(this.camId);
            chooseOptimalSizes();
            setupCameraParameters();
            this.camera.setPreviewDisplay(getHolder());
            this.camera.startPreview();
        } catch (RuntimeException e) {
            this.listener.onErrorCameraOpen();
        } catch (IOException e2) {
            this.listener.onErrorCameraOpen();
        } catch (Exception e3) {
            this.listener.onErrorCameraOpen();
        }
    }

    // Releases the camera without relocking it. Calling it again is harmless because camera is set
    // to null.
    public void stopCamera() {
        if (this.camera != null) {
            this.camera.setPreviewCallbackWithBuffer(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    // Each call resets the seek bar's maximum to the camera's. Smooth zoom is tried first. On a
    // RuntimeException, and when smooth zoom is unsupported, a direct zoom is applied only for
    // values 0 to maxzoom.
    public void zoom(int value, SeekBar seekBar) {
        if (this.parameters != null) {
            int maxzoom = this.parameters.getMaxZoom();
            seekBar.setMax(maxzoom);
            if (this.camera != null) {
                if (this.parameters.isSmoothZoomSupported()) {
                    try {
                        // After smooth zoom starts, the method returns without updating the cached
                        // parameters.
                        this.camera.startSmoothZoom(value);
                        return;
                    } catch (RuntimeException e) {
                        if (this.parameters.isZoomSupported() && value >= 0 && value <= maxzoom) {
                            this.parameters.setZoom(value);
                            this.camera.setParameters(this.parameters);
                            return;
                        }
                        return;
                    }
                } else if (this.parameters.isZoomSupported() && value >= 0 && value <= maxzoom) {
                    this.parameters.setZoom(value);
                    this.camera.setParameters(this.parameters);
                }
            }
        }
    }
}
