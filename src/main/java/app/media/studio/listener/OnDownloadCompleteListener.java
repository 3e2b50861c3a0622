package app.media.studio.listener;

/**
 * Told by StudioUtils2.MediaDownloadTask when a studio media download has ended.
 */
public interface OnDownloadCompleteListener {
    void onLoadComplete(String fileName);
}
