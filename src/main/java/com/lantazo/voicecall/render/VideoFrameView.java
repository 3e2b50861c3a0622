package com.lantazo.voicecall.render;

/**
 * A view that shows call video frames. VoiceCallEventHandler hands it each received frame and asks
 * it to resize when the frame size changes; CameraManager hands it the own camera preview.
 */
public interface VideoFrameView {
    void resetViewSizeAccordingToCameraPreviewSize();

    void writeImageData(byte[] imageBytesArray, int pointer, int imageHeight, int imageWidth, int orientation);
}
