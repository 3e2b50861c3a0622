/*
 * Shows a live camera preview and saves a captured picture as a JPEG. startCamera opens a camera,
 * and the preview starts in either startCamera or surfaceCreated, whichever runs second, using the
 * surfaceReady flag. The flash mode is read from and written to CameraActivity's flashMode field,
 * with Auto as the fallback. captureImage records the device tilt, which onPictureTaken later uses
 * to turn the decoded bitmap before writing it to app storage. Errors are logged and passed to the
 * optional CameraErrorListener.
 */
package com.lantazo.ring.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.camera.filter.CameraErrorListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Live camera preview of CameraFragment. It opens the front or back camera, applies the flash mode
 * kept by CameraActivity, zooms, and saves a captured picture (turned upright from the tilt the
 * fragment tracked) as a JPEG whose path goes back through CameraActivity.capturePreviewFragment.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback {
    private static final String TAG = "CameraPreview";

    private final Activity activity;
    private final CameraFragment fragment;
    private CameraErrorListener errorListener;
    private Camera camera;
    private int cameraId;
    private boolean frontCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed, so a camera opened before the surface
     * exists waits for surfaceCreated to attach and start the preview.
     */
    private boolean surfaceReady;
    /**
     * Set by captureImage and read in pictureRotation only when the picture data arrives, so it
     * must be stored before takePicture.
     */
    private CameraFragment.Orientation captureOrientation;

    public CameraPreview(Activity activity, CameraFragment fragment) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        // Without this registration the surface callbacks never run, surfaceReady stays false and
        // the preview never starts.
        getHolder().addCallback(this);
    }

    public void setCameraErrorListener(CameraErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Always logs, and notifies the listener only if one was set.
     */
    private void reportError(Exception e) {
        ShareHelper.printStackTrace(TAG, e);
        if (errorListener != null) {
            errorListener.onCameraError();
        }
    }

    /**
     * Opens the requested camera (the back one when the device has no front camera) and starts the
     * preview once the surface exists.
     */
    public void startCamera(Boolean useFrontCamera) {
        // Any camera already held is released first, so a switch or restart never holds two
        // cameras.
        stopCamera();
        // A null argument counts as the back camera.
        frontCamera = useFrontCamera != null && useFrontCamera;
        int wanted = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // If no camera faces the wanted way, cameraId stays 0. For example, asking for the front
        // camera on a device whose only camera is back-facing at id 0 opens id 0.
        cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            if (camera == null) {
                reportError(new IllegalStateException("no camera"));
                return;
            }
            applyFlashMode(currentFlashMode());
            camera.setDisplayOrientation(displayOrientation());
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    public void stopCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    public void restartCamera(Boolean useFrontCamera) {
        startCamera(useFrontCamera);
    }

    /**
     * Falls back to Auto when the host is not CameraActivity or its mode is still null. Nothing is
     * written here.
     */
    private CameraActivity.FlashMode currentFlashMode() {
        if (activity instanceof CameraActivity && ((CameraActivity) activity).flashMode != null) {
            return ((CameraActivity) activity).flashMode;
        }
        return CameraActivity.FlashMode.Auto;
    }

    private void applyFlashMode(CameraActivity.FlashMode mode) {
        // Front cameras get no flash setting. A mode the camera does not list as supported is left
        // unchanged.
        if (camera == null || frontCamera) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            String value = mode == CameraActivity.FlashMode.On ? Camera.Parameters.FLASH_MODE_ON
                    : mode == CameraActivity.FlashMode.Off ? Camera.Parameters.FLASH_MODE_OFF
                    : Camera.Parameters.FLASH_MODE_AUTO;
            if (modes != null && modes.contains(value)) {
                parameters.setFlashMode(value);
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Steps the flash mode Auto, On, Off, Auto..., keeps it in CameraActivity and returns it.
     */
    public CameraActivity.FlashMode toggleFlash() {
        CameraActivity.FlashMode mode = currentFlashMode();
        if (mode == CameraActivity.FlashMode.Auto) {
            mode = CameraActivity.FlashMode.On;
        } else if (mode == CameraActivity.FlashMode.On) {
            mode = CameraActivity.FlashMode.Off;
        } else {
            mode = CameraActivity.FlashMode.Auto;
        }
        // Stored on the activity so the next startCamera applies it again through
        // currentFlashMode. On the front camera the mode is stored and returned but not applied.
        if (activity instanceof CameraActivity) {
            ((CameraActivity) activity).flashMode = mode;
        }
        applyFlashMode(mode);
        return mode;
    }

    /**
     * progress runs from 0 to the seek bar's maximum and is mapped onto the camera's zoom range.
     */
    public void zoom(int progress) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int max = parameters.getMaxZoom();
                // With no seek bar the range is taken as 0 to 100. For example, progress 50 of 100
                // with max zoom 30 gives 15. The result is clamped to 0..max, and a seek maximum
                // of 0 gives 0.
                int seekMax = CameraFragment.zoomSeekBar != null ? CameraFragment.zoomSeekBar.getMax() : 100;
                int value = seekMax > 0 ? progress * max / seekMax : 0;
                parameters.setZoom(Math.max(0, Math.min(max, value)));
                camera.setParameters(parameters);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * The picture is delivered to this object's onPictureTaken, which uses the orientation stored
     * here.
     */
    public void captureImage(Boolean useFrontCamera, CameraFragment.Orientation orientation) {
        captureOrientation = orientation;
        if (camera == null) {
            reportError(new IllegalStateException("camera not open"));
            return;
        }
        try {
            camera.takePicture(null, null, this);
        } catch (Exception e) {
            reportError(e);
        }
    }

    /**
     * For example, a back sensor mounted at 90 with the display at rotation 0 gives 90. A front
     * sensor at 270 gives (360 - 270) % 360 = 90.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Degrees the sensor picture is turned so that it stands as the device was held.
     */
    private int pictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int deviceDegrees = 0;
        // Any other value, including null, counts as 0 degrees.
        if (captureOrientation == CameraFragment.Orientation.LandsacapeUp) {
            deviceDegrees = 270;
        } else if (captureOrientation == CameraFragment.Orientation.PotraitDown) {
            deviceDegrees = 180;
        } else if (captureOrientation == CameraFragment.Orientation.LandsacapeDown) {
            deviceDegrees = 90;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - deviceDegrees + 360) % 360;
        }
        // For example, a back sensor at 90 held LandsacapeUp (270) gives (90 + 270) % 360 = 0. A
        // front sensor at 270 held the same way gives (270 - 270 + 360) % 360 = 0.
        return (info.orientation + deviceDegrees) % 360;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        if (data == null) {
            reportError(new IllegalStateException("no picture data"));
            return;
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            int rotation = pictureRotation();
            // A new bitmap is built only when turning or mirroring is needed. postScale(-1, 1)
            // after the rotation flips front-camera pictures left to right.
            if (rotation != 0 || frontCamera) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                if (frontCamera) {
                    matrix.postScale(-1, 1);
                }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // getExternalFilesDir returns null when external storage is unavailable, so internal
            // app storage is used instead.
            File dir = activity.getExternalFilesDir(null);
            if (dir == null) {
                dir = activity.getFilesDir();
            }
            // The current time in milliseconds in the name gives each capture its own file.
            File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // If the host is not CameraActivity, the file is still written but its path goes
            // nowhere.
            if (activity instanceof CameraActivity) {
                ((CameraActivity) activity).capturePreviewFragment(file.getAbsolutePath());
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                reportError(e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera == null || holder.getSurface() == null) {
            return;
        }
        try {
            // The preview is stopped before the orientation is recomputed and the surface
            // reattached, since the display may have turned.
            camera.stopPreview();
            camera.setDisplayOrientation(displayOrientation());
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            reportError(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released here, so a later startCamera call is needed to use it again.
        surfaceReady = false;
        stopCamera();
    }
}
