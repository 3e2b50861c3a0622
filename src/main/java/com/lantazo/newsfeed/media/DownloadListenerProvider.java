/*
 * Exposes a SimpleDownloadMediaEventListener to code that holds the provider.
 */
package com.lantazo.newsfeed.media;

public interface DownloadListenerProvider
{
	SimpleDownloadMediaEventListener getSimpleDownloadMediaEventListener();
}
