package com.lantazo.newsfeed.celebrity.view;

/**
 * Pager operations the auto slider needs: counts, visible positions and scrolling.
 */
public interface ScrollablePager {
	int getTotalItemCount();
	int getFirstCompletelyVisibleItemPosition();
	int getAdapterFirstItemPosition();
	int getAdapterLastPosition();
	boolean scrollToPosition(int position);
	boolean isViewVisibleAtPosition(int position);
}
