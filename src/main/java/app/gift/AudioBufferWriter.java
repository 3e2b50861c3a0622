/*
 * Callback contract taking a buffer of short samples plus a count, returning an int.
 */
package app.gift;

public interface AudioBufferWriter {
    int writePlayBuffer(short[] buffer, int length);
}
