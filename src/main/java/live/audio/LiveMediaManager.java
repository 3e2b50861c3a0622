/*
 * Lazily created singleton that owns at most one live audio player, one recorder and one camera
 * capture. Each start method creates and starts its object only if none exists. Each stop method
 * shuts its object down and clears the reference, so a later start builds a fresh one.
 */
package live.audio;

import android.content.Context;

import app.live.bubble.CameraCapture;
import com.lantazo.voicecall.VoiceCallEventHandler;

public class LiveMediaManager {

    private LiveAudioStreamRecorder recorder;
    private LiveAudioStreamPlayer player;
    private CameraCapture camera;
    private static LiveMediaManager instance;

    private LiveMediaManager() {
    }

    public static LiveMediaManager getInstance() {
        if (instance == null) {
            instance = new LiveMediaManager();
        }
        return instance;
    }

    public void pausePlayer() {
        if (player != null) {
            player.pausePlayer();
        }
    }

    public void resumePlayer() {
        if (player != null) {
            player.resumePlayer();
        }
    }

    public void setScreenRecordingStatus(boolean recording) {
    }

    /**
     * Keeps the first camera; a later call with a different backCamera value has no effect until
     * stopCamera.
     */
    public void startCamera(Context context, boolean backCamera) {
        if (camera == null) {
            camera = new CameraCapture(context, backCamera);
        }
    }

    /**
     * The player is set as VoiceCallEventHandler's audio-data callback before its thread starts; a
     * second call while a player exists does nothing.
     */
    public void startPlayer(int audioSource, int sampleRate, int channelConfig, int audioFormat, int bufferSizeInSeconds) {
        if (player == null) {
            player = new LiveAudioStreamPlayer(audioSource, sampleRate, channelConfig, audioFormat, bufferSizeInSeconds);
            VoiceCallEventHandler.getInstance().setAudioDataReceiveCallback(player);
            player.start();
        }
    }

    public void startRecorder(int audioSource) {
        if (recorder == null) {
            recorder = new LiveAudioStreamRecorder(audioSource);
            recorder.start();
        }
    }

    /**
     * The muted flag is passed on, but the recorder reads muting from CallAudioManager instead.
     */
    public void startRecorder(int audioSource, boolean muted) {
        if (recorder == null) {
            recorder = new LiveAudioStreamRecorder(audioSource, muted);
            recorder.start();
        }
    }

    /**
     * Shuts down the camera, then the recorder, then the player, clearing each reference so later
     * start calls create new objects.
     */
    public void stopAllMedia() {
        if (camera != null) {
            camera.closeCamera();
            camera = null;
        }
        if (recorder != null) {
            recorder.stopRecorder();
            recorder = null;
        }
        if (player != null) {
            player.stopPlayer();
            player = null;
        }
    }

    public void stopCamera() {
        if (camera != null) {
            camera.closeCamera();
            camera = null;
        }
    }

    /**
     * Stops and drops the current player so startPlayer can create a new one.
     */
    public void stopPlayer(int callId) {
        if (player != null) {
            player.stopPlayer();
            player = null;
        }
    }

    public void stopRecorder() {
        if (recorder != null) {
            recorder.stopRecorder();
            recorder = null;
        }
    }

    public void switchCamera() {
        if (camera != null) {
            camera.switchCamera();
        }
    }
}
