/*
 * Feeds camera preview frames to the voice SDK for a live-stream session. The constructor opens
 * the chosen camera at once. openCamera picks the supported preview size closest in area to the
 * SDK default and renders into an offscreen texture. It keeps two callback buffers in rotation
 * through onPreviewFrame, which sends each NV21 frame and hands the buffer back. switchCamera,
 * closeCamera and openCamera share the instance lock. closeCamera releases both the camera and the
 * texture.
 */
package app.live.bubble;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;
import com.lantazo.voicesdk.VoiceChat;

/**
 * The publisher's camera in a live stream: opened on creation (back or front camera), each preview
 * frame (NV21) goes to the SDK for the live-streaming session until closeCamera.
 */
public class CameraCapture implements Camera.PreviewCallback {
    private static final String TAG = "CameraCapture";

    private Camera camera;
    private SurfaceTexture previewTexture;
    private int cameraFacing;
    private int previewWidth, previewHeight;

    public CameraCapture(Context context, boolean backCamera) {
        this.cameraFacing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera();
    }

    public synchronized void switchCamera() {
        // The facing toggles between front and back; any value other than front becomes front.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera();
    }

    public synchronized void closeCamera() {
        if (camera == null) {
            return;
        }
        try {
            // Detaching the callback before stopping keeps onPreviewFrame from receiving frames
            // for a camera about to be released.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        } catch (RuntimeException ex) {
            ShareHelper.printStackTrace(TAG, ex);
        } finally {
            // The camera is released in finally, so it is freed even when stopping the preview
            // throws.
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    private synchronized void openCamera() {
        try {
            // findCamera falls back to camera 0 when no camera has the wanted facing.
            camera = Camera.open(findCamera(cameraFacing));
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = nearestSize(parameters, CallUtils.defaultWidth, CallUtils.defaultHeight);
            previewWidth = size != null ? size.width : CallUtils.defaultWidth;
            previewHeight = size != null ? size.height : CallUtils.defaultHeight;
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(parameters);
            // the preview needs a target even though the frames are only sent
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 = 460800 bytes
            // per buffer.
            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // With two buffers the camera fills one while the other is being sent; a frame that
            // arrives while neither buffer is free is dropped.
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.addCallbackBuffer(new byte[bufferSize]);
            camera.setPreviewCallbackWithBuffer(this);
            camera.startPreview();
        } catch (Exception ex) {
            // On failure the camera is released and left null, so a later closeCamera returns at
            // once.
            ShareHelper.printStackTrace(TAG, ex);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private static Camera.Size nearestSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size best = null;
        if (parameters.getSupportedPreviewSizes() == null) {
            return null;
        }
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Only pixel areas are compared, not aspect ratio. For a 640x480 target (307200),
            // 720x480 (345600, off by 38400) beats 800x600 (480000). On a tie the earlier size is
            // kept because the test is strict.
            if (best == null || Math.abs(size.width * size.height - width * height) < Math.abs(best.width * best.height - width * height)) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        try {
            // The frame is sent with the size chosen in openCamera. data.length is the whole
            // buffer, which for these buffers is exactly one frame.
            VoiceChat.getInstance().sendVideoData(CallProperty.getInstance().getSessionIdForLiveStreaming(), data, previewWidth, previewHeight, data.length);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        // Handing the buffer back, even after a failed send, keeps the two-buffer cycle going;
        // without it, callbacks stop once both buffers are used.
        cam.addCallbackBuffer(data);
    }
}
