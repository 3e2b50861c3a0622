/*
 * Contract for a host that hands out a SimpleDownloadMediaEventListener.
 */
package app.lib.page.listener;

import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;

public interface DownloadMediaEventProvider {

    SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener();
}
