package com.lantazo.ring.link;

/**
 * Callbacks of PageUrlUtil.loadLinkData: onLoadingStart first, then one result. A preview taken
 * from the cache comes to onResultFound on the caller's thread; a fetched one comes to
 * onResultFoundFromThread on the loading thread. failed is true when the page could not be read.
 */
public interface LinkLoadListener {

    void onLoadingStart();

    void onResultFound(LinkPreviewDto linkPreviewDto, boolean failed);

    void onResultFoundFromThread(LinkPreviewDto linkPreviewDto, boolean failed);
}
