package app.media.studio.listener;

/**
 * Told by the studio frame and audio list tasks once the downloaded list has been parsed.
 */
public interface OnSongListUpdateListener {
    void onUpdate(boolean updated);
}
