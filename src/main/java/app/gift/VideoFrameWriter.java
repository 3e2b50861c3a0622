/*
 * Callback receiving raw image bytes with width, height, an int format code and rotation.
 */
package app.gift;

public interface VideoFrameWriter {
    void writeImageData(byte[] data, int width, int height, int format, int rotation);
}
