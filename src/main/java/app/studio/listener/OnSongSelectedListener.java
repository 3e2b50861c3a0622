package app.studio.listener;

/**
 * Told by SongAdapter which row of the song list the user picked.
 */
public interface OnSongSelectedListener {
    void onSelectedItem(int position);
}
