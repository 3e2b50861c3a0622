package com.lantazo.voicecall.render;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallSdkCommunicationHelper;
import com.lantazo.voicecall.CallState;
import com.lantazo.voicecall.camera.CameraErrorListener;
import com.lantazo.voicecall.utils.CallUtils;
import com.lantazo.voicesdk.CallProperty;

import java.util.List;

/**
 * The own camera of a video call. While it runs, each preview frame (NV21) goes to the SDK for the
 * current friend and to the renderer set through cameraCallBack. The int passed to startCamera and
 * closeCamera names the caller in the log only.
 */
public class CameraManager implements Camera.PreviewCallback {
	private static final String TAG = "CameraManager";
	private static CameraManager instance;

	private Camera camera;
	private int currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
	private ImageRendererView previewView;
	private CameraErrorListener errorListener;
	private SurfaceTexture previewTexture;
	private int previewWidth, previewHeight;

	private CameraManager() {
	}

	public static synchronized CameraManager getInstance() {
		if (instance == null) {
			instance = new CameraManager();
		}
		return instance;
	}

	/**
	 * CameraInfo.CAMERA_FACING_FRONT or CAMERA_FACING_BACK.
	 */
	public int getCurrentCameraId() {
		return currentCameraId;
	}

	/**
	 * The next call starts on the front camera.
	 */
	public void resetCurrentCameraID() {
		currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
	}

	/**
	 * Frames go to this renderer from now on and failures to this listener; null stops either.
	 */
	public synchronized void cameraCallBack(ImageRendererView view, CameraErrorListener listener) {
		previewView = view;
		errorListener = listener;
	}

	/**
	 * Opens the current camera unless it is already open: at low resolution when the call asked
	 * for it, otherwise at the HD size (or the nearest size the camera offers).
	 */
	public synchronized void startCamera(int from) {
		ShareHelper.debugLog(TAG, "startCamera from " + from);
		if (camera != null) {
			return;
		}
		if (CallState.getInstace().isDoStartCameraInLowRes()) {
			openCamera(CallUtils.defaultWidth, CallUtils.defaultHeight);
		} else {
			openCamera(CallUtils.hdWidth, CallUtils.hdHeight);
		}
	}

	/**
	 * Closes the camera and opens it again at the given size.
	 */
	public synchronized void restartCamera(int width, int height) {
		closeCamera(0);
		openCamera(width, height);
	}

	/**
	 * Turns between the front and back camera; an open camera is reopened on the other side at the
	 * same size.
	 */
	public synchronized void switchCamera() {
		currentCameraId = currentCameraId == CameraInfo.CAMERA_FACING_FRONT ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
		if (camera != null) {
			int width = previewWidth, height = previewHeight;
			closeCamera(0);
			openCamera(width, height);
		}
	}

	public synchronized void closeCamera(int from) {
		ShareHelper.debugLog(TAG, "closeCamera from " + from);
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
		} catch (RuntimeException ex) {
			ShareHelper.errorLog(TAG, "closeCamera " + ex.toString());
		} finally {
			camera.release();
			camera = null;
		}
		if (previewTexture != null) {
			previewTexture.release();
			previewTexture = null;
		}
	}

	private void openCamera(int width, int height) {
		try {
			camera = Camera.open(findCamera(currentCameraId));
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = nearestSize(parameters.getSupportedPreviewSizes(), width, height);
			previewWidth = size != null ? size.width : width;
			previewHeight = size != null ? size.height : height;
			parameters.setPreviewSize(previewWidth, previewHeight);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			// The preview needs a target even though the frames are drawn by the renderer.
			previewTexture = new SurfaceTexture(0);
			camera.setPreviewTexture(previewTexture);
			int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.setPreviewCallbackWithBuffer(this);
			camera.startPreview();
			if (previewView != null) {
				previewView.resetViewSizeAccordingToCameraPreviewSize();
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(TAG, ex);
			if (camera != null) {
				camera.release();
				camera = null;
			}
			if (errorListener != null) {
				errorListener.onCameraError();
			}
		}
	}

	/**
	 * The camera index with the wanted facing, or 0 when the device has none.
	 */
	private static int findCamera(int facing) {
		CameraInfo info = new CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	private static Camera.Size nearestSize(List<Camera.Size> sizes, int width, int height) {
		Camera.Size best = null;
		if (sizes == null) {
			return null;
		}
		for (Camera.Size size : sizes) {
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
		CallSdkCommunicationHelper.sendVideoData(CallProperty.getInstance().getFriendIdentity(), data, previewWidth, previewHeight, data.length);
		ImageRendererView view = previewView;
		if (view != null) {
			view.writeImageData(data, 0, previewHeight, previewWidth, CallUtils.cameraOrientation);
		}
		cam.addCallbackBuffer(data);
	}
}
