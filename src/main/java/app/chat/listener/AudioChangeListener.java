/*
 * Callback contract that reports an audio change as a file path paired with a long value.
 */
package app.chat.listener;

public interface AudioChangeListener {
    void onChangeAudio(String path, long value);
}
