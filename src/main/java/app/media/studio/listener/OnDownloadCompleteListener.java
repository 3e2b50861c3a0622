package app.media.studio.listener;

/**
 * Told by StudioUtils.MediaDownloadTask when a studio media download has ended.
 */
public interface OnDownloadCompleteListener {
    void onLoadComplete(String fileName);
}
